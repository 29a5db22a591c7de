package com.torrobex.sdk;

import android.app.Activity;

import com.elderix.sdk.AdSdkFacade;

/**
 * The app's entry to the SDK's lifetime: init(activity, debug) when an activity is created,
 * attach(activity) when it comes forward, detach(activity) when it goes.
 */
public class AdLifecycle {

    public static void init(Activity activity, boolean debug) {
        AdSdkFacade.initialize(activity, debug);
    }

    public static void attach(Activity activity) {
        AdSdkFacade.onResume(activity);
    }

    public static void detach(Activity activity) {
        AdSdkFacade.onPause(activity);
    }
}
