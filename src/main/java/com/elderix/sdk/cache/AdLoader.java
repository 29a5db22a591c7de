/*
 * Serves ads from an AdSelector to placement requests. A request is answered at once when the
 * selector has a usable ad. Otherwise it is parked in a per-key pending queue until onProfileReady
 * delivers an ad for one of its placement names. fetchAd returns synchronously, requestAd reports
 * to an AdLoadListener after image assets load, and requestAdAsync reports to a LoadCallback.
 * ScheduledTasks given to expiryScheduler bound the waiting: expiry timers fail a parked request,
 * and creative timers recheck an ad's assets and replay it through onProfileReady. Session and
 * config events start and stop the selector and scheduler and reload its ads; pendingRequests is
 * shared by callers and timers and is locked on itself.
 */
package com.elderix.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.elderix.sdk.cache.EventDispatcher.EventType;
import com.elderix.sdk.cache.SdkController.SessionState;
import com.elderix.sdk.cache2.ProfileFilter;
import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.config.FetchSchedule;
import com.elderix.sdk.config.profile.ProfileSettings;
import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.AssetChecker;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.scheduler.ScheduledTask;
import com.elderix.sdk.scheduler.ServiceRecord;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdData.Asset;
import com.elderix.sdk.model.AdData.AdFormat;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.CoverResource;
import com.elderix.sdk.model.AdData.EngageFlag;
import com.elderix.sdk.model.AdData.Kind;
import com.elderix.sdk.model.AdData.Layout;
import com.elderix.sdk.model.AdData.State;
import com.elderix.sdk.model.AdInfo;
import com.elderix.sdk.model.AdList;
import com.elderix.sdk.model.Delivery;
import com.elderix.sdk.image.App;
import com.elderix.sdk.layout.AppContext;
import com.torrobex.sdk.AdRequest;
import com.torrobex.sdk.AdLoadListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Receives dispatcher events through onEvent and ready ads through onProfileReady; the constructor
 * passes itself to adHost.setListener.
 */
public class AdLoader implements EventDispatcher.Listener, SdkController.ProfileReadyListener {
    /**
     * Result interface for requestAdAsync and for the requests it queues; onSuccess receives the
     * ad after getAdWithCreative has applied the placement's profile settings.
     */
    public interface LoadCallback {
        public void onSuccess(AdData ad);
        public void onFailure();
    }

    private AppContext session = null;
    private AdSelector adCache = null;
    private SdkController adHost = null;
    private App imageLoader = null;
    private ServiceRecord expiryScheduler = null;
    /**
     * Ids of ads whose layout fetchAd or requestAdAsync has already run through AssetChecker, so
     * each ad is checked at most once until onSessionEnd clears the set.
     */
    private Set<Integer> loadingIds = new HashSet<Integer>();

    /**
     * Waiting requests keyed by the AdInfo placement id, or by a CPH ad's first placement name;
     * the map object is also the lock for every queue access, and it stays null when disabled.
     */
    private Map<String, PendingQueue> pendingRequests = null;

    /**
     * When false the constructor leaves every collaborator null, so each entry point must test
     * this before touching them.
     */
    private boolean enabled = true;

    /**
     * Order matters: the selector and queue map must exist before refreshConfig loads ads into the
     * selector and before setListener lets the host call onProfileReady.
     */
    public AdLoader(SdkController adSdk, AppContext session, App imageLoader, boolean enabled) {
        this.enabled = enabled;

        if (this.enabled) {
            adHost = adSdk;

            this.session = session;

            adCache = new AdSelector(this.session.getSource());
            this.imageLoader = imageLoader;

            pendingRequests = new HashMap<String, PendingQueue>();

            refreshConfig();

            adHost.setListener(this);
        }
    }

