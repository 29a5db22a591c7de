package com.hpplay.happyplay;

import com.youku.util.log.Logger;
import java.io.IOException;
import java.io.OutputStream;

/** 
 * Writes the pending output data to the server output stream 
 * */
final class ServerWriteTask implements Runnable {
	private final OutputStream responseStream;
	private final byte[] pendingMessage;

	ServerWriteTask(OutputStream responseStream, byte[] pendingMessage) {
		this.responseStream = responseStream;
		this.pendingMessage = pendingMessage;
	}

	/*
	 * The run() method will be called to execute code in a task thread.
	 */
	@Override
	public final void run() {

		try {
			// Writes the stream and message that writeMessage handed over. Any failure, including a
			// null stream, drops the pending message.
			responseStream.write(pendingMessage);
			responseStream.flush();

			Logger.debug("Server", "Write End");
		} catch (NullPointerException ne) {
			mainServer.clearPendingMessage();
			ne.printStackTrace();
		} catch (IOException e) {
			Logger.debug("Server", "error=" + e.getMessage() + "\n");
			mainServer.clearPendingMessage();
		}

	}
}
