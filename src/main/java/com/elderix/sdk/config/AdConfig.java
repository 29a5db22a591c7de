/*
 * Copies the deployment settings fixed in Environment2 and picks the ad-config endpoint for that
 * deployment by its enum ordinal.
 */
package com.elderix.sdk.config;

public class AdConfig {

    public static final Environment2.Region region = Environment2.region;
    public static final boolean isDdad = Environment2.isDdad;
    /**
     * Not final, unlike the other copies, so it can be reassigned at runtime.
     */
    public static boolean isDevelop = Environment2.isDevelop;

    public static final Environment2.Deployment deployment = Environment2.deployment;

    // Indexed by Environment2.Deployment ordinal
    private static String[] configUrls = {
        // CN
        "http://cn-dev.adconfig.example/cdn/adcfg",
        "http://cn-prod.adconfig.example/cdn/adcfg",
        // Global
        "http://global-dev.adconfig.example/cdn/adcfg",
        "http://global-prod.adconfig.example/cdn/adcfg",
        // Ddad
        "http://ddad-dev.adconfig.example/adcfg",
        "http://ddad-prod.adconfig.example/adcfg",
    };

    public static final String apiName = Environment2.apiName;

    /**
     * With CN_PRODUCTION (ordinal 1) this yields the second URL; configUrls must be declared above
     * so it is already set here.
     */
    public static final String configUrl = String.format("%s", configUrls[deployment.ordinal()]);
}
