/*
 * Fixes the build's deployment at compile time and derives each other setting from it: develop and
 * Ddad flags, region, path suffix, plus a packed version code.
 */
package com.elderix.sdk.config;

public class Environment2 {

    public enum Region {
        CN,
        GLOBAL,
    }

    public enum Deployment {
        CN_DEVELOP,
        CN_PRODUCTION,
        GLOBAL_DEVELOP,
        GLOBAL_PRODUCTION,
        DDAD_DEVELOP,
        DDAD_PRODUCTION,
    }

    /**
     * Indexed by Deployment ordinal, so entries must follow the enum order; declared before
     * pathSuffix so it is set when that is computed.
     */
    private static String[] pathSuffixes = {
            "/CrystalExpressCN",            // CN develop
            "/CrystalExpressCN",            // CN product
            "/CrystalExpressGlobal",        // Global develop
            "/CrystalExpressGlobal",        // Global product
            "/CrystalExpress",              // Ddad develop
            "/CrystalExpress",              // Ddad product
    };

    public static final Environment2.Deployment deployment = Deployment.CN_PRODUCTION;

    public static final boolean isDevelop = !(
        deployment == Deployment.CN_PRODUCTION ||
        deployment == Deployment.GLOBAL_PRODUCTION ||
        deployment == Deployment.DDAD_PRODUCTION
    );

    public static final boolean isDdad = (
            deployment == Deployment.DDAD_PRODUCTION ||
            deployment == Deployment.DDAD_DEVELOP
    );

    /**
     * Chosen by name prefix: CN_PRODUCTION gives CN, while both DDAD constants fall to GLOBAL.
     */
    public static final Region region =
            deployment.toString().toUpperCase().startsWith("CN_")
            ? Region.CN
            : Region.GLOBAL;

    public static final String pathSuffix = pathSuffixes[deployment.ordinal()];

    public static final String apiName = "I2WAPI";

    public static final int[] versionParts = new int[] { 2, 4, 13, 0 };
    public static final int versionCode = (
            versionParts[0] * 10000000
                    + versionParts[1] * 10000
                    + versionParts[2] * 100
                    + versionParts[3]
    );

}
