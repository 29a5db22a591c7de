package com.elderix.sdk.device;

import android.os.Bundle;

/**
 * Extras of the offer screen's intent.
 */
public class ExtrasUtils {
    /**
     * Set when the screen is started before the ad list is there; it then shows progress until
     * the list arrives.
     */
    public static final String KEY_LOADING = "LOADING";

    public static boolean isLoadingRequest(Bundle extras) {
        return extras != null && extras.getBoolean(KEY_LOADING, false);
    }
}
