/*
 * Runs 2000 ms after the count reaches zero: it re-arms firstLaunch if the count is still zero and
 * releases the splash ad unless deferSplash is set.
 */
package com.hpplay.premium;

final class SplashHideTask implements Runnable {
	private BaseApplication app;

	SplashHideTask(BaseApplication app) {
		this.app = app;
	}

	@Override
	public final void run() {
		this.app.firstLaunch = (this.app.activeCount == 0);
		if (!this.app.deferSplash) {
			if (this.app.splashAd != null) {
				this.app.splashAd.release();
				this.app.splashAd = null;
			}
		}
	}

}
