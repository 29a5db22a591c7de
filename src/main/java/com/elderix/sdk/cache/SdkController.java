/*
 * Wires together the SDK's background services and routes dispatcher events to handler objects on
 * one scheduler thread. The constructor builds the shared pieces: a worker thread pool, an HTTP
 * task queue, a size-bounded file cache, a profile manager, a download strategy and an event
 * reporter. It then starts a single scheduler thread with its Handler. Events arrive through
 * onEvent, become Messages whose what is the event type, and go one at a time to one of six
 * handler objects picked from a SparseArray. Those handlers reach the shared services through this
 * controller's getters. Prepared profiles come back through onProfileReady, which marks them
 * ready, reports them and notifies the optional listener.
 */
package com.elderix.sdk.cache;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.config.Environment2;
import com.elderix.sdk.debug.DebugServer;
import com.elderix.sdk.device.AppLog;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.device.SdkVersion;
import com.elderix.sdk.event.AdEventJson;
import com.elderix.sdk.event.EventReporter;
import com.elderix.sdk.event.ServiceRecord;
import com.elderix.sdk.events.AdEventHandler;
import com.elderix.sdk.events.AdDetails;
import com.elderix.sdk.events.EventMessageHandler;
import com.elderix.sdk.events.LifecycleHandler;
import com.elderix.sdk.events.NetworkEventHandler;
import com.elderix.sdk.events.SdkEventHandler;
import com.elderix.sdk.events.SessionHandler;
import com.elderix.sdk.service.Requester;
import com.elderix.sdk.factory.ServiceLocator;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.layout.AppContext;
import com.elderix.sdk.storage.FileCache;
import com.elderix.sdk.triggerresponse.ResponseContext;
import com.elderix.sdk.triggerresponse.TriggerUrlBuilder;

/**
 * Serves as the dispatcher listener and as the AdDetails source; its AdDetails getters read from
 * settings, session state or the device, not from a single ad.
 */
public class SdkController implements EventDispatcher.Listener, AdDetails {
   private Context context = null;
   private SessionState sessionState = null;
   private EventDispatcher delegate = null;
   private FileCache cache = null;
   private AppContext settings = null;
   private ProfileManager profileManager = null;
   private HttpClient2 taskQueue = null;
   private EventReporter reporter = null;
   private DebugServer adSession = null;
   private DownloadStrategy storage = null;
   /**
    * Keyed by EventType ordinal, matching the Message.what values produced in onEvent; filled at
    * the end of the constructor.
    */
   private SparseArray<SdkController.MessageHandler> handlers = null;
   private Handler handler = null;
   private HandlerThread handlerThread = null;
   private ProfileReadyListener listener = null;
   private ServiceLocator queueManager = null;
   private ExecutorService executor = null;
   private Object lock = null;
   /**
    * These handlers are built during field initialization, before the constructor body runs, so
    * the controller they receive still has context, settings, executor and the other services
    * unset at that moment.
    */
   private LifecycleHandler lifecycleHandler = new LifecycleHandler(this);
   private SdkEventHandler dataHandler = new SdkEventHandler(this);
   private SessionHandler sessionEventHandler = new SessionHandler(this);
   private AdEventHandler adEventHandler = new AdEventHandler(this);
   private NetworkEventHandler networkHandler = new NetworkEventHandler(this);
   private EventMessageHandler trackingHandler = new EventMessageHandler(this);
   /**
    * Types this controller subscribes to via getEventTypes; each one has an entry in
    * registerHandlers, and a type added here without one would be delivered but dropped in
    * handleMessage.
    */
   private final EventDispatcher.EventType[] eventTypes = new EventDispatcher.EventType[]{EventDispatcher.EventType.SDK_INIT, EventDispatcher.EventType.SDK_FINI, EventDispatcher.EventType.SESSION_START, EventDispatcher.EventType.SESSION_END, EventDispatcher.EventType.DATA_ADLIST_CHANGED, EventDispatcher.EventType.DATA_SERVING_CFG_CHANGED, EventDispatcher.EventType.DATA_PH_CFG_CHANGED, EventDispatcher.EventType.DATA_ASSET_READY, EventDispatcher.EventType.ACTIVE_PLACEMENT, EventDispatcher.EventType.TASK_BACKGROUND_FETCH, EventDispatcher.EventType.TASK_ADPREVIEW, EventDispatcher.EventType.TASK_SNAPSHOT, EventDispatcher.EventType.TASK_DOWNLOAD_PREVIEW_OK, EventDispatcher.EventType.DOWNLOAD_STRATEGY_CHANGED, EventDispatcher.EventType.AD_EVENT, EventDispatcher.EventType.AD_REQUEST, EventDispatcher.EventType.AD_REMOVE, EventDispatcher.EventType.VIDEO_VIEW, EventDispatcher.EventType.NETWORK_CHANGED, EventDispatcher.EventType.EVENT_TRACKING, EventDispatcher.EventType.AUDIENCE_TARGETING_UPDATE, EventDispatcher.EventType.LIMIT_AD_TRACKING_CHANGED};
   /**
    * Filled lazily by getUrl on first use and reused afterwards.
    */
   private String deviceId = null;

