/*
 * Mutes the server's media player when audio focus is lost and restores full volume when it is
 * regained, but only while config.isStarted is set and a player exists; every other focus change
 * is ignored.
 */
package com.hpplay.happyplay;

import android.media.AudioManager;

/*
 * Audio Focus Listener for AirPlay
 */

final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

	private mainServer server;

	AudioFocusHandler(mainServer mainServer) {
		this.server = mainServer;
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {

		switch (focusChange) {

		case AudioManager.AUDIOFOCUS_LOSS:
			// mute while the focus is lost
			if (server.config.isStarted) {
				if (server.mediaPlayer != null) {
					server.mediaPlayer.setVolume(0.0f, 0.0f);
				}
			}
			break;

		case AudioManager.AUDIOFOCUS_GAIN:
			// restore the volume
			if (server.config.isStarted) {
				if (server.mediaPlayer != null) {
					server.mediaPlayer.setVolume(1.0f, 1.0f);
				}
			}
			break;

		default:
			break;
		}

	}
}
