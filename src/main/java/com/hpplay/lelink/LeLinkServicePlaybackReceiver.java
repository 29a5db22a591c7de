package com.hpplay.lelink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LeLinkService$PlaybackReceiver extends BroadcastReceiver {
	
	LeLinkService service;
	
	public LeLinkService$PlaybackReceiver(LeLinkService service){
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		new Thread(new IntentDispatchTask(this, intent)).start();
	}
}
