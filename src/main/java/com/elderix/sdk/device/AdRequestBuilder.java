package com.elderix.sdk.device;

import com.elderix.sdk.cache.SdkController;
import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.config.Environment2;
import com.elderix.sdk.layout.AppContext;

import java.net.URLEncoder;
import java.util.List;

/**
 * Builds the GET requests for the ad list and the targeting update from the serving config.
 * Query: device_id, app_key, publisher_id, app_version, sdk_version (version code), api,
 * region (geo id, -1 unknown), country, placements (comma separated names) and, for the ad
 * list, the placement config version as ph_version.
 */
public class AdRequestBuilder {

    /**
     * The ad list request, or null without a config naming an ad list.
     */
    public static String build(SdkController sdk, AppContext settings) {
        AdConfig2 config = settings != null ? settings.getAdConfig() : null;
        if (config == null || config.getAdListUrl() == null) {
            return null;
        }
        StringBuilder url = new StringBuilder(config.getAdListUrl());
        appendCommon(url, sdk, settings);
        append(url, "ph_version", String.valueOf(settings.getAdList() != null ? settings.getAdList().getVersion() : 0));
        return url.toString();
    }

    /**
     * The targeting request, or null without a config naming one.
     */
    public static String build(SdkController sdk) {
        AppContext settings = sdk.getSettings();
        AdConfig2 config = settings != null ? settings.getAdConfig() : null;
        if (config == null || config.getTargetingUrl() == null) {
            return null;
        }
        StringBuilder url = new StringBuilder(config.getTargetingUrl());
        appendCommon(url, sdk, settings);
        return url.toString();
    }

    private static void appendCommon(StringBuilder url, SdkController sdk, AppContext settings) {
        append(url, "device_id", settings.getDeviceId());
        append(url, "app_key", settings.getAdId());
        append(url, "publisher_id", settings.getAdType());
        append(url, "app_version", settings.getTitle());
        append(url, "sdk_version", String.valueOf(Environment2.versionCode));
        append(url, "api", Environment2.apiName);
        append(url, "region", String.valueOf(settings.getRegion()));
        append(url, "country", settings.getCountry());
        List<String> placements = settings.getPlacementNames();
        StringBuilder names = new StringBuilder();
        for (String name : placements) {
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(name);
        }
        append(url, "placements", names.toString());
    }

    private static void append(StringBuilder url, String key, String value) {
        url.append(url.indexOf("?") == -1 ? '?' : '&');
        try {
            url.append(key).append('=').append(URLEncoder.encode(value != null ? value : "", "UTF-8"));
        } catch (Exception e) {
            url.append(key).append('=');
        }
    }
}
