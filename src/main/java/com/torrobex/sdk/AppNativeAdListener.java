package com.torrobex.sdk;

/**
 * The app's listener of a NativeAd. onVideoProgress gives the total length first, then the
 * position, both in ms.
 */
public interface AppNativeAdListener {
    void onAdClicked(AppAd ad);
    void onAdImpression(AppAd ad);
    void onAdLoaded(AppAd ad);
    void onAdMute(AppAd ad);
    void onAdUnmute(AppAd ad);
    void onError(AppAd ad, AppAdError error);
    void onVideoEnd(AppAd ad);
    void onVideoProgress(AppAd ad, int duration, int position);
    void onVideoStart(AppAd ad);
}
