/*
 * Routes data and placement events from the controller's queue to handlers that reconfigure the
 * shared SdkController. Config changes resize the cache, restart the reporter and reopen the
 * session. Ad list and asset events reset or reload profiles. Placement events reload only when
 * the resolved id list changes.
 */
package com.elderix.sdk.events;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.cache.SdkController;
import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.model.AdInfo;

import java.io.File;

public class SdkEventHandler implements SdkController.MessageHandler {
	
	private SdkController sdk = null;
	
	public SdkEventHandler(SdkController sdk) {
		this.sdk = sdk;
	}

	@Override
	public void handle(Message msg) {
		try {
			Bundle b = msg.getData();
			
			// The "type" value indexes EventType.values(), so an unknown value throws and is only
			// logged.
			EventDispatcher.EventType et = EventDispatcher.EventType.values()[b.getInt("type")];
			
			switch (et) {
				case DATA_SERVING_CFG_CHANGED:
					handleServingConfigChanged(b);
				
					break;
				case DATA_PH_CFG_CHANGED:
					handlePhConfigChanged(b);
					
					break;
				case DATA_ADLIST_CHANGED:
					handleAdListChanged(b);
					
					break;
				case DATA_ASSET_READY:
					handleAssetReady(b);
					
					break;
				case ACTIVE_PLACEMENT:
					handleActivePlacement(b);
					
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
	
	private void handleServingConfigChanged(Bundle data) {
		AdConfig2 cfg = this.sdk.getSettings().getAdConfig();
		// With no ad config loaded, nothing is reconfigured and the session is not started.
		if (cfg == null) {
			return;
		}
	
		this.sdk.getCache().setCapacity(cfg.getCacheCapacity());
		this.sdk.getCache().setPolicy(cfg.getCachePolicy());
		
		this.sdk.getProfileManager().reset();
		
		// Reporter output goes to a private app directory named I2WEVENTS, which getDir creates if
		// it is missing.
		File workingFolder = this.sdk.getContext().getDir("I2WEVENTS", Context.MODE_PRIVATE);
		this.sdk.getReporter().start(cfg, workingFolder);
		
		if (this.sdk.getAdSession() != null) {
			this.sdk.getAdSession().connect();
		}
		
		// onSessionStart comes last, after the cache, profiles, reporter and session are set up
		// from the new config.
		this.sdk.onSessionStart();
	}
	
	private void handlePhConfigChanged(Bundle data) {
		this.sdk.getProfileManager().reset();
		this.sdk.getProfileManager().load();
	}
	
	private void handleAdListChanged(Bundle data) {
		this.sdk.getProfileManager().reset();
		this.sdk.getProfileManager().load();  
		
		this.sdk.getQueueManagerRef().attach(sdk);
	}
	
	private void handleAssetReady(Bundle data) {
		// reset(true) is not followed by a load here, unlike the config and ad list cases.
		this.sdk.getProfileManager().reset(true);
	}
	
	private void handleActivePlacement(Bundle data) {
		String[] placementList = data.getStringArray("placement");
		if (placementList == null || placementList.length == 0) {
			return;
		}
		
		String[] adList = this.sdk.getSessionState2().getAdListRefs();
		String[] newList = new String[placementList.length];
		
		for (int i = 0; i < newList.length; i++) {
			String p = placementList[i];
			// A null name or an unknown placement aborts the whole update and leaves the stored
			// list unchanged. For example, ["a", null] changes nothing.
			if (p == null) {
				return;
			}
			
			AdInfo adInfo = this.sdk.getSettings().getAdInfo(p);
			if (adInfo == null) {
				return;
			}
			
			newList[i] = adInfo.getId();
		}
		
		// Only store and reload when the resolved list differs from the current one
		boolean isDiff = true;
		// Ids are compared in order, so the same ids reordered count as a change, and a null
		// stored list or a different length always does too.
		if (adList != null && adList.length == newList.length) {
			isDiff = false;
			for (int i = 0; i < newList.length; i++) {
				if (!newList[i].equals(adList[i])) {
					isDiff = true;
					break;
				}
			}
		}
		
		if (isDiff) {
			this.sdk.getSessionState2().setAdListRefs(newList);
			this.sdk.getProfileManager().load();
		}
	}

}