    @Override
    public void onProfileReady(AdData ad) {
        // Returns silently when disabled, since the fields are then null, or when the ad has no
        // placement names to match queues against.
        if (session == null || imageLoader == null || pendingRequests == null || ad == null || ad.getPlacementNames() == null) {
            return;
        }

        long nowMs = session.getNowMs();

        // check if time in window
        boolean timeValid = ProfileFilter.isInTimeWindow(ad, nowMs);
        // An ad outside its time window or not ready for the session region wakes no requests.
        boolean adtypeValid = ProfileFilter.isReadyToShow(ad, session.getRegion());

        if (!timeValid || !adtypeValid) {
            return;
        }

        synchronized (pendingRequests) {
            Kind kind = ad.getKind();
            String[] placementIds = ad.getPlacementNames();
            // CPD and CPH ads are handed to every waiting request of every matching placement,
            // with no creative timeout.
            if (kind == Kind.CPD || kind == Kind.CPH) {
                for (String placementId : placementIds) {
                    PendingQueue requests = pendingRequests.get(placementId);
                    if (requests != null) {
                        AdData adWithLayout = null;
                        AdInfo adInfo = session.getAdInfo(placementId);
                        Delivery strategy = null;
                        if (adInfo != null) {
                            strategy = adInfo.getDelivery();
                        }

                        // Built once per placement and shared by all its waiting requests.
                        adWithLayout = getAdWithCreative(adInfo, ad);
                        for (PendingRequest req : requests.requests) {
                            if (req.callback instanceof LoadCallback) {
                                // The timeout argument is 0 for these kinds, matching
                                // scheduleCreativeTimeout, which never arms a timer for them.
                                notifyLoadedCallback((LoadCallback)req.callback, ad, adWithLayout, nowMs, 0);
                            }
                            else {
                                notifyLoadedListener((AdLoadListener)req.callback, ad, adWithLayout, nowMs, 0, req.key, req.listener);
                            }

                            // For STREAM delivery each served request is recorded with the
                            // selector under the request key joined to the kind by an underscore.
                            if (strategy != null && strategy == Delivery.STREAM) {
                                adCache.trackStream(session.getNowMs(), ad, req.key + "_" + kind);
                            }
                        }

                        // Clearing after the loop answers each queued request once; removing
                        // inside the for-each would break the iteration.
                        requests.requests.clear();
                    }
                }

                return;
            }

            // pick the placement whose oldest pending request is the earliest
            String placementId = null;
            PendingQueue requests = null;
            for (String s : placementIds) {
                PendingQueue q = pendingRequests.get(s);
                if (q != null) {
                    // Queues are kept in the map after being cleared, so an empty one is skipped.
                    if (q.requests.size() == 0) {
                        continue;
                    }

                    if (requests == null) {
                        requests = q;
                        placementId = s;
                    }
                    else {
                        // Queues are appended in enqueue order, so index 0 holds the oldest
                        // request. Only a strictly smaller timestamp wins, so on a tie the
                        // placement listed earlier in the ad's names is kept.
                        if (requests.requests.get(0).timestamp > q.requests.get(0).timestamp) {
                            requests = q;
                            placementId = s;
                        }
                    }
                }
            }

            // No queued request for any of this ad's placements, so nothing is delivered.
            if (requests == null) {
                return;
            }

            // 0 when the host has no ad settings.
            long timeoutMs = getLoadTimeout(placementId);

            AdData adWithLayout = getAdWithCreative(session.getAdInfo(placementId), ad);
            for (int i = 0; i < requests.requests.size(); i++) {
                PendingRequest req = requests.requests.get(i);
                // Only the oldest request in the chosen queue gets the ad; every later one in that
                // queue fails at once with code -1.
                if (i == 0) {
                    AdData newAd = ad;
                    // newAd is the same object, so the ad itself is stamped with the delivery
                    // time.
                    newAd.setTimestamp(nowMs);

                    if (expiryScheduler != null) {
                        // The creative timer fires at an absolute time, e.g. nowMs 1000 with
                        // timeoutMs 5000 is due at 6000.
                        expiryScheduler.schedule(createCreativeTimer(ad.getId(), nowMs + timeoutMs));
                    }

                    if (req.callback instanceof LoadCallback) {
                        notifyLoadedCallback((LoadCallback)req.callback, ad, adWithLayout, nowMs, timeoutMs);
                    }
                    else {
                        notifyLoadedListener((AdLoadListener)req.callback, ad, adWithLayout, nowMs, timeoutMs, req.key, req.listener);
                    }
                }
                else {
                    if (req.callback instanceof LoadCallback) {
                        ((LoadCallback)req.callback).onFailure();
                    }
                    else {
                        ((AdLoadListener)req.callback).onFailed(null, -1);
                    }
                }
            }

            requests.requests.clear();
        }
    }

