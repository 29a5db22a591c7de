/*
 * Fetches the reply text and, when it holds an "http" part, downloads that address into the view's
 * content; it then posts message 0 to the view's handler.
 */
package com.hpplay.player;

final class TutorialUrlTask implements Runnable {
	private TutorialView tutorial;

	TutorialUrlTask(TutorialView tutorial) {
		this.tutorial = tutorial;
	}

	@Override
	public final void run() {

		String url = TutorialView.getNetworkUrl();

		String flag = "http";
		String[] urls = url.split(flag);
		if (urls.length > 1) {
			tutorial.content = TutorialView.downloadBytes(flag + urls[1]);
		}
		tutorial.handler.sendEmptyMessage(0);
	}
}
