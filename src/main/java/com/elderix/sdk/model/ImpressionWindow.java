package com.elderix.sdk.model;

import org.json.JSONObject;

/**
 * Impressions of one ad within one frequency-cap window, counted from its first view in that
 * window.
 */
public class ImpressionWindow {
    private int adId;
    private int windowHours;
    private long firstViewTime;
    private int impressions;

    public ImpressionWindow(int adId, int windowHours) {
        this.adId = adId;
        this.windowHours = windowHours;
    }

    public static ImpressionWindow fromJson(JSONObject json) {
        ImpressionWindow window = new ImpressionWindow(json.optInt("adid"), json.optInt("window"));
        window.firstViewTime = json.optLong("first_view");
        window.impressions = json.optInt("impressions");
        return window;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("adid", this.adId);
            json.put("window", this.windowHours);
            json.put("first_view", this.firstViewTime);
            json.put("impressions", this.impressions);
        } catch (Exception e) {
        }
        return json;
    }

    public int getAdId() {
        return this.adId;
    }

    public int getWindowHours() {
        return this.windowHours;
    }

    public long getFirstViewTime() {
        return this.firstViewTime;
    }

    public int getImpressions() {
        return this.impressions;
    }

    /**
     * Counts one view; a view after the window has run out starts a new window.
     */
    public void record(long now) {
        if (this.firstViewTime == 0 || now - this.firstViewTime >= this.windowHours * 3600000L) {
            this.firstViewTime = now;
            this.impressions = 0;
        }
        this.impressions++;
    }

    /**
     * Impressions that still count at the given time.
     */
    public int countAt(long now) {
        return (this.firstViewTime != 0 && now - this.firstViewTime < this.windowHours * 3600000L) ? this.impressions : 0;
    }
}
