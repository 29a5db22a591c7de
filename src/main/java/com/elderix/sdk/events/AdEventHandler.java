/*
 * Processes ad-related messages delivered through the controller's message handler interface,
 * routing each one by an event type ordinal stored in the message bundle. Ad requests and removals
 * update the reporter. Requests also count impressions per placement id in an in-memory map, which
 * a delayed task saves to settings a minute later. Ad events are reported as JSON and update
 * impression or click records. They then run the attached trigger response, unless a host object's
 * shouldOverrideUrlLoading method takes over a click URL. Video-view messages are reported as
 * tracking JSON and may also run a response.
 */
package com.elderix.sdk.events;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.model.AdInfo;
import com.elderix.sdk.model.AdList;
import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.cache.SdkController;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.event.AdEventJson;
import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.layout.AppContext;
import com.elderix.sdk.triggerresponse.ResponseContext;
import com.elderix.sdk.triggerresponse.ResponseParams;
import com.elderix.sdk.triggerresponse.TriggerResponse;
import com.elderix.sdk.triggerresponse.TriggerUrlBuilder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AdEventHandler
	implements SdkController.MessageHandler {
	
	private SdkController sdk = null;
	/**
	 * Counts are keyed by placement id, not placement name; trackPlacement fills them and
	 * flushImpressions empties them only after a successful save.
	 */
	private Map<String, Integer> impressionCounts = null;
	/**
	 * Caches placement name to placement id so the ad list lookup happens once for each name that
	 * resolves.
	 */
	private Map<String, String> placementTokens = null;
	/**
	 * True while a flush is posted and has not yet run; it keeps trackPlacement from posting more
	 * than one delayed flush at a time.
	 */
	private boolean flushScheduled = false;
	private Object lock = null;
	
	private ConcurrentHashMap<String, Boolean> pendingFlags = null;
	
	public AdEventHandler(SdkController sdk) {
		this.sdk = sdk;
		this.impressionCounts = new HashMap<String, Integer>();
		this.placementTokens = new HashMap<String, String>();
		this.lock = new Object();
		this.pendingFlags = new ConcurrentHashMap<String, Boolean>();
	}

	@Override
	public void handle(Message msg) {
		
		try {
			
			Bundle data = msg.getData();
			
			// The bundle carries the enum ordinal; an id outside the enum's range throws an index
			// exception that the catch below logs, and types without a case here are ignored.
			int typeId = data.getInt("type");
			EventDispatcher.EventType eventType = EventDispatcher.EventType.values()[typeId];
			
			switch(eventType) {
			case AD_EVENT:
				this.onAdEvent(data);
				break;
			case AD_REQUEST:
				this.onAdRequest(data);
				break;
			case AD_REMOVE:
				this.onAdRemove(data);
				break;
			case VIDEO_VIEW:
				this.onEventTracking(data);
				break;
			}
			
		} catch(Exception e) {
			Logger.error(e);
		} catch(Error e) {
			// Errors are caught as well, so a failure while handling one message is logged instead
			// of propagating out of the handler.
			Logger.error(e);
		}
	}
	
	private void onAdRemove(Bundle data) {
		int id = data.getInt("adid");
		int lifecycleImpressions = data.getInt("lifecycle_impressions");
		sdk.getReporter().updateImpressions(id, lifecycleImpressions);

		this.sdk.getCache().clear();
	}
	
	/**
	 * Synchronized with flushImpressions because both read and write the count map and the
	 * scheduled flag.
	 */
	private synchronized void trackPlacement(String placement) {
		AppContext appContext = this.sdk.getSettings();
		if(appContext == null) return;
		
		AdList adList = appContext.getAdList();
		if(adList == null) return;
		
		// A name whose ad is not in the list is not cached, so later calls retry the lookup.
		if(!this.placementTokens.containsKey(placement)) {
			AdInfo adInfo = adList.getAd(placement);
			if(adInfo != null)
				this.placementTokens.put(placement, adInfo.getPlacementId());
		}
		
		String placementId = this.placementTokens.get(placement);
		if(placementId != null) {
			if(!this.impressionCounts.containsKey(placementId))
				this.impressionCounts.put(placementId, 0);
			
			// Example: the first request for a placement that resolves to id p stores 0 and then
			// 1; a second request before the flush makes it 2.
			this.impressionCounts.put(placementId, this.impressionCounts.get(placementId) + 1);
		}
		
		// Only the first counted request in a window posts the flush, which runs 60,000 ms later,
		// so every request in that minute is saved together.
		if(!this.flushScheduled) {
			
			this.sdk.getHandler().postDelayed(new Runnable() {
			
				@Override
				public void run() {
					flushImpressions();	
				}
			}, 60 * 1000);
			this.flushScheduled = true;
		}
		
		this.sdk.getProfileManager().track(placementId);
	}
	
	private synchronized void flushImpressions() {
		
		if(this.impressionCounts == null) return;
		
		// Counts are cleared only when saveImpressions reports success; otherwise they are kept
		// and added to until the next flush, which the flag reset below lets trackPlacement
		// schedule again.
		if(this.sdk.getSettings().saveImpressions(this.impressionCounts)) {
			this.sdk.getSettings().save();
			this.impressionCounts.clear();
		}
		
		this.flushScheduled = false;
	}
	
	private void onAdRequest(Bundle data) {
		final String token = data.getString("token");
		String placement = data.getString("placement");
		int n = data.getInt("place");	
		this.sdk.getReporter().recordPlacement(placement, token, n);
		
		this.trackPlacement(placement);
	}
	
	// video progress, skip and click-tracking events are not reported here
	private boolean shouldReportAdEvent(AdEventType type) {
		
		switch(type) {
		case SKIP:
		case CLICK_TRACKING:
		case START:
		case FIRST_QUARTILE:
		case MIDPOINT:
		case THIRD_QUARTILE:
		case COMPLETE:
			return false;
		// All other types, IMPRESSION and CLICK among them, are reported.
		default:
			return true;
		}
	}
	
	private void onAdEvent(Bundle data) {
		
		AdEventType eventType = AdEventType.values()[data.getInt("ad_event_type")];
		int adId = data.getInt("adid");
		TriggerResponse response = data.getParcelable("response");
		String placement = data.getString("placement");
		String source = data.getString("tracking_source");
		
		// Failures while building or reporting the JSON are dropped, so the impression and click
		// bookkeeping and the response below still run.
		if(this.shouldReportAdEvent(eventType)) {
			try {
				JSONObject json = AdEventJson.toJson(data);
				this.sdk.getReporter().reportAdEvent(eventType, json);
			} catch(Exception e) {
				
			}
		}
		
		if(eventType == AdEventType.IMPRESSION) {
			this.sdk.getSettings().recordImpression(adId);
			
			// The profile is tracked by the placement id of the ad that settings hold for this
			// placement; nothing is tracked when there is no such ad.
			AdInfo ad = this.sdk.getSettings().getAdInfo(placement);
			if(ad != null)
				this.sdk.getProfileManager().track(ad.getPlacementId());
		} else if(eventType == AdEventType.CLICK) {
			this.sdk.getSettings().recordClick(adId);
			
			// let the registered listener handle the click URL through reflection
			if(response != null && source != null) {
				// The controller's object is treated as a host that may take over click URLs; its
				// public shouldOverrideUrlLoading(String) is looked up and invoked through
				// reflection.
				Object lock = this.sdk.getLock();
				
				if(lock != null) {
					try {
						ResponseParams params = ResponseParams.parse(source);
						String tmpUrl = response.getValueString();
						// The response's URL value is combined with the parameters parsed from the
						// tracking source before the host is offered it.
						String url = TriggerUrlBuilder.build(tmpUrl, params);
						Method method = lock.getClass().getMethod("shouldOverrideUrlLoading", String.class);
						boolean overrode = (Boolean)method.invoke(lock, url);						
						// A true result means the host handled the click, so the trigger response
						// below is skipped; any failure, such as a missing method or a non-Boolean
						// result, is logged and falls through to normal execution.
						if(overrode) return;
					} catch(Throwable e) {
						Logger.error(e);
					}
				}
			}
		}
		
		try {
			// Every event the host did not take over runs its response, whether or not it was
			// reported, with a context that carries the tracking source parameters when a source
			// is present.
			ResponseContext context = new ResponseContext(this.sdk);
			if(source != null) {
				context.setParams(ResponseParams.parse(source));
			}
			response.execute(context);
		} catch(Exception e) {
			Logger.error(e);
		}
	}
	
	private void onEventTracking(Bundle data) {
		
		try {
			// Reporting failures are ignored, so a bad tracking payload does not stop the response
			// from running.
			JSONObject json = AdEventJson.toTrackingJson(data);
			this.sdk.getReporter().reportEvent(json);
		} catch(Exception e) {
		
		}
		
		TriggerResponse response = data.getParcelable("response");
		String source = data.getString("tracking_source");
		if(response != null) {
			try {
				ResponseContext context = new ResponseContext(this.sdk);
				if(source != null) {
					context.setParams(ResponseParams.parse(source));
				}
				
				response.execute(context);
			} catch(Exception e) {
				Logger.error(e);
			}
		}
	}
	
	public int getImpressionCount(String placement) {
		
		// The argument must be a placement id as stored by trackPlacement; an unknown id gives 0.
		if(!this.impressionCounts.containsKey(placement)) return 0;
		
		return this.impressionCounts.get(placement).intValue();
	}
	
	public Map<String, Integer> getImpressionCounts() {
		// Returns the live map, so callers see, and can change, the same counts that the flush
		// saves and clears.
		return this.impressionCounts;
	}
	
	public Object getLock() {
		return this.lock;
	}

	public ConcurrentHashMap<String, Boolean> getPendingFlags() {
		return this.pendingFlags;
	}
}
