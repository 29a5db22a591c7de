/*
 * Counts seconds in server.qrShowTime while message 111 keeps being re-posted one second apart. It
 * shows the float window on the tick that reaches 61 and hides it on any tick outside 61 to 74.
 * The chain ends when another handler removes 111, as AirPlayEventHandler does on stop.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hpplay.lelink.FloatWindowManager;

/**
 *  Counting the time
 */
final class QrTimerHandler extends Handler{

	private mainServer server;

	QrTimerHandler(mainServer mainServer) {
		this.server = mainServer;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what){
			case 111:{
				server.qrShowTime++;
				Logger.debug("Server","*****************************showQRTime*****************************************"+ server.qrShowTime);
				// For example, a count of 61 shows the window, 62 through 74 leave it as it is,
				// and 60 or less or 75 and more hide it again on each tick.
				if((server.qrShowTime > 60)&&(server.qrShowTime < 75)){
					if(server.qrShowTime < 62){
						Log.e("Server", "********************createSmallWindowQr*************************");
						FloatWindowManager.showFloatWindow(server.appContext);
					}
				}else {
					FloatWindowManager.hideFloatWindow(server.appContext);
				}
				// Re-posting after the work is what keeps the one-second tick going.
				server.watchdogHandler.sendEmptyMessageDelayed(111, 1000);
			}
			break;
		}
	}

}
