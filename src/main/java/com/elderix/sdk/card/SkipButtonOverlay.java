/*
 * Image ad card that takes its size from the screen and adds a skip button as its close button
 * after the base layout.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.ScreenLayout2;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;

public class SkipButtonOverlay extends ImageAdView {
    public SkipButtonOverlay(Activity activity, AdFormat format, AdData adData, CardFactory.AdCallback callback) {
        super(activity, format, adData, callback);
    }

    @Override
    protected int getAdWidth() {
        return AdData.Orientation.isLandscape(this.adData.getOrientation())
                ? this.bitmapLoader.getScreenWidth()
                : this.bitmapLoader.getScreenWidth();
    }

    @Override
    protected int getAdHeight() {
        // Landscape uses the whole screen height; portrait uses the CONTENT_HEIGHT size from the
        // loader.
        return AdData.Orientation.isLandscape(this.adData.getOrientation())
                ? this.bitmapLoader.getScreenHeight()
                : this.bitmapLoader.getSize(ScreenLayout2.LayoutSize.CONTENT_HEIGHT);
    }

    @Override
    public void onLayout(RelativeLayout layout) {
        super.onLayout(layout);

        // The button is built after super.onLayout and added last, so it draws above the views the
        // base class added. Its size comes from the G_SKIP_WIDTH and G_SKIP_HEIGHT entries, and
        // two image assets are passed by name.
        this.closeButton = this.createCloseButton(
                this.bitmapLoader.getSize(ScreenLayout2.LayoutSize.G_SKIP_WIDTH),
                this.bitmapLoader.getSize(ScreenLayout2.LayoutSize.G_SKIP_HEIGHT),
                "btn_skip_nm.png",
                "btn_skip_at.png");
        layout.addView(this.closeButton);
    }

    /**
     * Implements CardFactory by creating a new SkipButtonOverlay on each call.
     */
    public static class Factory implements CardFactory {
        @Override
        public BaseAdView create(Activity activity, AdFormat format, AdData adData, AdCallback callback) {
            return new SkipButtonOverlay(activity, format, adData, callback);
        }
    }
}
