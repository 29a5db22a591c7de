/*
 * Throttles dispatched ad events per placement, per retrigger value and per event type. recordShow
 * finds or creates the placement's ShowTracker, points it at the current ad and asks it to
 * dispatch. The tracker skips the event if the same type for the same retrigger value was recorded
 * less than throttleMs ago. Otherwise it builds an event bundle from the ad's trigger response and
 * sends it through the EventDispatcher.
 */
package com.elderix.sdk.cache;

import android.os.Bundle;

import com.elderix.sdk.event.AdEventJson;
import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.layout.AppContext;
import com.elderix.sdk.triggerresponse.TriggerResponse;

import java.util.HashMap;
import java.util.Map;

public class ThrottleManager {
    private AppContext session = null;
    private EventDispatcher loader = null;
    private Map<String, ThrottleManager.ShowTracker> cache = null;
    /**
     * Window in milliseconds; setThrottle changes it for every tracker, including timestamps
     * already recorded.
     */
    private long throttleMs = 15 * 1000;

    public ThrottleManager(AppContext session, EventDispatcher loader) {
        this.session = session;
        this.loader = loader;
        this.cache = new HashMap<String, ThrottleManager.ShowTracker>();
    }

    public void setThrottle(long throttleMs) {
        this.throttleMs = throttleMs;
    }

    public void recordShow(int adId, int adSource, String adUniqueHash, String placementId, String retrigger, String retriggerVal, AdEventType eventType, String type, String nativeKey, String creativeId, String screenUrl, String regionCode) {
        // The tracker is kept per placement and always uses the ad of the current show.
        ThrottleManager.ShowTracker tracker = cache.get(placementId);
        if (tracker == null) {
            tracker = new ThrottleManager.ShowTracker(session.getAdById(adId));
            cache.put(placementId, tracker);
        } else {
            tracker.ad = session.getAdById(adId);
        }

        tracker.tryShow(adSource, adUniqueHash, retrigger, retriggerVal, eventType, type, nativeKey, creativeId, screenUrl, regionCode);
    }

    class ShowTracker {
        public ShowTracker(AdData ad) {
            this.ad = ad;
            this.shownAt = new HashMap<String, Map<AdEventType, Long>>();
        }

        /**
         * The placement parameter receives the retrigger value and placementUrl receives
         * retriggerVal. A time is stored unless a response exists and is repeatable, so repeatable
         * responses are never throttled, while events with no ad or no response still are. With
         * throttleMs 15000, a non-repeatable event at 0 blocks the same event at 10000 and allows
         * it at 15000.
         */
        public void tryShow(int source, String hash, String placement, String placementUrl, AdEventType eventType, String type, String nativeKey, String creativeId, String screenUrl, String regionCode) {
            Map<AdEventType, Long> types = shownAt.get(placement);
            if (types == null) {
                types = new HashMap<AdEventType, Long>();
                shownAt.put(placement, types);
            }

            long now = System.currentTimeMillis();

            if (types.containsKey(eventType)) {
                long lastShownAt = types.get(eventType);
                long delta = now - lastShownAt;
                if (delta < throttleMs) {
                    return;
                }
            }

            boolean isRepeatable = false;

            if (ad != null) {
                TriggerResponse resp = ad.getTriggerResponse(placement, eventType);
                if (resp != null) {
                    Bundle b = AdEventJson.build(placementUrl, ad, eventType, source, hash, resp, type, nativeKey, creativeId, screenUrl, regionCode);
                    loader.dispatch(b);

                    isRepeatable = resp.isRepeatable();
                }
            }

            if (!isRepeatable) {
                types.put(eventType, now);
            }
        }

        private AdData ad = null;
        /**
         * Last recorded time, by retrigger value and then by event type.
         */
        private Map<String, Map<AdEventType, Long>> shownAt = null;
    }
}
