package com.elderix.sdk.cache;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.DeviceInfo2;
import com.elderix.sdk.device.ExtrasUtils;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.device.StringUtils2;
import com.elderix.sdk.event.AdEventJson;
import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.image.App;
import com.elderix.sdk.layout.AppContext;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdInfo;
import com.elderix.sdk.scheduler.ServiceRecord;
import com.elderix.sdk.util.TimestampCache;
import com.torrobex.sdk.ActivityType;
import com.torrobex.sdk.AdEventListener;
import com.torrobex.sdk.AdItem;
import com.torrobex.sdk.AdRequest;
import com.torrobex.sdk.SplashAdActivity;
import com.torrobex.sdk.queue.OfferQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The SDK in one process: owns the data store, the controller and its handlers, the ad loader,
 * the shared video player and the offer queue, and opens and closes sessions as the app comes to
 * the front and goes away. Cards and facades reach everything through it.
 */
public class AdManager {

    /**
     * Extra conditions of a request: keywords the ad must carry.
     */
    public static class Options {
        private List<String> keywords;

        public Options(List<String> keywords) {
            this.keywords = keywords;
        }

        public List<String> getKeywords() {
            return this.keywords;
        }
    }

    /** How long the app may be without a screen in front before its session ends. */
    private static final long SESSION_END_DELAY_MS = 1000;

    private static AdManager instance = null;

    private final Context context;
    private final EventDispatcher dispatcher;
    private final AppContext settings;
    private final SdkController controller;
    private final AdLoader loader;
    private final ServiceRecord scheduler;
    private final VideoPlayer videoPlayer;
    private final ThrottleManager throttle;
    private final TimestampCache timestamps;
    private final OfferQueue offerQueue = new OfferQueue();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Object activeDelegate = null;
    private boolean sessionOpen = false;
    private long sessionStart = 0;
    private AdRequest pendingRequest = null;
    private final Set<String> heldPlacements = new HashSet<String>();
    private final Map<String, Integer> sessionViews = new HashMap<String, Integer>();
    private final Map<String, List<AdItem>> streamItems = new HashMap<String, List<AdItem>>();
    private final List<AdEventListener.AdEventCallback> listeners = new ArrayList<AdEventListener.AdEventCallback>();
    private BroadcastReceiver networkReceiver = null;

    private final Runnable endSessionTask = new Runnable() {
        @Override
        public void run() {
            endSession();
        }
    };

    private AdManager(Context context, boolean demo) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dispatcher = new EventDispatcher();
        this.settings = new AppContext(this.context, this.dispatcher);
        this.controller = new SdkController(this.context, this.dispatcher, this.settings);
        this.dispatcher.register(this.controller);
        this.loader = new AdLoader(this.controller, this.settings, App.getInstance(this.context), true);
        this.dispatcher.register(this.loader);
        this.scheduler = new ServiceRecord(this.controller.getHandler());
        this.loader.setScheduler(this.scheduler);
        this.videoPlayer = new VideoPlayer(this.context);
        this.throttle = new ThrottleManager(this.settings, this.dispatcher);
        this.timestamps = new TimestampCache(this.context, this.settings);
        this.offerQueue.setFinishListener(new OfferQueue.FinishListener() {
            @Override
            public void onFinished(OfferQueue.Offer offer) {
                clearPlacement(offer.placement);
            }
        });

