/*
 * Runnable that holds one intent and, when run, hands it to the service reached through the
 * playback receiver, so dispatch happens on whichever thread runs the task.
 */
package com.hpplay.lelink;

import android.content.Intent;

final class IntentDispatchTask implements Runnable {
	private LeLinkServicePlaybackReceiver receiver;
	private final Intent intent;
	
	IntentDispatchTask(LeLinkServicePlaybackReceiver receiver, Intent intent) {
		this.receiver = receiver;
		this.intent = intent;
	}
	
	@Override
	public final void run() {
		this.receiver.service.dispatchIntent(this.intent);
	}
}
