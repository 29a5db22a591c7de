/*
 * Builds a brand ad card: a cover image above a white bar holding a brand icon and up to two lines
 * of INFO text. getDefaultCardHeight scales the IMAGE1 cover to the card width, adds the brand
 * bar's configured height and stores the sum in contentHeight. onCardCreated tags the image with
 * id 100 so the bar's layout rule can place it underneath, attaches the shared click listener to
 * the image, the bar, the icon and the text, then adds shadows. The nested Factory creates this
 * card for a CardFactory caller.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.layout.ScreenLayout.SizeKey;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.CoverResource;
import com.elderix.sdk.model.AdData.ElementStyle;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.card.CardFactory.AdCallback;

public class BrandCard extends BannerCard {
   public BrandCard(Activity paramActivity, AdFormat paramAdFormat, AdData paramAdData, AdCallback paramAdCallback) {
      super(paramActivity, paramAdFormat, paramAdData, paramAdCallback);
   }

   /**
    * Full-width bar at the brand bar height, placed BELOW (rule 3) view id 100 and centered
    * horizontally (rule 14).
    */
   private RelativeLayout.LayoutParams createButtonParams() {
      RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(this.cardWidth, this.sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_CARD_HEIGHT));
      lparams.addRule(3, 100);
      lparams.addRule(14);
      return lparams;
   }

   private RelativeLayout.LayoutParams createImageParams() {
      RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(this.cardWidth, this.getMediaHeight(AssetType.IMAGE1));
      lparams.addRule(14);
      lparams.topMargin = this.borderSize;
      return lparams;
   }

   @Override
   public int getDefaultCardHeight() {
      // The cast expects the IMAGE1 asset to be a CoverResource.
      CoverResource covr = (CoverResource)this.adData.getAsset(AssetType.IMAGE1);
      int originW = covr.getWidth();
      int originH = covr.getHeight();
      int height = 0;
      // A width of 0 leaves the height at 0, since the scale cannot be computed.
      if(originW != 0) {
         // scaled image height plus the brand bar below it
         this.contentHeight = (int)((float)originH * ((float)this.cardWidth / (float)originW)) + this.sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_CARD_HEIGHT);
         // Example: a 400x200 cover on a 600-pixel card scales by 1.5 to 300, so contentHeight is
         // 300 plus the brand bar height, with any fraction dropped by the int cast.
         height = this.contentHeight;
      }

      return height;
   }

   @Override
   protected void onCardCreated(RelativeLayout paramRelativeLayout) {
      // Despite the name, these are the cover image params from createImageParams.
      RelativeLayout.LayoutParams buttonParams = this.createImageParams();
      this.iconView = new ImageView(this.activity);
      // Id 100 is the anchor for the bar's BELOW rule.
      this.iconView.setId(100);
      this.iconView.setBackgroundColor(-1);
      this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
      this.iconView.setLayoutParams(buttonParams);
      this.iconView.setOnClickListener(this.clickListener);
      this.loadImage(AssetType.IMAGE1, this.iconView);
      RelativeLayout.LayoutParams rlParams = this.createButtonParams();
      this.contentLayout = new RelativeLayout(this.activity);
      this.contentLayout.setId(5000);
      this.contentLayout.setLayoutParams(rlParams);
      this.contentLayout.setOnClickListener(this.clickListener);
      // -1 paints the bar opaque white behind the icon and text.
      this.contentLayout.setBackgroundColor(-1);
      // Square icon of the configured size, centered vertically (rule 15) and inset from the bar's
      // left edge.
      int iSize = this.sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_ICON_SIZE);
      RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iSize, iSize);
      iconParams.addRule(15);
      iconParams.leftMargin = this.sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN);
      this.actionImageView = new ImageView(this.activity);
      this.actionImageView.setLayoutParams(iconParams);
      this.actionImageView.setOnClickListener(this.clickListener);
      this.loadImage(AssetType.ICON, this.actionImageView);
      this.contentLayout.addView(this.actionImageView);
      // Fixed-width text, centered vertically; no rule ties it to the icon, so its own left margin
      // alone sets its position.
      RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(this.sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_TEXT_WIDTH), -2);
      tvParams.addRule(15);
      tvParams.leftMargin = this.sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN);
      this.titleView = new TextView(this.activity);
      // Long text is cut after two lines with an ellipsis; -16777216 is opaque black and unit 0
      // means the size is in pixels.
      this.titleView.setMaxLines(2);
      this.titleView.setEllipsize(TextUtils.TruncateAt.END);
      this.titleView.setTextColor(-16777216);
      this.titleView.setTextSize(0, (float)this.sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_TEXT_SIZE));
      this.titleView.setLayoutParams(tvParams);
      this.titleView.setOnClickListener(this.clickListener);
      // The cast expects the INFO asset to be an ElementStyle.
      ElementStyle style = (ElementStyle)this.adData.getAsset(AssetType.INFO);
      this.titleView.setText(style.getText());
      this.contentLayout.addView(this.titleView);
      // The image and the bar share this parent, where the bar's BELOW rule finds id 100.
      ViewUtils.addViews(paramRelativeLayout, new View[]{this.iconView, this.contentLayout});
      this.addShadows(paramRelativeLayout);
   }

   public static class Factory implements CardFactory {
      @Override
      public BaseAdView create(Activity paramActivity, AdFormat paramAdFormat, AdData paramAdData, AdCallback paramAdCallback) {
         return new BrandCard(paramActivity, paramAdFormat, paramAdData, paramAdCallback);
      }
   }
}
