package com.elderix.sdk.card;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.layout.DisplayScaler;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;

/**
 * Splash2 image for a landscape screen with an install button at the bottom right.
 */
public class AppInstallImageLandscapeOverlay extends SkipButtonOverlay {
    protected ImageButton installButton = null;

    public AppInstallImageLandscapeOverlay(Activity activity, AdFormat format, AdData adData, CardFactory.AdCallback callback) {
        super(activity, format, adData, callback);
    }

    @Override
    public void onLayout(RelativeLayout layout) {
        super.onLayout(layout);
        this.installButton = addInstallButton(this, layout);
    }

    /**
     * Adds the splash2 install button at the bottom right of the layout, with the card's click
     * listener; shared by the landscape and portrait image cards.
     */
    static ImageButton addInstallButton(ImageAdView card, RelativeLayout layout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, card.bitmapCache.getDimension(DisplayScaler.DimensionKey.APP_IMAGE_INSTALL_HEIGHT));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageButton installButton = new ImageButton(card.activity);
        installButton.setScaleType(ImageView.ScaleType.FIT_XY);
        installButton.setLayoutParams(params);
        installButton.setBackgroundDrawable(card.imageLoader.loadDrawable("btn_download_nm.jpg"));
        installButton.setOnTouchListener(ViewUtils.createTouchListener(card.imageLoader.loadDrawable("btn_download_at.jpg"), card.imageLoader.loadDrawable("btn_download_nm.jpg")));
        installButton.setOnClickListener(card.clickListener);
        layout.addView(installButton);
        return installButton;
    }

    public static class Factory implements CardFactory {
        @Override
        public BaseAdView create(Activity activity, AdFormat format, AdData adData, AdCallback callback) {
            return new AppInstallImageLandscapeOverlay(activity, format, adData, callback);
        }
    }
}
