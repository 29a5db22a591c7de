package com.elderix.sdk.model;

import org.json.JSONObject;

import java.util.Locale;

/**
 * One placement of the placement config: the name the app asks for, the id the server knows it by,
 * the ad source and how it is delivered.
 */
public class AdInfo {
    private String name;
    private String placementId;
    private String sourceId;
    private Delivery delivery = Delivery.NORMAL;

    public static AdInfo fromJson(JSONObject json) {
        AdInfo info = new AdInfo();
        info.name = json.optString("name", null);
        info.placementId = json.optString("id", info.name);
        info.sourceId = json.optString("source_id", null);
        try {
            info.delivery = Delivery.valueOf(json.optString("delivery", "NORMAL").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            info.delivery = Delivery.NORMAL;
        }
        return info;
    }

    public String getId() {
        return this.name;
    }

    public String getPlacementId() {
        return this.placementId;
    }

    public String getSourceId() {
        return this.sourceId;
    }

    public Delivery getDelivery() {
        return this.delivery;
    }
}
