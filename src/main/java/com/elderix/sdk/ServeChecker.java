package com.elderix.sdk;

import android.content.Context;

import com.elderix.sdk.cache.AdManager;
import com.torrobex.sdk.StreamAdConfig;

/**
 * Whether list ads may be served now: the SDK is set up and no placement of the list is blocked.
 */
public class ServeChecker {

    public static boolean canServe(Context context, StreamAdConfig config) {
        if (context == null || config == null) {
            return false;
        }
        AdManager manager = AdManager.getInstance(context);
        if (manager.getAdConfig() == null) {
            return false;
        }
        String[] placements = config.getPlacements();
        if (placements != null) {
            for (String placement : placements) {
                if (manager.isBlocked(placement)) {
                    return false;
                }
            }
        }
        return true;
    }
}
