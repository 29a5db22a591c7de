package com.torrobex.sdk;

/**
 * What NativeAdHolder reports about its ad. Video callbacks are delivered only to a listener that
 * declares onVideoStart.
 */
public interface NativeAdListener {
    void onLoaded();
    void onError(AdError error);
    void onClick();
    void onExpand();
    void onClose();
    void onFinish();
    void onVideoStart();
    void onVideoEnd();
    void onProgress(int current, int duration);
}
