package com.elderix.sdk.config.profile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A placement's override of how long its ads stay up, for the asset types it names ("VIDEO",
 * "IMAGE").
 */
public class ProfileSettings {
    private long dismissTime;
    private String[] assetTypes;

    public static ProfileSettings fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ProfileSettings settings = new ProfileSettings();
        settings.dismissTime = json.optLong("dismiss_time", -1);
        JSONArray types = json.optJSONArray("asset_types");
        settings.assetTypes = new String[types != null ? types.length() : 0];
        for (int i = 0; i < settings.assetTypes.length; i++) {
            settings.assetTypes[i] = types.optString(i).toUpperCase(Locale.ROOT);
        }
        return settings;
    }

    public long getDismissTime() {
        return this.dismissTime;
    }

    public String[] getAssetTypes() {
        return this.assetTypes;
    }
}
