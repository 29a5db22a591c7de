package com.elderix.sdk.config;

import org.json.JSONObject;

/**
 * How often the background fetch runs.
 */
public class FetchSchedule {
    private long intervalMillis;

    public FetchSchedule(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    static FetchSchedule fromJson(JSONObject json) {
        return json != null && json.optLong("interval", 0) > 0 ? new FetchSchedule(json.optLong("interval")) : null;
    }

    public long getIntervalMillis() {
        return this.intervalMillis;
    }
}
