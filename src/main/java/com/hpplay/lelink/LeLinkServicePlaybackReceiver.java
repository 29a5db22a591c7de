/*
 * Receives broadcasts and passes each intent, with this receiver, to an IntentDispatchTask run on
 * its own new thread.
 */
package com.hpplay.lelink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LeLinkServicePlaybackReceiver extends BroadcastReceiver {
	
	LeLinkService service;
	
	public LeLinkServicePlaybackReceiver(LeLinkService service){
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Starting a thread lets onReceive return without waiting for the task.
		new Thread(new IntentDispatchTask(this, intent)).start();
	}
}
