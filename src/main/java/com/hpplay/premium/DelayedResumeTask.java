package com.hpplay.premium;

/**
 * Loads the pre-roll ad once the screen has been in front for a while.
 */
final class DelayedResumeTask implements Runnable {
	private final AdActivity activity;

	DelayedResumeTask(AdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.attachSdk();
	}
}
