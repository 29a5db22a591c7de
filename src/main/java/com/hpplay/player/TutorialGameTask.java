/*
 * Reads the network reply and, if it is empty, logs and stops. Otherwise it stores the text after
 * its first "http" as the game video URL in PlayerConfig with start "0", then broadcasts the
 * request to start the video activity.
 */
package com.hpplay.player;

import android.content.Intent;
import android.util.Log;

final class TutorialGameTask implements Runnable {
	private TutorialView tutorial;

	TutorialGameTask(TutorialView tutorial) {
		this.tutorial = tutorial;
	}

	@Override
	public final void run() {

		String url = TutorialView.getNetworkUrl();
		Log.e("MediaPlayer", "************getnetUrl=*"+url);
		if ("".equals(url)) {
			Log.e("MediaPlayer", "Network Error..................");
			return;
		} else {
			String flag = "http";
			String[] urls = url.split(flag);
			tutorial.player.gameVideoUrl = flag + urls[1];
			tutorial.player.gameVideoStart = "0";
			tutorial.getContext().sendBroadcast(new Intent("com.hpplay.happyplay.aw.START_VIDEOPLAYACTIVITY_FOR_GAME"));
			return;
		}
	}
}
