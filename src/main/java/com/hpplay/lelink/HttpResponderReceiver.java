/*
 * Broadcast receiver tied to an HttpResponder that handles two actions. A stop action closes and
 * clears the owner's socket. A URL action sets airplayPending and, when a control socket exists,
 * writes a bodiless POST whose request line embeds the received URL.
 */
package com.hpplay.lelink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.youku.util.log.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;

final class HttpResponderReceiver extends BroadcastReceiver {
	private HttpResponder owner;

	HttpResponderReceiver(HttpResponder owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.info("HTTPResponder", action);
		if (action.equals("com.hpplay.happypaly.stoptcpsocket")) {
			// Closing happens only when running is already false and a socket is set. The socket
			// field is nulled even if close threw.
			if (!owner.running && owner.socket != null) {
				try {
					owner.socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				owner.socket = null;
				owner.running = false;
			}
		} else if (action.equals("com.hpplay.happyplay.airplayurl")) {
			owner.playbackState.airplayPending = true;
			// A missing extra yields an empty URL, giving the request line "POST /AirPlayUrl=
			// HTTP/1.1".
			String url = intent.getExtras().getString("airplayurl", "");
			if (owner.playbackState.controlSocket != null) {
				HttpHeaderBuilder hb = new HttpHeaderBuilder("POST /AirPlayUrl="
								+ url + " HTTP/1.1");
				hb.appendHeader("Date", HttpResponder.getHttpDate());
				hb.appendHeader("Content-Type", "text/x-apple-plist+xml");
				hb.appendHeader("Content-Length", "0");
				hb.appendHeader("X-Apple-Session-ID", "1bd6ceeb-fffd-456c-a09c-996053a7a08c");
				hb.finalize();
				Logger.d("HTTPResponder", "airplayurl=" + hb.toString());
				try {
					// Null and I/O failures from the write are caught and only printed, so the
					// receiver returns normally.
					owner.socket.getOutputStream().write(hb.toString().getBytes());
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
