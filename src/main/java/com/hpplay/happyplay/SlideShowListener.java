package com.hpplay.happyplay;

import com.youku.util.log.Logger;
import java.net.Socket;

/*
 * Event Handler for Slide Show
 */

final class SlideShowListener implements OnSlideShowEventListener {

	private mainServer server;

	SlideShowListener(mainServer mainServer) {
		this.server = mainServer;
	}

	/*
	 * Called to stop playing slide show
	 * @see com.hpplay.happyplay.OnSlideShowEventListener#postEventStop(java.lang.String)
	 */
	@Override
	public final void postEventStop(String sessionid) {
		server.stopPlayer(StateCodes.paused, sessionid);
	}

	/*
	 * Called to play next or prev pic
	 * @see com.hpplay.happyplay.OnSlideShowEventListener#sendRequestSlidePic(java.lang.String, int)
	 */
	@Override
	public final boolean sendRequestSlidePic(String sessionId, int direction) {
		boolean result = false;
		// Only the first client socket is used. get(0) throws on an empty list rather than
		// returning null.
		if (!server.clientList.isEmpty() && server.clientList.get(0) != null) {
			result = server.sendSlideShowRequest((Socket) server.clientList.get(0), sessionId,
					direction);
		} else {
			Logger.info("Server",
					"Invalid slideshow request with null socket");
		}
		return result;
	}

}
