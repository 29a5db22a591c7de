/*
 * Handles message 100 from AdActivity once the ad is over. For the LELINK type it broadcasts a
 * request to start the video play activity; for any other type it passes the intent parameters to
 * the player control and plays the session. Both paths finish the activity.
 */
package com.hpplay.premium;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class AdMessageHandler extends Handler {

	private AdActivity activity;

	AdMessageHandler(AdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 100:
			if (activity.type.equals("LELINK")) {
				Intent intent = new Intent("com.hpplay.happyplay.aw.START_VIDEOPLAYACTIVITY");
				activity.getApplicationContext().sendBroadcast(intent);
			} else {
				activity.playerControl.setVideoUrl(activity.sessionId, activity.playUrl, activity.startTime, activity.type,
						activity.clientName, activity.config.eventListener);
				activity.playerControl.play(activity.sessionId);
			}
			activity.finish();
			break;
		default:
			break;
		}
	}

}
