package com.torrobex.sdk;

/**
 * Told when an ad requested for a key has loaded with its images, or failed.
 */
public interface AdLoadListener {
    void onADLoaded(String key, Object ad, AdRequest request);
    void onFailed(Object ad, int errorCode);
}
