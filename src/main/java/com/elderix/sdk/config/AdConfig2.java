package com.elderix.sdk.config;

import com.elderix.sdk.config.profile.ProfileSettings;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The serving config (".serving_cfg"): where the placement config, the ad list, targeting and the
 * event report live, how long each stays fresh, cache bounds and per-placement settings. URLs may
 * be given relative to the config's own address.
 */
public class AdConfig2 {
    private static final long HOUR = 3600 * 1000L;

    private JSONObject json = null;
    private String baseUrl = null;

    public static AdConfig2 fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AdConfig2 config = new AdConfig2();
        config.json = json;
        config.baseUrl = json.optString("base_url", null);
        return config;
    }

    /**
     * The address relative URLs are read against: the config's own URL.
     */
    public void setBaseUrl(String baseUrl) {
        if (this.json.optString("base_url", null) == null) {
            this.baseUrl = baseUrl;
        }
    }

    private String resolve(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ws://") || url.startsWith("wss://") || this.baseUrl == null) {
            return url;
        }
        try {
            return new URL(new URL(this.baseUrl), url).toString();
        } catch (Exception e) {
            return url;
        }
    }

    private JSONObject section(String name) {
        return this.json.optJSONObject(name);
    }

    private String sectionUrl(String name) {
        JSONObject section = section(name);
        return section != null ? resolve(section.optString("url", null)) : null;
    }

    /**
     * Ready once it names an ad list; a config without one can't serve.
     */
    public boolean isReady() {
        return section("ad_list") != null;
    }

    public boolean isServingEnabled() {
        return this.json.optBoolean("serving", true);
    }

    public long getServingCfgTtl() {
        return this.json.optLong("ttl", HOUR);
    }

    public JSONObject getPhConfig() {
        return section("ph_cfg");
    }

    public int getPhConfigVersion() {
        JSONObject section = section("ph_cfg");
        return section != null ? section.optInt("version", 0) : 0;
    }

    public String getPhConfigUrl() {
        return sectionUrl("ph_cfg");
    }

    public JSONObject getTagSetting() {
        return section("tag_setting");
    }

    public int getTagSettingVersion() {
        JSONObject section = section("tag_setting");
        return section != null ? section.optInt("version", 0) : 0;
    }

    public String getTagSettingUrl() {
        return sectionUrl("tag_setting");
    }

    public JSONObject getAdList() {
        return section("ad_list");
    }

    public long getAdListTtl() {
        JSONObject section = section("ad_list");
        return section != null ? section.optLong("ttl", HOUR) : HOUR;
    }

    public String getAdListUrl() {
        return sectionUrl("ad_list");
    }

    public JSONObject getGeoInfo() {
        return section("geo_info");
    }

    public long getGeoInfoTtl() {
        JSONObject section = section("geo_info");
        return section != null ? section.optLong("ttl", 24 * HOUR) : 24 * HOUR;
    }

    public String getGeoInfoUrl() {
        return sectionUrl("geo_info");
    }

    public JSONObject getAudienceUserTags() {
        return section("audience_user_tags");
    }

    public long getAudienceUserTagsTtl() {
        JSONObject section = section("audience_user_tags");
        return section != null ? section.optLong("ttl", 24 * HOUR) : 24 * HOUR;
    }

    /**
     * Where the targeting update (geo and audience tags for this device) is fetched.
     */
    public String getTargetingUrl() {
        return sectionUrl("audience_user_tags");
    }

    private JSONObject cache() {
        JSONObject cache = section("cache");
        return cache != null ? cache : new JSONObject();
    }

    public long getMaxCacheSize() {
        return cache().optLong("max", 314572800L);
    }

    public long getMinCacheSize() {
        return cache().optLong("min", 52428800L);
    }

    public long getCacheCapacity() {
        return cache().optLong("capacity", getMaxCacheSize());
    }

    /**
     * "LRU" drops the least recently used creatives first, "FIFO" the oldest downloads.
     */
    public String getCachePolicy() {
        return cache().optString("policy", "LRU");
    }

    public long getCacheExpiry() {
        return cache().optLong("expiry", 6 * HOUR);
    }

    public FetchSchedule getFetchSchedule() {
        return FetchSchedule.fromJson(section("fetch_schedule"));
    }

    /**
     * Selection filters: "frequency_interval" (ms between two views of one ad) and "keywords"
     * (whether ads are matched against the user tags). Never null.
     */
    public JSONObject getFilters() {
        JSONObject filters = section("filters");
        return filters != null ? filters : new JSONObject();
    }

    public JSONObject getPlacementSettings() {
        return section("placements");
    }

    private JSONObject placement(String placementId) {
        JSONObject placements = getPlacementSettings();
        return placements != null && placementId != null ? placements.optJSONObject(placementId) : null;
    }

    public ProfileSettings getProfileSettings(String placementId) {
        JSONObject placement = placement(placementId);
        return placement != null ? ProfileSettings.fromJson(placement.optJSONObject("profile")) : null;
    }

    /**
     * How long a placement's creative may take to show; 15 s when not set, 0 turns the limit off.
     */
    public long getTimeoutMs(String placementId) {
        JSONObject placement = placement(placementId);
        return placement != null ? placement.optLong("timeout", 15000) : 15000;
    }

    /**
     * How many ads a placement may show in one session; 0 for no limit.
     */
    public int getSessionLimit(String placementId) {
        JSONObject placement = placement(placementId);
        return placement != null ? placement.optInt("session_limit", 0) : 0;
    }

    /**
     * The least time between two ads on a placement; 0 for none.
     */
    public long getPlacementInterval(String placementId) {
        JSONObject placement = placement(placementId);
        return placement != null ? placement.optLong("interval", 0) : 0;
    }

    /**
     * The least time between two ads of one source; 0 for none.
     */
    public long getSourceInterval(String sourceId) {
        JSONObject sources = section("sources");
        JSONObject source = sources != null && sourceId != null ? sources.optJSONObject(sourceId) : null;
        return source != null ? source.optLong("interval", 0) : 0;
    }

    public int getRetryCount() {
        return this.json.optInt("retry_count", 1);
    }

    public int getTimeout() {
        return this.json.optInt("timeout", 3000);
    }

    public String getDebugServerUrl() {
        return resolve(this.json.optString("debug_server_url", null));
    }

    public String getPropertyUrl() {
        return resolve(this.json.optString("property_url", null));
    }

    public String getUserTagUrl() {
        return resolve(this.json.optString("user_tag_url", null));
    }

    public String getReportUrl() {
        return sectionUrl("report");
    }

    public JSONObject getReportConfig() {
        return section("report");
    }

    /**
     * Where creatives are fetched from, followed by their file name.
     */
    public String getCreativeBaseUrl() {
        return resolve(this.json.optString("creative_url", null));
    }

    /**
     * Where the SDK's own images are fetched from, followed by their file name.
     */
    public String getAssetBaseUrl() {
        return resolve(this.json.optString("asset_url", null));
    }

    /**
     * File names of the SDK's own images.
     */
    public List<String> getAssetNames() {
        List<String> names = new ArrayList<String>();
        JSONArray array = this.json.optJSONArray("assets");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                names.add(array.optString(i));
            }
        }
        return names;
    }

    @Override
    public String toString() {
        return this.json.toString();
    }
}
