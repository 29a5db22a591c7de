package com.hpplay.premium;

import android.app.Activity;

import com.torrobex.sdk.j;

final class SplashAdLoader implements Runnable {
	BaseApplication app;
	private final Activity activity;

	SplashAdLoader(BaseApplication app, Activity activity) {
		this.app = app;
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.app.splashAd = new j(this.activity, "OPEN_SPLASH_FOREGROUND");
		// Always true right after the constructor; b() starts the load, and the listener handles
		// the outcome.
		if (this.app.splashAd != null) {
			this.app.splashAd.a(new SplashAdListener(this, activity));
			this.app.splashAd.b();
		}
	}
}
