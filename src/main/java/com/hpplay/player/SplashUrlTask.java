package com.hpplay.player;

/**
 * Looks up a URL from the endpoint text, downloads that URL into the view's content, then posts
 * message 0.
 */
final class SplashUrlTask implements Runnable {
	private SplashView splash;

	SplashUrlTask(SplashView splash) {
		this.splash = splash;
	}

	@Override
	public final void run() {

		String url = SplashView.getNetworkUrl();
		String flag = "http";
		// Keeps only the text after the first "http" and puts the prefix back; an empty reply
		// leaves no second element and downloads nothing.
		String[] urls = url.split(flag);
		if (urls.length > 1) {
			splash.content = SplashView.downloadBytes(flag + urls[1]);
		}
		splash.handler.sendEmptyMessage(0);
	}
}
