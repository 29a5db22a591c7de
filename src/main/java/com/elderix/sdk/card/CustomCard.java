package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;

/**
 * Card that shows a video with a custom card image laid out directly below it, scaled to the card
 * width.
 */
public class CustomCard extends VideoCard {

    private int cardHeight = 0 ;
    private ImageView iconImage = null;

    public CustomCard(Activity activity, AdFormat adFormat, AdData adData, CardFactory.AdCallback adCallback) {
        super(activity, adFormat, adData, adCallback);
    }

    /**
     * Sized cardWidth by cardHeight, so getDefaultCardHeight must run first or the image view gets
     * a height of zero.
     */
    private RelativeLayout.LayoutParams createCustomCardParams() {
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cardWidth, this.cardHeight);
        // Anchors below the view with id 100; if no sibling carries that id, the rule has no
        // effect.
        layoutParams.addRule(RelativeLayout.BELOW, 100);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        return layoutParams;
    }

    @Override
    protected void onCardCreated(RelativeLayout videoHolder) {
        super.onCardCreated(videoHolder);

        this.iconImage = new ImageView(this.activity);
        this.iconImage.setId(5000);
        this.iconImage.setLayoutParams(createCustomCardParams());
        this.iconImage.setOnClickListener(this.clickListener);

        loadImage(AdData.AssetType.CUSTOMCARD, iconImage);

        container.addView(contentHolder);

        this.addTagView();

        ViewUtils.addViews(videoHolder, new View[]{container, this.mainImageView, this.iconImage});

        this.addShadows(videoHolder);
    }

    @Override
    public int getDefaultCardHeight() {
        // Starts from the custom card asset's own height, which is rescaled below by the same
        // factor as the video.
        this.cardHeight = this.getMediaHeight(AdData.AssetType.CUSTOMCARD);

        final AdData.VideoAsset videoAsset = (AdData.VideoAsset)this.adData.getAsset(AdData.AssetType.VIDEO);
        int width = videoAsset.getWidth();
        int height = videoAsset.getHeight();

        int result;
        // Both dimensions zero means no video size is known, so the card reports a height of zero.
        if(width == 0 && height == 0) {
            result = 0;
        } else {
            // Width scale, e.g. cardWidth 1080 and video width 720 give 1.5; a 200 tall custom
            // card becomes 300.
            float scale = (float)cardWidth / (float)width;

            this.cardHeight = (int)(this.cardHeight * scale);
            // Total height stacks the scaled custom card over the scaled video, e.g. 300 + 405 *
            // 1.5 = 907.
            this.contentHeight = this.cardHeight + (int)((float)height * scale);
            result = this.contentHeight;
        }

        return result;
    }

    public static class Factory implements CardFactory {
        @Override
        public BaseAdView create(Activity activity, AdFormat adFormat, AdData adData, AdCallback adCallback) {
            return new CustomCard(activity, adFormat, adData, adCallback);
        }
    }
}
