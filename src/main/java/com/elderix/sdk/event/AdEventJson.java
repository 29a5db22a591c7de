package com.elderix.sdk.event;

import android.os.Bundle;

import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.triggerresponse.TriggerResponse;

import org.json.JSONObject;

/**
 * Turns ad events into the Bundles the controller dispatches and into the JSON the reporter sends.
 * An event JSON is {"type": ..., "props": {...}}; the reporter adds the common fields.
 */
public class AdEventJson {

    /**
     * The "ad ready" event of one ad.
     */
    public static JSONObject fromAd(AdData ad) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", "ad_ready");
            event.put("props", new JSONObject());
            put(event, ServiceRecord.ADID, ad.getId());
            put(event, ServiceRecord.TEMPLATE, String.valueOf(ad.getFormat()));
        } catch (Exception e) {
        }
        return event;
    }

    /**
     * Puts a value into the event's props; a null value is left out.
     */
    public static void put(JSONObject event, ServiceRecord key, Object value) {
        if (event == null || value == null) {
            return;
        }
        try {
            JSONObject props = event.optJSONObject("props");
            if (props == null) {
                props = new JSONObject();
                event.put("props", props);
            }
            props.put(ServiceRecord.keyOf(key), value);
        } catch (Exception e) {
        }
    }

    /**
     * The AD_EVENT Bundle for one ad event. The placement travels as the url argument; params is the
     * click parameter JSON the trigger response fills URLs from.
     */
    public static Bundle build(String placement, AdData ad, AdEventType eventType, int source, String hash, TriggerResponse response,
            String params, String nativeKey, String creativeId, String screenUrl, String region) {
        Bundle b = new Bundle();
        b.putInt("type", EventDispatcher.EventType.AD_EVENT.ordinal());
        b.putInt("ad_event_type", eventType.ordinal());
        b.putInt("adid", ad != null ? ad.getId() : -1);
        b.putString("placement", placement);
        b.putInt("source", source);
        b.putString("hash", hash);
        b.putParcelable("response", response);
        b.putString("tracking_source", params);
        b.putString("native_key", nativeKey);
        b.putString("creative_id", creativeId);
        b.putString("screen_url", screenUrl);
        b.putString("region", region);
        return b;
    }

    /**
     * The click parameters trigger URLs are filled from.
     */
    public static String build(String appKey, String publisherId, String deviceId, String country, String locale) {
        JSONObject json = new JSONObject();
        try {
            json.put("app_key", appKey != null ? appKey : "");
            json.put("publisher_id", publisherId != null ? publisherId : "");
            json.put("device_id", deviceId != null ? deviceId : "");
            json.put("country", country != null ? country : "");
            json.put("locale", locale != null ? locale : "");
        } catch (Exception e) {
        }
        return json.toString();
    }

    /**
     * The reported form of an AD_EVENT Bundle.
     */
    public static JSONObject toJson(Bundle data) throws Exception {
        AdEventType type = AdEventType.values()[data.getInt("ad_event_type")];
        JSONObject event = new JSONObject();
        event.put("type", AdEventType.toActionName(type));
        event.put("props", new JSONObject());
        put(event, ServiceRecord.ADID, data.getInt("adid"));
        put(event, ServiceRecord.PLACEMENT, data.getString("placement"));
        put(event, ServiceRecord.SOURCE, data.getInt("source"));
        put(event, ServiceRecord.HASH, data.getString("hash"));
        put(event, ServiceRecord.NATIVE_KEY, data.getString("native_key"));
        put(event, ServiceRecord.CREATIVE_ID, data.getString("creative_id"));
        put(event, ServiceRecord.SCREEN_URL, data.getString("screen_url"));
        put(event, ServiceRecord.REGION, data.getString("region"));
        return event;
    }

    /**
     * The reported form of a VIDEO_VIEW Bundle: how long and how much of a video was seen.
     */
    public static JSONObject toTrackingJson(Bundle data) throws Exception {
        JSONObject event = new JSONObject();
        event.put("type", AdEventType.toActionName(AdEventType.VIDEO_VIEW));
        event.put("props", new JSONObject());
        put(event, ServiceRecord.ADID, data.getInt("adid"));
        put(event, ServiceRecord.PLACEMENT, data.getString("placement"));
        put(event, ServiceRecord.DURATION, data.getInt("duration"));
        put(event, ServiceRecord.PERCENT, data.getInt("percent"));
        return event;
    }
}
