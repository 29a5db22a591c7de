/*
 * Poster variant of ImageCard with a configured poster width, no shadows, and a height that leaves
 * out the border.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.view.ViewGroup;

import com.elderix.sdk.layout.ScreenLayout.SizeKey;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.card.CardFactory.AdCallback;

public class PosterCard2 extends ImageCard {
   public PosterCard2(Activity paramActivity, AdFormat paramAdFormat, AdData paramAdData, AdCallback paramAdCallback) {
      super(paramActivity, paramAdFormat, paramAdData, paramAdCallback);
      // Set after super returns, so anything the base constructors work out from cardWidth uses
      // the earlier value.
      this.cardWidth = this.sizeConfig.getSize(SizeKey.CARD_POSTER_BD_W);
   }

   @Override
   protected void addShadows(ViewGroup paramViewGroup) {
   }

   @Override
   protected int computeCardHeight() {
      this.borderSize = 0;
      return this.contentHeight;
   }

   public static class Factory implements CardFactory {
      @Override
      public BaseAdView create(Activity paramActivity, AdFormat paramAdFormat, AdData paramAdData, AdCallback paramAdCallback) {
         return new PosterCard2(paramActivity, paramAdFormat, paramAdData, paramAdCallback);
      }
   }
}
