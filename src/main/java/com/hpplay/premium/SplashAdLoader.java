package com.hpplay.premium;

import android.app.Activity;

import com.torrobex.sdk.SplashAd;

final class SplashAdLoader implements Runnable {
	BaseApplication app;
	private final Activity activity;

	SplashAdLoader(BaseApplication app, Activity activity) {
		this.app = app;
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.app.splashAd = new SplashAd(this.activity, "OPEN_SPLASH_FOREGROUND");
		// Always true right after the constructor; load() starts the load, and the listener handles
		// the outcome.
		if (this.app.splashAd != null) {
			this.app.splashAd.setListener(new SplashAdListener(this, activity));
			this.app.splashAd.load();
		}
	}
}
