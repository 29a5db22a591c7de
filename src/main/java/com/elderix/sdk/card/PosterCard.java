/*
 * Turns the slideshow card into a borderless, shadowless poster at the configured poster width:
 * computeCardHeight zeroes borderSize and returns the content height unchanged, and addShadows
 * adds nothing.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.view.ViewGroup;

import com.elderix.sdk.layout.ScreenLayout.SizeKey;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;

public class PosterCard extends ImageSlideCard {

	public static class Factory implements CardFactory {
		@Override
		public BaseAdView create(Activity activity, AdFormat format, AdData adData, AdCallback callback) {
			return new PosterCard(activity, format, adData, callback);
		}
	};

	public PosterCard(Activity activity, AdFormat format,
					  AdData adData, CardFactory.AdCallback callback) {
		super(activity, format, adData, callback);

		// Replaces the card width from the base class with the poster width.
		cardWidth = sizeConfig.getSize(SizeKey.CARD_POSTER_BD_W);
	}

	@Override
	protected int computeCardHeight() {
		borderSize = 0;
		return contentHeight;
	}

	@Override
	protected void addShadows(ViewGroup container) {

	}

}
