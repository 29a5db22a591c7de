package com.elderix.sdk.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * How often each placement was asked for, kept across sessions.
 */
public class RequestHistory {
    private Map<String, Integer> counts = new HashMap<String, Integer>();

    public static RequestHistory fromJson(JSONObject json) {
        RequestHistory history = new RequestHistory();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                history.counts.put(key, Integer.valueOf(json.optInt(key)));
            }
        }
        return history;
    }

    public static JSONObject toJson(RequestHistory history) {
        JSONObject json = new JSONObject();
        if (history != null) {
            for (Map.Entry<String, Integer> entry : history.counts.entrySet()) {
                try {
                    json.put(entry.getKey(), entry.getValue().intValue());
                } catch (Exception e) {
                }
            }
        }
        return json;
    }

    public synchronized void add(String placementId, int count) {
        Integer old = this.counts.get(placementId);
        this.counts.put(placementId, Integer.valueOf((old != null ? old.intValue() : 0) + count));
    }

    public synchronized int get(String placementId) {
        Integer count = this.counts.get(placementId);
        return count != null ? count.intValue() : 0;
    }
}
