/*
 * Handles three message codes for LeLinkService. Code 110 acquires a new wake lock and runs
 * delayed playback, 111 only logs, and 112 clears the pending URL and resets playback. Any other
 * code is ignored.
 */
package com.hpplay.lelink;

import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.youku.util.log.Logger;

final class ServiceMessageHandler extends Handler {
	private LeLinkService service;
	
	ServiceMessageHandler(LeLinkService service) {
		this.service = service;
	}
	
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 110:
	        ((PowerManager)service.appContext.getSystemService("power")).newWakeLock(268435482, "123").acquire();
			Logger.info("LeLinkService", "DELAYPLAY...");
	        service.handleDelayPlay(false);
	        return;

		case 111:
			Logger.info("LeLinkService", "DELAYSTOP...");
			return;

		case 112:
	        service.playbackState.pendingUrl = "";
            service.resetPlayback();
			return;
		}
	}
}
