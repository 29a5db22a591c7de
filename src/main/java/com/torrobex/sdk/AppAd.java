package com.torrobex.sdk;

/**
 * The ad handed to the app's listeners; NativeAd and SplashAd are ones.
 */
public interface AppAd extends Ad {
}
