package com.hpplay.happyplay;

import com.youku.util.log.Logger;
import java.io.IOException;

/** 
 * Writes the pending output data to the server output stream 
 * */
final class ServerWriteTask implements Runnable {


	/*
	 * The run() method will be called to execute code in a task thread.
	 */
	@Override
	public final void run() {

		try {
			// Reads the shared static stream and buffer. Any failure, including a null stream,
			// drops the pending message.
			mainServer.responseStream.write(mainServer.pendingMessage);
			mainServer.responseStream.flush();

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
