/*
 * Drives the SDK's session lifecycle from controller messages: session start, session end,
 * alarm-driven background fetch, audience targeting updates and limit-ad-tracking changes, each
 * chosen by an event type ordinal in the bundle. Session start marks the app as foreground,
 * records the session and rearms the repeating fetch alarm. It then either initializes the SDK or
 * refreshes the ad list, property config, user tags and targeting over the task queue. Session end
 * marks the app as background, records the duration and clears cached ad state. Background fetch
 * acts only while the background state holds, so the state set by start and end gates it.
 */
package com.elderix.sdk.events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.cache.HttpClient2;
import com.elderix.sdk.cache.SdkController;
import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.config.FetchSchedule;
import com.elderix.sdk.device.AdRequestBuilder;
import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.BackgroundFetchPolicy;
import com.elderix.sdk.device.DeviceInfo;
import com.elderix.sdk.device.DeviceInfo2;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.device.SdkVersion;
import com.elderix.sdk.layout.AppContext;
import com.torrobex.sdk.ScheduleReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionHandler
	implements SdkController.MessageHandler {
	
	private SdkController sdk = null;
	
	public SessionHandler(SdkController sdk) {
		this.sdk = sdk;
	}

	@Override
	public void handle(Message msg) {
		try {
			
			Bundle data = msg.getData();
			
			// The ordinal is looked up directly in the enum; an out-of-range id throws, and the
			// catch below logs it, while unlisted types are ignored.
			int typeId = data.getInt("type");
			EventDispatcher.EventType eventType = EventDispatcher.EventType.values()[typeId];
			
			switch(eventType) {
			case SESSION_START:
				this.onSessionStart(data);
				break;
			case SESSION_END:
				this.onSessionEnd(data);
				break;
			case TASK_BACKGROUND_FETCH:
				this.onBackgroundFetch(data);
				break;
			case AUDIENCE_TARGETING_UPDATE:
				this.onAudienceTargetingUpdate(data);
				break;
			case LIMIT_AD_TRACKING_CHANGED:
				this.onLimitAdTrackingChanged(data);
				break;
			}
			
		} catch(Exception e) {
			Logger.error(e);
		} catch(Error e) {
			Logger.error(e);
		}
	}
	
	private void onSessionStart(Bundle data) {
		// While the state is foreground, alarm-driven background fetches do nothing beyond
		// attaching the queue manager, until a session end sets background again.
		this.sdk.getSessionState2().setState(SdkController.SessionState.AppState.FOREGROUND);
		
		int networkType = DeviceInfo2.getNetworkType(this.sdk.getContext());
		this.sdk.getReporter().recordSession(networkType, DeviceInfo.getDeviceId());
		
		// Rearming on every start cancels the previous alarm first, so repeated starts leave a
		// single alarm.
		this.scheduleBackgroundFetch();
		
		this.sdk.registerTriggerResponse();
		
		refreshSdkState();
		
		if(AdConfig.isDevelop && this.sdk.getAdSession() != null) {
			this.sdk.getAdSession().send("session open, core version[" + SdkVersion.getVersion() + "]");
		}
	}
	
	private void onSessionEnd(Bundle data) {
		this.sdk.getSessionState2().setState(SdkController.SessionState.AppState.BACKGROUND);
		
		int duration = data.getInt("duration");
		this.sdk.getReporter().recordDuration(duration);
		
		//reset cache
		this.sdk.getCache().clear(); 
		// Along with the cache, the ad list references are reset to an empty array, so the next
		// session starts without the previous session's ad lists.
		this.sdk.getSessionState2().setAdListRefs(new String[0]);
		
		this.sdk.getProfileManager().flushProfiles();
	}
	
	private void onBackgroundFetch(Bundle data) {
		
		// The queue manager is attached before the state check, so this happens even when the
		// alarm fires while the app is in the foreground.
		this.sdk.getQueueManagerRef().attach(this.sdk);
		
		SdkController.SessionState sessionState = this.sdk.getSessionState2();
		if(sessionState.getState() == SdkController.SessionState.AppState.BACKGROUND) {
			
			// start background task to fetch ad list
			// report network type, operator and free storage in MB
			if(this.sdk != null && this.sdk.getReporter() != null) {
				
				// Free storage is converted to whole megabytes: 3,221,225,472 bytes gives 3072,
				// and a -1 from getAvailableBytes is passed on as -1.
				final long bs = AppInfo.getAvailableBytes(AppInfo.getStorage(this.sdk.getContext()).getPath());
				int mb = -1;
				if(bs != -1)
					mb = (int) (bs / 1024 / 1024);
				
				DeviceInfo2.NetworkInfo2 netInfo = DeviceInfo2.getNetworkInfo(this.sdk.getContext());
				
				// The placement recorder is reused here, with the network type, the operator and
				// the megabyte figure as its three arguments.
				this.sdk.getReporter().recordPlacement(netInfo.networkType.toString(), netInfo.operator, mb);
			}
			
			AppContext appContext = this.sdk.getSettings();
			// Without a fetch schedule the background fetch stops here, after the device details
			// have already been recorded.
			if(appContext.getAdConfig() == null || appContext.getAdConfig().getFetchSchedule() == null) return;
			
			if(AdConfig.isDevelop && this.sdk.getAdSession() != null) {
				this.sdk.getAdSession().send("Start background fetch");
			}
			
			this.sdk.registerTriggerResponse();
			
			FetchSchedule schedule = appContext.getAdConfig().getFetchSchedule();
			
			// When the fetch policy does not run a fetch, the normal init-or-refresh path runs
			// instead.
			if(!BackgroundFetchPolicy.tryBackgroundFetch(sessionState.getState(), sdk, schedule)) {
				this.refreshSdkState();
			}
		}
	}
	
	private void refreshSdkState() {
		
		// An SDK that still needs init is only initialized; the fetch chain runs once init is no
		// longer needed.
		if(this.sdk.getSettings().needsInit()) {
			
			if(AdConfig.isDevelop && this.sdk.getAdSession() != null) {
				this.sdk.getAdSession().send("start check SDK");
			}
			
			this.sdk.initSdk();
		} else {
			
			if(AdConfig.isDevelop && this.sdk.getAdSession() != null) {
				this.sdk.getAdSession().send("start check updateAdList");
			}
			
			this.sdk.finishSdk();
			// The four requests are issued one after another and complete independently; targeting
			// is also fetched again when a new ad list is applied.
			this.fetchAdList();
			this.fetchPropertyConfig(this.sdk.getTaskQueue(), this.sdk.getSettings());
			this.updateUserTags(this.sdk.getTaskQueue(), this.sdk.getSettings());
			this.fetchTargetingUpdate();
		}
	}
	
	private void updateUserTags(HttpClient2 client, final AppContext appContext) {
		
		if(appContext.getAdConfig() == null || !appContext.getAdConfig().isReady()) return;
		
		// Runs only with a ready config and when settings report that tags are due.
		if(!appContext.shouldUpdateUserTags()) return;
		
		String url = appContext.getAdConfig().getUserTagUrl();
		
		JSONObject params = new JSONObject();
		try {
			
			String idfaMd5 = appContext.getIdfaMd5();
			// Missing hashes are sent as empty strings, so the request always carries all three
			// keys.
			if(idfaMd5 == null) idfaMd5 = "";
			
			String androidIdMd5 = appContext.getAndroidIdMd5();
			if(androidIdMd5 == null) androidIdMd5 = "";
			
			params.put("device_id", appContext.getDeviceId());
			params.put("idfa_md5", idfaMd5);
			params.put("android_id_md5", androidIdMd5);
			
			client.post(url, params, new HttpClient2.ResponseCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					try {
						
						if(appContext != null) {
							// The tag list is rebuilt from scratch: entries that getString rejects
							// and empty strings are skipped, and a null body or a missing tags
							// array yields an empty list that is still passed to settings.
							List<String> tags = new ArrayList<String>();
							if(json != null) {
								JSONArray tagArr = json.optJSONArray("tags");
								if(tagArr != null) {
									for(int i=0; i<tagArr.length(); i++) {
										
										try {
											String tag = tagArr.getString(i);
											if(tag.length() > 0) tags.add(tag);
										} catch(JSONException e) {
											continue;
										}
									}
								}
							}
							
							appContext.setUserTags(tags);
						}
						
					} catch(Exception e) {
						
					}
				}
				
				@Override
				public void onFailure(int code) {
					Logger.warn("updateUserTag onFailure "+code);
				}
			});
			
		} catch(JSONException e) {
		}
	}
	
	private void fetchPropertyConfig(HttpClient2 client, final AppContext settings) {
		
		if(settings.getAdConfig() == null || !settings.getAdConfig().isReady()) return;
		
		if(!settings.shouldFetchPropertyConfig()) return;
		
		String url = settings.getAdConfig().getPropertyUrl();
		if(url == null) return;
		
		// Exceptions from updatePropertyConfig and failure codes are both swallowed.
		client.get(url, (String)null, new HttpClient2.ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject json) { 
				
				try {
					settings.updatePropertyConfig(json);
				} catch(Exception e) {
					
				}
			}
			
			@Override
			public void onFailure(int code) {
				
			}
		});
	}
	
	private void onLimitAdTrackingChanged(Bundle data) {
		// This only flushes settings; unlike an audience update, it does not ask the controller to
		// update the audience.
		this.flushPendingData();
	}
	
	private void onAudienceTargetingUpdate(Bundle data) {
		this.flushPendingData();
		
		this.sdk.updateAudience();
	}
	
	private void flushPendingData() {
		if(this.sdk != null) {
			this.sdk.getSettings().flush();
		}
	}
	
	private void fetchAdList() {
		
		AppContext settings = this.sdk.getSettings();
		// Stops only when a config exists but is not ready; missing settings or a missing config
		// do not stop it at this check.
		if(settings != null && settings.getAdConfig() != null && !settings.getAdConfig().isReady())
			return;
		
		if(!this.sdk.getSettings().shouldFetchAdList()) return;
		
		String url = AdRequestBuilder.build(this.sdk, this.sdk.getSettings());
		// A null URL from the builder means no request is made.
		if(url == null) return;
		
		this.sdk.getTaskQueue().get(url, (String)null, new HttpClient2.ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject json) { 
				
				try {
					
					// A true result from applyAdList triggers a targeting fetch for the new list.
					if(sdk.getSettings().applyAdList(json)) {
						fetchTargetingUpdate();
					}
				} catch(Exception e) {
					
				}
			}
			
			@Override
			public void onFailure(int code) {
				
			}
		});
	}
	
	private void fetchTargetingUpdate() {
		AppContext settings = this.sdk.getSettings();
		// Proceeds when settings or config are absent or the config is ready; a config that is
		// present but not ready skips everything, the profile flush included.
		if(settings == null || settings.getAdConfig() == null || settings.getAdConfig().isReady()) {
			// With no targeting update pending, profiles are flushed and no request is made.
			if(!this.sdk.getSettings().hasTargetingUpdate()) {
				this.sdk.getProfileManager().flushProfiles();
				
				return;
			}
			
			String url = AdRequestBuilder.build(this.sdk);
			if(url == null) return;
			
			this.sdk.getTaskQueue().get(url, (String)null, new HttpClient2.ResponseCallback() {
				
				@Override
				public void onSuccess(JSONObject json) { 
					
					try {
						// The second argument is passed as true; parse or apply errors are
						// swallowed.
						sdk.getSettings().applyTargeting(json, true);
					} catch(Exception e) {
						
					}
				}
				
				@Override
				public void onFailure(int code) {
					
				}
			});
		}
	}
	
	public void scheduleBackgroundFetch() {
		
		final AppContext settings = this.sdk.getSettings();
		// Without a fetch schedule, no alarm is set and any existing alarm is left in place,
		// because the cancel below is not reached.
		if(settings.getAdConfig() == null || settings.getAdConfig().getFetchSchedule() == null) return;
		
		long delta = settings.getAdConfig().getFetchSchedule().getIntervalMillis();
		
		Intent intent = new Intent(this.sdk.getContext(), ScheduleReceiver.class);
		// Request code 0 and the same receiver intent give a PendingIntent that matches the one
		// used earlier, so cancel removes the alarm set before the new one is added.
		PendingIntent senderIntent = PendingIntent.getBroadcast(this.sdk.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager)this.sdk.getContext().getSystemService(Context.ALARM_SERVICE);
		am.cancel(senderIntent);
		
		Calendar startTime = Calendar.getInstance();
		// The first trigger time is now and the period is the schedule interval, so 3,600,000 ms
		// repeats hourly; RTC_WAKEUP lets the alarm wake the device.
		am.setRepeating(AlarmManager.RTC_WAKEUP, startTime.getTimeInMillis(), delta, senderIntent);
	}
}
