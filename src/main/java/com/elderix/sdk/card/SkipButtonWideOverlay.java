/*
 * Image ad card that fills the screen in landscape and the content area in portrait, and adds a
 * skip button as its close button after the base layout. All sizes are read from bitmapCache
 * through DisplayScaler keys.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.DisplayScaler;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;

public class SkipButtonWideOverlay extends ImageAdView {
    public SkipButtonWideOverlay(Activity activity, AdFormat format, AdData adData, CardFactory.AdCallback callback) {
        super(activity, format, adData, callback);
    }

    @Override
    protected int getAdWidth() {
        // Landscape uses the full screen width; portrait uses CONTENT_WIDTH.
        return AdData.Orientation.isLandscape(this.adData.getOrientation())
                ? this.bitmapCache.getScreenWidth()
                : this.bitmapCache.getDimension(DisplayScaler.DimensionKey.CONTENT_WIDTH);
    }

    @Override
    protected int getAdHeight() {
        // Height follows the same split, using the full screen height in landscape or
        // CONTENT_HEIGHT in portrait.
        return AdData.Orientation.isLandscape(this.adData.getOrientation())
                ? this.bitmapCache.getScreenHeight()
                : this.bitmapCache.getDimension(DisplayScaler.DimensionKey.CONTENT_HEIGHT);
    }

    @Override
    public void onLayout(RelativeLayout layout) {
        super.onLayout(layout);

        // The button is created after super.onLayout and added last, so it draws on top of the
        // base views. It is sized by G_SKIP_WIDTH and G_SKIP_HEIGHT.
        this.closeButton = this.createCloseButton(
                this.bitmapCache.getDimension(DisplayScaler.DimensionKey.G_SKIP_WIDTH),
                this.bitmapCache.getDimension(DisplayScaler.DimensionKey.G_SKIP_HEIGHT),
                "btn_skip_nm.png",
                "btn_skip_at.png");
        layout.addView(this.closeButton);
    }

    /**
     * Implements CardFactory by creating a new SkipButtonWideOverlay on each call.
     */
    public static class Factory implements CardFactory {
        @Override
        public BaseAdView create(Activity activity, AdFormat format, AdData adData, AdCallback callback) {
            return new SkipButtonWideOverlay(activity, format, adData, callback);
        }
    }
}
