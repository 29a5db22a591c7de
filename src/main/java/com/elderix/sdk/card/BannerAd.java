/*
 * A RotatingImageAd that cycles images the same way but always takes its size from the
 * BANNER_WIDTH and BANNER_HEIGHT keys, whatever the ad format. The nested factory lets code that
 * holds only a CardFactory build it.
 */
package com.elderix.sdk.card;

import android.app.Activity;

import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.card.CardFactory.AdCallback;

public class BannerAd extends RotatingImageAd {

	public BannerAd(Activity activity, AdFormat adType, AdData adData, AdCallback adCallback) {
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

	/**
	 * Keeps no state and builds a new card on every call, so one factory instance can serve any
	 * number of requests.
	 */
	public static class BannerAdFactory implements CardFactory {

		@Override
		public BaseAdView create(Activity activity, AdFormat adType, AdData adData, AdCallback adCallback) {
			return new BannerAd(activity, adType, adData, adCallback);
		}
	}
}
