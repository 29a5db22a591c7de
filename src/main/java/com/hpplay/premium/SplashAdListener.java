package com.hpplay.premium;

import android.app.Activity;

import com.torrobex.sdk.c;
import com.torrobex.sdk.d;
import com.torrobex.sdk.j;

final class SplashAdListener implements j.a {
	private final Activity activity;
	private SplashAdLoader loader;

	SplashAdListener(SplashAdLoader loader, Activity activity) {
		this.loader = loader;
		this.activity = activity;
	}

	@Override
	public final void onAdClicked(c ad) {
	}

	@Override
	public final void onAdImpression(c ad) {
	}

	@Override
	public final void onAdLoaded(c ad) {
		// Ignores callbacks from a splash ad that has since been replaced or cleared.
		if (this.loader.app.splashAd != null && this.loader.app.splashAd == ad) {
			// The app went to the background during loading, so the ad is dropped.
			if (this.loader.app.activeCount == 0) {
				if (this.loader.app.splashAd != null) {
					this.loader.app.splashAd.c();
					this.loader.app.splashAd = null;
				}
			} else if (this.activity != null && !this.activity.isFinishing()) {
				// The user moved to another activity while loading, so the ad is dropped; if the
				// same activity is still in front, the ad is kept and marked as deferred.
				if (!this.loader.app.currentActivityName
						.equals(this.activity.getClass().getName())) {
					if (this.loader.app.splashAd != null) {
						this.loader.app.splashAd.c();
						this.loader.app.splashAd = null;
					}
				} else if (this.loader.app.splashAd != null) {
					this.loader.app.deferSplash = true;
				}
			} else if (this.loader.app.splashAd != null) {
				this.loader.app.splashAd.c();
				this.loader.app.splashAd = null;
			}
		}
	}

	@Override
	public final void onAdMute(c ad) {
	}

	@Override
	public final void onAdUnmute(c ad) {
	}

	@Override
	public final void onError(c ad, d err) {
		if (this.loader.app.splashAd != null) {
			this.loader.app.splashAd.c();
			this.loader.app.splashAd = null;
		}
	}

	@Override
	public final void onInterstitialDismissed(c ad) {
	}

	@Override
	public final void onInterstitialDisplayed(c ad) {
		// Once the ad has been shown, the SDK object is released and later hide tasks are free to
		// run.
		this.loader.app.deferSplash = false;
		if (this.loader.app.splashAd != null) {
			this.loader.app.splashAd.c();
			this.loader.app.splashAd = null;
		}
	}

	@Override
	public final void onVideoEnd(c ad) {
	}

	@Override
	public final void onVideoProgress(c ad, int duration, int watched) {
	}

	@Override
	public final void onVideoStart(c ad) {
	}
}
