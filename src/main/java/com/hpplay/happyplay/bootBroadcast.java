/*
 * Starts or stops daemonService according to the broadcast action. START_SERVICE starts the
 * service with intent flags 4, and STOP_SERVICE stops it. A null intent or any other action does
 * nothing.
 */
package com.hpplay.happyplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class bootBroadcast extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.hpplaysdk.happyplay.START_SERVICE".equals(action)) {
				Intent service = new Intent();
				service.setClass(context, daemonService.class);
				service.setFlags(4);
				context.startService(service);
			} else if ("com.hpplaysdk.happyplay.STOP_SERVICE".equals(action)) {
				Intent service = new Intent();
				service.setClass(context, daemonService.class);
				context.stopService(service);
			}
		}
	}

}
