package com.hpplay.happyplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that passes every intent to the server it was built with. It applies no filtering of
 * its own; it handles only the actions its registration filter lets through.
 */
public class MainServerPlaybackReceiver extends BroadcastReceiver{
	 private mainServer server;
	 /**
	  * The server must not be null, or every onReceive call throws.
	  */
	 public MainServerPlaybackReceiver(mainServer _server)
	    {
	        server=_server;
}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs on the thread that delivers the broadcast, so onPlaybackBroadcast has to return
		// quickly.
		server.onPlaybackBroadcast(intent);
	}
	 
}
