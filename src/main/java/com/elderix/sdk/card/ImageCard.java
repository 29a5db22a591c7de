/*
 * Builds the simplest card, a single IMAGE1 cover stretched to the card width; PosterCard2 extends
 * it. getDefaultCardHeight scales the cover's height by cardWidth over its width and stores the
 * result in contentHeight, and onCardCreated adds the image and then shadows.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.CoverResource;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.card.CardFactory.AdCallback;

public class ImageCard extends BannerCard {
   public ImageCard(Activity paramActivity, AdFormat paramAdFormat, AdData paramAdData, AdCallback paramAdCallback) {
      super(paramActivity, paramAdFormat, paramAdData, paramAdCallback);
   }

   /**
    * Full card width, getMediaHeight height, centered horizontally and offset from the top by
    * borderSize.
    */
   protected RelativeLayout.LayoutParams createImageParams() {
      RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(this.cardWidth, this.getMediaHeight(AssetType.IMAGE1));
      lparams.addRule(14);
      lparams.topMargin = this.borderSize;
      return lparams;
   }

   @Override
   protected void onCardCreated(RelativeLayout paramRelativeLayout) {
      this.iconView = new ImageView(this.activity);
      this.iconView.setBackgroundColor(-1);
      this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
      this.iconView.setLayoutParams(this.createImageParams());
      this.iconView.setOnClickListener(this.clickListener);
      // Id 100 is the same image id the other cards use.
      this.iconView.setId(100);
      this.loadImage(AssetType.IMAGE1, this.iconView);
      paramRelativeLayout.addView(this.iconView);
      this.addShadows(paramRelativeLayout);
   }

   @Override
   public int getDefaultCardHeight() {
      CoverResource covr = (CoverResource)this.adData.getAsset(AssetType.IMAGE1);
      int originW = covr.getWidth();
      int originH = covr.getHeight();
      int height = 0;
      // A zero width leaves the height at 0 instead of dividing by zero.
      if(originW != 0) {
         // scale the image height to the card width
         this.contentHeight = (int)((float)originH * ((float)this.cardWidth / (float)originW));
         height = this.contentHeight;
      }

      return height;
   }

   public static class Factory implements CardFactory {
      @Override
      public BaseAdView create(Activity paramActivity, AdFormat paramAdFormat, AdData paramAdData, AdCallback paramAdCallback) {
         return new ImageCard(paramActivity, paramAdFormat, paramAdData, paramAdCallback);
      }
   }
}
