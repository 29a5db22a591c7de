package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;

/**
 * Video card that can overlay an invisible clickable region, the engage area, over the video.
 */
public class EngageCard extends VideoCard {
    protected View engageView = null;
    protected AdData.Engage.EngageArea engageArea = null;

    public EngageCard(Activity activity, AdFormat adFormat, AdData adData, CardFactory.AdCallback adCallback) {
        super(activity, adFormat, adData, adCallback);
    }

    /**
     * Returns null when the ad has no ENGAGE_AREA flag; callers check for null before using it.
     */
    protected View createEngageView() {
        View engageView = null;

        if(this.adData.getEngage().hasFlag(AdData.EngageFlag.ENGAGE_AREA)) {
            this.engageArea = this.adData.getEngage().getArea();

            // engage area coordinates are given for a 720 wide card
            float scale = (float)cardWidth / 720.0f;

            // Area width, height and margins all use the same factor, e.g. cardWidth 1080 gives
            // scale 1.5, so left 100 becomes margin 150.
            RelativeLayout.LayoutParams clickLayoutParams = new RelativeLayout.LayoutParams((int)(this.engageArea.getWidth()*scale), (int)(this.engageArea.getHeight()*scale));
            // Raw rule verbs: 10 is ALIGN_PARENT_TOP and 9 is ALIGN_PARENT_LEFT, so the margins
            // measure from the top-left corner.
            clickLayoutParams.addRule(10);
            clickLayoutParams.addRule(9);
            clickLayoutParams.leftMargin = (int) (this.engageArea.getLeft() * scale);
            clickLayoutParams.topMargin = (int)(this.engageArea.getTop() * scale);

            engageView = new View(this.activity);
            engageView.setLayoutParams(clickLayoutParams);
        }

        return engageView;
    }

    @Override
    protected void onCardCreated(RelativeLayout videoHolder) {
        super.onCardCreated(videoHolder);

        container.addView(contentHolder);

        this.addTagView();

        ViewUtils.addViews(videoHolder, new View[]{container, this.mainImageView});

        // The engage view is built after the container is filled so it is added last and sits on
        // top of the video views.
        this.engageView = this.createEngageView();
        if(this.engageView != null) {
            this.engageView.setOnClickListener(this.clickListener);
            container.addView(this.engageView);
        }

        this.addShadows(videoHolder);
    }

    @Override
    public int getDefaultCardHeight() {
        final AdData.VideoAsset videoAsset = (AdData.VideoAsset)this.adData.getAsset(AdData.AssetType.VIDEO);
        int width = videoAsset.getWidth();
        int height = videoAsset.getHeight();

        int result;
        // With no known video size the height is zero rather than dividing by a zero width.
        if(width == 0 && height == 0) {
            result = 0;
        } else {
            // Video height scaled to the card width, e.g. 405 * (1080 / 720) = 607.
            this.contentHeight = (int) ((float) height * ((float) cardWidth / (float) width));
            result = this.contentHeight;
        }

        return result;
    }

    @Override
    public void showAd() {
        super.showAd();

        // The click area is shown only while the ad plays and hidden again on reset.
        if(this.engageView != null) {
            this.engageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void resetPlayback() {
        super.resetPlayback();

        if(this.engageView != null) {
            this.engageView.setVisibility(View.GONE);
        }
    }

    public static class Factory implements CardFactory {
        @Override
        public BaseAdView create(Activity activity, AdFormat adFormat, AdData adData, AdCallback adCallback) {
            return new EngageCard(activity, adFormat, adData, adCallback);
        }
    }
}
