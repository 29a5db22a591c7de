/*
 * Sizes an ImageAdView to the banner width and height from ScreenLayout instead of the per-format
 * border sizes, and supplies a CardFactory that creates it.
 */
package com.elderix.sdk.card;

import android.app.Activity;

import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.card.CardFactory.AdCallback;

public class CompactBannerAd extends ImageAdView {

	public CompactBannerAd(Activity activity, AdFormat adType, AdData adData, AdCallback adCallback) {
		super(activity, adType, adData, adCallback);
	}

	@Override
	protected int getAdWidth() {
		return this.sizeConfig.getSize(ScreenLayout.SizeKey.BANNER_WIDTH);
	}

	@Override
	protected int getAdHeight() {
		return this.sizeConfig.getSize(ScreenLayout.SizeKey.BANNER_HEIGHT);
	}

	public static class CompactBannerAdFactory implements CardFactory {

		@Override
		public BaseAdView create(Activity activity, AdFormat adType, AdData adData, AdCallback adCallback) {
			return new CompactBannerAd(activity, adType, adData, adCallback);
		}
	}
}
