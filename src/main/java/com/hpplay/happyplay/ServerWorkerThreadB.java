/*
 * Runs server.acceptMirrorConnections on a separate thread once this thread starts.
 */
package com.hpplay.happyplay;

final class ServerWorkerThreadB extends Thread {
	private mainServer server;

	ServerWorkerThreadB(mainServer server) {
		this.server = server;
	}

	public final void run() {
		server.acceptMirrorConnections();
	}
}