   public SdkController(Context context, EventDispatcher dispatcher, AppContext settings) {
      // Created first because the HTTP task queue built a few lines below takes this executor.
      this.executor = this.createExecutor();
      this.context = context;
      this.delegate = dispatcher;
      this.settings = settings;
      this.sessionState = new SessionState();
      this.taskQueue = new HttpClient2(this.executor);
      this.queueManager = new ServiceLocator();
      // Default upper and lower cache bounds, used only when settings carries no ad config;
      // otherwise both values come from that config.
      long maxSize = 314572800L;
      long minSize = 52428800L;
      if(this.settings.getAdConfig() != null) {
         maxSize = this.settings.getAdConfig().getMaxCacheSize();
         minSize = this.settings.getAdConfig().getMinCacheSize();
      }

      this.cache = new FileCache(this.context, maxSize, minSize);
      this.profileManager = new ProfileManager(this);
      this.storage = new DownloadStrategy(this);
      // A single scheduler thread, so every routed message and every posted Runnable runs one
      // after another in posting order.
      this.handlerThread = new HandlerThread("SchedulerThread", 10);
      this.handlerThread.start();
      this.handler = new Handler(this.handlerThread.getLooper()) {
         @Override
         public void handleMessage(Message msg) {
            // An event type with no registered handler yields null here and the message is
            // ignored.
            SdkController.MessageHandler task = (SdkController.MessageHandler)SdkController.this.handlers.get(msg.what);
            if(task != null) {
               task.handle(msg);
            }

         }
      };
      // Built after the Handler exists because the reporter is given it.
      this.reporter = new EventReporter(this.getHandler(), this, this.settings.getReportConfig());
      // Restores stored offline events on the scheduler thread instead of the constructing thread;
      // it runs after the reporter is assigned, reading from an app-private directory (mode 0).
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            AdConfig2 config2 = SdkController.this.settings.getAdConfig();
            File offlineDir = SdkController.this.context.getDir("I2WEVENTS", 0);
            SdkController.this.reporter.restore(config2, offlineDir);
         }
      });
      this.registerHandlers();
   }

   private ExecutorService createExecutor() {
      int processors = Runtime.getRuntime().availableProcessors();
      // Pool sizes scale with the CPU count: with 4 processors the core size is 9 and the maximum
      // 17, and idle threads time out after 60 seconds.
      ThreadPoolExecutor executor = new ThreadPoolExecutor(processors * 2 + 1, processors * 2 * 2 + 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue());
      // allowCoreThreadTimeOut exists from API level 9, so the call is guarded; with it, idle core
      // threads also end after the keep-alive.
      if(Build.VERSION.SDK_INT >= 9) {
         executor.allowCoreThreadTimeOut(true);
      }

      return executor;
   }

   // Routes each event type (by ordinal, used as Message.what) to its handler.
   private void registerHandlers() {
      this.handlers = new SparseArray();
      this.handlers.put(EventDispatcher.EventType.SDK_INIT.ordinal(), this.lifecycleHandler);
      this.handlers.put(EventDispatcher.EventType.SDK_FINI.ordinal(), this.lifecycleHandler);
      this.handlers.put(EventDispatcher.EventType.TASK_ADPREVIEW.ordinal(), this.lifecycleHandler);
      this.handlers.put(EventDispatcher.EventType.TASK_SNAPSHOT.ordinal(), this.lifecycleHandler);
      this.handlers.put(EventDispatcher.EventType.TASK_DOWNLOAD_PREVIEW_OK.ordinal(), this.lifecycleHandler);
      this.handlers.put(EventDispatcher.EventType.SESSION_START.ordinal(), this.sessionEventHandler);
      this.handlers.put(EventDispatcher.EventType.SESSION_END.ordinal(), this.sessionEventHandler);
      this.handlers.put(EventDispatcher.EventType.TASK_BACKGROUND_FETCH.ordinal(), this.sessionEventHandler);
      this.handlers.put(EventDispatcher.EventType.AUDIENCE_TARGETING_UPDATE.ordinal(), this.sessionEventHandler);
      this.handlers.put(EventDispatcher.EventType.LIMIT_AD_TRACKING_CHANGED.ordinal(), this.sessionEventHandler);
      this.handlers.put(EventDispatcher.EventType.DATA_ADLIST_CHANGED.ordinal(), this.dataHandler);
      this.handlers.put(EventDispatcher.EventType.DATA_SERVING_CFG_CHANGED.ordinal(), this.dataHandler);
      this.handlers.put(EventDispatcher.EventType.DATA_PH_CFG_CHANGED.ordinal(), this.dataHandler);
      this.handlers.put(EventDispatcher.EventType.DATA_ASSET_READY.ordinal(), this.dataHandler);
      this.handlers.put(EventDispatcher.EventType.ACTIVE_PLACEMENT.ordinal(), this.dataHandler);
      this.handlers.put(EventDispatcher.EventType.AD_EVENT.ordinal(), this.adEventHandler);
      this.handlers.put(EventDispatcher.EventType.AD_REQUEST.ordinal(), this.adEventHandler);
      this.handlers.put(EventDispatcher.EventType.AD_REMOVE.ordinal(), this.adEventHandler);
      this.handlers.put(EventDispatcher.EventType.VIDEO_VIEW.ordinal(), this.adEventHandler);
      this.handlers.put(EventDispatcher.EventType.NETWORK_CHANGED.ordinal(), this.networkHandler);
      this.handlers.put(EventDispatcher.EventType.DOWNLOAD_STRATEGY_CHANGED.ordinal(), this.networkHandler);
      this.handlers.put(EventDispatcher.EventType.EVENT_TRACKING.ordinal(), this.trackingHandler);
   }

   public void setListener(SdkController.ProfileReadyListener listener) {
      this.listener = listener;
   }

   public Context getContext() {
      return this.context;
   }

   public SdkController.SessionState getSessionState2() {
      return this.sessionState;
   }

   public Handler getHandler() {
      return this.handler;
   }

   public EventDispatcher getDelegate() {
      return this.delegate;
   }

   public AppContext getSettings() {
      return this.settings;
   }

   public HttpClient2 getTaskQueue() {
      return this.taskQueue;
   }

   public FileCache getCache() {
      return this.cache;
   }

   public DownloadStrategy getStorage() {
      return this.storage;
   }

   public EventReporter getReporter() {
      return this.reporter;
   }

   @Override
   public int getPriority() {
      // Returns -1 when there are no settings.
      return this.settings != null?this.settings.getPriority():-1;
   }

   public ProfileManager getProfileManager() {
      return this.profileManager;
   }

   /**
    * Creates the debug session at most once per controller and hands it to the reporter.
    */
   public void startAdSession() {
      if(this.adSession == null) {
         this.adSession = new DebugServer(this.context, this.settings, this);
         this.reporter.setDebugServer(this.adSession);
      }

   }

   /**
    * Only disconnects the session and keeps the reference, so a later startAdSession call does not
    * build a new one.
    */
   public void stopAdSession() {
      if(this.adSession != null) {
         this.adSession.disconnect();
      }

   }

   public DebugServer getAdSession() {
      return this.adSession;
   }

   /**
    * Returns the impression count that the ad event handler keeps for refId.
    */
   public int getPlacementId(String refId) {
      return this.adEventHandler.getImpressionCount(refId);
   }

   public void initSdk() {
      this.lifecycleHandler.initialize();
   }

   public void finishSdk() {
      this.lifecycleHandler.finish();
   }

   public void onSessionStart() {
      this.sessionEventHandler.scheduleBackgroundFetch();
   }

   public Map<String, Integer> getTriggerCounts() {
      return this.adEventHandler.getImpressionCounts();
   }

   /**
    * The profile is marked READY in settings before it is reported, logged and passed to the
    * listener. The report event gets the total file size, plus the ad list reference only when one
    * is set.
    */
   public void onProfileReady(AdData adData) {
      if(AdConfig.isDevelop) {
         Logger.warn("Profile Ready [%d] %s", new Object[]{Integer.valueOf(adData.getId()), Arrays.toString(adData.getPlacementNames())});
      }

      this.settings.setState(adData, AdData.State.READY);
      JSONObject event = AdEventJson.fromAd(adData);
      AdEventJson.put(event, ServiceRecord.TOTAL_FILE_SIZE, adData.getTotalFileSize());
      if(adData.getAdListRef() != null) {
         AdEventJson.put(event, ServiceRecord.AD_LIST_REF, adData.getAdListRef());
      }

      this.reporter.report(event);
      AppLog.onProfileReady(this.settings, this.delegate, adData);
      if(this.listener != null) {
         this.listener.onProfileReady(adData);
      }

   }

   @Override
   public void onEvent(Bundle data) {
      // Message.obtain binds the scheduler Handler as target; the bundle's "type" int must equal
      // the EventType ordinal used as key in registerHandlers for a handler to be found.
      Message msg = Message.obtain(this.handler, data.getInt("type"));
      msg.setData(data);
      msg.sendToTarget();
   }

   @Override
   public List<EventDispatcher.EventType> getEventTypes() {
      // Arrays.asList gives a fixed-size view of the array, so callers cannot add or remove types
      // through it.
      return Arrays.asList(this.eventTypes);
   }

   public AdConfig2 getAdSettings() {
      return this.settings != null?this.settings.getAdConfig():null;
   }

   public Object getAdLock() {
      return this.adEventHandler.getLock();
   }

   public ConcurrentHashMap<String, Boolean> getAdClickCounts() {
      return this.adEventHandler.getPendingFlags();
   }

   public ExecutorService getExecutor() {
      return this.executor;
   }

   public void onAdSessionMessage(String msg) {
      if(this.adSession != null) {
         this.adSession.send(msg);
      }

   }

   public Requester getQueueManagerRef() {
      return this.queueManager.getRequester();
   }

   public void registerTriggerResponse() {
      try {
         // Any exception from registration is swallowed, so the caller continues whether or not
         // the trigger response is registered.
         TriggerUrlBuilder.register(new ResponseContext(this));
      } catch (Exception ignored) {
      }

   }

   public void startReporter() {
      this.reporter.start();
   }

   public void stopReporter() {
      this.reporter.stop();
   }

   @Override
   public List<String> getPlacementNames() {
      return this.settings.getPlacementNames();
   }

   @Override
   public long getTimestamp() {
      return this.settings.getNowMs();
   }

   @Override
   public String getAdId() {
      return this.settings.getAdId();
   }

   @Override
   public String getAdType() {
      return this.settings.getAdType();
   }

   @Override
   public SdkController.SessionState.AppState getStatus() {
      return this.sessionState.getState();
   }

   @Override
   public int getWidth() {
      return this.sessionState.getPriority();
   }

   @Override
   public boolean isEnabled() {
      return this.settings.isEnabled();
   }

   @Override
   public String getTitle() {
      return this.settings.getTitle();
   }

   @Override
   public String getUrl() {
      // The device id is fetched on the first call and cached for all later calls.
      if(this.deviceId == null) {
         this.deviceId = SdkVersion.getDeviceId(this.context);
      }

      return this.deviceId;
   }

   @Override
   public int getHeight() {
      return Environment2.versionCode;
   }

   public void updateAudience() {
      this.reporter.updatePlacements(this.getPlacementNames());
   }

   public Object getLock() {
      return this.lock;
   }

   public interface MessageHandler {
      void handle(Message msg);
   }

   /**
    * Mutable per-session values shared with the handlers: it starts in BACKGROUND with priority 0
    * and no ad list refs until a handler sets them.
    */
   public static class SessionState {
      private int priority = 0;
      private AppState state;
      private String[] adListRefs;

      public SessionState() {
         this.state = AppState.BACKGROUND;
         this.adListRefs = null;
      }

      public void setPriority(int priority) {
         this.priority = priority;
      }

      public int getPriority() {
         return this.priority;
      }

      public void setState(AppState state) {
         this.state = state;
      }

      public SdkController.SessionState.AppState getState() {
         return this.state;
      }

      public String[] getAdListRefs() {
         return this.adListRefs;
      }

      public void setAdListRefs(String[] adListRefs) {
         this.adListRefs = adListRefs;
      }

      public static enum AppState {
         UNKNOWN,
         FOREGROUND,
         BACKGROUND
      }
   }

   public interface ProfileReadyListener {
      void onProfileReady(AdData adData);
   }
}
