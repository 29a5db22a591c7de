/*
 * Runs as an unbound service that listens for player and link broadcasts and for package install
 * and remove broadcasts. It reports playback, network, game and device-name events to a connected
 * client by writing HTTP-style POST requests with plist XML bodies onto the control socket held in
 * the shared PlayerConfig. onCreate must run first, because it registers both receivers and loads
 * the preferences, PlayerConfig instance and AudioManager that handleIntent reads. Stored video
 * state, duration and position are read back from default shared preferences, which resetPlayback
 * clears. onDestroy unregisters the receivers and closes the socket.
 */
package com.hpplay.lelink;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.hpplay.happyplay.DebugLog;
import com.youku.util.log.Logger;
import com.hpplay.happyplay.PlayerConfig;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class LeLinkService extends Service {
	/**
	 * Records whether playbackReceiver is registered, so onDestroy unregisters it only once;
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
	private IntentFilter actionFilter = null;
	AudioManager audioManager;
	/**
	 * Shared player state from PlayerConfig.getInstance(). It is null until onCreate runs, and
	 * handleIntent dereferences it for nearly every action.
	 */
	PlayerConfig playbackState = null;
	/**
	 * Counter written into each /event report as sessionID. handleIntent resets it to 0 on
	 * VIDEO_LINK or once it passes 360000, and increments it just before each event report is
	 * built.
	 */
	int sessionId = 0;
	private Timer timer = null;
	private TimerTask timerTask = null;
	private IntentFilter packageFilter = null;
	private boolean packageReceiverRegistered = false;
	private String appLabel = "";
	private BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);
	private LeLinkServicePlaybackReceiver playbackReceiver = new LeLinkServicePlaybackReceiver(this);
	SharedPreferences preferences;
	Context appContext;
	/**
	 * Receives message 111, which handleIntent posts with no delay when a connected link of type
	 * "7" is stopped.
	 */
	Handler handler = new ServiceMessageHandler(this);

	/**
	 * Formats the current time as an HTTP Date header value: day name, day, month, year and
	 * 24-hour time, always in GMT. The US locale keeps day and month names in English whatever the
	 * device language is, and a fresh formatter per call avoids sharing a SimpleDateFormat, which
	 * is not thread-safe.
	 */
	static String getHttpDate() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"E, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return formatter.format(new Date());
	}

	/**
	 * Escapes text for the plist bodies with TextUtils.htmlEncode, so a title like a&b is sent as
	 * a&amp;b. A null input stays null, and string concatenation then writes it as the text
	 * "null".
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Returns a package's display label. If the package is not installed, the
	 * NameNotFoundException is printed and an empty string is returned.
	 */
	public static String getAppLabel(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		String applable = "";
		try {
			applable = pm
					.getApplicationLabel(
							pm.getApplicationInfo(packagename,
									PackageManager.GET_META_DATA)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return applable;
	}

	/** Handles a received playback broadcast and reports the resulting state to the connected client. */
	static void handleIntent(LeLinkService service, Intent intent) {
		try {
			// A broadcast without an action is logged and dropped before any state is touched.
			if (intent.getAction() == null) {
				Logger.info("LeLinkService", "intent.getAction() == null");
				return;
			}
			// Keeps the sessionID counter bounded: once it exceeds 360000 it restarts at 0 before
			// this event is counted.
			if (service.sessionId > 360000) {
				service.sessionId = 0;
			}
			String action = intent.getAction();
			Logger.info("LeLinkService", action);
			DebugLog.info("LeLinkService", action);

			if (action.equals("com.hpplay.happyplay.aw.MOLI_PLAY")) {
				// nothing to report for this action
			} else if (action.equals("com.hpplay.happyplay.aw.VIDEO_LINK")) {
				// A new video link starts numbering over, so the next event report carries
				// sessionID 1.
				service.sessionId = 0;
			} else if (action.equals("com.hpplay.happyplay.aw.VIDEO_LOADING")
					|| action.equals("com.hpplay.happyplay.aw.VIDEO_PLAY")
					|| action.equals("com.hpplay.happyplay.aw.VIDEO_STOP")
					|| action.equals("com.hpplay.happyplay.aw.VIDEO_PASUE")
					|| action.equals("com.hpplay.happyplay.aw.VIDEO_END")
					|| action.equals("com.hpplay.happyplay.aw.VIDEO_ERROR")) {
				// The stop reason extra is optional; when it is missing, "notype" is sent instead.
				String stopType = intent.getStringExtra("stoptype");
				if (stopType == null) {
					stopType = "notype";
				}
				Logger.debug("LeLinkService", "**********mPlaybackValue.mIsNewLink********"
						+ service.playbackState.isCompressed + "aaaaaaa=" + stopType);
				// Both volume figures are read for every video event, but they are only used
				// inside the report body below.
				int maxVolume = service.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int currentVolume = service.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				service.playbackState.videoState = service.preferences.getString("video_state", "");
				// When isCompressed is false and the stored state is "stoped", the event is only
				// logged and no report is sent. In every other case, duration and position are
				// reloaded from preferences, defaulting to 0, before reporting.
				if (!service.playbackState.isCompressed && service.playbackState.videoState.equals("stoped")) {
					Log.e("", "mIsNewLink =" + service.playbackState.isCompressed + "   videostate = "
							+ service.playbackState.videoState);
				} else {
					Log.e("LeLinkService", "videostate = " + service.playbackState.videoState);
					service.playbackState.videoDuration = service.preferences.getInt("video_duration", 0);
					service.playbackState.videoPosition = service.preferences.getInt("video_position", 0);
					// A report goes out only once a control socket exists and serverInfoSent is
					// set. sessionID is incremented only when a report is actually built, so the
					// client sees consecutive numbers.
					if (service.playbackState.controlSocket != null && service.playbackState.serverInfoSent) {
						service.sessionId++;
						// Duration and Position are divided by 1000 with truncation, so a
						// getDuration() of 125500 is sent as 125. The reason key is always
						// "ended", whatever the state is.
						String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\r\n<plist version=\"1.0\">\r\n<dict>\r\n\t<key>category</key>\r\n\t<string>video</string>\r\n\t<key>sessionID</key>\r\n\t<integer>"
								+ service.sessionId + "</integer>\r\n\t<key>state</key>\r\n\t<string>" + service.playbackState.videoState
								+ "</string>\r\n\t<key>stoptype</key>\r\n\t<string>" + xmlText(stopType)
								+ "</string>\r\n\t<key>Duration</key>\r\n\t<integer>" + service.playbackState.getDuration() / 1000
								+ "</integer>\r\n\t<key>Position</key>\r\n\t<integer>" + service.playbackState.getPosition() / 1000
								+ "</integer>\r\n\t<key>volumemax</key>\r\n\t<integer>" + maxVolume
								+ "</integer>\r\n\t<key>currentvolume</key>\r\n\t<integer>" + currentVolume
								+ "</integer>\r\n\t<key>reason</key>\r\n\t<string>ended</string>\r\n</dict>\r\n</plist>\r\n";
						HttpHeaderBuilder message = new HttpHeaderBuilder("POST /event HTTP/1.1");
						message.appendHeader("Date", getHttpDate());
						message.appendHeader("Content-Type", "text/x-apple-plist+xml");
						// Content-Length counts UTF-8 bytes rather than characters, because
						// escaped titles or states can hold multi-byte text: "é" counts as 2, not
						// 1.
						message.appendHeader("Content-Length", "" + body.getBytes(Charset.forName("UTF-8")).length);
						message.appendHeader("X-Apple-Session-ID", "1bd6ceeb-fffd-456c-a09c-996053a7a08c");
						// The order is fixed for every request here: the request line, then the
						// headers, then finalize, and only then the raw body.
						message.finalize();
						message.appendRaw(body);
						Socket socket = service.playbackState.controlSocket;
						try {
							// Write failures are only printed or silently dropped. Handling of the
							// broadcast carries on, with no retry and no reset of the socket.
							socket.getOutputStream().write(message.toString().getBytes());
						} catch (NullPointerException e1) {
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			} else if (action.equals("com.hpplay.happyplay.aw.VIDEO_VOLUME")
					|| action.equals("com.hpplay.happyplay.aw.LINK_THREE")
					|| action.equals("com.hpplay.happyplay.aw.LINK_SEEK")
					|| action.equals("com.hpplay.happyplay.aw.LINK_PASUE")
					|| action.equals("com.hpplay.happyplay.aw.LINK_PLAY")) {
				// nothing to report for these actions
			} else if (action.equals("com.hpplay.happyplay.aw.LINK_STOP")
					|| action.equals("com.hpplay.happyplay.aw.STOP_BEFORE_MIRROR_START")) {
				try {
					// Stopping only acts for a connected link whose linkType is "7": message 111
					// is posted at once and the in-memory state becomes "stoped". A null linkType
					// lands in the NullPointerException catch and is ignored.
					if (service.playbackState.linkConnected && service.playbackState.linkType.equals("7")) {
						service.handler.sendEmptyMessageDelayed(111, 0L);
						service.playbackState.videoState = "stoped";
					}
				} catch (NullPointerException e) {
				}
			} else if (action.equals("com.hpplay.happyplay.aw.LINK_NEXT")
					|| action.equals("com.hpplay.happyplay.aw.LINK_PREV")) {
				// nothing to report for these actions
			} else if (action.equals("com.hpplay.happyplay.aw.LINK_VOLUME")) {
				// The new volume is taken from playbackState.linkVolume, not from the intent. It
				// is applied with flags 0, so the system shows no volume panel.
				if (service.playbackState.linkConnected && service.playbackState.linkType.equals("7")) {
					try {
						service.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						service.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						int volume = service.playbackState.linkVolume;
						service.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
					} catch (Exception e) {
					}
				}
			} else if (action.equals("com.hpplay.happyplay.aw.VOLUME_ADD")) {
				try {
					// FLAG_SHOW_UI makes the system show its volume panel for each step; any
					// exception from the audio service is swallowed.
					service.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				} catch (Exception e) {
				}
			} else if (action.equals("com.hpplay.happyplay.aw.VOLUME_SUB")) {
				try {
					service.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				} catch (Exception e) {
				}
			} else if (action.equals("com.hpplay.happyplay.aw.LINK_SWITCHVD")
					|| action.equals("com.hpplay.happyplay.aw.LINK_PLAYINDEX")
					|| action.equals("com.hpplay.happyplay.aw.STOP_MOLIVIDEO")) {
				// nothing to report for these actions
			} else if (action.equals("com.hpplay.happypaly.stop_for_client")) {
				// Sends an /occupy request with an empty body, so Content-Length is "0" and no
				// Content-Type is set. Without a socket, the broadcast is ignored.
				if (service.playbackState.controlSocket != null) {
					HttpHeaderBuilder message = new HttpHeaderBuilder("POST /occupy HTTP/1.1");
					message.appendHeader("Date", getHttpDate());
					message.appendHeader("Content-Length", "0");
					message.appendHeader("X-Apple-Session-ID", "1bd6ceeb-fffd-456c-a09c-996053a7a08c");
					message.finalize();
					Socket socket = service.playbackState.controlSocket;
					try {
						socket.getOutputStream().write(message.toString().getBytes());
					} catch (NullPointerException e) {
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (action.equals("com.hpplaysdk.happyplay.aw.CHECK_NET_ALARM")) {
				if (service.playbackState.controlSocket != null) {
					// Decode time comes from preferences, defaulting to 0, and net delay comes
					// from measuredNetDelay. Both are turned into strings with "" + so they can be
					// placed straight into the plist.
					service.playbackState.deviceDecode = ""
							+ service.preferences.getInt("happyplay_device_decode_deltime", 0);
					service.playbackState.netDelay = "" + service.playbackState.measuredNetDelay;
					String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\r\n<plist version=\"1.0\">\r\n<dict>\r\n\t<key>net_delay</key>\r\n\t<string>"
							+ service.playbackState.netDelay
							+ "</string>\r\n\t<key>device_cpu</key>\r\n\t<string>"
							+ service.playbackState.deviceCpu
							+ "</string>\r\n\t<key>device_type</key>\r\n\t<string>"
							+ service.playbackState.deviceType
							+ "</string>\r\n\t<key>device_android_ver</key>\r\n\t<string>"
							+ service.playbackState.deviceAndroidVersion
							+ "</string>\r\n\t<key>device_decode</key>\r\n\t<string>"
							+ service.playbackState.deviceDecode
							+ "</string>\r\n\t<key>device_name</key>\r\n\t<string>"
							+ service.playbackState.deviceName + "</string>\r\n</dict>\r\n</plist>\r\n";
					HttpHeaderBuilder message = new HttpHeaderBuilder("POST /netAlarm HTTP/1.1");
					message.appendHeader("Date", getHttpDate());
					message.appendHeader("Content-Length", "" + body.getBytes(Charset.forName("UTF-8")).length);
					message.appendHeader("X-Apple-Session-ID", "1bd6ceeb-fffd-456c-a09c-996053a7a08c");
					message.finalize();
					message.appendRaw(body);
					Socket socket = service.playbackState.controlSocket;
					try {
						socket.getOutputStream().write(message.toString().getBytes());
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (action.equals("com.hpplay.happyplay.aw.GAME_URL")) {
				// getExtras() returns null when the intent carries no extras; the resulting
				// NullPointerException is caught by the outer handler and nothing is sent.
				Bundle extras = intent.getExtras();
				String gameUrlIos = extras.getString("GAME_URL_IOS");
				String gameTitle = extras.getString("GAME_TITLE");
				String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\r\n<plist version=\"1.0\">\r\n<dict>\r\n\t<key>game_url_ios</key>\r\n\t<string>"
						+ xmlText(gameUrlIos)
						+ "</string>\r\n\t<key>game_url_android</key>\r\n\t<string>"
						+ xmlText(extras.getString("GAME_URL_ANDROID"))
						+ "</string>\r\n\t<key>game_title</key>\r\n\t<string>" + xmlText(gameTitle)
						+ "</string>\r\n</dict>\r\n</plist>\r\n";
				HttpHeaderBuilder message = new HttpHeaderBuilder("POST /game_url_push HTTP/1.1");
				message.appendHeader("Date", getHttpDate());
				message.appendHeader("Content-Type", "text/x-apple-plist+xml");
				message.appendHeader("Content-Length", "" + body.getBytes(Charset.forName("UTF-8")).length);
				message.appendHeader("X-Apple-Session-ID", "1bd6ceeb-fffd-456c-a09c-996053a7a08c");
				message.finalize();
				message.appendRaw(body);
				// Unlike the event and occupy reports, this request is built before the socket is
				// checked, so without a socket the finished message is simply dropped.
				if (service.playbackState.controlSocket != null) {
					Socket socket = service.playbackState.controlSocket;
					try {
						socket.getOutputStream().write(message.toString().getBytes());
						Log.e("LeLinkService", "*******send*******" + message.toString());
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (action.equals(service.getApplicationContext().getPackageName()
					+ "com.hpplaysdk.happyplay.aw.mdns_open")) {
				// This action name is prefixed with the app's own package name, matching the
				// filter registered in onCreate, so each app only receives its own device-name
				// broadcasts. The new name is read from the "releasename" extra.
				String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\r\n<plist version=\"1.0\">\r\n<dict>\r\n\t<key>lelink_service_name</key>\r\n\t<string>"
						+ xmlText(intent.getExtras().getString("releasename"))
						+ "</string>\r\n</dict>\r\n</plist>\r\n";
				HttpHeaderBuilder message = new HttpHeaderBuilder("POST /device_name_change HTTP/1.1");
				message.appendHeader("Date", getHttpDate());
				message.appendHeader("Content-Type", "text/x-apple-plist+xml");
				message.appendHeader("Content-Length", "" + body.getBytes(Charset.forName("UTF-8")).length);
				message.appendHeader("X-Apple-Session-ID", "1bd6ceeb-fffd-456c-a09c-996053a7a08c");
				message.finalize();
				message.appendRaw(body);
				if (service.playbackState.controlSocket != null) {
					Socket socket = service.playbackState.controlSocket;
					try {
						socket.getOutputStream().write(message.toString().getBytes());
						Log.e("LeLinkService", "*******send*******" + message.toString());
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (NullPointerException e) {
			// Any null reached above, such as playbackState before onCreate or a missing extra,
			// ends handling of this broadcast with a printed trace instead of crashing the
			// receiver.
			e.printStackTrace();
		}
	}

	/**
	 * Instance entry point that forwards to the static handleIntent with this service as the state
	 * holder.
	 */
	final void dispatchIntent(Intent intent) {
		handleIntent(this, intent);
	}

	/**
	 * The label of the package a package broadcast was about.
	 */
	final void setAppLabel(String label) {
		this.appLabel = label;
	}

	final void setPackageReceiverRegistered(boolean registered) {
		this.packageReceiverRegistered = registered;
	}

	/**
	 * Starts the url a LeLink client pushed while the device slept, once the wake lock has turned
	 * the screen on; restart also forgets where the last video stood.
	 */
	final void handleDelayPlay(boolean restart) {
		// Does nothing unless a pending url is waiting. Once moved to playUrl, the pending value
		// is cleared to "" so the same url is not started twice.
		if (playbackState.pendingUrl == null || playbackState.pendingUrl.equals("")) {
			return;
		}
		playbackState.playUrl = playbackState.pendingUrl;
		playbackState.pendingUrl = "";
		if (restart) {
			// The reset comes before the start broadcast, so whatever handles that broadcast reads
			// cleared state and preferences.
			resetPlayback();
		}
		sendBroadcast(new Intent("com.hpplay.happyplay.aw.START_VIDEOPLAYACTIVITY"));
	}

	/**
	 * Forgets the LeLink player's state, so the next event reports a fresh video.
	 */
	final void resetPlayback() {
		playbackState.videoState = "";
		playbackState.videoDuration = 0;
		playbackState.videoPosition = 0;
		playbackState.urlPlayStarted = false;
		playbackState.appPlayStarted = false;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("video_state", "");
		editor.putInt("video_duration", 0);
		editor.putInt("video_position", 0);
		// commit() writes synchronously, so the cleared values are stored before this method
		// returns and before any broadcast the caller sends next.
		editor.commit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	/** Called when the service is first created. */
	@Override
	public void onCreate() {
		Logger.info("LeLinkService", "onCreate");
		DebugLog.info("LeLinkService", "lelink onCreate");

		appContext = getApplicationContext();

		// An action missing from this filter never reaches the receiver. MOLI_STOP, MOLI_PASUE,
		// MOLI_NEXT, MIRROR_START and STOP_BY_KEYCODE_BACK are registered here but match no branch
		// in handleIntent, so they are logged and otherwise ignored.
		actionFilter = new IntentFilter();
		actionFilter.addAction("com.hpplay.happyplay.aw.MOLI_PLAY");
		actionFilter.addAction("com.hpplay.happyplay.aw.MOLI_STOP");
		actionFilter.addAction("com.hpplay.happyplay.aw.MOLI_PASUE");
		actionFilter.addAction("com.hpplay.happyplay.aw.MOLI_NEXT");
		actionFilter.addAction("com.hpplay.happyplay.aw.STOP_MOLIVIDEO");
		actionFilter.addAction("com.hpplay.happyplay.aw.VIDEO_LOADING");
		actionFilter.addAction("com.hpplay.happyplay.aw.VIDEO_PLAY");
		actionFilter.addAction("com.hpplay.happyplay.aw.VIDEO_STOP");
		actionFilter.addAction("com.hpplay.happyplay.aw.VIDEO_PASUE");
		actionFilter.addAction("com.hpplay.happyplay.aw.VIDEO_END");
		actionFilter.addAction("com.hpplay.happyplay.aw.VIDEO_VOLUME");
		actionFilter.addAction("com.hpplay.happyplay.aw.LINK_THREE");
		actionFilter.addAction("com.hpplay.happyplay.aw.LINK_SEEK");
		actionFilter.addAction("com.hpplay.happyplay.aw.LINK_PASUE");
		actionFilter.addAction("com.hpplay.happyplay.aw.LINK_PLAY");
		actionFilter.addAction("com.hpplay.happyplay.aw.LINK_STOP");
		actionFilter.addAction("com.hpplay.happyplay.aw.LINK_NEXT");
		actionFilter.addAction("com.hpplay.happyplay.aw.LINK_PREV");
		actionFilter.addAction("com.hpplay.happyplay.aw.LINK_VOLUME");
		actionFilter.addAction("com.hpplay.happyplay.aw.LINK_SWITCHVD");
		actionFilter.addAction("com.hpplay.happyplay.aw.LINK_PLAYINDEX");
		actionFilter.addAction("com.hpplay.happyplay.aw.VIDEO_ERROR");
		actionFilter.addAction("com.hpplay.happypaly.stop_for_client");
		actionFilter.addAction("com.hpplay.happyplay.aw.VIDEO_LINK");
		actionFilter.addAction("com.hpplay.happyplay.aw.VOLUME_ADD");
		actionFilter.addAction("com.hpplay.happyplay.aw.VOLUME_SUB");
		actionFilter.addAction("com.hpplaysdk.happyplay.MIRROR_START");
		actionFilter.addAction("com.hpplay.happyplay.aw.STOP_BEFORE_MIRROR_START");
		actionFilter.addAction("STOP_BY_KEYCODE_BACK");
        actionFilter.addAction("com.hpplaysdk.happyplay.aw.CHECK_NET_ALARM");
		actionFilter.addAction("com.hpplay.happyplay.aw.GAME_URL");
		actionFilter.addAction(getApplicationContext().getPackageName() + "com.hpplaysdk.happyplay.aw.mdns_open");
		registerReceiver(playbackReceiver, actionFilter);
	
		receiverRegistered = true;
		// These three fields are what handleIntent reads on every broadcast; they are set once
		// here and never replaced.
		this.preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

		playbackState = PlayerConfig.getInstance();
		audioManager = (AudioManager) getApplicationContext().getSystemService(
				Context.AUDIO_SERVICE);
		
		// The flag keeps the package receiver from being registered twice on the same service
		// instance.
		if (!packageReceiverRegistered){
			packageFilter = new IntentFilter();
			// Package broadcasts carry a package: data URI, so without the "package" scheme
			// PACKAGE_ADDED and PACKAGE_REMOVED would never match this filter.
			packageFilter.addDataScheme("package");
			packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
			packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
			registerReceiver(packageReceiver, packageFilter);
			packageReceiverRegistered = true;
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Logger.info("LeLinkService", "onDestroy");
		DebugLog.info("LeLinkService", "onDestroy");

		if (receiverRegistered) {
			receiverRegistered = false;
			unregisterReceiver(playbackReceiver);
		}
		
		if (packageReceiverRegistered){
			packageReceiverRegistered = true;
			unregisterReceiver(packageReceiver);
		}

		// The control socket lives in the shared PlayerConfig. Closing it and setting it to null
		// makes handleIntent's null checks skip every later report.
		if (playbackState.controlSocket != null) {
			try {
				playbackState.controlSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			playbackState.controlSocket = null;
		}
		super.onDestroy();
	}
}
