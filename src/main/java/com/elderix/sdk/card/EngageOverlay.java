/*
 * Builds a full-content video ad card with an engage button whose form depends on the ad's engage
 * data. With the ENGAGE_AREA flag, the button is a transparent tap region placed over part of the
 * video; otherwise it is a bottom-right button given the ACTION_BUTTON asset. Both forms send
 * clicks to the shared clickListener. A pause makes the button visible and a restart sets it to
 * GONE, and onLayout stacks the countdown, overlay, close and skip views above it.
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
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.EngageFlag;
import com.elderix.sdk.model.AdData.Engage;

public class EngageOverlay
        extends PausableVideoOverlay {
    private ImageButton engageButton = null;
    /**
     * Set only when the ad uses an engage area; otherwise it stays null.
     */
    private Engage.EngageArea engageArea = null;

    public EngageOverlay(Activity activity, AdFormat adType, AdData ad, CardFactory.AdCallback callback) {
        super(activity, adType, ad, callback);
    }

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

        // Clicks are wired here rather than in createEngageButton, so both button forms share one
        // listener.
        engageButton = createEngageButton();
        if (engageButton != null) {
            engageButton.setOnClickListener(clickListener);
        }

        skipButton = createSkipButton();
        ViewUtils.addViews(containerView, new View[]{background, engageButton, titleView, descriptionView});
        addCountdownView(containerView);
        layoutOverlay();
        ViewUtils.addViews(containerView, new View[]{overlayView, fadeView, closeView, skipButton});
    }

    private ImageButton createEngageButton() {
        if (adData.getEngage().hasFlag(EngageFlag.ENGAGE_AREA)) {
            engageArea = adData.getEngage().getArea();

            // The engage area is scaled from a 1280x720 reference size to the ad size
            float scaleX = ((float) getAdWidth()) / 1280.0f;
            float scaleY = ((float) getAdHeight()) / 720.0f;
            // The casts to int truncate: with a 1366-wide ad, scaleX is 1.0671875, so a 100-wide
            // area becomes 106 pixels, not 107.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (((float) engageArea.getWidth()) * scaleX), (int) (((float) engageArea.getHeight()) * scaleY));
            // Rules 10 and 9 anchor the button to the parent's top-left corner, so the scaled
            // margins act as x and y offsets.
            params.addRule(10);
            params.addRule(9);
            params.leftMargin = (int) (((float) engageArea.getLeft()) * scaleX);
            params.topMargin = (int) (((float) engageArea.getTop()) * scaleY);

            ImageButton button = new ImageButton(activity);
            button.setLayoutParams(params);
            // With no background the region stays transparent over the video but still takes taps.
            button.setBackgroundDrawable(null);

            return button;
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimenResolver.getSize(ScreenLayout2.LayoutSize.G_ENGAGE_WIDTH), dimenResolver.getSize(ScreenLayout2.LayoutSize.G_ENGAGE_HEIGHT));
            params.addRule(12);
            params.addRule(11);
            ImageButton button = new ImageButton(activity);
            button.setScaleType(ImageView.ScaleType.FIT_XY);
            button.setLayoutParams(params);

            bindAsset(AssetType.ACTION_BUTTON, button);
            return button;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo();
        if (engageButton != null) {
            engageButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (engageButton != null) {
            // GONE hides the button and removes it from layout, so it takes no taps until the next
            // pause shows it again.
            engageButton.setVisibility(View.GONE);
        }
    }

    public static class EngageOverlayFactory
            implements CardFactory {
        @Override
        public BaseAdView create(Activity activity, AdFormat adType, AdData ad, CardFactory.AdCallback callback) {
            return new EngageOverlay(activity, adType, ad, callback);
        }
    }
}
