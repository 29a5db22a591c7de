/*
 * Mutable record of one connected client: its address, port, socket, token, model, name, status
 * and a list of channels.
 */
package com.hpplay.happyplay;

import android.text.format.Time;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class ClientSession {

	public String address;
	public List channels;
	public int port;
	public Socket socket;
	public int status;
	public String token;
	public String model;
	public String name;

	public ClientSession() {
		new Time();
		this.name = "";
		// Port and status start at -1, and socket and token start as null, until other code
		// assigns them.
		port = -1;
		this.channels = new ArrayList();
		this.socket = null;
		this.token = null;
		this.address = "";
		this.model = "";
		this.status = -1;
	}
}
