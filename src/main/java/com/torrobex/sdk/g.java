package com.torrobex.sdk;

import android.app.Activity;

import com.elderix.sdk.AdSdkFacade;

/**
 * The app's entry to the SDK's lifetime: a(activity, debug) when an activity is created,
 * a(activity) when it comes forward, b(activity) when it goes.
 */
public class g {

    public static void a(Activity activity, boolean debug) {
        AdSdkFacade.initialize(activity, debug);
    }

    public static void a(Activity activity) {
        AdSdkFacade.onResume(activity);
    }

    public static void b(Activity activity) {
        AdSdkFacade.onPause(activity);
    }
}
