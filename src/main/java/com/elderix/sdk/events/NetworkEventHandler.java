/*
 * Handles network-type and download-strategy messages from the SDK controller. It reads the event
 * kind from the message bundle, records the new network type, opens or closes the ad session, and
 * starts or stops reporting. Any failure, Errors included, is only logged.
 */
package com.elderix.sdk.events;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.cache.SdkController;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.event.NetworkUtil;

public class NetworkEventHandler implements SdkController.MessageHandler {
	
	private SdkController sdk = null;

	public NetworkEventHandler(SdkController sdk) {
		this.sdk = sdk;
	}

	@Override
	public void handle(Message msg) {
		try {
			Bundle b = msg.getData();
			// "type" holds an EventType ordinal, so a value outside the enum throws and ends up in
			// the log.
			EventDispatcher.EventType et = EventDispatcher.EventType.values()[b.getInt("type")];
			
			switch (et) {
				case DOWNLOAD_STRATEGY_CHANGED:
					handleDownloadStrategyChanged(b);
					
					break;
				case NETWORK_CHANGED:
					handleNetworkChanged(b);
					
					break;
				default:
					break;
			}
		} catch (Exception e) {
			Logger.error(e);
		} catch (Error e) {
			Logger.error(e);
		}
	}
	
	private void handleNetworkChanged(Bundle data) { 
		int networkType = data.getInt("network_type");
		
		this.sdk.getSessionState2().setPriority(networkType);		
		this.sdk.getStorage().setNetworkType(networkType);
		
		boolean isAvailable = NetworkUtil.isConnected(networkType);
		
		if (this.sdk.getAdSession() != null) {
			if (isAvailable) {
				this.sdk.getAdSession().connect();
			} else {
				this.sdk.getAdSession().disconnect();
			}
		}
		
		// initSdk runs whether or not the network is up, after the session switch and before the
		// reporter changes.
		this.sdk.initSdk();
		
		if (isAvailable) {
			this.sdk.registerTriggerResponse();
			this.sdk.startReporter();
		} else {
			this.sdk.stopReporter();
		}
	}
	
	private void handleDownloadStrategyChanged(Bundle data) {
		this.sdk.getProfileManager().load();
	}
}
