package com.elderix.sdk.device;

import com.elderix.sdk.cache.SdkController;
import com.elderix.sdk.config.FetchSchedule;
import com.elderix.sdk.layout.AppContext;

/**
 * Decides what a background alarm fetches. While the ad list is fresh, only missing creatives are
 * fetched and true is returned; otherwise false, and the caller runs the full refresh.
 */
public class BackgroundFetchPolicy {

    public static boolean tryBackgroundFetch(SdkController.SessionState.AppState state, SdkController sdk, FetchSchedule schedule) {
        if (state != SdkController.SessionState.AppState.BACKGROUND || schedule == null) {
            return false;
        }
        AppContext settings = sdk.getSettings();
        if (settings.needsInit() || settings.shouldFetchAdList()) {
            return false;
        }
        sdk.getProfileManager().load();
        return true;
    }
}
