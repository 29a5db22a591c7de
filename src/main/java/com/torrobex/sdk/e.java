package com.torrobex.sdk;

/**
 * The app's listener of a NativeAd. onVideoProgress gives the total length first, then the
 * position, both in ms.
 */
public interface e {
    void onAdClicked(c ad);
    void onAdImpression(c ad);
    void onAdLoaded(c ad);
    void onAdMute(c ad);
    void onAdUnmute(c ad);
    void onError(c ad, d error);
    void onVideoEnd(c ad);
    void onVideoProgress(c ad, int duration, int position);
    void onVideoStart(c ad);
}
