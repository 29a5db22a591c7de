/*
 * Periodic heartbeat task driven by a timer the owning HttpResponder holds. Each run compares the
 * static lastResponseTime with the clock to decide whether the link is alive, then broadcasts
 * either a destroy intent or a device-name intent and updates the shared playbackState flags. When
 * a control socket exists, it writes a bodiless POST heartbeat request on that socket. When none
 * exists, it broadcasts destroy, stops the owner's timer so no further runs happen and marks the
 * link disconnected.
 */
package com.hpplay.lelink;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.youku.util.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.TimerTask;

final class HeartbeatTask extends TimerTask {
	private HttpResponder owner;
	
	HeartbeatTask(HttpResponder owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		Logger.d("", "sll :/run + currenttime =" + HttpResponder.lastResponseTime);
		// A gap of more than 5000 ms since the last response counts as lost. For example, a last
		// response at t=10000 and a run at t=15001 give 5001 > 5000, so the destroy broadcast
		// fires.
		if (System.currentTimeMillis()
				- HttpResponder.lastResponseTime > 5000L) {
			Intent intent = new Intent("com.hpplay.happyplay.aw.DEVICE_ONDESTROY");
			owner.context.sendBroadcast(intent);
			owner.playbackState.linkConnected = false;
		} else {
			if (HttpResponder.deviceName != null
					&& !HttpResponder.deviceName.equals("")) {
				Intent intent = new Intent(
						"com.hpplay.happyplay.aw.DEVICE_NAME");
				Bundle b = new Bundle();
				b.putString("DEVICE_NAME",
						HttpResponder.deviceName);
				intent.putExtras(b);
				// nameSent lets the name broadcast go out only on the first live run, since the
				// flag is set whether or not the broadcast was sent.
				if (!owner.playbackState.nameSent) {
					owner.context.sendBroadcast(intent);
				}
				owner.playbackState.nameSent = true;
			} else {
				// A null or empty device name still produces the one-time broadcast, carrying an
				// empty string.
				Intent intent = new Intent(
						"com.hpplay.happyplay.aw.DEVICE_NAME");
				Bundle b = new Bundle();
				b.putString("DEVICE_NAME", "");
				intent.putExtras(b);
				if (!owner.playbackState.nameSent) {
					owner.context.sendBroadcast(intent);
				}
				owner.playbackState.nameSent = true;
			}
			owner.playbackState.linkConnected = true;
		}
		if (owner.playbackState.controlSocket != null) {
			HttpHeaderBuilder hb = new HttpHeaderBuilder(
					"POST /heartbat HTTP/1.1");
			hb.appendHeader("Date", HttpResponder.getHttpDate());
			hb.appendHeader("Content-Type", "text/x-apple-plist+xml");
			// Zero because the heartbeat request carries no body.
			hb.appendHeader("Content-Length", "0");
			hb.appendHeader("X-Apple-Session-ID", "1bd6ceeb-fffd-456c-a09c-996053a7a08c");
			hb.finalize();
			Socket s = owner.playbackState.controlSocket;
			OutputStream os;
			try {
				Log.e("HTTPResponder",
						"*****************************heart*********************************"
								+ HttpResponder.getHttpDate());
				os = s.getOutputStream();
				os.write(hb.toString().getBytes());
				os.flush();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent("com.hpplay.happyplay.aw.DEVICE_ONDESTROY");
			owner.context.sendBroadcast(intent);
			// Cancelling, purging and nulling the timer ends the periodic runs; the null check
			// keeps this from failing if the timer was already cleared.
			if (owner.timer != null) {
				owner.timer.cancel();
				owner.timer.purge();
				owner.timer = null;
			}
			owner.playbackState.linkConnected = false;
		}
	}
}
