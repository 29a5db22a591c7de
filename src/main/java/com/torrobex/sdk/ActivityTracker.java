package com.torrobex.sdk;

import android.app.Activity;
import android.content.Context;

import com.elderix.sdk.cache.AdManager;

/**
 * Tells the SDK when its own screens come and go, so the session stays open while they show.
 */
public class ActivityTracker {

    public static void onActivityResumed(Activity activity) {
        AdManager.getInstance(activity).resume();
    }

    public static void onActivityPaused(Activity activity) {
        AdManager.getInstance(activity).pause();
    }

    public static void onStart(Context context) {
        AdManager.getInstance(context).resume();
    }

    public static void onPause(Context context) {
        AdManager.getInstance(context).pause();
    }
}
