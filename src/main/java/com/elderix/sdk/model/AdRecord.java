package com.elderix.sdk.model;

import org.json.JSONObject;

/**
 * What the device remembers of one ad: its state (an AdData.State ordinal), last view and counts.
 */
public class AdRecord {
    private int adId;
    private long lastView;
    private int state;
    private int impressions;
    private int clicks;

    public AdRecord(int adId, long lastView, int state, int impressions, int clicks) {
        this.adId = adId;
        this.lastView = lastView;
        this.state = state;
        this.impressions = impressions;
        this.clicks = clicks;
    }

    public static AdRecord fromJson(JSONObject json) {
        return new AdRecord(json.optInt("adid"), json.optLong("last_view"), json.optInt("state"), json.optInt("impressions"), json.optInt("clicks"));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("adid", this.adId);
            json.put("last_view", this.lastView);
            json.put("state", this.state);
            json.put("impressions", this.impressions);
            json.put("clicks", this.clicks);
        } catch (Exception e) {
        }
        return json;
    }

    public int getAdId() {
        return this.adId;
    }

    public long getLastView() {
        return this.lastView;
    }

    public int getState() {
        return this.state;
    }

    public int getImpressions() {
        return this.impressions;
    }

    public int getClicks() {
        return this.clicks;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void addImpression(long time) {
        this.impressions++;
        this.lastView = time;
    }

    public void addClick() {
        this.clicks++;
    }
}
