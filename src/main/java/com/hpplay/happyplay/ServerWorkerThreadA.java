/*
 * Runs server.acceptAirPlayConnections on a separate thread once this thread starts.
 */
package com.hpplay.happyplay;

final class ServerWorkerThreadA extends Thread {
	private mainServer server;

	ServerWorkerThreadA(mainServer server) {
		this.server = server;
	}

	public final void run() {
		server.acceptAirPlayConnections();
	}
}