        if (demo) {
            // the debug connection: to the debug server the settings or the config name
            this.controller.startAdSession();
        }
        registerNetworkReceiver();
    }

    /**
     * Creates the process's SDK once; demo also opens the debug connection.
     */
    public static synchronized void initialize(Context context, boolean demo) {
        if (instance == null) {
            instance = new AdManager(context, demo);
        } else if (demo && instance.controller.getAdSession() == null) {
            instance.controller.startAdSession();
        }
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context, false);
        }
        return instance;
    }

    private void registerNetworkReceiver() {
        this.networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatchNetworkChanged();
            }
        };
        try {
            this.context.registerReceiver(this.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void dispatch(Bundle b) {
        this.dispatcher.dispatch(b);
    }

    private void dispatchNetworkChanged() {
        Bundle b = new Bundle();
        b.putInt("type", EventDispatcher.EventType.NETWORK_CHANGED.ordinal());
        b.putInt("network_type", DeviceInfo2.getNetworkType(this.context));
        dispatch(b);
    }

    // ---- session ----

    public void attachActivity(Activity activity) {
        resume();
    }

    /**
     * An app screen came to the front: a session opens unless one is open.
     */
    public synchronized void resume() {
        this.mainHandler.removeCallbacks(this.endSessionTask);
        if (this.sessionOpen) {
            return;
        }
        this.sessionOpen = true;
        this.sessionStart = System.currentTimeMillis();
        this.sessionViews.clear();
        dispatchNetworkChanged();
        this.scheduler.start();
        Bundle b = new Bundle();
        b.putInt("type", EventDispatcher.EventType.SESSION_START.ordinal());
        dispatch(b);
    }

    /**
     * An app screen went away: the session ends unless another comes within a second.
     */
    public synchronized void pause() {
        this.mainHandler.removeCallbacks(this.endSessionTask);
        this.mainHandler.postDelayed(this.endSessionTask, SESSION_END_DELAY_MS);
    }

    private synchronized void endSession() {
        if (!this.sessionOpen) {
            return;
        }
        this.sessionOpen = false;
        this.scheduler.stop();
        Bundle b = new Bundle();
        b.putInt("type", EventDispatcher.EventType.SESSION_END.ordinal());
        b.putInt("duration", (int) ((System.currentTimeMillis() - this.sessionStart) / 1000));
        dispatch(b);
    }

    public void destroy() {
        this.mainHandler.removeCallbacks(this.endSessionTask);
        endSession();
        if (this.networkReceiver != null) {
            try {
                this.context.unregisterReceiver(this.networkReceiver);
            } catch (Exception e) {
            }
            this.networkReceiver = null;
        }
    }

    /**
     * The background alarm fired.
     */
    public void onBackgroundFetch() {
        Bundle b = new Bundle();
        b.putInt("type", EventDispatcher.EventType.TASK_BACKGROUND_FETCH.ordinal());
        dispatch(b);
    }

    public SdkController.SessionState getSessionState() {
        return this.controller.getSessionState2();
    }

    // ---- parts ----

    public AdLoader getAdLoader() {
        return this.loader;
    }

    public VideoPlayer getVideoPlayer() {
        return this.videoPlayer;
    }

    public AdConfig2 getAdConfig() {
        return this.settings.getAdConfig();
    }

    public AppContext getSettings() {
        return this.settings;
    }

    public AdInfo getAdInfo(String placement) {
        return this.settings.getAdInfo(placement);
    }

    public List<String> getProfileTags() {
        return this.settings.getUserTags();
    }

    // ---- placements ----

    /**
     * Makes the placement the active one, so its ads get their creatives first.
     */
    public void setActivePlacement(String placement) {
        if (placement == null) {
            return;
        }
        Bundle b = new Bundle();
        b.putInt("type", EventDispatcher.EventType.ACTIVE_PLACEMENT.ordinal());
        b.putStringArray("placement", new String[]{placement});
        dispatch(b);
    }

    /**
     * A native ad is about to be asked for on the placement.
     */
    public void prepare(String placement) {
        setActivePlacement(placement);
    }

    /**
     * Whether an ad of the placement is on screen or waiting for the offer screen.
     */
    public synchronized boolean hasPlacement(String placement) {
        return this.heldPlacements.contains(placement) || this.offerQueue.contains(placement);
    }

    public synchronized void clearPlacement(String placement) {
        this.heldPlacements.remove(placement);
        this.offerQueue.remove(placement);
    }

    /**
     * Whether the placement has shown as many ads this session as its "session_limit" allows.
     */
    public synchronized boolean hasReachedAdLimit(String placement) {
        AdConfig2 config = getAdConfig();
        int limit = config != null ? config.getSessionLimit(placement) : 0;
        Integer views = this.sessionViews.get(placement);
        return limit > 0 && views != null && views.intValue() >= limit;
    }

    /**
     * A placement is blocked at its session limit, or while its interval since the last ad runs.
     */
    public boolean isBlocked(String placement) {
        return hasReachedAdLimit(placement) || this.timestamps.isRecent(placement);
    }

    public void recordViewTime(String placement, long time) {
        this.timestamps.recordTimestamp(placement, time);
    }

    // ---- events ----

    /**
     * Sends an ad event: the ad's trigger response for it runs, and the event is reported.
     */
    public void trackEvent(int adId, int index, String placement, String trackingKey, String landingUrl, String token, AdEventType type, AdData ad) {
        this.throttle.recordShow(adId, index, token, placement, "*", placement, type, getClickParams(), trackingKey,
                String.valueOf(adId), landingUrl, getCountry());
    }

    /**
     * A card came into view on a placement: the placement's request is counted and the ad last
     * handed out for it gets its impression.
     */
    public void reportImpression(String placement, long time) {
        String token = getRequestToken(placement, 1);
        Bundle b = new Bundle();
        b.putInt("type", EventDispatcher.EventType.AD_REQUEST.ordinal());
        b.putString("token", token);
        b.putString("placement", placement);
        b.putInt("place", 1);
        dispatch(b);

        synchronized (this) {
            Integer views = this.sessionViews.get(placement);
            this.sessionViews.put(placement, Integer.valueOf(views != null ? views.intValue() + 1 : 1));
        }

        AdData ad = this.settings.getLastSelected(placement);
        if (ad != null) {
            trackEvent(ad.getId(), 1, placement, getTrackingKey(placement, 1), "*", token, AdEventType.IMPRESSION, ad);
        }
        recordViewTime(placement, time);
    }

    /**
     * How long and how much of a video was seen.
     */
    public void trackVideoView(String placement, VideoPlayer.AdTracker tracker, int playedMs, int percent) {
        Bundle b = new Bundle();
        b.putInt("type", EventDispatcher.EventType.VIDEO_VIEW.ordinal());
        b.putInt("adid", tracker.adId);
        b.putString("placement", placement);
        b.putInt("duration", playedMs);
        b.putInt("percent", percent);
        b.putParcelable("response", tracker.trigger);
        b.putString("tracking_source", getClickParams());
        dispatch(b);
    }

    public void removeListener(AdEventListener.AdEventCallback listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    public String getTrackingKey(String placement, int index) {
        return String.format(Locale.US, "%s_%d_%d", placement, index, this.sessionStart);
    }

    /**
     * One token per placement entry and session.
     */
    public String getRequestToken(String placement, int index) {
        String text = getDeviceId() + "|" + placement + "|" + index + "|" + this.sessionStart;
        String token = StringUtils2.md5Hex(text);
        return token != null ? token : String.valueOf(text.hashCode());
    }

    private String getClickParams() {
        return AdEventJson.build(getAppKey(), getPublisherId(), getDeviceId(), getCountry(), getLocale());
    }

    public String getAppKey() {
        return this.settings.getAdId();
    }

    public String getPublisherId() {
        return this.settings.getAdType();
    }

    public String getDeviceId() {
        return this.settings.getDeviceId();
    }

    public String getCountry() {
        return this.settings.getCountry();
    }

    public String getLocale() {
        return Locale.getDefault().toString();
    }

    // ---- what cards show ----

    /**
     * The tag text cards show instead of a countdown ("ad_tag" of the property config); null for
     * none.
     */
    public String getAdKey() {
        return this.settings.getProperty("ad_tag");
    }

    /**
     * The marquee text poster cards run ("marquee" of the property config); null for none.
     */
    public String getMarqueeText() {
        return this.settings.getProperty("marquee");
    }

    /**
     * The hint image that a video was fetched ahead, when the SDK has it and the network is
     * unmetered.
     */
    public String getWifiTagPath() {
        String path = AppInfo.getInstance(this.context).getStoragePath() + "wifi_tag.png";
        return new File(path).isFile() && this.controller.getStorage().getStrategy() == DownloadStrategy.Mode.IMAGE_FIRST ? path : null;
    }

    // ---- offers ----

    /**
     * Shows an ad for the request on the offer screen; while the ad list is still on its way the
     * screen waits for it. False when there is nothing to show.
     */
    public boolean showAd(AdRequest request) {
        String placement = request.getPlacementId();
        AdData ad = this.loader.fetchAd(placement, placement, request.getIndex(), null);
        if (ad != null) {
            showOffer(this.context, ad, placement, null);
            return true;
        }
        String status = getLoadingStatus();
        if (status.equals("GETTING_ADLIST") || status.equals("GETTING_ASSETS")) {
            this.pendingRequest = request;
            Intent intent = new Intent(this.context, SplashAdActivity.class);
            intent.putExtra("ACTIVITY_TYPE", ActivityType.SINGLE_OFFER.ordinal());
            intent.putExtra(ExtrasUtils.KEY_LOADING, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Queues the ad and opens the offer screen on it.
     */
    public void showOffer(Context from, AdData ad, String placement, OfferQueue.OfferListener listener) {
        queueOffer(ad, placement, listener);
        Intent intent = new Intent(from, SplashAdActivity.class);
        intent.putExtra("ACTIVITY_TYPE", ActivityType.SINGLE_OFFER.ordinal());
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    private void queueOffer(AdData ad, String placement, OfferQueue.OfferListener listener) {
        synchronized (this) {
            this.heldPlacements.add(placement);
        }
        this.offerQueue.add(new OfferQueue.Offer(ad, placement, getRequestToken(placement, 1), listener));
    }

    /**
     * After the ad list arrived for a waiting request: queues its ad; true when an offer waits.
     */
    public boolean preparePendingOffer() {
        AdRequest request = this.pendingRequest;
        this.pendingRequest = null;
        if (request != null) {
            AdData ad = this.loader.fetchAd(request.getPlacementId(), request.getPlacementId(), request.getIndex(), null);
            if (ad != null) {
                queueOffer(ad, request.getPlacementId(), null);
            }
        }
        return hasPendingOffer();
    }

    public boolean hasPendingOffer() {
        return !this.offerQueue.isEmpty();
    }

    public Object getOfferQueue() {
        return this.offerQueue;
    }

    public void setActiveDelegate(Object delegate) {
        this.activeDelegate = delegate;
    }

    public Object getActiveDelegate() {
        return this.activeDelegate;
    }

    public String getLoadingStatus() {
        return this.settings.getLoadingStatus();
    }

    public void cancelLoading() {
        this.pendingRequest = null;
        this.settings.setLoadingStatus("NONE");
    }

    // ---- list placements ----

    /**
     * Up to maxCount ready ads for the entries of a list placement from position on.
     */
    public List<AdItem> getAds(String slotId, int position, int maxCount) {
        List<AdItem> items = new ArrayList<AdItem>();
        Set<Integer> taken = new HashSet<Integer>();
        for (int i = 0; i < maxCount; i++) {
            AdData ad = this.loader.fetchAd(slotId, slotId, position + i, null);
            if (ad == null || taken.contains(Integer.valueOf(ad.getId()))) {
                break;
            }
            taken.add(Integer.valueOf(ad.getId()));
            items.add(new AdItem(ad, slotId, position + i));
        }
        synchronized (this.streamItems) {
            List<AdItem> list = this.streamItems.get(slotId);
            if (list == null) {
                list = new ArrayList<AdItem>();
                this.streamItems.put(slotId, list);
            }
            list.addAll(items);
        }
        return items;
    }

    /**
     * Forgets the ads handed out for numberOfAds entries from position on.
     */
    public void removeAds(String slotId, int position, int numberOfAds) {
        synchronized (this.streamItems) {
            List<AdItem> list = this.streamItems.get(slotId);
            if (list == null) {
                return;
            }
            for (int i = list.size() - 1; i >= 0; i--) {
                int p = list.get(i).getPosition();
                if (p >= position && p < position + numberOfAds) {
                    list.remove(i);
                }
            }
        }
    }
}
