/*
 * Bundles what a response needs at execution time: the Android context, executor, settings-derived
 * retry and timeout values, and per-click params, all read through the SdkController. It is single
 * use: release drops the controller and clears params, after which every getter that goes through
 * sdk fails.
 */
package com.elderix.sdk.triggerresponse;

import android.content.Context;

import com.elderix.sdk.cache.SdkController;
import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.event.NetworkUtil;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class ResponseContext {
	
	private SdkController sdk = null;
	private ResponseParams params = null;

	public ResponseContext(SdkController sdk) {
		this.sdk = sdk;
	}

	public Object getAccount() {
		return sdk.getAdLock();
	}	

	public Context getContext() {
		return sdk.getContext();
	}

	public File getTrackingDir() {
		// getDir creates the private "tracking" directory if it does not exist yet.
		return sdk.getContext().getDir("tracking", Context.MODE_PRIVATE);
	}

	public ConcurrentHashMap<String, Boolean> getSeenMap() {
		return sdk.getAdClickCounts();
	}

	public String getPrefix() {
		return "t_";
	}

	public ExecutorService getExecutor() {
		return sdk.getExecutor();
	}

	public boolean isEnabled() {
		return NetworkUtil.isConnected(sdk.getWidth()) ? true : false;
	}

	public ResponseParams getParams() {
		return params;
	}

	public void setParams(ResponseParams params) {
		this.params = params;
	}

	// attempts on network connection failure
	public int getRetryCount() {
		AdConfig2 settings = sdk.getSettings().getAdConfig();
		// Falls back to one attempt when no ad config is loaded.
		return null != settings ? settings.getRetryCount() : 1;
	}

	// connection timeout
	public int getTimeout() {
		AdConfig2 settings = sdk.getSettings().getAdConfig();
		// Falls back to 3000 when no ad config is loaded.
		return null != settings ? settings.getTimeout() : 3000;
	}

	public void release() {
		sdk = null;
		
		if (params != null) {
			params.clear();
			params = null;
		}
	}
}
