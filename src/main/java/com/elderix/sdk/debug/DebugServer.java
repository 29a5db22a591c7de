/*
 * Sets up one debug connection and then answers the server's requests over it. All work runs on
 * one single-thread executor, so the connection attempt, the login and every reply go out in the
 * order they were queued. connect resolves the server URL and builds a WebSocketClient on that
 * thread. The client's handshake calls onConnected back, which stores the socket, registers this
 * object for text and pong frames, and queues the login. Every sending task first calls isReady,
 * which blocks on the shared lock while an attempt is in progress and then checks whether a socket
 * was stored.
 */
package com.elderix.sdk.debug;

import android.content.Context;

import com.elderix.sdk.cache.SdkController;
import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.DeviceInfo;
import com.elderix.sdk.device.HttpFetcher;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.device.SdkVersion;
import com.elderix.sdk.layout.AppContext;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdRecord;
import com.elderix.sdk.model.ImpressionWindow;
import com.elderix.sdk.model.RequestHistory;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports SDK state to a remote debug server over a WebSocket connection
 * and answers the commands the server sends back.
 */
public class DebugServer implements EventSink,
									WebSocketClient.PongListener, 
									WebSocketClient.MessageListener, 
									WebSocketClient.ConnectListener{
	
	/**
	 * True while a WebSocketClient is being built. It is guarded by lock, and isReady waits on
	 * lock while it is set.
	 */
	private boolean					connecting	= false;

	/**
	 * Set only after a successful handshake. While it is null, every queued send task returns
	 * without sending.
	 */
	private WebSocketClient			socket		= null;
	
	/**
	 * Single worker thread. The tasks below rely on it to run one at a time, in submission order.
	 */
	private ExecutorService			executor	= null;
	
	private Context					context		= null;
	private AppContext				dataStore	= null;
	private SdkController			adManager	= null;
	
	/**
	 * Read once at construction and stamped on every outgoing message: as device_id on login and
	 * events, and as uid on command replies.
	 */
	private String					deviceId	= null;
	
	/**
	 * Monitor shared by connect, onConnected and isReady. onConnected calls notifyAll on it to
	 * release tasks parked in isReady.
	 */
	private Object					lock		= null;
	
	public DebugServer(Context context, AppContext dataStore, SdkController adManager){
		this.context = context;
		this.dataStore = dataStore;
		this.adManager = adManager;
		
		// dataStore must be non-null, since the device id is read from it here.
		this.deviceId = dataStore.getDeviceId();
		this.lock = new Object();
		
		this.executor = Executors.newSingleThreadExecutor();
	}
	
	public void connect(){
		// The URL stored in dataStore wins. The ad configuration's URL is used only when that one
		// is null, and when neither exists the call does nothing.
		String serverUrl = this.dataStore.getDebugServerUrl();
		
		if(serverUrl == null){
			AdConfig2 adConfig2 = this.dataStore.getAdConfig();
			if(adConfig2 == null || adConfig2.getDebugServerUrl() == null){
				return;
			}
			serverUrl = adConfig2.getDebugServerUrl();
		}
		
		final String _serverUrl = serverUrl;
		
		// The connection is made on the executor thread, so connect returns at once and later send
		// tasks queue behind it.
		this.executor.execute(new Runnable(){

			@Override
			public void run() {
			
				// Skips the attempt when a socket from an earlier connect is already stored.
				if(false == isReady()){
					synchronized(lock){
						connecting = true;
						if(AdConfig.isDevelop){
							Logger.warn(String.format("Connecting to debug server [%s][protocol = %s]",  _serverUrl, "torrobex"));
						}
						// The constructor runs the whole handshake synchronously and reports
						// through onConnected on this same thread. Java monitors are reentrant, so
						// onConnected can take lock while it is still held here. The new client is
						// kept only through that callback.
						new WebSocketClient(_serverUrl, "torrobex", DebugServer.this);
					}
				}
			}
			
		});
	}
	
	public void disconnect(){
		// Closing the client also closes its socket and joins its reader thread. Clearing the
		// field makes later send tasks drop their messages until connect runs again.
		if(this.socket != null){
			this.socket.close();
			this.socket = null;
		}
	}

	@Override
	public void onConnected(Exception e, WebSocketClient client) {
		// connecting is cleared and waiters are notified in both outcomes, so a task parked in
		// isReady always wakes. On failure, socket keeps its previous value.
		synchronized(this.lock){
			this.connecting = false;
			if(e != null){
				Logger.error(e);
				this.lock.notifyAll();
			}else{
				if(AdConfig.isDevelop){
					Logger.warn("Debug server connected");
				}
				
				this.socket = client;
				this.socket.setMessageListener((WebSocketClient.MessageListener) this);
				this.socket.setPongListener((WebSocketClient.PongListener) this);
				this.lock.notifyAll();
				
				// This only queues a task, which runs after the current connect task finishes, so
				// the login is the first message sent after the handshake.
				sendLogin();
			}
		}
	}
	
	/**
	 * Waits for at most one notify on lock while connecting is true, then reports whether a socket
	 * is stored. An interrupt while waiting counts as not ready.
	 */
	private boolean isReady(){
		
		try{
			synchronized(this.lock){
				if(this.connecting){
					this.lock.wait();
				}
			}
			return this.socket != null;
		}
		catch(Exception ex){
			return false;
		}
	}
	
	private void sendLogin(){
		this.executor.execute(new Runnable(){

			@Override
			public void run() {
				
				if(isReady() == false){
					return;
				}
				
				try{
					AppInfo appInfo = AppInfo.getInstance(context);
					
					JSONObject jobj = new JSONObject();
					jobj.put("device_id", deviceId);
					jobj.put("type", "login");
					// ot is always 0 in the login message.
					jobj.put("ot", 0);
					jobj.put("level", DeviceInfo.getApiLevel());
					jobj.put("dpi", DeviceInfo.getDpi());
					jobj.put("screen_width", DeviceInfo.getScreenWidth());
					jobj.put("screen_height", DeviceInfo.getScreenHeight());
					jobj.put("cr", SdkVersion.getCarrier(context));
					jobj.put("dm", SdkVersion.getDeviceModel());
					jobj.put("mf", SdkVersion.getManufacturer());
					jobj.put("max_storage", appInfo.getMaxStorage());
					// Storage sizes are measured separately for the SDK's storage path and its
					// creative path.
					jobj.put("asset_storage", AppInfo.getStorageSize(AppInfo.getInstance(context).getStoragePath()));
					jobj.put("creative_storage", AppInfo.getStorageSize(AppInfo.getInstance(context).getCreativePath()));
					
					socket.sendText(jobj.toString());
				}
				catch(Exception ex){
					if(AdConfig.isDevelop){
						Logger.error(ex);
					}
				}
				
			}
			
		});
	}

	@Override
	public void send(final String message) {
		this.executor.execute(new Runnable(){

			@Override
			public void run() {
			
				if(isReady() == false){
					return;
				}
				
				try{
					JSONObject jobj = new JSONObject();
					jobj.put("device_id", deviceId);
					jobj.put("type", "event");
					jobj.put("message", message);
					// The timestamp is taken in epoch milliseconds when the task runs, not when
					// send was called, so it can lag behind a queued event.
					jobj.put("time", System.currentTimeMillis());
					socket.sendText(jobj.toString());
				}
				catch(Exception ex){
					if(AdConfig.isDevelop){
						Logger.error(ex);
					}
				}
				
			}
			
		});
	}
	
	/**
	 * Replies with one item per stored ad record: its id, its last view value and a state string
	 * built below.
	 */
	private void sendDatabaseReport(final String command, final String replyTo){
		this.executor.execute(new Runnable(){

			@Override
			public void run() {
				
				if(isReady() == false){
					return;
				}
				
				try{
					JSONObject jobj = new JSONObject();
					jobj.put("uid", deviceId);
					jobj.put("type", "client-reply");
					jobj.put("command", command);
					jobj.put("replyTo", replyTo);
					
					JSONArray list = new JSONArray();
					List<AdRecord> ads = DebugServer.this.dataStore.getAdRecords();
					List<ImpressionWindow> windows = DebugServer.this.dataStore.getImpressionWindows();
					
					if(ads != null){
						for(AdRecord ad : ads){
							JSONObject adItem = new JSONObject();
							adItem.put("adid", ad.getAdId());
							adItem.put("last_view", ad.getLastView());
							// The record's state is an ordinal into AdData.State. The ad's kind is
							// then appended in brackets, for example ",[CPD]".
							String state = AdData.State.values()[ad.getState()].toString();
							AdData adData = DebugServer.this.dataStore.getAdById(ad.getAdId());
							Map<Integer, AdData.FrequencyCap.Rule> sendfreqcap = adData.getFrequencyCaps();
							state = state+",["+adData.getKind()+"]";
							// CPD and CPH ads get no window details. Every other kind appends one
							// bracket group per impression window whose ad id matches the
							// record's.
							if(!(adData.getKind() == AdData.Kind.CPD) && !(adData.getKind() == AdData.Kind.CPH)){
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								
								if(windows != null){
									for(ImpressionWindow window : windows){
										if(window.getAdId() == ad.getAdId()){
											state = state + "," + "[";
											state = state + "SlidingWindow=" + window.getWindowHours() + " hr";
											
											// A cap is added only when a frequency cap rule is
											// keyed by the window's hour count. Example: a 24-hour
											// window with a rule keyed 24 allowing 3, no first
											// view and no impressions yields [SlidingWindow=24
											// hr,FreqCap=3,FirstView=0,Impressions=0].
											for(int key : sendfreqcap.keySet()){
												if(key == window.getWindowHours()){
													state = state + "," + "FreqCap=" + sendfreqcap.get(key).getMaxImpressions();
													break;
												}
											}
											
											// A first view time of 0 prints as 0 instead of being
											// formatted as the epoch date.
											state = state + "," + "FirstView=" + (window.getFirstViewTime() == 0 ? "0" : sdf.format(new Date(window.getFirstViewTime())));
											state = state + "," + "Impressions=" + window.getImpressions();
											state = state + "]";
										}
									}
								}
							}
							adItem.put("state", state);
							list.put(adItem);
						}
					}

					jobj.put("message", list);
					
					socket.sendText(jobj.toString());
				}
				catch(Exception ex){
					if(AdConfig.isDevelop){
						Logger.error(ex);
					}
				}
			}
			
		});
	}
	
	/**
	 * Lists the files directly inside the creative directory, with name, size in bytes and
	 * last-modified time in epoch milliseconds. An empty array is sent when storage is unavailable
	 * or the directory does not exist.
	 */
	private void sendStorageListing(final String command, final String replyTo){
		this.executor.execute(new Runnable(){

			@Override
			public void run() {
				
				if(isReady() == false){
					return;
				}
				
				try{
					JSONObject jobj = new JSONObject();
					jobj.put("uid", deviceId);
					jobj.put("type", "client-reply");
					jobj.put("command", command);
					jobj.put("replyTo", replyTo);
					
					JSONArray list = new JSONArray();
					if(AppInfo.isStorageAvailable()){
						File f = new File(AppInfo.getInstance(context).getCreativePath());
						if(f.exists()){
						
							File[] files = f.listFiles();
							for(File file : files){
								JSONObject item = new JSONObject();
								item.put("name", file.getName());
								item.put("size", file.length());
								item.put("updated_time", file.lastModified());
								list.put(item);
							}
						}
					}
					
					jobj.put("message", list);
					socket.sendText(jobj.toString());
				}
				catch(Exception ex){
					if(AdConfig.isDevelop){
						Logger.error(ex);
					}
				}
			}
			
		});
	}
	
	/**
	 * The reply carries two objects. stored holds the saved request history as JSON, and pending
	 * holds the controller's trigger counts by key. Each becomes an empty object when its source
	 * is null.
	 */
	private void sendRequestHistory(final String command, final String replyTo){
		this.executor.execute(new Runnable(){

			@Override
			public void run() {
				
				if(isReady() == false){
					return;
				}
				
				try{
					JSONObject jobj = new JSONObject();
					jobj.put("uid", deviceId);
					jobj.put("type", "client-reply");
					jobj.put("command", command);
					jobj.put("replyTo", replyTo);
					
					JSONObject msg = new JSONObject();
					
					RequestHistory mi = dataStore.getRequestHistory();
					if(mi != null){
						msg.put("stored", RequestHistory.toJson(mi));
					}
					else{
						msg.put("stored", new JSONObject());
					}
					
					Map<String, Integer> m = adManager.getTriggerCounts();
					if(m != null){
						JSONObject map = new JSONObject();
						for(String key : m.keySet()){
							map.put(key, m.get(key));
						}
						msg.put("pending", map);
					}
					else{
						msg.put("pending", new JSONObject());
					}
					
					jobj.put("message", msg);
					socket.sendText(jobj.toString());
				}
				catch(Exception ex){
					if(AdConfig.isDevelop){
						Logger.error(ex);
					}
				}
			}
			
		});
	}
	
	/**
	 * Each of the three caches is parsed as a JSON object and placed under its own key, with the
	 * adlist cache under ad_list. A missing cache leaves its key out, and a cache that does not
	 * parse as a JSON object throws, which drops the whole reply.
	 */
	private void sendConfiguration(final String command, final String replyTo){
		this.executor.execute(new Runnable(){

			@Override
			public void run() {
				
				if(isReady() == false){
					return;
				}
				
				try{
					JSONObject jobj = new JSONObject();
					jobj.put("uid", deviceId);
					jobj.put("type", "client-reply");
					jobj.put("command", command);
					jobj.put("replyTo", replyTo);
					
					JSONObject configs = new JSONObject();
					
					String serving_cfg = dataStore.loadCache(".serving_cfg");
					String ph_cfg = dataStore.loadCache(".ph_cfg");
					String adlist = dataStore.loadCache(".adlist");
					
					if(serving_cfg != null){
						JSONObject obj = new JSONObject(serving_cfg);
						configs.put("serving_cfg", obj);
					}
					if(ph_cfg != null){
						JSONObject obj = new JSONObject(ph_cfg);
						configs.put("ph_cfg", obj);
					}
					if(adlist != null){
						JSONObject obj = new JSONObject(adlist);
						configs.put("ad_list", obj);
					}
					
					jobj.put("message", configs);
					
					socket.sendText(jobj.toString());
				}
				catch(Exception ex){
					if(AdConfig.isDevelop){
						Logger.error(ex);
					}
				}
				
			}
			
		});
	}
	
	/**
	 * Posts a snapshot of controller and storage state over HTTP rather than over the socket, but
	 * still only when the socket is ready.
	 */
	private void uploadSnapshot(final String url){
		
		// Returns before queueing anything when there is no URL or no controller.
		if(url == null || this.adManager == null){
			return;
		}
		
		this.executor.execute(new Runnable(){

			@Override
			public void run() {

				if(isReady() == false){
					return;
				}
				
				try{
					// The data comes from the controller's settings, not from the dataStore passed
					// to the constructor.
					AppContext dataStore = adManager.getSettings();
					if(dataStore != null){
						HttpFetcher fetcher = new HttpFetcher(AdConfig.isDevelop);
						// The url arrives percent-encoded and is decoded as UTF-8 before posting.
						String _url = URLDecoder.decode(url, "utf-8");
						
						JSONObject snapshot = SdkVersion.buildSnapshot(
									adManager.getContext(), 
									dataStore.getProfile(), 
									dataStore.getPlacementNames(), 
									dataStore.getAds(), 
									dataStore.getRequestHistory(), 
									adManager.getTriggerCounts(), 
									dataStore.loadCache(".serving_cfg"), 
									dataStore.loadCache(".ph_cfg"), 
									dataStore.loadCache(".adlist"), 
									dataStore.getAdRecords(), 
									dataStore.getImpressionWindows(),
									dataStore.getPreferences());
						JSONObject postObj = new JSONObject();
						// The snapshot is sent wrapped under a single snapshot key.
						postObj.put("snapshot", snapshot);
						
						fetcher.post(_url, postObj, new HttpFetcher.ResponseCallback(){

							@Override
							public void onError(int resultId, String url, Exception e) {
								
							}

							@Override
							public void onResult(int resultId, String url) {
								
							}});
						
					}
				}
				catch(Exception ex){
					if(AdConfig.isDevelop){
						Logger.error(ex);
					}
				}
				
			}});
		
	}

	@Override
	public void onMessage(String message) {
		try{
			Logger.warn("String available : %s", message);
			if(message.indexOf("snapshot") != -1){
				uploadSnapshot("http%3A%2F%2Fdebug-api.example%2Fapi%2F1%2FSnapshots");
				
			}
			else{
				JSONObject obj = new JSONObject(message);
				String type = obj.getString("type");
				if(type.equals("command")){
					// Commands need both message and replyTo strings. getString throws when either
					// is missing, and that drops the whole message.
					String msg = obj.getString("message");
					String replyTo = obj.getString("replyTo");
					
					// Each known command queues its reply on the executor. An unknown command name
					// gets no reply.
					if(msg.equals("database")){
						sendDatabaseReport(msg, replyTo);
					}
					else if(msg.equals("storage")){
						sendStorageListing(msg, replyTo);
					}
					else if(msg.equals("request_history")){
						sendRequestHistory(msg, replyTo);
					}
					else if(msg.equals("configuration")){
						sendConfiguration(msg, replyTo);
					}
					else if(msg.equals("cleanup")){

					}
				}
				else if(type.equals("ping")){
					/**
					 * Reply a pong for ping 
					 */
					try{
						// This JSON pong is written directly on the reader thread, not queued. It
						// is separate from the protocol-level pong the client sends for ping
						// frames.
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("type", "pong");
						this.socket.sendText(jsonObj.toString());
					}
					catch(Exception e){
						Logger.error(e);
					}
				}
			}
		}
		catch(Exception e){
			if(AdConfig.isDevelop){
				Logger.error(e);
			}
		}
		
	}

	@Override
	public void onPong(String message) {
		if(AdConfig.isDevelop){
			Logger.warn("Receive pong message : " + message);
		}
	}

}
