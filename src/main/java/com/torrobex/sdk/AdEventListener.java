package com.torrobex.sdk;

/**
 * Listeners of ad loads.
 */
public interface AdEventListener {

    /**
     * Told when an interstitial is ready to show, or why it is not.
     */
    interface AdEventCallback {
        void onReady();
        void onError(AdError error);
    }
}
