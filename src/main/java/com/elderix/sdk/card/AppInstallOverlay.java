/*
 * Builds a full-content video ad card that adds an install button in the bottom-right corner on
 * top of the pausable-video behavior it inherits. onLayout stacks the shared background and text
 * views, the install button, an optional countdown, then the overlay, fade, close and skip views,
 * so the views added last draw above the earlier ones. Pausing also pauses the video, and a nested
 * factory creates a new overlay on each call.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.layout.ScreenLayout2;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;

public class AppInstallOverlay
        extends PausableVideoOverlay {
    public AppInstallOverlay(Activity activity, AdFormat adType, AdData ad, CardFactory.AdCallback callback) {
        super(activity, adType, ad, callback);
    }

    /**
     * Sizes the card to the full content box from getAdWidth and getAdHeight, replacing the null
     * the parent returns.
     */
    @Override
    protected RelativeLayout.LayoutParams createLayoutParams() {
        return new RelativeLayout.LayoutParams(getAdWidth(), getAdHeight());
    }

    @Override
    protected boolean usesFullWidth() {
        return true;
    }

    @Override
    public void onLayout(RelativeLayout containerView) {
        super.onLayout(containerView);

        // Both buttons are built only after super.onLayout and stored in the inherited fields; the
        // skip button stays null for the VIEW format.
        actionButton = createInstallButton();
        skipButton = createSkipButton();
        ViewUtils.addViews(containerView, new View[]{background, actionButton, titleView, descriptionView});
        addCountdownView(containerView);
        layoutOverlay();
        ViewUtils.addViews(containerView, new View[]{overlayView, fadeView, closeView, skipButton});
    }

    @Override
    protected void onPause() {
        // The parent's pause handling runs first, then the video itself is paused.
        super.onPause();
        pauseVideo();
    }

    protected ImageButton createInstallButton() {
        ImageButton installButton = new ImageButton(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimenResolver.getSize(ScreenLayout2.LayoutSize.APP_VIDEO_INSTALL_WIDTH), dimenResolver.getSize(ScreenLayout2.LayoutSize.APP_VIDEO_INSTALL_HEIGHT));
        // Rule 12 pins the button to the parent's bottom edge and rule 11 to its right edge, and
        // each edge is inset by the same install margin.
        params.addRule(12);
        params.bottomMargin = dimenResolver.getSize(ScreenLayout2.LayoutSize.APP_VIDEO_INSTALL_MARGIN);
        params.addRule(11);
        params.rightMargin = dimenResolver.getSize(ScreenLayout2.LayoutSize.APP_VIDEO_INSTALL_MARGIN);
        installButton.setLayoutParams(params);
        installButton.setScaleType(ImageView.ScaleType.FIT_XY);
        installButton.setBackgroundDrawable(imageLoader.loadDrawable("btn_landscape_video_install_android_nm.png"));
        // A touch swaps between the two install drawables, while the click itself goes to the
        // shared clickListener.
        installButton.setOnTouchListener(ViewUtils.createTouchListener(imageLoader.loadDrawable("btn_landscape_video_install_android_at.png"), imageLoader.loadDrawable("btn_landscape_video_install_android_nm.png")));
        installButton.setOnClickListener(clickListener);
        return installButton;
    }

    public static class AppInstallOverlayFactory
            implements CardFactory {
        @Override
        public BaseAdView create(Activity activity, AdFormat adType, AdData ad, CardFactory.AdCallback callback) {
            return new AppInstallOverlay(activity, adType, ad, callback);
        }
    }
}
