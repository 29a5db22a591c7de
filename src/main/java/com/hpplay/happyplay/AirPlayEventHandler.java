package com.hpplay.happyplay;

import com.youku.util.log.Logger;
import com.hpplay.lelink.FloatWindowManager;

/*
 * Event Handler for AirPlay Event 
 */

final class AirPlayEventHandler implements OnAirPlayEventListener {

	private mainServer server;

	AirPlayEventHandler(mainServer mainServer) {
		this.server = mainServer;
	}

	/*
	 * OnPostEvent callback function
	 * @see
	 * com.hpplay.happyplay.OnAirPlayEventListener#OnPostEvent(java.lang.String
	 * , java.lang.String)
	 */
	@Override
	public final void OnPostEvent(String url, String state, String reason) {
		Logger.info("Server", "AirPlay Post Event:" + state + ",Session Id:" + url
				+ ",Reason:" + reason);
		int waitcount = 0;
		// Terminal states clear the QR timer and status. They return early when the url is not in
		// playList, so a repeated stop is ignored.
		if (state.equalsIgnoreCase(PlaybackState.STOPPED) || state.equalsIgnoreCase(PlaybackState.ENDED)
				|| state.equalsIgnoreCase(PlaybackState.ERROR)) {
			server.qrShowTime = 0;
			server.qrHandler.removeMessages(111);
			FloatWindowManager.hideFloatWindow(server.context);
			server.status.started = false;
			server.status.liveStream = false;
			server.status.playState = 0;
			server.mediaInfo = "";
			boolean found = false;
			for (int i = 0; i < server.playList.size(); i++) {
				if (server.playList.get(i).path.equals(url)) {
					Logger.verbose("Server",
							server.playList.get(i).subtitle + " removed");
					// The loop breaks straight after the removal, so the shift in indices does not
					// matter.
					server.playList.remove(i);
					found = true;
					break;
				}
			}
			if (!found) {
				Logger.verbose("Server", url + " has removed");
				return;
			}
		}
		if (state.equalsIgnoreCase(PlaybackState.PAUSED)) {
			server.status.playState = 4;
			server.sendPlaybackErrors(url, 4);
			server.status.eventAcked = false;

			server.postPausedEvent(
					state,
					PlaybackEvents.video,
					null,
					server
							.getMediaType(url),
					url);
			// Waits at most about 21 polls of 25 ms, roughly half a second, for the client's ack.
			// After that it gives up silently.
			while (server.status.eventAcked == false) {
				try {
					Thread.sleep(25);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				waitcount++;
				if (waitcount > 20) {
					return;
				}
			}
        } else if (state.equalsIgnoreCase(PlaybackState.PLAYING)) {
        	server.currentSession = url;
        	// The start position is set only once per session. For example, a ratio of 0.5 and a
        	// duration of 120000 gives 60.
        	if (server.status.startPosition == 0 && server.status.player.getDuration(url) > 0) {
				server.status.startPosition = server.status.startRatio
						* server.status.player.getDuration(url) / 1000.0F;
			}
			server.status.playState = 3;
			server.sendPlaybackErrors(url, 3);
			Logger.info("Server", "Duration:"
					+ server.status.player.getDuration(url) + ",Position:"
					+ server.status.player.getCurrentPosition(url));
			server.status.eventAcked = false;
				server.postPlayingEvent(
						state,
						PlaybackEvents.video,
						null,
						server
								.getMediaType(url),
						url);
				while (server.status.eventAcked == false) {
					try {
						Thread.sleep(25);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					waitcount++;
					if (waitcount > 20) {
						return;
					}
				}

		} else if (state.equalsIgnoreCase(PlaybackState.LOADING)) {
			server.currentSession = url;
			server.status.playState = 1;
    		// Play mode 0 marks the stream as live.
    		if(server.getPlayMode(url)==0){
    			server.status.liveStream = true;
    		}else{
    			server.status.liveStream = false;
    		}
			server.sendPlaybackErrors(url, 1);
			server.postLoadingEvent(state,PlaybackEvents.video, null, server.getMediaType(url), url);
		} else if (state.equalsIgnoreCase(PlaybackState.STOPPED)) {
			if (reason != null) {
				if (reason.equalsIgnoreCase(PlaybackState.STOPPED)) {
					server.sendPlaybackErrors(url, 2);
				} else if (reason.equalsIgnoreCase(PlaybackState.ENDED)) {
					server.sendPlaybackErrors(url, 5);
				} else if (reason.equalsIgnoreCase(PlaybackState.ERROR)) {
					server.sendPlaybackErrors(url, -1);
				}
			}
			Logger.info("Server",
					"Ignore The Stop Message...>>>>>>>>>>>>>>>");
		} else {
			// ENDED and ERROR fall through to here and are posted unless reason is STOPPED.
			if (reason == null
					|| !reason.equalsIgnoreCase(PlaybackState.STOPPED)) {
				server.status.eventAcked = false;
				Logger.info("Server",
						">>>>>>>>>>>>>>>>.>>>>>>>>>>>>>>>");
				server.postPlaybackAction(
						state,
						PlaybackEvents.video,
						reason,
						server
								.getMediaType(url),
						url);

				while (server.status.eventAcked == false) {
					try {
						Thread.sleep(25);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					waitcount++;
					if (waitcount > 20) {
						return;
					}
				}
			} else {
				Logger
						.info("Server",
								"Ignore The Stop Message...");
			}
		}
	}

}
