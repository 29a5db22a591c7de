package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.layout.DisplayScaler;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdFormat;

/**
 * Splash2 video for a portrait screen: the video fills the content area, the action button sits
 * at its bottom.
 */
public class PortraitVideoOverlay extends PausableVideoOverlay {

    public PortraitVideoOverlay(Activity activity, AdFormat adType, AdData ad, CardFactory.AdCallback callback) {
        super(activity, adType, ad, callback);
    }

    @Override
    protected int getAdWidth() {
        return dimenResolverReplay.getDimension(DisplayScaler.DimensionKey.CONTENT_WIDTH);
    }

    @Override
    protected int getAdHeight() {
        return dimenResolverReplay.getDimension(DisplayScaler.DimensionKey.CONTENT_HEIGHT);
    }

    @Override
    protected RelativeLayout.LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getAdWidth(), getAdHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    @Override
    public void onLayout(RelativeLayout containerView) {
        super.onLayout(containerView);
        if (adData.hasAsset(AssetType.ACTION_BUTTON)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    dimenResolverReplay.getDimension(DisplayScaler.DimensionKey.G_ENGAGE_WIDTH), dimenResolverReplay.getDimension(DisplayScaler.DimensionKey.G_ENGAGE_HEIGHT));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ImageButton button = new ImageButton(activity);
            button.setScaleType(ImageView.ScaleType.FIT_XY);
            button.setLayoutParams(params);
            button.setOnClickListener(clickListener);
            bindAsset(AssetType.ACTION_BUTTON, button);
            actionButton = button;
        }
        skipButton = createSkipButton();
        ViewUtils.addViews(containerView, new View[]{background, actionButton, titleView, descriptionView});
        addCountdownView(containerView);
        layoutOverlay();
        ViewUtils.addViews(containerView, new View[]{overlayView, fadeView, closeView, skipButton});
    }

    public static class Factory implements CardFactory {
        @Override
        public BaseAdView create(Activity activity, AdFormat adType, AdData ad, CardFactory.AdCallback callback) {
            return new PortraitVideoOverlay(activity, adType, ad, callback);
        }
    }
}
