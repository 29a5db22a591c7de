/*
 * Runs server.acceptMirror2Connections on a separate thread once this thread starts.
 */
package com.hpplay.happyplay;

final class ServerWorkerThreadC extends Thread {
	private mainServer server;

	ServerWorkerThreadC(mainServer server) {
		this.server = server;
	}

	public final void run() {
		server.acceptMirror2Connections();
	}
}
