package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.layout.ScreenLayout;

/**
 * Video card whose end card image sits at the bottom and can be revealed on click with a height
 * animation.
 */
public class EndCard extends VideoCard {

    private ImageView endCardView = null;
    private int endCardHeight = 0;

    /**
     * Private constructor; instances are created through Factory.
     */
    private EndCard(Activity activity, AdFormat adFormat, AdData adData, CardFactory.AdCallback adCallback) {
        super(activity, adFormat, adData, adCallback);
    }

    @Override
    protected int getBottomPadding() {
        return this.sizeConfig.getSize(ScreenLayout.SizeKey.CARD_T_BTM_PD);
    }

    private RelativeLayout.LayoutParams createEndCardParams() {
        // Uses endCardHeight, which getDefaultCardHeight sets.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth, this.endCardHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = this.bottomOffset;

        return params;
    }

    @Override
    protected void onCardCreated(RelativeLayout videoHolder) {
        super.onCardCreated(videoHolder);

        this.endCardView = new ImageView(this.activity);
        this.endCardView.setLayoutParams(this.createEndCardParams());
        this.endCardView.setOnClickListener(this.clickListener);
        this.endCardView.setScaleType(ImageView.ScaleType.FIT_XY);
        if(this.endCardVisible) {
            this.endCardView.setVisibility(View.VISIBLE);
        } else {
            this.endCardView.setVisibility(View.GONE);
        }

        loadImage(AdData.AssetType.ENDCARD1, this.endCardView);

        container.addView(contentHolder);

        this.addTagView();

        // Added first so the end card is drawn beneath the container and cover image.
        ViewUtils.addViews(videoHolder, new View[]{this.endCardView, container, this.mainImageView});

        this.addShadows(videoHolder);
    }

    @Override
    public int getDefaultCardHeight() {
        final AdData.CoverResource coverResource = (AdData.CoverResource)this.adData.getAsset(AdData.AssetType.COVER);
        final AdData.CoverResource endCardResource = (AdData.CoverResource)this.adData.getAsset(AdData.AssetType.ENDCARD1);

        int endCardHeight = endCardResource.getHeight();
        int coverWidth = coverResource.getWidth();
        int coverHeight = coverResource.getHeight();

        int result;
        // With no known cover size the height is zero, avoiding division by a zero width.
        if(coverWidth == 0) {
            result = 0;
        } else {
            float scale = (float)cardWidth / (float)coverWidth;

            this.endCardHeight = (int)(endCardHeight * scale);
            // The end card adds to the total only when visible, e.g. cover 405 * 1.5 = 607, plus a
            // 300 tall end card if shown.
            this.contentHeight = (this.endCardVisible ? this.endCardHeight : 0) + (int) ((float) coverHeight * scale);
            result = this.contentHeight;
        }

        return result;
    }

    @Override
    protected void onPreClick() {
        // Reveals the end card only once; later clicks while it is visible do nothing here.
        if(!this.endCardVisible) {
            this.endCardView.setVisibility(View.VISIBLE);
            if(this.tagView != null) {
                this.tagView.setVisibility(View.GONE);
            }

            this.onVisibilityChanged(true);

            this.layoutCard();

            // Grows the card root over 1000 ms from base to target height.
            final HeightAnimation myAnim = new HeightAnimation(this.cardLayout, 1000);
            this.cardLayout.startAnimation(myAnim);
        }
    }

    public class HeightAnimation extends Animation {

        private int heightDelta = 0;
        private int targetHeight = 0;
        private int baseHeight = 0;
        private RelativeLayout target;

        public HeightAnimation(RelativeLayout target, int duration) {
            this.setDuration(duration);
            this.target = target;

            int coverHeight = getMediaHeight(AdData.AssetType.COVER);
            int bottomPadding = 0;
            if(bordered) {
                bottomPadding = sizeConfig.getSize(ScreenLayout.SizeKey.CARD_T_BTM_PD);
            }

            // Target adds the end card height and counts bottomOffset once.
            this.targetHeight = coverHeight + endCardHeight + (bottomPadding*2) + bottomOffset;
            // Base counts bottomOffset twice, so the delta is endCardHeight minus bottomOffset.
            this.baseHeight = coverHeight + (bottomPadding*2) + bottomOffset*2;

            this.heightDelta = this.targetHeight - this.baseHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // The final frame at 1.0 is skipped, so the last height set is just short of the
            // target.
            if (interpolatedTime < 1.0f) {
                int newHeight = (int) (this.heightDelta * interpolatedTime);
                this.target.getLayoutParams().height = this.baseHeight + newHeight;
                this.target.requestLayout();
                this.target.invalidate();
            }
        }
    }

    public static class Factory implements CardFactory {
        @Override
        public BaseAdView create(Activity activity, AdFormat adFormat, AdData adData, AdCallback adCallback) {
            return new EndCard(activity, adFormat, adData, adCallback);
        }
    }
}
