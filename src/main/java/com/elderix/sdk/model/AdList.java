package com.elderix.sdk.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The placement config (".ph_cfg"): a version and the placements by name.
 */
public class AdList {
    private int version = 0;
    private Map<String, AdInfo> placements = new LinkedHashMap<String, AdInfo>();

    public static AdList fromJson(JSONObject json) {
        AdList list = new AdList();
        list.version = json.optInt("version", 0);
        JSONArray array = json.optJSONArray("placements");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                AdInfo info = AdInfo.fromJson(item);
                if (info.getId() != null) {
                    list.placements.put(info.getId(), info);
                }
            }
        }
        return list;
    }

    public int getVersion() {
        return this.version;
    }

    /**
     * Looks a placement up by its name first, then by its server id.
     */
    public AdInfo getAd(String placement) {
        if (placement == null) {
            return null;
        }
        AdInfo info = this.placements.get(placement);
        if (info == null) {
            for (AdInfo candidate : this.placements.values()) {
                if (placement.equals(candidate.getPlacementId())) {
                    return candidate;
                }
            }
        }
        return info;
    }

    public List<String> getPlacementNames() {
        return new ArrayList<String>(this.placements.keySet());
    }
}
