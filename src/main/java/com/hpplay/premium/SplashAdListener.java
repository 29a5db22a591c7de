/*
 * Receives SDK callbacks for the splash ad that SplashAdLoader creates and decides whether
 * app.splashAd keeps it. A load is kept, with deferSplash set, only if the count is above zero and
 * the loading activity is still current and not finishing. Any other load, any error and any
 * display releases and clears the ad. A load callback for an ad that is no longer app.splashAd is
 * ignored.
 */
package com.hpplay.premium;

import android.app.Activity;

import com.torrobex.sdk.AppAd;
import com.torrobex.sdk.AppAdError;
import com.torrobex.sdk.SplashAd;

final class SplashAdListener implements SplashAd.Listener {
	private final Activity activity;
	private SplashAdLoader loader;

	SplashAdListener(SplashAdLoader loader, Activity activity) {
		this.loader = loader;
		this.activity = activity;
	}

	@Override
	public final void onAdClicked(AppAd ad) {
	}

	@Override
	public final void onAdImpression(AppAd ad) {
	}

	@Override
	public final void onAdLoaded(AppAd ad) {
		if (this.loader.app.splashAd != null && this.loader.app.splashAd == ad) {
			// A count of zero means every activity has left the foreground, so a late load is
			// discarded.
			if (this.loader.app.activeCount == 0) {
				if (this.loader.app.splashAd != null) {
					this.loader.app.splashAd.release();
					this.loader.app.splashAd = null;
				}
			} else if (this.activity != null && !this.activity.isFinishing()) {
				// The comparison is by class name, so a load that finishes after the user has
				// moved to another activity is dropped.
				if (!this.loader.app.currentActivityName
						.equals(this.activity.getClass().getName())) {
					if (this.loader.app.splashAd != null) {
						this.loader.app.splashAd.release();
						this.loader.app.splashAd = null;
					}
				} else if (this.loader.app.splashAd != null) {
					this.loader.app.deferSplash = true;
				}
			} else if (this.loader.app.splashAd != null) {
				this.loader.app.splashAd.release();
				this.loader.app.splashAd = null;
			}
		}
	}

	@Override
	public final void onAdMute(AppAd ad) {
	}

	@Override
	public final void onAdUnmute(AppAd ad) {
	}

	@Override
	public final void onError(AppAd ad, AppAdError err) {
		if (this.loader.app.splashAd != null) {
			this.loader.app.splashAd.release();
			this.loader.app.splashAd = null;
		}
	}

	@Override
	public final void onInterstitialDismissed(AppAd ad) {
	}

	@Override
	public final void onInterstitialDisplayed(AppAd ad) {
		// Once the ad is displayed it is released, and deferSplash is cleared so SplashHideTask is
		// no longer held back.
		this.loader.app.deferSplash = false;
		if (this.loader.app.splashAd != null) {
			this.loader.app.splashAd.release();
			this.loader.app.splashAd = null;
		}
	}

	@Override
	public final void onVideoEnd(AppAd ad) {
	}

	@Override
	public final void onVideoProgress(AppAd ad, int duration, int watched) {
	}

	@Override
	public final void onVideoStart(AppAd ad) {
	}
}
