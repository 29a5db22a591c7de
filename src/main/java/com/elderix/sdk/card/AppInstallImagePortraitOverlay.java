package com.elderix.sdk.card;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;

/**
 * Splash2 image for a portrait screen with an install button at the bottom right.
 */
public class AppInstallImagePortraitOverlay extends SkipButtonWideOverlay {
    protected ImageButton installButton = null;

    public AppInstallImagePortraitOverlay(Activity activity, AdFormat format, AdData adData, CardFactory.AdCallback callback) {
        super(activity, format, adData, callback);
    }

    @Override
    public void onLayout(RelativeLayout layout) {
        super.onLayout(layout);
        this.installButton = AppInstallImageLandscapeOverlay.addInstallButton(this, layout);
    }

    public static class Factory implements CardFactory {
        @Override
        public BaseAdView create(Activity activity, AdFormat format, AdData adData, AdCallback callback) {
            return new AppInstallImagePortraitOverlay(activity, format, adData, callback);
        }
    }
}
