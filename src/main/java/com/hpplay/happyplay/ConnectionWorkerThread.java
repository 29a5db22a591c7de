/*
 * Runs the given MirrorSessionThread's runConnection on a separate thread once started.
 */
package com.hpplay.happyplay;

final class ConnectionWorkerThread extends Thread {
	private MirrorSessionThread host;

	ConnectionWorkerThread(MirrorSessionThread host) {
		this.host = host;
	}

	public final void run() {
		this.host.runConnection();
	}
}
