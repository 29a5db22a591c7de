package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;

/**
 * Splash video with the ad's icon stuck on it as a clickable sticker.
 */
public class StickerVideoOverlay extends ReplayOverlay {

    public StickerVideoOverlay(Activity activity, AdFormat adType, AdData adData, CardFactory.AdCallback adCallback) {
        super(activity, adType, adData, adCallback);
    }

    @Override
    protected LayoutParams createLayoutParams() {
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.leftMargin = videoParams.rightMargin = getSideMargin();
        return videoParams;
    }

    @Override
    public void onLayout(RelativeLayout layout) {
        super.onLayout(layout);
        this.logoView = createLogoView();
        if (this.logoView != null) {
            this.logoView.setOnClickListener(clickListener);
        }
        ViewUtils.addViews(layout, new View[] { background, logoView });
        addToLayout((ViewGroup) layout);
        finishLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startTimer();
    }

    public static class Factory implements CardFactory {
        @Override
        public BaseAdView create(Activity activity, AdFormat adType, AdData adData, CardFactory.AdCallback adCallback) {
            return new StickerVideoOverlay(activity, adType, adData, adCallback);
        }
    }
}
