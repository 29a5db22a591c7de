package com.elderix.sdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Versioned list of the user tags the server targets on.
 */
public class TagSetting {
    private int version = 0;
    private List<String> tags = new ArrayList<String>();

    public static TagSetting fromJson(JSONObject json) {
        TagSetting setting = new TagSetting();
        setting.version = json.optInt("version", 0);
        JSONArray array = json.optJSONArray("tags");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                setting.tags.add(array.optString(i));
            }
        }
        return setting;
    }

    public int getVersion() {
        return this.version;
    }

    public List<String> getTags() {
        return this.tags;
    }
}
