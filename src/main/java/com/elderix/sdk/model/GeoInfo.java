package com.elderix.sdk.model;

import org.json.JSONObject;

/**
 * Where the server places the device: a region id (matched by ad schedules) and a country code.
 */
public class GeoInfo {
    private int geoId = -1;
    private String country = null;

    public static GeoInfo fromJson(JSONObject json) {
        GeoInfo info = new GeoInfo();
        info.geoId = json.optInt("geo_id", -1);
        info.country = json.optString("country", null);
        return info;
    }

    public int getGeoId() {
        return this.geoId;
    }

    public String getCountry() {
        return this.country;
    }
}
