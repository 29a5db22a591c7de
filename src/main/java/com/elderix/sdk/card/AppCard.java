/*
 * Builds an app-install ad card: a cover image above a tappable bar that shows the app name and
 * description from the ad data. getDefaultCardHeight scales the IMAGE1 cover to the card width,
 * adds the bar's configured height and stores the sum in contentHeight. onCardCreated gives the
 * image id 100 so the bar's layout rule can place the bar under it, adds both views to the card
 * and then calls addShadows. On touch, the bar swaps between pressed and normal drawables and
 * passes a finished tap to the shared click listener; the nested Factory creates this card for a
 * CardFactory caller.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class AppCard extends BannerCard {
   public AppCard(Activity paramActivity, AdFormat paramAdFormat, AdData paramAdData, AdCallback paramAdCallback) {
      super(paramActivity, paramAdFormat, paramAdData, paramAdCallback);
   }

   /**
    * The bar spans the full card width at the configured app bar height; rule 3 (BELOW) with
    * anchor 100 puts it under the cover image, and rule 14 centers it horizontally.
    */
   private RelativeLayout.LayoutParams createButtonParams() {
      RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(this.cardWidth, this.sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_CARD_HEIGHT));
      lparams.addRule(3, 100);
      lparams.addRule(14);
      return lparams;
   }

   /**
    * Cover image params: full card width, height from getMediaHeight for IMAGE1, centered
    * horizontally and pushed down from the top by borderSize.
    */
   private RelativeLayout.LayoutParams createImageParams() {
      RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(this.cardWidth, this.getMediaHeight(AssetType.IMAGE1));
      lparams.addRule(14);
      lparams.topMargin = this.borderSize;
      return lparams;
   }

   @Override
   public int getDefaultCardHeight() {
      // The cast expects the IMAGE1 asset to be a CoverResource; its pixel size drives the scaling
      // below.
      CoverResource covr = (CoverResource)this.adData.getAsset(AssetType.IMAGE1);
      int originW = covr.getWidth();
      int originH = covr.getHeight();
      int height = 0;
      // A width of 0 leaves the height at 0, since the scale cannot be computed.
      if(originW != 0) {
         // scaled image height plus the app bar below it
         this.contentHeight = (int)((float)originH * ((float)this.cardWidth / (float)originW)) + this.sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_CARD_HEIGHT);
         // Example: a 600x300 cover on a 720-pixel card scales by 1.2 to 360, so contentHeight is
         // 360 plus the bar height, with any fraction dropped by the int cast.
         height = this.contentHeight;
      }

      return height;
   }

   @Override
   protected void onCardCreated(RelativeLayout paramRelativeLayout) {
      // Runs the BannerCard setup before this card adds its own views.
      super.onCardCreated(paramRelativeLayout);
      RelativeLayout.LayoutParams imgParams = this.createImageParams();
      this.iconView = new ImageView(this.activity);
      // Id 100 is the anchor that the BELOW rule in createButtonParams refers to.
      this.iconView.setId(100);
      // -1 is opaque white, which shows wherever the image leaves the view uncovered; FIT_XY
      // stretches the image to the params' width and height.
      this.iconView.setBackgroundColor(-1);
      this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
      this.iconView.setLayoutParams(imgParams);
      this.iconView.setOnClickListener(this.clickListener);
      this.loadImage(AssetType.IMAGE1, this.iconView);
      RelativeLayout.LayoutParams buttonParams = this.createButtonParams();
      this.contentLayout = new RelativeLayout(this.activity);
      this.contentLayout.setId(5000);
      this.contentLayout.setLayoutParams(buttonParams);
      // Normal-state drawable; the touch listener below swaps it for the pressed one and back.
      this.contentLayout.setBackgroundDrawable(this.imageLoader.loadDrawable("btn_download_nm.jpg"));
      this.contentLayout.setOnClickListener(this.clickListener);
      this.contentLayout.setOnTouchListener(new View.OnTouchListener() {
         // Returning true consumes every touch event, so the view's own click handling never runs;
         // that is why ACTION_UP calls clickListener itself.
         @Override
         public boolean onTouch(View view, MotionEvent event) {
            // 0 = down, 1 = up, 3 = cancel
            switch(event.getAction()) {
            case 0:
               ((RelativeLayout)view).setBackgroundDrawable(imageLoader.loadDrawable("btn_download_at.jpg"));
               break;
            case 1:
               ((RelativeLayout)view).setBackgroundDrawable(imageLoader.loadDrawable("btn_download_nm.jpg"));
               clickListener.onClick(view);
               break;
            // ACTION_CANCEL restores the normal drawable without firing a click, then falls into
            // the empty case 2 (ACTION_MOVE), which changes nothing.
            case 3:
               ((RelativeLayout)view).setBackgroundDrawable(imageLoader.loadDrawable("btn_download_nm.jpg"));
            case 2:
            }

            return true;
         }
      });
      // -2 is WRAP_CONTENT; rule 15 centers the text column vertically in the bar, inset from the
      // left by the app name margin.
      RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(-2, -2);
      llParams.addRule(15);
      llParams.leftMargin = this.sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
      this.buttonLayout = new LinearLayout(this.activity);
      // 1 is vertical, so the app name sits above the description.
      this.buttonLayout.setOrientation(1);
      this.buttonLayout.setLayoutParams(llParams);
      RelativeLayout.LayoutParams appNameParams = new RelativeLayout.LayoutParams(this.sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH), -2);
      appNameParams.addRule(9);
      appNameParams.leftMargin = this.sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
      this.descriptionView = new TextView(this.activity);
      this.descriptionView.setId(101);
      this.descriptionView.setSingleLine(true);
      // -16777216 is opaque black (0xFF000000); unit 0 is pixels, so the configured size is
      // applied as-is.
      this.descriptionView.setTextColor(-16777216);
      this.descriptionView.setTextSize(0, (float)this.sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE));
      this.descriptionView.setLayoutParams(appNameParams);
      // The cast expects the APP_NAME asset, and below the APP_DESCRIPTION asset, to be an
      // ElementStyle.
      ElementStyle style = (ElementStyle)this.adData.getAsset(AssetType.APP_NAME);
      this.descriptionView.setText(style.getText());
      this.actionTextView = new TextView(this.activity);
      // The description wraps to at most two lines in the inherited gray.
      this.actionTextView.setMaxLines(2);
      this.actionTextView.setTextColor(this.grayColor);
      this.actionTextView.setTextSize(0, (float)this.sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE));
      style = (ElementStyle)this.adData.getAsset(AssetType.APP_DESCRIPTION);
      this.actionTextView.setText(style.getText());
      this.buttonLayout.addView(this.descriptionView);
      this.buttonLayout.addView(this.actionTextView);
      this.contentLayout.addView(this.buttonLayout);
      // Image and bar share this parent, so the bar's BELOW rule can find id 100.
      ViewUtils.addViews(paramRelativeLayout, new View[]{this.iconView, this.contentLayout});
      this.addShadows(paramRelativeLayout);
   }

   public static class Factory implements CardFactory {
      @Override
      public BaseAdView create(Activity paramActivity, AdFormat paramAdFormat, AdData paramAdData, AdCallback paramAdCallback) {
         return new AppCard(paramActivity, paramAdFormat, paramAdData, paramAdCallback);
      }
   }
}
