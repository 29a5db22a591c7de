package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.layout.DisplayScaler;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;

/**
 * Splash2 video shown small in a frame near the top of the screen, to be turned full screen.
 */
public class RotatingVideoOverlay extends PausableVideoOverlay {

    public RotatingVideoOverlay(Activity activity, AdFormat adType, AdData ad, CardFactory.AdCallback callback) {
        super(activity, adType, ad, callback);
    }

    @Override
    protected int getAdWidth() {
        return dimenResolverReplay.getDimension(DisplayScaler.DimensionKey.ROTATE_VIDEO_WIDTH);
    }

    @Override
    protected int getAdHeight() {
        return dimenResolverReplay.getDimension(DisplayScaler.DimensionKey.ROTATE_VIDEO_HEIGHT);
    }

    @Override
    protected RelativeLayout.LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getAdWidth(), getAdHeight());
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = dimenResolverReplay.getDimension(DisplayScaler.DimensionKey.ROTATE_VIDEO_MARGIN_TOP);
        return params;
    }

    @Override
    public void onLayout(RelativeLayout containerView) {
        super.onLayout(containerView);
        RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(
                dimenResolverReplay.getDimension(DisplayScaler.DimensionKey.ROTATE_VIDEO_BORDER_WIDTH),
                dimenResolverReplay.getDimension(DisplayScaler.DimensionKey.ROTATE_VIDEO_BORDER_HEIGHT));
        borderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        borderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        borderParams.topMargin = dimenResolverReplay.getDimension(DisplayScaler.DimensionKey.ROTATE_VIDEO_BORDER_MARGIN_TOP);
        View border = new View(activity);
        border.setLayoutParams(borderParams);
        border.setBackgroundColor(0xffe7e7e7);
        skipButton = createSkipButton();
        ViewUtils.addViews(containerView, new View[]{border, background, titleView, descriptionView});
        addCountdownView(containerView);
        layoutOverlay();
        ViewUtils.addViews(containerView, new View[]{overlayView, fadeView, closeView, skipButton});
    }

    public static class Factory implements CardFactory {
        @Override
        public BaseAdView create(Activity activity, AdFormat adType, AdData ad, CardFactory.AdCallback callback) {
            return new RotatingVideoOverlay(activity, adType, ad, callback);
        }
    }
}
