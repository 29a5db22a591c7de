/*
 * Serves one accepted connection as a small HTTP-style command server on its own thread. run reads
 * raw bytes, holds partial bodies until the announced Content-Length arrives, splits pipelined GET
 * and POST requests, parses each with HttpMessageParser and hands it to handleRequest.
 * handleRequest matches path substrings to actions. Most actions write fields of the shared
 * PlayerConfig singleton and send broadcast Intents, then return an HttpHeaderBuilder whose text
 * run writes back. The constructor sets up the streams and the receiver before calling start,
 * because run uses them at once. When the peer closes the stream, run closes the sockets, sends
 * teardown broadcasts, cancels the heartbeat timer and unregisters the receiver.
 */
package com.hpplay.lelink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.hpplay.happyplay.AppConfig;
import com.hpplay.happyplay.DebugLog;
import com.youku.util.log.Logger;
import com.hpplay.happyplay.PlayerConfig;
import com.hpplay.premium.AdActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpResponder extends Thread {
	Context context;
	/**
	 * Timer that drives the heartbeat task. The /reverse branch creates it, each later /reverse
	 * replaces it, and run cancels it on every exit path.
	 */
	Timer timer;
	private TimerTask timerTask;
	/**
	 * Connection this thread reads from and writes to. run sets it to null after closing it at end
	 * of stream.
	 */
	Socket socket;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	/**
	 * Body of the request now being handled, cut from the text after the first blank line. run
	 * resets it to null before each request, so a body never carries over to the next one.
	 */
	private String requestBody = null;
	/**
	 * Shared singleton that carries playback settings and flags between this responder, the
	 * heartbeat task and the broadcast receivers.
	 */
	PlayerConfig playbackState = null;
	/**
	 * run sets this true when it starts. Once it is false, the loop leaves on the next socket
	 * timeout or after the current read is handled.
	 */
	boolean running = false;
	/**
	 * Text kept from earlier reads while a body announced by Content-Length is still incomplete.
	 * Reads that carry no Content-Length header are appended to it.
	 */
	private String pendingData = "";
	/**
	 * Body length in bytes from the last Content-Length header seen. 0 means nothing is pending,
	 * so the next read without that header is handled at once.
	 */
	private int contentLength = 0;
	private IntentFilter intentFilter = null;
	/**
	 * Guards registration of stopReceiver, so run only unregisters a receiver that was registered.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Wall-clock millis of the last "200 OK" seen from the peer, or of the last /reverse. It is
	 * static, so every responder instance shares it.
	 */
	static long lastResponseTime = 0;
	private boolean paused = false;
	private SharedPreferences preferences;
	/**
	 * Value of the Mobile-Devices-Name header sent with /server-info. It is static, so the latest
	 * connection overwrites it.
	 */
	static String deviceName = "";
	/**
	 * Takes both streams before start, so IOException from the socket is thrown to the caller
	 * before any thread runs.
	 */
	public HttpResponder (Context applicationContext, Socket socket) throws IOException
	{
		context = applicationContext;
		this.socket = socket;
		
		playbackState = PlayerConfig.getInstance();
		// Clears any control socket left from an earlier connection. Only a /reverse on this
		// connection can set it again.
		playbackState.controlSocket = null;
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// A new instance always starts with receiverRegistered false, so this block always runs
		// here.
		if(receiverRegistered == false) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("com.hpplay.happypaly.stoptcpsocket");
			intentFilter.addAction("com.hpplay.happyplay.airplayurl");
			// The receiver gets both the socket-stop action and the URL action;
			// HttpResponderReceiver holds a reference to this instance.
			context.registerReceiver(stopReceiver, intentFilter);
			receiverRegistered = true;
		}
		// start is the last step, so every field run needs is already set when the thread begins.
		start();
	}

	/**
	 * Turns one parsed request into a reply, or null when nothing should be written. Branches are
	 * tested in order with String.contains, so a path that contains another must be tested first.
	 * This is why /FpsShow excludes /FpsShow_status and /app_yaokong_info comes before
	 * /app_yaokong. State writes and broadcasts can happen even when null is returned. Several
	 * body-driven branches return null when requestBody is null, and then the client gets no reply
	 * at all.
	 */
	private HttpHeaderBuilder handleRequest(HttpMessageParser mpp){
		
		HttpHeaderBuilder response =null;

		// Method text from the request line. It is matched with contains, not equality.
		String directory = mpp.getMethod();
		Logger.info("HTTPResponder", "REQ="+directory);

		if(directory == null){
			Logger.info("HTTPResponder", "Error With Null Pointer");
			return null;
		}else{
			DebugLog.info("HTTPResponder", "getdirectory=" + mpp.getPath().toString().trim());
			if(directory.contains("GET")){
				if(mpp.getPath().contains("/server-info")){

					// A discovery request turns the encryption flag off; a later /sendAppVersion
					// may turn it on again.
					playbackState.isEncrypted = false;
					// Fixed property-list reply. Its values are sent exactly as written and are
					// not read from the device.
					String replyString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
                                        + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\r\n"
                                        +"<plist version=\"1.0\">\r\n"
                                        +"<dict>\r\n"
                                        +"\t<key>deviceid</key>\r\n"
                                        +"\t<string>58:55:CA:1A:E2:88</string>\r\n"
                                        +"\t<key>feature</key>\r\n"
                                        +"\t<integer>0x4A7FFFF7,0xE</integer>\r\n"
                                        +"\t<key>model</key>\r\n"
                                        +"\t<string>HappyCast3,1</string>\r\n"
                                        +"\t<key>protovers</key>\r\n"
                                        +"\t<string>1.0</string>\r\n"
                                        +"\t<key>srcvers</key>\r\n"
                                        +"\t<string>220.68</string>\r\n"
                                        +"</dict>\r\n"
                                        +"</plist>\r\n";
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "server-info");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Type", "text/x-apple-plist+xml");
					// length() counts characters. This equals the byte count only because the body
					// is plain ASCII.
					response.appendHeader("Content-Length", "" + replyString.length());
					// Every reply with a body calls finalize after its last header and before
					// appendRaw; keep that order when adding a branch.
					response.finalize();
					response.appendRaw(replyString);
					// Stores the sender's device name in the static field, shared across
					// connections.
					deviceName = mpp.getHeader("Mobile-Devices-Name");
					// Marks discovery as done for this connection; run clears it again at
					// teardown.
					playbackState.serverInfoSent = true;
					return response;
				}else if(mpp.getPath().contains("/preemptionconnection")){
					
				}else if(mpp.getPath().contains("/scrub")){
					// Reports PlayerConfig duration and position, each divided by 1000, as two
					// "name: value" lines. This GET copy labels the body as plist XML, while the
					// POST /scrub fallback labels the same text as text/parameters.
					String replyString="duration: " + playbackState.getDuration()/1000 + "\r\n"
										+ "position: " + playbackState.getPosition()/1000 + "\r\n";
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "scrub");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Type", "text/x-apple-plist+xml");
					response.appendHeader("Content-Length", "" + replyString.length());
					response.finalize();
					response.appendRaw(replyString);
					return response;
					
				}else if(mpp.getPath().contains("/app_scrub")){

				}else{

				}
			}else if(directory.contains("POST")){
				if(mpp.getPath().contains("/reverse")){
					// Makes this connection the control socket and starts a new heartbeat. The 101
					// reply has no Content-Length and no body.
					response = new HttpHeaderBuilder("HTTP/1.1 101 Switching Protocaols");
					response.appendHeader("ResponseEvent", "reverse");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Upgrade", "PTTH/1.0");
					response.appendHeader("Connection", "Upgrade");
					playbackState.controlSocket = socket;

					// Resets the shared timestamp, so readings after this /reverse begin from now
					// and not from an earlier connection.
					lastResponseTime = System.currentTimeMillis();

					// Any earlier task and timer are cancelled first, so a repeated /reverse never
					// leaves two heartbeats running at once.
					if(timerTask != null){
						timerTask.cancel();
						timerTask = null;
					}
					// Cleared before the new task is scheduled, so the fresh HeartbeatTask begins
					// with the flag false.
					playbackState.heartbeatStarted = false;
					timerTask = new HeartbeatTask(this);
					if(timer!=null){
						timer.cancel();
						timer.purge();
						timer = null;
					}

					timer = new Timer();
					// First run after 100 ms, then every 2000 ms. It runs on the Timer's own
					// thread, not this reader thread.
					timer.schedule(timerTask, 100, 2000);
					return response;
				}else if(mpp.getPath().contains("/sendAppVersion")){
					// The version is the text after the first '='. For example,
					// /sendAppVersion?version=1.3.3 gives "1.3.3".
					String tmpString[] = mpp.getPath().toString().split("=");
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "sendAppVersion");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");

					String appversion = tmpString[1];
					String strs[] = appversion.split("\\.");
					// Packs major.minor.patch as major*100 + minor*10 + patch. 1.3.3 gives 133 and
					// turns encryption on; 1.3.2 gives 132 and turns it off. A part of 10 or more
					// spills into the next place, so 1.2.13 also gives 133. Fewer than three
					// parts, or a part that is not a number, throws; run's outer catch then drops
					// the rest of that read and no reply is sent.
					int mversion = Integer.parseInt(strs[0])*100  + Integer.parseInt(strs[1])*10 + Integer.parseInt(strs[2]);
					Logger.info("HTTPResponder", "****mversion="+mversion);
					if(mversion >= 133)	{
						playbackState.isEncrypted = true;
						return response;
					}
					playbackState.isEncrypted = false;
					return response;
				}else if(mpp.getPath().contains("/disconnectAirPlay?systemVersion=")){
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "disconnectAirPlay");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					Logger.info("HTTPResponder", "/disconnectAirPlay?systemVersion=" + mpp.getPath().toString());
					String tmpString[] = mpp.getPath().toString().split("=");
					String appversion = tmpString[1];
					String strs[] = appversion.split("\\.");
					// Only the major part of systemVersion counts. 10.3 gives 10, which sends the
					// force-stop broadcast and returns at once. 9.3 gives 9, which sends the
					// package-prefixed jmdns STOP and START broadcasts instead.
					int mversion = Integer.parseInt(strs[0]);
					Logger.info("HTTPResponder", "****mversion="+mversion);
					if(mversion >= 10){
						context.sendBroadcast(new Intent("com.hpplaysdk.happyplay.MIRROR_FORCE_STOP"));
						return response;
					}
					context.sendBroadcast(new Intent(context.getPackageName() + "com.hpplaysdk.jmdns.STOP"));
					try {
						// The two-second pause between STOP and START blocks this reader thread,
						// so later requests on this connection wait until it ends.
						Thread.sleep(2*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					context.sendBroadcast(new Intent(context.getPackageName() + "com.hpplaysdk.jmdns.START"));
					return response;
				}else if(mpp.getPath().contains("/add_volume")){
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "system_volume_add");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.VOLUME_ADD"));
					return response;
				}else if(mpp.getPath().contains("/sub_volume")){
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "system_volume_sub");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.VOLUME_SUB"));
					return response;
				}else if(mpp.getPath().contains("/system_volume")){
					AudioManager mAudioManager = null;
					mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					// Reads STREAM_MUSIC levels only. The reply body is two "name: value" lines,
					// such as "volumemax: 15" and "currentvolume: 7".
					int maxvolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					int currentvolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					String replyString = "volumemax: " + maxvolume + "\r\n"
										+ "currentvolume: " + currentvolume + "\r\n";
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "system_volume");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Type", "text/parameters");
					response.appendHeader("Content-Length", "" + replyString.length());
					response.finalize();
					response.appendRaw(replyString);
					return response;	
				}else if(mpp.getPath().contains("/BackgroundPlay")){		
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "BackgroundPlay");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Upgrade", "PTTH/1.0");
					response.appendHeader("Connection", "Upgrade");
					Logger.info("HTTPResponder", "**************=" + mpp.getHeader("BackgroundPlay"));
					// Only the exact header value "No" turns background play off. Any other value,
					// including "no", turns it on. run reads this flag at teardown.
					if(mpp.getHeader("BackgroundPlay").equals("No")) {
						playbackState.backgroundPlay = false;
						return response;
					}
					playbackState.backgroundPlay = true;
					return response;	
				}else if(mpp.getPath().contains("/FpsShow") && !mpp.getPath().contains("/FpsShow_status")){
					response = new HttpHeaderBuilder("HTTP/1.1 101 Switching Protocaols");
					response.appendHeader("ResponseEvent", "FpsShow");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Upgrade", "PTTH/1.0");
					response.appendHeader("Connection", "Upgrade");
					Logger.info("HTTPResponder", "**************=" + mpp.getHeader("FpsShow"));
					// Only the exact value "1" sends the show-rate broadcast; any other value
					// sends the hide broadcast.
					if(mpp.getHeader("FpsShow").equals("1")) {
						context.sendBroadcast(new Intent("com.hpplay.jartest.setshowrate"));
						return response;
					}
					context.sendBroadcast(new Intent("com.hpplay.jartest.sethiderate"));
					return response;
				}else if(mpp.getPath().contains("/FpsShow_status")){
					// Reads the saved flag and reports it in a ResponseFpsEvent header, not in a
					// body.
					Boolean mBoolean = preferences.getBoolean("happyplay_is_show_fps",false);
					response = new HttpHeaderBuilder("HTTP/1.1 101 Switching Protocaols");
					response.appendHeader("ResponseFpsEvent", mBoolean?"true":"false");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Upgrade", "PTTH/1.0");
					response.appendHeader("Connection", "Upgrade");
					Logger.info("HTTPResponder", "******getBoolean(Constant.RATESTATUS********="+mBoolean);
					return response;
				}else if(mpp.getPath().contains("/play")){
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "play");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					Logger.info("HTTPResponder", "/play="+ requestBody);
					// Without a body there is no URL to play, so no reply is written.
					if(requestBody != null)playVideo(requestBody);
					else return null;
					return response;
				}else if(mpp.getPath().contains("/stop")){
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "stop");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.RTMP_STOP"));

					// The analytics event is skipped for two channel values. The elapsed time is
					// the current time in seconds minus totalBytes, which playVideo sets to the
					// start time in seconds. For example, a play at 1000 s and a stop at 1090 s
					// reports 90.
					if(!AppConfig.channel.equals("letv") && !AppConfig.channel.equals("konka")){
						HashMap<String,String> mMap = new HashMap<String,String>();
						mMap.put("LELINK_TIME",  "" + (System.currentTimeMillis()/1000 - playbackState.totalBytes));
						MobclickAgent.onEvent(context, "LELINK_Stop", mMap);
						Log.e("HTTPResponder","LELINK STOP RESPORTED!!!!!");
					}

					// Sends the same elapsed seconds, tagged with connectMode, the random number
					// playVideo drew for that play.
					ReportManager.getInstance().reportEvent(
							"lelink", 
							"Stop", "", "", "",
							System.currentTimeMillis()/1000 - playbackState.totalBytes, 
							playbackState.connectMode, 0, playbackState.clientVersion, 0,0,0,0);

					return response;
				}else if(mpp.getPath().contains("/app_play_url")){
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_play_url");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					// Fills the playlist state and broadcasts only if the body parses; a JSON
					// error is logged and the 200 reply is still sent.
					if(requestBody != null)parsePlaylistJson(requestBody);
					else return null;
					return response;

				}else if(mpp.getPath().contains("/app_yaokong_info")){
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					// Puts the install check for the named package, plus the device model, inside
					// the ResponseEvent header value.
					if(isPackageInstalled("com.hpplay.remotecontal")){
						response.appendHeader("ResponseEvent", "app_yaokong?value=yes" +"&model=" + Build.MODEL);
					}else{
						response.appendHeader("ResponseEvent", "app_yaokong?value=no" +"&model=" + Build.MODEL);
					}
					
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					return response;
					
				}else if(mpp.getPath().contains("/app_yaokong")){
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_yaokong_2.0");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");

					// Passes the keycode on as a string. Malformed JSON or a missing key is
					// swallowed, and the 200 reply is still sent.
					String mkeycode = "";
					JSONObject params = null;
					if(requestBody != null){
						try {
							params = new JSONObject(requestBody);
							mkeycode = params.getString("keycode");
							Intent intent = new Intent("com.hpplay.keyevent");
							intent.putExtra("keycode", mkeycode);
							context.sendBroadcast(intent);
						}catch (Exception mException){
							
						}
					}
					else return null;
					return response;
					
				}else if(mpp.getPath().contains("/app_danmu_hide")){
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.DANMU_HIDE"));	
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_danmu_hide");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					return response;

				}else if(mpp.getPath().contains("/app_danmu_show")){
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.DANMU_SHOW"));	
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_danmu_show");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					return response;

				}else if(mpp.getPath().contains("/app_danmu_pause")){
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.DANMU_PAUSE"));	
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_danmu_pause");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					return response;

				}else if(mpp.getPath().contains("/app_danmu_resume")){
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.DANMU_RESUME"));	
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_danmu_resume");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					return response;

				}else if(mpp.getPath().contains("/app_danmu_speed")){
					// Declared as float, so the getInt result is widened and receivers get a float
					// extra named speed.
					float i = 0;
					JSONObject params = null;
					if(requestBody != null){
						try {
							params = new JSONObject(requestBody);
							i = params.getInt("speed");

							Intent intent = new Intent("com.hpplay.happyplay.aw.DANMU_SPEED");
							intent.putExtra("speed", i);
							context.sendBroadcast(intent);	
						} catch (Exception mException) {
							
						}
					}
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_danmu_speed");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					return response;

				}else if(mpp.getPath().contains("/app_danmu_overtext")){
					// Malformed JSON or a missing key skips the broadcast, but the reply below is
					// still sent.
					boolean str = false;
					JSONObject params = null;
					if(requestBody != null){
						try {
							params = new JSONObject(requestBody);
							str = params.getBoolean("overtext");
							Intent intent = new Intent("com.hpplay.happyplay.aw.DANMU_OVERTEXT");
							intent.putExtra("overtext", str);
							context.sendBroadcast(intent);
						} catch (Exception mException) {
							
						}
					}
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "valuapp_danmu_overtext");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					return response;

				}else if(mpp.getPath().contains("/app_danmu_maxlines")){
					int i = 0;
					JSONObject params = null;
					if(requestBody != null){
						try {
							params = new JSONObject(requestBody);
							i = params.getInt("maxlines");
							
							Intent intent = new Intent("com.hpplay.happyplay.aw.DANMU_MAXLINES");
							intent.putExtra("maxlines", i);
							context.sendBroadcast(intent);
						} catch (Exception mException) {
							
						}
					}
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_danmu_maxlines");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					return response;

				}else if(mpp.getPath().contains("/app_danmu_isbottom")){
					boolean str = false;
					JSONObject params = null;
					if(requestBody != null){
						try {
							params = new JSONObject(requestBody);
							str = params.getBoolean("isbottom");
							Intent intent = new Intent("com.hpplay.happyplay.aw.DANMU_ISBOTTOM");
							intent.putExtra("isbottom", str);
							context.sendBroadcast(intent);
						} catch (Exception mException) {
							
						}
					}
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_danmu_isbottom");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					return response;

				}else if(mpp.getPath().contains("/app_danmu_sendtext")){
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_danmu_sendtext");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					if(requestBody != null){
						// Stores the raw body in PlayerConfig.userAgent for receivers of
						// DANMU_SENDTEXT to read; the Intent itself carries no text.
						PlayerConfig.getInstance().userAgent = requestBody;
						Intent intent = new Intent("com.hpplay.happyplay.aw.DANMU_SENDTEXT");
						context.sendBroadcast(intent);
					}else return null;
					return response;

				}
				else if(mpp.getPath().contains("/app_danmu_sendusermsg")){
					JSONObject params = null;
					if(requestBody != null){
						// Every key below must be present and of the right type. The first missing
						// one throws JSONException, no broadcast is sent, and the 200 reply still
						// goes out.
						try {
							params = new JSONObject(requestBody);
							String content = params.getString("content");
							int type = params.getInt("type");
							int padding = params.getInt("padding");
							int delaytime = params.getInt("delaytime");
							int textsize = params.getInt("fontsize");
							int color = params.getInt("fontcolor");
							int ShadowColor = params.getInt("shadowcolor");
							int UnderlineColor = params.getInt("underlincolor");
							int BorderColor = params.getInt("bordercolor");
							int userid = params.getInt("userid");
							int danmakuid = params.getInt("danmukuid");
							int aplha = params.getInt("aplha");
							Intent intent = new Intent("com.hpplay.happyplay.aw.DANMU_SENDTEXTLIVE");
							intent.putExtra("text", content);
							intent.putExtra("type", type);
							intent.putExtra("padding", padding);
							intent.putExtra("delaytime", delaytime);
							intent.putExtra("textsize", textsize);
							intent.putExtra("color", color);
							intent.putExtra("ShadowColor", ShadowColor);
							intent.putExtra("underlineColor", UnderlineColor);
							intent.putExtra("borderColor", BorderColor);
							intent.putExtra("userid", userid);
							intent.putExtra("danmakuid", danmakuid);
							intent.putExtra("aplha", aplha);
							context.sendBroadcast(intent);
						} catch (JSONException mException) {
							mException.printStackTrace();
						}
					}
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_danmu_sendtextlive");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					return response;

				}else if(mpp.getPath().contains("/app_danmu_sendpic_text")){

					// The extras are fixed literals and are not taken from the request or its
					// body.
					String str = "value";
					String pic = "pic";
					Intent intent = new Intent("com.hpplay.happyplay.aw.DANMU_SENDPIC_TEXT");
					intent.putExtra("text", str);
					intent.putExtra("pic", pic);
					context.sendBroadcast(intent);
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_danmu_sendpic_text");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					return response;

				}else if(mpp.getPath().contains("/app_danmu_send_timer")){
					String str = "value";
					Intent intent = new Intent("com.hpplay.happyplay.aw.DANMU_SENDTIMER");
					intent.putExtra("timer", str);
					context.sendBroadcast(intent);	
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_danmu_send_timer");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					return response;

				}
				else if(mpp.getPath().contains("/app_rate?value=1.000000")){
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_rate?value=1.000000");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.LINK_PLAY"));	
					if(requestBody != null){
						parseSourceParams(requestBody);
					}
					else return null;
					return response;

				} else if(mpp.getPath().contains("/app_rate?value=0.000000")){
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_rate?value=0.000000");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.LINK_PASUE"));	
					if(requestBody != null){
						parseSourceParams(requestBody);
					}
					else return null;
					return response;

				} else if(mpp.getPath().contains("/app_stop")){
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_stop");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.LINK_STOP"));	
					if(requestBody != null){
						parseAppParams(requestBody);
					}
					else return null;
					return response;

				} else if(mpp.getPath().contains("/app_next")){
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_next");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.LINK_NEXT"));
					if(requestBody != null){
						parseAppParams(requestBody);
					}
					else return null;
					return response;

				} else if(mpp.getPath().contains("/app_prev")){
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_prev");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.LINK_PREV"));	
					if(requestBody != null){
						parseAppParams(requestBody);
					}
					else return null;
					return response;

				} else if(mpp.getPath().contains("/app_scrub?switchvd=")){
					Logger.info("HTTPResponder", "/app_switchvd="+mpp.getPath().toString());
					// The number after the first '=' becomes lastIndex, so /app_scrub?switchvd=2
					// stores 2. Text after a second '=' is ignored. A value that is not a number
					// throws and drops the rest of the read.
					String temp = mpp.getPath().toString();
					String[] strs = temp.split("=");
					String resVolume = strs[1];

					playbackState.lastIndex = Integer.parseInt(resVolume);
					Logger.info("HTTPResponder", "****mPlaybackValue.mSwitchVd="+playbackState.lastIndex);
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_switchvd=");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.LINK_SWITCHVD"));	
					if(requestBody != null){
						parseAppParams(requestBody);
					}
					else return null;
					return response;

				}
				else if(mpp.getPath().contains("/rate?value=1.000000")){
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "rate?value=1.000000");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");

					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.RTMP_PLAY"));	
					return response;

				} 
				else if(mpp.getPath().contains("/rate?value=0.000000")){
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "rate?value=0.000000");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");

					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.RTMP_PASUE"));	
					return response;

				} 
				else if(mpp.getPath().contains("/app_scrub?volume=")){
					Logger.info("HTTPResponder", "/scrub?position="+mpp.getPath().toString());
					String temp = mpp.getPath().toString();
					String[] strs = temp.split("=");
					String resVolume = strs[1];

					// Stored before the broadcast, so receivers of LINK_VOLUME read the new value.
					playbackState.linkVolume = Integer.parseInt(resVolume);

					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.LINK_VOLUME"));	
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_volume=");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					if(requestBody != null){
						parseAppParams(requestBody);
					}
					else return null;
					return response;

				}
				else if(mpp.getPath().contains("/app_scrub?playindex=")){

					Logger.info("HTTPResponder", "/app_scrub?playIndex="+mpp.getPath().toString());
					String temp = mpp.getPath().toString();
					String[] strs = temp.split("=");
					String resPlayIndex = strs[1];
					// The play index is stored in the state field before LINK_PLAYINDEX goes out.
					playbackState.state  = Integer.parseInt(resPlayIndex);

					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.LINK_PLAYINDEX"));	

					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_playindex=");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					if(requestBody != null){
						parseAppParams(requestBody);
					}
					else return null;
					return response;

				}
				else if(mpp.getPath().contains("/scrub?volume=")){
					String temp = mpp.getPath().toString();
					String[] strs = temp.split("=");
					String resVolume = strs[1];

					// Stored, sent to both video and RTMP receivers, and saved to preferences, so
					// the value outlasts this connection.
					playbackState.linkVolume = Integer.parseInt(resVolume);
					Logger.info("HTTPResponder", "mPlaybackValue.mVolume=" + playbackState.linkVolume);
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.VIDEO_VOLUME"));	
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.RTMP_VOLUME"));
					SharedPreferences.Editor mEditor = preferences.edit();
					mEditor.putInt("happycast_videomvolume", playbackState.linkVolume);
					mEditor.commit();
					mEditor.clear();
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "scrub?volume=");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					return response;

				} 
				else if(mpp.getPath().contains("/app_scrub?position=")){

					String temp = mpp.getPath().toString();
					String[] strs = temp.split("=");
					String resPosition = strs[1];
					// Parsed as an int from the text after the first '='; receivers of LINK_SEEK
					// read seekPosition.
					playbackState.seekPosition = Integer.parseInt(resPosition);
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.LINK_SEEK"));	

					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "app_position=");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					if(requestBody != null){
						parseAppParams(requestBody);
					}
					else return null;
					return response;

				}
				else if(mpp.getPath().contains("/scrub?position=")){

					String temp = mpp.getPath().toString();
					String[] strs = temp.split("=");
					String resPosition = strs[1];
					// Stored, broadcast, and saved to preferences under the seek key with a
					// synchronous commit.
					playbackState.seekPosition = Integer.parseInt(resPosition);
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.RTMP_SEEK"));	

					SharedPreferences.Editor mEditor = preferences.edit();
					mEditor.putInt("happycast_videoseek", playbackState.seekPosition);
					mEditor.commit();
					mEditor.clear();
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "scrub?position=");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Length", "0");
					return response;

				} 
				else if(mpp.getPath().contains("/scrub")){

					String replyString="duration: " + playbackState.getDuration()/1000 + "\r\n"
										+ "position: " + playbackState.getPosition()/1000 + "\r\n";
					response = new HttpHeaderBuilder("HTTP/1.1 200 OK");
					response.appendHeader("ResponseEvent", "scrub");
					response.appendHeader("Date", getHttpDate());
					response.appendHeader("Content-Type", "text/parameters");
					response.appendHeader("Content-Length", "" + replyString.length());
					response.finalize();
					response.appendRaw(replyString);
					return response;

				} else{
					// Unknown POST paths get no reply.
					return null;
				}

			}else{
				return null;
			}
		}
		// Reached only by GET branches that build nothing, such as /preemptionconnection,
		// /app_scrub or an unknown path.
		return null;
	}
	
	/**
	 * Copies source into sourceName and only logs para, para_value and para_type. A missing key
	 * throws after the earlier assignment, so sourceName is kept even when para is absent.
	 */
	private void parseAppParams(String requestBody) {
		try {
			JSONObject params = null;
			params = new JSONObject(requestBody);
			playbackState.sourceName = params.getString("source");
			Logger.info("HTTPResponder", "***"+params.getString("source"));
			Logger.info("HTTPResponder", "***"+params.getString("para"));
			Logger.info("HTTPResponder", "***"+params.getString("para_value"));
			Logger.info("HTTPResponder", "***"+params.getString("para_type"));
		} catch (JSONException mException) {
			mException.printStackTrace();
		}
	}

	/**
	 * Splits an int into big-endian bytes: 0x01020304 gives {1, 2, 3, 4}. Index 3 holds the lowest
	 * byte, which playVideo tests.
	 */
	private static byte[] intToBytes(int value)   
	{
		byte[] src = new byte[4]; 
		src[0] = (byte) ((value>>24) & 0xFF);
		src[1] = (byte) ((value>>16) & 0xFF);
		src[2] = (byte) ((value>>8)  & 0xFF);
		src[3] = (byte) (value & 0xFF);
		return src; 
	}  

	/**
	 * Same as parseAppParams but without para_type. Only sourceName changes state; the other keys
	 * are just logged.
	 */
	private void parseSourceParams(String requestBody) {

		JSONObject params = null;
		try {
			params = new JSONObject(requestBody);
			playbackState.sourceName = params.getString("source");
			Logger.info("HTTPResponder", "***"+params.getString("source"));
			Logger.info("HTTPResponder", "***"+params.getString("para"));
			Logger.info("HTTPResponder", "***"+params.getString("para_value"));
		} catch (JSONException mException) {
			mException.printStackTrace();
		}
	}
	/**
	 * A US locale keeps day and month names in English whatever the device locale is. The GMT zone
	 * makes the literal 'GMT' suffix true. A new formatter is built on each call because
	 * SimpleDateFormat is not thread-safe.
	 */
	static String getHttpDate() {
		SimpleDateFormat format = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return format.format(new Date());
	}

	/**
	 * Reads "Name: value" lines from the body, stops any current view, records the URL, then
	 * starts either the ad activity or the player, and reports the play. Ends by stamping the
	 * start time that /stop uses.
	 */
	private void playVideo(String requestBody) {
		// Per line: a name of word characters or '-', a colon, exactly one non-word character
		// (normally a space), then the rest of the line. "Start-Position: 0.5" gives name
		// Start-Position and value 0.5.
		Pattern p = Pattern.compile("^([\\w-]+):\\W(.+)$", Pattern.MULTILINE); 
		Matcher m = p.matcher(requestBody); 
		Vector<String> npair = new Vector<String>();
		Vector<String> epair = new Vector<String>();
		npair.clear();
		epair.clear();
		while (m.find()) { 
			npair.add(m.group(1));
			epair.add(m.group(2));
			Logger.info("HTTPResponder", m.group(1)+"="+m.group(2));
		}     
		playbackState.isCompressed = true;
		Logger.info("HTTPResponder", "**start VideoPlayerActivity");
		// Stops the current view, then sleeps one second before recording the new URL. The sleep
		// blocks this reader thread.
		context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.STOP_VDIEOVIEW"));

		try {
			Thread.sleep(1*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Set before the URL is read, so it stays true even if the next line throws.
		playbackState.urlPlayStarted = true;
		// The first matched value becomes the URL, and the second, if any, becomes the parameter.
		// With no matching line, elementAt(0) throws ArrayIndexOutOfBoundsException, which run's
		// outer catch swallows.
		playbackState.playUrl = epair.elementAt(0);
		playbackState.playParam = epair.size() > 1 ? epair.elementAt(1) : "";
		playbackState.bonjourTimestamp = System.currentTimeMillis();

		byte b[] = intToBytes(playbackState.adFlags);
		byte c[] = intToBytes(playbackState.adTypeFlags);

		boolean isaudio = false;
		String filename = playbackState.playUrl.trim();

		// Extensions are checked anywhere in the trimmed URL, not only at its end. So "a.mp3?x=1"
		// counts as audio, while "a.mp4" does not.
		isaudio = filename.endsWith(".mp3") || filename.endsWith(".ape") || filename.endsWith(".flac")
				|| filename.endsWith(".ogg")|| filename.endsWith(".ac3")|| filename.endsWith(".aac")
				|| filename.endsWith(".wav")|| filename.endsWith(".wma")|| filename.endsWith(".mpa")
				|| filename.endsWith(".mid")|| filename.endsWith(".amr")|| filename.endsWith(".3ga")
				|| filename.endsWith(".m4a")|| filename.endsWith(".mka")|| filename.endsWith(".s3m")
				|| filename.endsWith(".mpga")|| filename.contains(".mp3")|| filename.contains(".ape")
				|| filename.contains(".flac")|| filename.contains(".ogg")|| filename.contains(".ac3")
				|| filename.contains(".aac")|| filename.contains(".wav")|| filename.contains(".wma")
				|| filename.contains(".mpa")|| filename.contains(".mid")|| filename.contains(".amr")
				|| filename.contains(".3ga")|| filename.contains(".m4a")|| filename.contains(".mka")
				|| filename.contains(".s3m")|| filename.contains(".mpga");
		
		DebugLog.info("HTTPResponder", "mplayUrl=" + playbackState.playUrl );
		// The ad activity needs adEnabled, bit 0x04 set in the lowest byte of adFlags, bit 0x01
		// set in the lowest byte of adTypeFlags, and a non-audio URL. For example, adFlags 0x06
		// passes (0x06 & 0x04 = 0x04) and 0x03 fails. Any other case starts the player by
		// broadcast.
		if(playbackState.adEnabled && (b[3] & 0x04) == 0x04 && (c[3] & 0x01) == 0x01 && isaudio == false){
			Intent intent = new Intent();
			intent.setClass(context, AdActivity.class);
			intent.putExtra("SESSIONID", "");
			intent.putExtra("playurl", "");
			intent.putExtra("starttime", 0.0f);
			intent.putExtra("TYPE", "LELINK");
			intent.putExtra("ClientName", "");
			// NEW_TASK is required by Android when startActivity is called on a context that is
			// not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
			context.startActivity(intent);
		}
		else {
			context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.START_VIDEOPLAYACTIVITY"));
		}

		// Same two-channel exclusion as in the /stop analytics report.
		if(!AppConfig.channel.equals("letv") && !AppConfig.channel.equals("konka")){
			HashMap<String,String> mMap = new HashMap<String,String>();
			mMap.put("LELINK_URL",  playbackState.playUrl);
			MobclickAgent.onEvent(context, "LELINK_Play", mMap);
			Log.e("HTTPResponder","LELINK START RESPORTED!!!!!");
		}

		Random r = new Random();
		// A random number from 0 to 999999998 tags this play; the /stop report reuses it.
		playbackState.connectMode = r.nextInt(999999999);
		ReportManager.getInstance().reportEvent(
				"lelink", 
				"play", 
				playbackState.playUrl, "", "", 0, playbackState.connectMode, 0, playbackState.clientVersion, 0,0,0,0);
		// Despite its name, totalBytes holds the play start in epoch seconds; /stop subtracts it
		// from the current time.
		playbackState.totalBytes = System.currentTimeMillis()/1000;
	}

	/**
	 * Reads source, type and action into PlayerConfig, then turns the list array into three
	 * parallel lists before announcing them with LINK_THREE.
	 */
	private void parsePlaylistJson(String requestBody) {

		JSONObject params = null;
		Logger.info("HTTPResponder", "***JsonPacket");
		try {
			params = new JSONObject(requestBody);
			playbackState.sourceName = params.getString("source");
			playbackState.linkType = params.getString("type");
			playbackState.quoteChar = params.getString("action");
			JSONArray playlist = params.getJSONArray("list");

			// The three lists are cleared together and filled in step, so index i in each
			// describes the same entry. A failing entry leaves them partly filled and skips both
			// appPlayStarted and the broadcast.
			playbackState.keyList.clear();
			playbackState.valueList.clear();
			playbackState.entryList.clear();

			for(int i=0;i<playlist.length();i++){
				JSONObject play_url = playlist.getJSONObject(i);	
				playbackState.keyList.add(play_url.getString("para_name"));
				playbackState.valueList.add(play_url.getString("para_type"));
				playbackState.entryList.add(play_url.getString("para_value"));
			}
			playbackState.appPlayStarted = true;
			context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.LINK_THREE"));	
		} catch (JSONException mException) {
			mException.printStackTrace();
		}
	}
	/**
	 * Compares the byte length, in the default charset, of everything after the first blank line
	 * against the announced length. "...\r\n\r\nabc" with length 3 is true and with length 4 is
	 * false. Text with no blank line is always false.
	 */
	private static boolean isBodyComplete(String data, int length) {
		int bodyStart = data.indexOf("\r\n\r\n");
		return bodyStart >= 0 && data.substring(bodyStart + 4).getBytes().length >= length;
	}

	/**
	 * Scans every installed package and compares names without regard to case. It returns false
	 * when nothing matches.
	 */
	private boolean isPackageInstalled(String packageName) {  
		boolean ret = false;  
		List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {  
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
				ret = true;  
				break;  
			}  
		}  

		return ret;  
	}

	/**
	 * Reader loop: each read is either handled now or held until its body is complete, then split
	 * into requests that are dispatched one by one. Teardown depends on how the loop ended.
	 */
	@Override
	public final void run()
	{
		Logger.info("HTTPResponder","*********RTSPResponder **run*********");
		DebugLog.info("HTTPResponder","*********RTSPResponder **run*********");

		int len = 0;
		int total = len;
		// A 1 MiB buffer. One read may hold part of a request, a whole request or several
		// requests.
		byte[] buf = new byte[1*1024*1024];
		HttpMessageParser mpp = new HttpMessageParser();
		Arrays.fill(buf, (byte) 0x00); 
		running = true;

		while(true) {
			try {
				len = inputStream.read(buf);
				// -1 means the peer closed the stream. That is the only normal path to full
				// teardown.
				if(len == -1) {
					break;
				}
			} catch (SocketTimeoutException ste) {
				Logger.info("HTTPResponder", "socket SocketTimeoutException!"+len);
				if(!running) break;
				continue;
			} catch (IOException e) {
				Logger.debug("HTTPResponder", "socket IOException!"+len);
				if(running) running = false;
				len = -1;
				break;
			}
			total = len;
			String tmpNetString = new String(buf, 0, len);
			// A read that is exactly "200 OK" counts as a reply from the peer.
			if(tmpNetString.equals("200 OK")) lastResponseTime = System.currentTimeMillis();
			// Keep partial data until the announced Content-Length has arrived
			String contentString = "";
			// Only the first Content-Length in a read is used, and the header must have exactly
			// one space after the colon. For example, Content-Length: 10 with 4 body bytes stores
			// the read; a next read of 6 bytes is appended, and the combined text is handled. A
			// later read that itself contains Content-Length: replaces pendingData instead of
			// extending it.
			if(tmpNetString.contains("Content-Length:")){
				String temp[] = tmpNetString.split("Content-Length: ");
				String contenttemp[] = temp[1].split("\r\n");
				contentLength = Integer.valueOf(contenttemp[0]);
				if(isBodyComplete(tmpNetString, contentLength)){
					contentString = tmpNetString;
					contentLength = 0;
					pendingData = "";
				}
				else {
					pendingData = tmpNetString;
					contentString = "";
				}
			}
			else {
				// If nothing is pending (contentLength 0), this read plus any leftover text is
				// handled at once.
				pendingData = pendingData + tmpNetString;
				Logger.debug("", "tmpNetString.length() ="+pendingData.length() + "len=" + contentLength);
				if(contentLength == 0 || isBodyComplete(pendingData, contentLength)){
					contentString = pendingData;
					contentLength = 0;
					pendingData = "";
				}
				else {
					contentString = "";
				}
			}

			try {
				requestBody = null;
				// A single read may hold several pipelined GET and POST requests
				String[] Request = contentString.split("GET \\/");
				for (int i = 0; i < Request.length; i ++) {

					if(Request[i] != null && !Request[i].equals("")){
						// The first six characters decide whether a piece already begins with
						// POST. A piece shorter than six characters throws
						// StringIndexOutOfBoundsException, and the catch below drops the rest of
						// this read.
						String requestTmp = Request[i].substring(0,6);
						String strTmp = "";
						if(requestTmp.contains("POST /")) strTmp = Request[i];
						else strTmp = "GET /" + Request[i];
						// A GET piece may hold POSTs that follow it; they are separated and
						// rebuilt the same way.
						String[] RequestPost = strTmp.split("POST \\/");
						for(int j = 0; j < RequestPost.length; j ++){							
							if(RequestPost[j] != null && !RequestPost[j].equals("")){
								requestTmp = RequestPost[j].substring(0, 6);
								if(requestTmp.contains("GET /")) strTmp = RequestPost[j];
								else strTmp = "POST /" + RequestPost[j];
								requestBody = null;
								StringBuffer tempMessage  = new StringBuffer();
								tempMessage.append(strTmp);
								// One parser instance is reused for every request on this
								// connection.
								mpp.parse(tempMessage.toString(), null, tempMessage.length());
								if(tempMessage.toString().contains("200")) lastResponseTime = System.currentTimeMillis();
								String mHeader = mpp.getHeader("Content-Length");	
								// Only requests that carry a Content-Length header reach
								// handleRequest. Others are parsed but get no reply.
								if(mHeader != null){
									boolean isbord = false;
									if(Integer.parseInt(mHeader) != 0){
										isbord = tempMessage.toString().contains("\r\n\r\n");
										Logger.debug("", "sll: isbord ="+isbord);
										// The body is the text between the first and second blank
										// lines, so a body that itself contains a blank line is
										// cut there.
										if(isbord) requestBody = strTmp.split("\r\n\r\n")[1];
									}
									HttpHeaderBuilder reponseMessage = handleRequest(mpp);
									if(reponseMessage != null){
										Logger.debug("HTTPResponder", "reponse ===== "+reponseMessage.getContent());

										try {
											// Write errors are logged and the loop goes on; a
											// broken connection shows up on the next read.
											outputStream.write(reponseMessage.getContent().getBytes());
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
			if(len == -1) break;
			if(!running) break;
		}	
		// Teardown runs only after end of stream or an IOException. Leaving because running was
		// cleared skips the socket closing and the teardown broadcasts.
		if(len == -1) {
			try {
				if(socket != null){
					socket.close();
					socket = null;
				}

				// After a /reverse this may be the socket just closed above; closing an
				// already-closed Socket has no effect.
				if(playbackState.controlSocket != null){
					playbackState.controlSocket.close();
					playbackState.controlSocket = null;
					Log.e("HTTPResponder", "****************socket1  null******************");
				}
				if(inputStream != null){
					inputStream.close();
					inputStream = null;
				}
				if(outputStream != null){
					outputStream.close();
					outputStream = null;
				}

				if(playbackState.urlPlayStarted || playbackState.appPlayStarted){}
				// With background play on, the stop broadcasts are skipped, so playback outlives
				// the sender. DEVICE_ONDESTROY is sent either way.
				if(!playbackState.backgroundPlay){
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.STOP_MOLIVIDEO"));	
					context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.RTMP_STOP"));
				}
				context.sendBroadcast(new Intent("com.hpplay.happyplay.aw.DEVICE_ONDESTROY"));
				// Clears the per-connection flags, so the next connection has to repeat
				// /server-info and /reverse.
				playbackState.serverInfoSent = false;
				playbackState.heartbeatStarted = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs on every exit path, so no heartbeat keeps firing after this thread ends.
		if(timer!=null){
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
		// Unregisters the receiver the constructor registered.
		if(receiverRegistered){
			receiverRegistered = true;
			context.unregisterReceiver(stopReceiver);
		}
		Logger.info("HTTPResponder", "destroy!");
	}
	/**
	 * Field initializers run before the constructor body, so this receiver exists when the
	 * constructor registers it, even though it is declared last.
	 */
	private BroadcastReceiver stopReceiver = new HttpResponderReceiver(this);
}
