package com.torrobex.sdk;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.elderix.sdk.NativeAdView;
import com.elderix.sdk.model.AdData;
import com.torrobex.sdk.AdRequest.AdRequestParams;

/**
 * A page ad: the card is drawn inside this layout. show/hide and resume/pause map to the card's
 * show/hide and resume/pause.
 */
public class AdView extends RelativeLayout {
    private NativeAdView nativeAdView;
    private String placement = null;

    public AdView(Activity activity) {
        super(activity);
        this.nativeAdView = new NativeAdView(activity, this);
    }

    public void load(String placementKey, String sessionKey, AdData ad, AdRequestParams params, int offset, boolean lazy) {
        this.placement = placementKey;
        this.nativeAdView.loadAd(placementKey, sessionKey, ad, params, offset, lazy);
    }

    public void show() {
        this.nativeAdView.resumeAd();
    }

    public void hide() {
        this.nativeAdView.pauseAd();
    }

    public void resume() {
        this.nativeAdView.restartAd();
    }

    public void pause() {
        this.nativeAdView.resetAd();
    }

    public void destroy() {
        this.nativeAdView.destroy();
    }

    public String getPlacement() {
        return this.placement;
    }
}