    /**
     * Starts background loads of every image asset of a video-format ad, but only while the app
     * state is FOREGROUND. Results are ignored except that an error marks the ad NEED_CREATIVE;
     * cache keys follow the same '<adId>_<imageName>' form that AssetWaiter uses.
     */
    private void preloadImages(AdData ad) {
        SessionState ss = adHost.getSessionState2();
        SessionState.AppState as = ss.getState();
        if (as != SessionState.AppState.FOREGROUND) {
            return;
        }

        if (AdFormat.isVideo(ad.getFormat())) {
            Layout layout = ad.getLayout();
            final Set<AssetType> assetTypes = layout.getAssetTypes();
            for (AssetType type : assetTypes) {
                Asset asset = layout.getAsset(type);
                if (asset.getKind() == Asset.Kind.IMAGE) {
                    CoverResource img = (CoverResource)asset;
                    final String cacheKey = ad.getId() + "_" + img.getName();
                    // The image name is appended to the app's base URL; the URL is null when the
                    // host has no context.
                    final String url = getContext() != null ? AppInfo.getInstance(this.getContext()).getBaseUrl() + img.getName() : null;
                    imageLoader.load(new App.Callback() {

                        @Override
                        public String getUrl() {
                            return url;
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoaded(Bitmap bitmap) {
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            markNeedCreative(ad.getId(), msg);
                        }

                        @Override
                        public String getCacheKey() {
                            return cacheKey;
                        }
                    });
                }
            }
        }
    }

    /**
     * The raw ad drives image preloading, while the callback receives the profile-adjusted copy.
     */
    private void notifyLoadedCallback(LoadCallback cb, AdData ad, AdData adWithLayout, long nowMs, long timeout) {
        preloadImages(ad);

        cb.onSuccess(adWithLayout);
    }

    private void notifyLoadedListener(AdLoadListener listener, AdData ad, AdData adWithLayout, long nowMs, long timeout, String key, AdRequest req) {
        preloadImages(ad);

        listener.onADLoaded(key, adWithLayout, req);
    }

    /**
     * Per-placement timeout from the host's ad settings, or 0 when no settings are available.
     */
    private long getLoadTimeout(String placementId) {
        long timeout = 0;
        if (adHost != null && adHost.getAdSettings() != null) {
            timeout = adHost.getAdSettings().getTimeoutMs(placementId);
        }

        return timeout;
    }

    /**
     * Synchronous lookup that returns the profile-adjusted ad only when the selector's choice is
     * READY and, on its first check, its layout passes AssetChecker; every other case returns
     * null.
     */
    public synchronized AdData fetchAd(final String trigger, final String placementId, final int adType, AdManager.Options opt) {
        if (!enabled) {
            return null;
        }

        // No selection is attempted until the session reports its assets ready.
        if (!session.isAssetsReady()) {
            Logger.warn("[%s] Assets Not Ready", placementId);
            return null;
        }

        FetchSchedule fetchSched = null;
        if (session.getAdConfig() != null) {
            fetchSched = session.getAdConfig().getFetchSchedule();
        }

        SessionState ss = adHost.getSessionState2();
        // The session priority is passed to the selector in its battery argument, or 0 when there
        // is no session state.
        int batteryLevel = ss != null ? ss.getPriority() : 0;

        AdData ad = adCache.select(session.getNowMs(), trigger, placementId, adType, session.getRegion(), batteryLevel, true, fetchSched, opt);
        if (ad != null && ad.getState() == State.READY) {
            // The id is added before the check, so each ad goes through AssetChecker at most once
            // until onSessionEnd clears the set.
            if (!loadingIds.contains(Integer.valueOf(ad.getId()))) {
                loadingIds.add(Integer.valueOf(ad.getId()));

                boolean assetTypeConformed = AssetChecker.check(adHost.getContext(), ad.getLayout());
                if (!assetTypeConformed) {
                    markNeedCreative(ad.getId(), null);
                    return null;
                }
            }

            // Armed on every READY fetch, not only the first.
            scheduleCreativeTimeout(placementId, ad);
        } else {
            ad = null;
        }

        return ad != null ? getCachedAd(placementId, ad) : null;
    }

    /**
     * Each early exit reports onFailed(null, -1) synchronously. With no READY ad the request is
     * queued and an expiry timer fails it after timeout ms. Otherwise the adjusted ad goes to an
     * AssetWaiter, which reports once its images have loaded.
     */
    public synchronized void requestAd(final String trigger, final String placementId, final int adType, AdLoadListener listener, AdManager.Options opt, long timeout, AdRequest req) {
        if (!enabled) {
            listener.onFailed(null, -1);
            return;
        }

        if (!session.isAssetsReady()) {
            listener.onFailed(null, -1);
            return;
        }

        AdInfo adInfo = session.getAdInfo(placementId);
        if (adInfo == null) {
            listener.onFailed(null, -1);
            return;
        }

        // The queue key is the placement id stored in AdInfo, which can differ from the
        // placementId argument used to look it up.
        String key = adInfo.getPlacementId();
        if (key == null) {
            listener.onFailed(null, -1);
            return;
        }

        FetchSchedule fetchSched = null;
        if (session.getAdConfig() != null) {
            fetchSched = session.getAdConfig().getFetchSchedule();
        }

        SessionState ss = adHost.getSessionState2();
        int batteryLevel = ss != null ? ss.getPriority() : 0;

        AdData ad = adCache.select(session.getNowMs(), trigger, placementId, adType, session.getRegion(), batteryLevel, true, fetchSched, opt);
        if (ad == null || ad.getState() != State.READY) {
            synchronized (pendingRequests) {
                if (ad != null && ad.getKind() == Kind.CPH) {
                    // A CPH ad that is not yet ready moves the wait to its first placement name,
                    // which onProfileReady matches when that ad is delivered.
                    key = ad.getPlacementNames()[0];
                }

                if (!pendingRequests.containsKey(key)) {
                    pendingRequests.put(key, new PendingQueue(key));
                }

                PendingQueue pendingQueue = pendingRequests.get(key);
                PendingRequest preq = new PendingRequest();
                // The trigger is the request's identity in its queue: enqueue drops a second
                // request with the same trigger, and the expiry timer fails requests by this key.
                preq.key = trigger;
                preq.callback = listener;
                preq.listener = req;
                pendingQueue.enqueue(preq);

                if (expiryScheduler != null) {
                    // Expiry is absolute, e.g. now 10000 with timeout 3000 expires at 13000.
                    expiryScheduler.schedule(createExpiryTimer(key, preq.key, session.getNowMs() + timeout));
                }
            }

            return;
        }

        scheduleCreativeTimeout(placementId, ad);

        ad = getCachedAd(placementId, ad);

        // AssetWaiter starts its image loads in its constructor, and the listener is called from
        // the image loader's callbacks.
        new AssetWaiter(trigger, ad, listener, req);
    }

    /**
     * Removes the first pending request whose key is '<trigger>_<adId>', the key format
     * requestAdAsync uses; trigger 'home' and id 7 give 'home_7'.
     */
    public synchronized void cancelRequest(String trigger, int adId) {
        if (!enabled) {
            return;
        }

        AdInfo adInfo = session.getAdInfo(trigger);
        if (adInfo == null) {
            return;
        }

        String key = adInfo.getPlacementId();
        if (key == null) {
            return;
        }

        synchronized (pendingRequests) {
            if (!pendingRequests.containsKey(key)) {
                pendingRequests.put(key, new PendingQueue(key));
            }

            PendingQueue pendingQueue = pendingRequests.get(key);
            pendingQueue.removeByKey(String.format("%s_%d", trigger, adId));
        }
    }

    /**
     * Like requestAd, but it reports to a LoadCallback and passes the trigger to the selector as
     * the placement id. It reports success synchronously for any non-null selected ad once that
     * ad's first layout check passes. With no ad, the request waits under the AdInfo placement id
     * with key '<trigger>_<adType>' until onProfileReady delivers an ad or its expiry timer fires.
     */
    public synchronized void requestAdAsync(final String trigger, final int adType, LoadCallback listener, AdManager.Options opt, long timeout) {
        if (!enabled) {
            listener.onFailure();
            return;
        }

        if (!session.isAssetsReady()) {
            listener.onFailure();
            return;
        }

        AdInfo adInfo = session.getAdInfo(trigger);
        if (adInfo == null) {
            listener.onFailure();
            return;
        }

        String key = adInfo.getPlacementId();
        if (key == null) {
            listener.onFailure();
            return;
        }

        FetchSchedule fetchSched = null;
        if (session.getAdConfig() != null) {
            fetchSched = session.getAdConfig().getFetchSchedule();
        }

        SessionState ss = adHost.getSessionState2();
        int batteryLevel = ss != null ? ss.getPriority() : 0;

        AdData ad = adCache.select(session.getNowMs(), trigger, trigger, adType, session.getRegion(), batteryLevel, true, fetchSched, opt);
        if (ad != null) {
            if (!loadingIds.contains(Integer.valueOf(ad.getId()))) {
                loadingIds.add(Integer.valueOf(ad.getId()));

                boolean assetTypeConformed = AssetChecker.check(adHost.getContext(), ad.getLayout());
                if (!assetTypeConformed) {
                    markNeedCreative(ad.getId(), null);
                    listener.onFailure();
                    return;
                }
            }

            scheduleCreativeTimeout(trigger, ad);

            // The callback receives the ad already adjusted by the placement's profile settings.
            listener.onSuccess(getCachedAd(trigger, ad));
        }
        else {
            synchronized (pendingRequests) {
                if (!pendingRequests.containsKey(key)) {
                    pendingRequests.put(key, new PendingQueue(key));
                }

                PendingQueue pendingQueue = pendingRequests.get(key);
                PendingRequest req = new PendingRequest();
                req.key = String.format("%s_%d", trigger, adType);
                req.callback = listener;
                pendingQueue.enqueue(req);

                if (expiryScheduler != null) {
                    expiryScheduler.schedule(createExpiryTimer(key, req.key, session.getNowMs() + timeout));
                }
            }
        }
    }

    /**
     * Starts the scheduler only if one was set before this call.
     */
    private void onSessionStart() {
        adCache.start();

        if (expiryScheduler != null) {
            expiryScheduler.start();
        }
    }

    private void onSessionEnd() {
        adCache.stop();
        // Each ad's layout is checked again in the next session.
        loadingIds.clear();

        if (expiryScheduler != null) {
            expiryScheduler.stop();
        }

        App.clear();
    }

    /**
     * The selector's ads are replaced only when the ad list and the filters are both present;
     * otherwise it keeps its previous set.
     */
    private void refreshConfig() {
        List<AdData> ads = session.getAds();
        AdList adList = session.getAdList();
        AdConfig2 config = session.getAdConfig();

        if (adList != null && config != null && config.getFilters() != null) {
            adCache.setAds(ads, adList, config.getFilters());
        }
    }

    @Override
    public void onEvent(Bundle bundle) {
        if (!enabled) {
            return;
        }

        // The event type arrives as its enum ordinal under 'type', so sender and receiver must
        // share the same EventType order.
        EventType type = EventType.values()[bundle.getInt("type")];
        if (type == EventType.SESSION_START) {
            onSessionStart();
        }
        else if (type == EventType.SESSION_END) {
            onSessionEnd();
        }
        else if (type == EventType.DATA_PH_CFG_CHANGED
                || type == EventType.DATA_ADLIST_CHANGED
                || type == EventType.DATA_SERVING_CFG_CHANGED) {
            refreshConfig();
        }
    }

    /**
     * Returned by getEventTypes, and each entry has a branch in onEvent.
     */
    private final EventType[] subscribedEvents = {
        EventType.SESSION_START,
        EventType.SESSION_END,
        EventType.DATA_PH_CFG_CHANGED,
        EventType.DATA_ADLIST_CHANGED,
        EventType.DATA_SERVING_CFG_CHANGED
    };

    @Override
    public List<EventType> getEventTypes() {
        return Arrays.asList(subscribedEvents);
    }

    private Context getContext() {
        return adHost != null ? adHost.getContext() : null;
    }

    /**
     * Arms a creative timer only for kinds other than CPD and CPH, and only when a scheduler and a
     * session exist. The default is 15 s, placement settings override it, and a configured 0 turns
     * the timer off. When due, the timer rechecks the ad's assets and, if they pass, replays the
     * ad through onProfileReady to wake waiting requests.
     */
    private void scheduleCreativeTimeout(final String trigger, final AdData ad) {
        AdInfo adInfo = AdManager.getInstance(getContext()).getAdInfo(trigger);
        if (expiryScheduler != null && session != null) {
            Kind adKind = ad.getKind();
            if (adKind != Kind.CPD && adKind != Kind.CPH) {
                long timeoutMs = 15 * 1000;
                if (adInfo != null && adHost != null && adHost.getAdSettings() != null) {
                    timeoutMs = adHost.getAdSettings().getTimeoutMs(adInfo.getPlacementId());
                }

                if (timeoutMs != 0) {
                    expiryScheduler.schedule(createCreativeTimer(ad.getId(), timeoutMs + session.getNowMs()));
                }
            }
        }
    }

    private AdData getCachedAd(final String trigger, final AdData ad) {
        // AdInfo is read through the AdManager singleton here rather than from the session.
        AdInfo adInfo = AdManager.getInstance(getContext()).getAdInfo(trigger);
        return getAdWithCreative(adInfo, ad);
    }

    /**
     * Returns a copy of the ad rebuilt from its JSON, with the placement profile's dismiss time
     * written into 'effect_setting', when the profile's asset types list 'VIDEO' for a
     * video-format ad or 'IMAGE' for any other format. Every other case returns the original ad.
     * For example, a video ad whose profile lists IMAGE then VIDEO matches on VIDEO and gets the
     * dismiss time.
     */
    private AdData getAdWithCreative(AdInfo adInfo, final AdData ad) {
        AdData cachedAd = ad;
        if (adInfo != null) {
            AdConfig2 c = AdManager.getInstance(getContext()).getAdConfig();
            if (c != null) {
                ProfileSettings ps = c.getProfileSettings(adInfo.getPlacementId());
                if (ps != null) {
                    long dismissTime = ps.getDismissTime();
                    String[] adTypes = ps.getAssetTypes();

                    boolean adIsVideo = AdFormat.isVideo(ad.getFormat());

                    boolean r = false;
                    JSONObject data = null;
                    for (String adType : adTypes) {
                        if ((adType.equals("VIDEO") && adIsVideo) ||
                            (adType.equals("IMAGE") && !adIsVideo)) {
                            data = null;
                            try {
                                // Parsing the string form yields a new object, so editing it
                                // leaves the ad's own JSON untouched.
                                data = new JSONObject(ad.getJson().toString());
                                JSONObject effectSettings = data.optJSONObject("effect_setting");
                                // optJSONObject returns null when 'effect_setting' is absent, in
                                // which case the put throws.
                                effectSettings.put(EngageFlag.DISMISS_TIME.toString().toLowerCase(Locale.ROOT), dismissTime);
                            } catch (Exception e) {
                                // a copy that could not take the dismiss time is still used
                            }

                            r = true;
                            break;
                        }
                    }

                    // If parsing itself failed, data is still null and the original ad is
                    // returned.
                    if (r && data != null) {
                        cachedAd = AdData.fromJson(data);
                    }
                }
            }
        }

        return cachedAd;
    }

    /**
     * Moves the ad to NEED_CREATIVE in the session, so fetchAd and requestAd no longer treat it as
     * READY. In develop builds a message with the id and any asset name is also sent to the ad
     * session.
     */
    private void markNeedCreative(int adId, String msg) {
        if (AdConfig.isDevelop && adHost.getAdSession() != null) {
            adHost.getAdSession().send(String.format("adid(%d) Asses not Vaild mark NEED_CREATIVE %s", adId, msg != null ? "name(" + msg + ")" : ""));
        }

        if (session != null) {
            AdData ad = session.getAdById(adId);
            session.setState(ad, State.NEED_CREATIVE);
        }
    }

    /**
     * Ignored when disabled; the scheduler is started only by onSessionStart.
     */
    public void setScheduler(ServiceRecord expiryScheduler) {
        if (!enabled) {
            return;
        }

        this.expiryScheduler = expiryScheduler;
    }

    /**
     * The task key is the request key k, while the queue key is captured separately; when it runs,
     * it fails the requests in that queue whose key is k.
     */
    private ScheduledTask createExpiryTimer(final String key, final String k, final long t) {
        return new ScheduledTask() {

            @Override
            public long getExpiry() {
                return t;
            }

            @Override
            public String getKey() {
                return k;
            }

            @Override
            public void run() {
                failPending(key, getKey());
            }

            @Override
            public boolean isDue(long now) {
                // Due once now reaches the expiry, inclusive: an expiry of 13000 is due at 13000.
                long delta = now - getExpiry();
                return delta >= 0;
            }
        };
    }

    /**
     * Keyed by the ad id as a string. When it runs it looks the ad up again, so any state change
     * since scheduling is seen. It marks the ad NEED_CREATIVE if its layout fails AssetChecker,
     * and otherwise passes it to onProfileReady.
     */
    private ScheduledTask createCreativeTimer(final int adId, final long t) {
        return new ScheduledTask() {
            @Override
            public long getExpiry() {
                return t;
            }

            @Override
            public String getKey() {
                return adId + "";
            }

            @Override
            public void run() {
                if (session != null) {
                    AdData ad = session.getAdById(adId);
                    if (ad != null) {
                        boolean assetTypeConformed = AssetChecker.check(getContext(), ad.getLayout());
                        if (!assetTypeConformed) {
                            markNeedCreative(adId, null);
                        }
                        else {
                            onProfileReady(ad);
                        }
                    }
                }
            }

            @Override
            public boolean isDue(long now) {
                long delta = now - getExpiry();
                return delta >= 0;
            }
        };
    }

    /**
     * Matching requests are collected first and removed in a second loop, because removing from
     * the list while iterating it would throw ConcurrentModificationException. Each match fails
     * with code -1.
     */
    private void failPending(String s, String k) {
        if (pendingRequests == null) {
            return;
        }

        synchronized (pendingRequests) {
            PendingQueue requests = pendingRequests.get(s);
            if (requests != null) {
                List<PendingRequest> pq = new ArrayList<PendingRequest>();
                for (PendingRequest r : requests.requests) {
                    if (r.key.equals(k)) {
                        pq.add(r);
                    }
                }

                for (PendingRequest r : pq) {
                    if (r.callback instanceof LoadCallback) {
                        ((LoadCallback)r.callback).onFailure();
                    }
                    else {
                        ((AdLoadListener)r.callback).onFailed(null, -1);
                    }
                    requests.remove(r);
                }
            }
        }
    }

    /**
     * One waiting caller. key identifies it within its queue, and callback is a LoadCallback or an
     * AdLoadListener, told apart with instanceof when answering. timestamp is set by enqueue, and
     * listener holds the AdRequest passed back on success.
     */
    class PendingRequest {
        public String key = null;
        public Object callback = null;
        public long timestamp = 0;
        public AdRequest listener;
    }

    class PendingQueue {
        public PendingQueue(String key) {
            this.key = key;
            requests = new ArrayList<PendingRequest>();
        }

        /**
         * Keys stay unique within a queue: a request whose key is already present is dropped with
         * no callback.
         */
        public void enqueue(PendingRequest request) {
            for (PendingRequest r : requests) {
                if (r.key.equals(request.key)) {
                    return;
                }
            }

            // Wall-clock enqueue time, compared across queues in onProfileReady to find the oldest
            // waiting request.
            request.timestamp = System.currentTimeMillis();
            requests.add(request);
        }

        public void removeByKey(String tag) {
            PendingRequest toRemove = null;
            for (PendingRequest r : requests) {
                if (r.key.equals(tag)) {
                    toRemove = r;
                    break;
                }
            }

            if (toRemove != null) {
                requests.remove(toRemove);
            }
        }

        /**
         * Matches by key, not identity; since enqueue keeps keys unique, this removes the same
         * entry.
         */
        public void remove(PendingRequest request) {
            PendingRequest r2 = null;
            for (PendingRequest r : requests) {
                if (r.key.equals(request.key)) {
                    r2 = r;
                    break;
                }
            }

            if (r2 != null) {
                requests.remove(r2);
            }
        }

        public String key = null;
        public List<PendingRequest> requests = null;
    }

    /**
     * Holds a ready ad until every image asset of its layout has loaded. Successes are counted
     * down in remaining, and the last one calls onADLoaded. Each image error marks the ad
     * NEED_CREATIVE and calls onFailed. adId holds the trigger, which is passed back as the key of
     * onADLoaded.
     */
    class AssetWaiter {
        public AdLoadListener callback;
        public AdData ad;
        public String adId;
        public int remaining;
        public AdRequest listener;

        public AssetWaiter(String adId, AdData ad, AdLoadListener callback, AdRequest req) {
            this.adId = adId;
            this.ad = ad;
            this.callback = callback;
            this.listener = req;

            Layout layout = ad.getLayout();
            final Set<AssetType> assetTypes = layout.getAssetTypes();

            List<App.Callback> callbacks = new ArrayList<App.Callback>();
            for (final AssetType type : assetTypes) {
                Asset asset = layout.getAsset(type);
                if (asset.getKind() == Asset.Kind.IMAGE) {
                    CoverResource img = (CoverResource)asset;
                    final String cacheKey = ad.getId() + "_" + img.getName();
                    final String url = getContext() != null ? AppInfo.getInstance(getContext()).getBaseUrl() + img.getName() : null;
                    callbacks.add(new App.Callback() {

                        @Override
                        public String getUrl() {
                            return url;
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            countDown();
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            markNeedCreative(ad.getId(), msg);
                            fail(ad);
                        }

                        @Override
                        public String getCacheKey() {
                            return cacheKey;
                        }
                    });
                }
            }

            // Set before any load starts, so a callback that arrives synchronously from load
            // counts down from the full total.
            remaining = callbacks.size();
            for (App.Callback cb : callbacks) {
                imageLoader.load(cb);
            }
        }

        public void fail(AdData ad) {
            callback.onFailed(ad, -1);
        }

        public void countDown() {
            // Pre-decrement: with 3 images, the third onLoaded takes remaining from 1 to 0 and
            // reports success.
            if (--remaining == 0) {
                callback.onADLoaded(adId, ad, listener);
            }
        }
    }
}
