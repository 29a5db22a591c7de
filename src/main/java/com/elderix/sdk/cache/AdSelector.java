package com.elderix.sdk.cache;

import com.elderix.sdk.cache2.ProfileFilter;
import com.elderix.sdk.config.FetchSchedule;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdInfo;
import com.elderix.sdk.model.AdList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Picks the ad a placement shows. A candidate names the placement (by name or by its server id),
 * is READY, lies in its time window, passes the ad's own limits (cooldown, cap, pacing, region),
 * has a frequency window left and, when the filters ask for it, matches the user tags. Of those,
 * the highest pricing priority wins; among equals the ad shown least recently, then the lower
 * order.
 */
public class AdSelector {

    /**
     * Where the ads and the device's counters come from.
     */
    public interface Source {
        List<AdData> getAds();
        AdInfo getAdInfo(String placement);
        List<String> getUserTags();
        boolean isCapped(AdData ad, long now);
        void onSelected(String placement, AdData ad);
    }

    private Source source = null;
    private List<AdData> ads = null;
    private AdList adList = null;
    private long frequencyIntervalMs = 0;
    private boolean matchKeywords = false;
    private boolean started = false;
    /** last time an ad was handed to a stream entry, by "<key>" */
    private Map<String, Long> streamTimes = new HashMap<String, Long>();

    public AdSelector(Source source) {
        this.source = source;
    }

    public synchronized void setAds(List<AdData> ads, AdList adList, JSONObject filters) {
        this.ads = ads;
        this.adList = adList;
        this.frequencyIntervalMs = filters != null ? filters.optLong("frequency_interval", 0) : 0;
        this.matchKeywords = filters != null && filters.optBoolean("keywords", false);
    }

    public synchronized void start() {
        this.started = true;
    }

    public synchronized void stop() {
        this.started = false;
        this.streamTimes.clear();
    }

    /**
     * Notes that an ad went to a stream entry, so the next entry prefers another ad.
     */
    public synchronized void trackStream(long now, AdData ad, String key) {
        this.streamTimes.put(key + "#" + ad.getId(), Long.valueOf(now));
    }

    public synchronized AdData select(long now, String trigger, String placement, int adType, int region, int battery, boolean readyOnly,
            FetchSchedule schedule, AdManager.Options options) {
        // the live list of the source, so ads the loader's copy does not hold yet count too
        List<AdData> all = this.source != null ? this.source.getAds() : this.ads;
        if (all == null || placement == null) {
            return null;
        }

        AdInfo info = this.source != null ? this.source.getAdInfo(placement) : (this.adList != null ? this.adList.getAd(placement) : null);
        List<String> tags = this.source != null ? this.source.getUserTags() : new ArrayList<String>();

        AdData best = null;
        for (AdData ad : all) {
            if (!namesPlacement(ad, placement, info)) {
                continue;
            }
            if (readyOnly && ad.getState() != AdData.State.READY) {
                continue;
            }
            if (ad.getState() == AdData.State.MARK_DELETED) {
                continue;
            }
            if (!ProfileFilter.isInTimeWindow(ad, now)) {
                continue;
            }
            if (ProfileFilter.shouldSkip(ad, now, this.frequencyIntervalMs, region)) {
                continue;
            }
            if (this.source != null && this.source.isCapped(ad, now)) {
                continue;
            }
            if (this.matchKeywords && !ProfileFilter.hasAllTags(ad, tags)) {
                continue;
            }
            if (options != null && options.getKeywords() != null && !ProfileFilter.hasAllTags(ad, options.getKeywords())) {
                continue;
            }
            if (best == null || isBetter(ad, best, trigger)) {
                best = ad;
            }
        }

        if (best != null && this.source != null) {
            this.source.onSelected(placement, best);
        }
        return best;
    }

    private static boolean namesPlacement(AdData ad, String placement, AdInfo info) {
        if (ad.hasPlacement(placement)) {
            return true;
        }
        return info != null && (ad.hasPlacement(info.getId()) || ad.hasPlacement(info.getPlacementId()));
    }

    private boolean isBetter(AdData a, AdData b, String trigger) {
        int pa = ProfileFilter.priorityOf(a.getKind());
        int pb = ProfileFilter.priorityOf(b.getKind());
        if (pa != pb) {
            return pa > pb;
        }
        long la = Math.max(a.getLastShownTime(), streamTime(trigger, a));
        long lb = Math.max(b.getLastShownTime(), streamTime(trigger, b));
        if (la != lb) {
            return la < lb;
        }
        return a.getOrder() < b.getOrder();
    }

    private long streamTime(String trigger, AdData ad) {
        Long time = this.streamTimes.get(trigger + "_" + ad.getKind() + "#" + ad.getId());
        return time != null ? time.longValue() : 0;
    }
}
