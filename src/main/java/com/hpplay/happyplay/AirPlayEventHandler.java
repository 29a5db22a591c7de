/*
 * Turns player state events, keyed by a session URL, into updates on the shared mainServer: config
 * play state, session status, the float window, the playlist, and a status message sent on the
 * session's socket. Stop, end and error first reset playback fields and drop the matching playlist
 * entry, returning early if none matches. The paused, playing and fallback branches then poll
 * config.responseReceived every 25 ms until it turns true, and give up after more than 20 polls.
 * The caller's thread stays blocked for that whole wait.
 */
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
		// One counter serves the wait loops below, and at most one of them runs per call.
		int waitcount = 0;
		if (state.equalsIgnoreCase(PlaybackState.STOPPED) || state.equalsIgnoreCase(PlaybackState.ENDED)
				|| state.equalsIgnoreCase(PlaybackState.ERROR)) {
			// Zeroing qrShowTime and removing message 111 stops the once-a-second tick that
			// QrTimerHandler handles and re-posts.
			server.qrShowTime = 0;
			server.watchdogHandler.removeMessages(111);
			FloatWindowManager.hideFloatWindow(server.appContext);
			server.config.isPlaying = false;
			server.config.liveStream = false;
			server.config.playState = 0;
			server.mediaInfo = "";
			boolean found = false;
			// Only the first entry whose path equals the URL is removed, and the break is needed
			// because removal shifts the later indexes.
			for (int i = 0; i < server.playList.size(); i++) {
				if (server.playList.get(i).path.equals(url)) {
					Logger.verbose("Server",
							server.playList.get(i).subtitle + " removed");
					server.playList.remove(i);
					found = true;
					break;
				}
			}
			// With no matching entry the event counts as already handled and nothing is sent, so a
			// repeated stop for the same URL ends here.
			if (!found) {
				Logger.verbose("Server", url + " has removed");
				return;
			}
		}
		if (state.equalsIgnoreCase(PlaybackState.PAUSED)) {
			// The same code goes to config.playState and setSessionStatus: 1 loading, 3 playing, 4
			// paused, and in the stop branch 2, 5 or -1 by reason.
			server.config.playState = 4;
			server.setSessionStatus(url, 4);
			// The flag is cleared before sending so that only a reply to this message can end the
			// wait.
			server.config.responseReceived = false;

			server.sendPausedStatus(
					state,
					PlayerState.MEDIA_TYPE,
					null,
					server.getSocketForSession(url),
					url);
			// Each pass sleeps 25 ms, and the method returns once waitcount reaches 21, after
			// about 525 ms with no reply. An interrupt is printed and the count goes on.
			while (server.config.responseReceived == false) {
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
        	server.currentSessionId = url;
        	// The start position is set only once, while it is still zero and the duration is
        	// known: startRatio 0.5 with a duration of 120000 gives 0.5 * 120000 / 1000 = 60.0.
        	if (server.config.startPosition == 0 && server.config.controlHandler.getDuration(url) > 0) {
				server.config.startPosition = server.config.startRatio
						* server.config.controlHandler.getDuration(url) / 1000.0F;
			}
			server.config.playState = 3;
			server.setSessionStatus(url, 3);
			Logger.info("Server", "Duration:"
					+ server.config.controlHandler.getDuration(url) + ",Position:"
					+ server.config.controlHandler.getCurrentPosition(url));
			server.config.responseReceived = false;
				server.sendPlayStatus(
						state,
						PlayerState.MEDIA_TYPE,
						null,
						server.getSocketForSession(url),
						url);
				while (server.config.responseReceived == false) {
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
			server.currentSessionId = url;
			server.config.playState = 1;
    		// Play mode 0 marks the stream as live, and any other mode clears that mark.
    		if(server.getPlayMode(url)==0){
    			server.config.liveStream = true;
    		}else{
    			server.config.liveStream = false;
    		}
			server.setSessionStatus(url, 1);
			server.sendLoadingStatus(state,PlayerState.MEDIA_TYPE, null, server.getSocketForSession(url), url);
		} else if (state.equalsIgnoreCase(PlaybackState.STOPPED)) {
			if (reason != null) {
				if (reason.equalsIgnoreCase(PlaybackState.STOPPED)) {
					server.setSessionStatus(url, 2);
				} else if (reason.equalsIgnoreCase(PlaybackState.ENDED)) {
					server.setSessionStatus(url, 5);
				} else if (reason.equalsIgnoreCase(PlaybackState.ERROR)) {
					server.setSessionStatus(url, -1);
				}
			}
			Logger.info("Server",
					"Ignore The Stop Message...>>>>>>>>>>>>>>>");
		} else {
			// Ended, error and every other state land here, and the status is sent unless the
			// reason equals the stopped state.
			if (reason == null
					|| !reason.equalsIgnoreCase(PlaybackState.STOPPED)) {
				server.config.responseReceived = false;
				Logger.info("Server",
						">>>>>>>>>>>>>>>>.>>>>>>>>>>>>>>>");
				server.sendStatus(
						state,
						PlayerState.MEDIA_TYPE,
						reason,
						server.getSocketForSession(url),
						url);

				while (server.config.responseReceived == false) {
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
