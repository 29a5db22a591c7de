package com.elderix.sdk.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.elderix.sdk.cache.AdSelector;
import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.AssetChecker;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.device.StringUtils2;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdInfo;
import com.elderix.sdk.model.AdList;
import com.elderix.sdk.model.AdRecord;
import com.elderix.sdk.model.GeoInfo;
import com.elderix.sdk.model.ImpressionWindow;
import com.elderix.sdk.model.RequestHistory;
import com.elderix.sdk.model.TagSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's data store: the serving config, the placement config, the ad list, what the device
 * remembers of each ad (state, views, clicks, frequency windows), the targeting it was given, and
 * the settings the host app gives. Everything is kept in files under the SDK folder, so a restart
 * serves from the cache before the server is asked again. Each change of config or list is
 * announced through the dispatcher.
 */
public class AppContext implements AdSelector.Source {

    /**
     * Default preference (the app's own preference file) that points the SDK at another config
     * server: a base address such as "http://127.0.0.1:8080"; the config path is kept.
     */
    public static final String PREF_CONFIG_HOST = "host_ad_config";
    /** Preference naming a debug WebSocket server, e.g. "ws://127.0.0.1:9000/". */
    public static final String PREF_DEBUG_SERVER = "ad_debug_server";
    /** Preference that switches frequency capping off for testing. */
    public static final String PREF_CAPPING_DISABLED = "ad_capping_disabled";

    private static final String RECORDS = ".records";
    private static final String WINDOWS = ".impression_windows";
    private static final String HISTORY = ".request_history";
    private static final String TIMESTAMPS = ".timestamps";
    private static final String PROPERTY = ".property";
    private static final String TARGETING = ".targeting";

    /**
     * How an offer screen waits on the ad list: NONE, GETTING_ADLIST, COMPLETE_ADLIST,
     * GETTING_ASSETS, COMPLETE_ASSETS, NETWORK_ERROR, ERROR.
     */
    private volatile String loadingStatus = "NONE";

    private Context context;
    private EventDispatcher dispatcher;
    private FileStore fileStore;
    private ConfigReader configReader;

    private AdConfig2 adConfig = null;
    private AdList adList = null;
    private List<AdData> ads = new ArrayList<AdData>();
    private Map<Integer, AdRecord> records = new HashMap<Integer, AdRecord>();
    private List<ImpressionWindow> windows = new ArrayList<ImpressionWindow>();
    private RequestHistory requestHistory = new RequestHistory();
    private GeoInfo geoInfo = null;
    private TagSetting tagSetting = null;
    private List<String> userTags = new ArrayList<String>();
    private Map<String, Long> timestamps = new HashMap<String, Long>();
    private Map<String, AdData> lastSelected = new HashMap<String, AdData>();
    private boolean paused = false;

    public AppContext(Context context, EventDispatcher dispatcher) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dispatcher = dispatcher;
        this.fileStore = new FileStore(AppInfo.getStorage(this.context).getPath() + File.separator);
        this.configReader = new ConfigReader(this.fileStore);
        loadFromFiles();
    }

    private void loadFromFiles() {
        this.adConfig = this.configReader.readServingConfig();
        if (this.adConfig != null) {
            this.adConfig.setBaseUrl(getConfigUrl());
            AppInfo.getInstance(this.context).setBaseUrl(this.adConfig.getCreativeBaseUrl());
        }
        this.adList = this.configReader.readPhConfig();
        this.geoInfo = this.configReader.readGeoInfo();
        this.tagSetting = this.configReader.readTagSetting();

        JSONArray array = readArray(RECORDS);
        for (int i = 0; i < array.length(); i++) {
            AdRecord record = AdRecord.fromJson(array.optJSONObject(i));
            this.records.put(Integer.valueOf(record.getAdId()), record);
        }
        array = readArray(WINDOWS);
        for (int i = 0; i < array.length(); i++) {
            this.windows.add(ImpressionWindow.fromJson(array.optJSONObject(i)));
        }
        this.requestHistory = RequestHistory.fromJson(readObject(HISTORY));
        JSONObject stamps = readObject(TIMESTAMPS);
        if (stamps != null) {
            Iterator<String> keys = stamps.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                this.timestamps.put(key, Long.valueOf(stamps.optLong(key)));
            }
        }
        this.userTags = readTags(readArray(".audience_user_tags"));

        String adListText = this.fileStore.readFile(".adlist");
        if (adListText != null) {
            try {
                this.ads = parseAds(new JSONObject(adListText), false);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    private JSONArray readArray(String name) {
        String text = this.fileStore.readFile(name);
        try {
            return text != null ? new JSONArray(text) : new JSONArray();
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private JSONObject readObject(String name) {
        String text = this.fileStore.readFile(name);
        try {
            return text != null ? new JSONObject(text) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static List<String> readTags(JSONArray array) {
        List<String> tags = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            String tag = array.optString(i);
            if (tag.length() > 0) {
                tags.add(tag);
            }
        }
        return tags;
    }

    private void dispatch(EventDispatcher.EventType type) {
        if (this.dispatcher != null) {
            Bundle b = new Bundle();
            b.putInt("type", type.ordinal());
            this.dispatcher.dispatch(b);
        }
    }

    // ---- host settings ----

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * The serving config URL: AdConfig.configUrl, with its scheme and host replaced by the
     * PREF_CONFIG_HOST preference when that is set.
     */
    public String getConfigUrl() {
        String url = AdConfig.configUrl;
        String host = getPreferences().getString(PREF_CONFIG_HOST, null);
        if (host != null && host.length() > 0) {
            if (!host.startsWith("http://") && !host.startsWith("https://")) {
                host = "http://" + host;
            }
            if (host.endsWith("/")) {
                host = host.substring(0, host.length() - 1);
            }
            int pathStart = url.indexOf('/', url.indexOf("://") + 3);
            url = host + (pathStart != -1 ? url.substring(pathStart) : "");
        }
        return url;
    }

    public String getDebugServerUrl() {
        return getPreferences().getString(PREF_DEBUG_SERVER, null);
    }

    public boolean isCappingDisabled() {
        return getPreferences().getBoolean(PREF_CAPPING_DISABLED, false);
    }

    private Bundle metaData() {
        try {
            ApplicationInfo info = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The app key: manifest meta-data "I2W_APP_KEY", else the package name.
     */
    public String getAdId() {
        Bundle meta = metaData();
        String key = meta != null ? meta.getString("I2W_APP_KEY") : null;
        return key != null ? key : this.context.getPackageName();
    }

    /**
     * The publisher id: manifest meta-data "I2W_PUBLISHER_ID", else empty.
     */
    public String getAdType() {
        Bundle meta = metaData();
        String id = meta != null ? meta.getString("I2W_PUBLISHER_ID") : null;
        return id != null ? id : "";
    }

    /**
     * The app's version name.
     */
    public String getTitle() {
        try {
            return this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Whether the user allows ad tracking.
     */
    public boolean isEnabled() {
        return !getPreferences().getBoolean("ad_limit_tracking", false);
    }

    /**
     * The region the server placed the device in, -1 when not known.
     */
    public int getPriority() {
        return getRegion();
    }

    public int getRegion() {
        return this.geoInfo != null ? this.geoInfo.getGeoId() : -1;
    }

    public String getCountry() {
        return this.geoInfo != null && this.geoInfo.getCountry() != null ? this.geoInfo.getCountry() : Locale.getDefault().getCountry();
    }

    public String getDeviceId() {
        return AppInfo.getInstance(this.context).getDeviceId();
    }

    /**
     * No advertising id exists on this platform.
     */
    public String getIdfaMd5() {
        return null;
    }

    public String getAndroidIdMd5() {
        try {
            String id = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id != null ? StringUtils2.md5Hex(id) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public long getNowMs() {
        return System.currentTimeMillis();
    }

    // ---- serving and placement config ----

    public AdConfig2 getAdConfig() {
        return this.adConfig;
    }

    public JSONObject getReportConfig() {
        return this.adConfig != null ? this.adConfig.getReportConfig() : null;
    }

    /**
     * Creative files older than this are removed in DDAD mode.
     */
    public CacheSettings getCacheSettings() {
        return new CacheSettings(this.adConfig != null ? this.adConfig.getCacheExpiry() : 21600000L);
    }

    public static class CacheSettings {
        private long expiryMillis;

        CacheSettings(long expiryMillis) {
            this.expiryMillis = expiryMillis;
        }

        public long getExpiryMillis() {
            return this.expiryMillis;
        }
    }

    /**
     * Setup is needed while there is no fresh serving config or no placement config.
     */
    public boolean needsInit() {
        return this.adConfig == null || this.configReader.isServingCfgExpired(getNowMs(), this.adConfig) || this.adList == null;
    }

    public void applyServingConfig(JSONObject json) {
        AdConfig2 config = AdConfig2.fromJson(json);
        if (config == null) {
            return;
        }
        config.setBaseUrl(getConfigUrl());
        this.fileStore.writeFile(".serving_cfg", json.toString());
        this.adConfig = config;
        AppInfo.getInstance(this.context).setBaseUrl(config.getCreativeBaseUrl());
        dispatch(EventDispatcher.EventType.DATA_SERVING_CFG_CHANGED);
    }

    public boolean isPhConfigStale() {
        return this.adList == null || this.configReader.isPhConfigStale(this.adConfig, this.adList);
    }

    public void applyPhConfig(JSONObject json) {
        this.fileStore.writeFile(".ph_cfg", json.toString());
        this.adList = AdList.fromJson(json);
        dispatch(EventDispatcher.EventType.DATA_PH_CFG_CHANGED);
    }

    public boolean isGeoInfoExpired() {
        return this.configReader.isGeoInfoExpired(getNowMs(), this.adConfig, false) || (this.geoInfo == null && this.adConfig != null && this.adConfig.getGeoInfoUrl() != null);
    }

    public void applyGeoInfo(JSONObject json) {
        this.fileStore.writeFile(".geographic_info", json.toString());
        this.geoInfo = GeoInfo.fromJson(json);
    }

    public boolean isTagSettingStale() {
        return this.configReader.isTagSettingStale(this.adConfig, this.tagSetting);
    }

    public void applyTagSetting(JSONObject json) {
        this.fileStore.writeFile(".tag_setting", json.toString());
        this.tagSetting = TagSetting.fromJson(json);
    }

    public boolean shouldFetchPropertyConfig() {
        return this.adConfig != null && this.adConfig.getPropertyUrl() != null
                && Math.abs(getNowMs() - this.fileStore.lastModified(PROPERTY)) > this.adConfig.getServingCfgTtl();
    }

    public void updatePropertyConfig(JSONObject json) {
        if (json != null) {
            this.fileStore.writeFile(PROPERTY, json.toString());
            dispatch(EventDispatcher.EventType.DATA_PROPERTY_CHANGED);
        }
    }

    /**
     * A value of the property config, null when not set.
     */
    public String getProperty(String key) {
        JSONObject property = readObject(PROPERTY);
        return property != null ? property.optString(key, null) : null;
    }

    public String loadCache(String name) {
        return this.fileStore.readFile(name);
    }

    // ---- ad list ----

    public AdList getAdList() {
        return this.adList;
    }

    public AdInfo getAdInfo(String placement) {
        return this.adList != null ? this.adList.getAd(placement) : null;
    }

    public List<String> getPlacementNames() {
        return this.adList != null ? this.adList.getPlacementNames() : new ArrayList<String>();
    }

    public synchronized List<AdData> getAds() {
        return new ArrayList<AdData>(this.ads);
    }

    public synchronized AdData getAdById(int adId) {
        for (AdData ad : this.ads) {
            if (ad.getId() == adId) {
                return ad;
            }
        }
        return null;
    }

    public boolean shouldFetchAdList() {
        return this.fileStore.lastModified(".adlist") == 0 || this.configReader.isAdListExpired(getNowMs(), this.adConfig, false);
    }

    /**
     * Takes a new ad list {"ref": ..., "ads": [profile, ...]}. Ads keep the state the device
     * remembers for them; an ad seen for the first time waits for its creatives. Returns true when
     * the list was taken.
     */
    public boolean applyAdList(JSONObject json) {
        if (json == null || json.optJSONArray("ads") == null) {
            this.loadingStatus = "ERROR";
            return false;
        }
        List<AdData> parsed = parseAds(json, true);
        synchronized (this) {
            this.ads = parsed;
        }
        this.fileStore.writeFile(".adlist", json.toString());
        this.loadingStatus = "COMPLETE_ADLIST";
        dispatch(EventDispatcher.EventType.DATA_ADLIST_CHANGED);
        return true;
    }

    private List<AdData> parseAds(JSONObject json, boolean fresh) {
        List<AdData> list = new ArrayList<AdData>();
        JSONArray array = json.optJSONArray("ads");
        String ref = json.optString("ref", null);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            if (ref != null && !item.has("ad_list_ref")) {
                try {
                    item.put("ad_list_ref", ref);
                } catch (Exception e) {
                }
            }
            AdData ad = AdData.fromJson(item);
            if (ad == null || !ad.isValid()) {
                continue;
            }
            AdRecord record = this.records.get(Integer.valueOf(ad.getId()));
            if (record != null) {
                AdData.State state = AdData.State.values()[record.getState()];
                // a deleted ad named again by a newly fetched list, or a READY ad whose files went missing,
                // waits for them again
                if ((fresh && state == AdData.State.MARK_DELETED) || (state == AdData.State.READY && !AssetChecker.check(this.context, ad.getLayout()))) {
                    state = AdData.State.NEED_CREATIVE;
                }
                ad.setState(state);
                ad.setCounters(record.getImpressions(), record.getClicks(), record.getLastView());
            } else {
                ad.setState(AdData.State.NEED_CREATIVE);
            }
            list.add(ad);
        }
        return list;
    }

    public synchronized void setState(AdData ad, AdData.State state) {
        if (ad == null) {
            return;
        }
        ad.setState(state);
        AdData stored = getAdById(ad.getId());
        if (stored != null && stored != ad) {
            stored.setState(state);
        }
        recordOf(ad.getId()).setState(state.ordinal());
    }

    private AdRecord recordOf(int adId) {
        AdRecord record = this.records.get(Integer.valueOf(adId));
        if (record == null) {
            record = new AdRecord(adId, 0, AdData.State.NEED_CREATIVE.ordinal(), 0, 0);
            this.records.put(Integer.valueOf(adId), record);
        }
        return record;
    }

    /**
     * Drops an ad whose creatives expired; it is marked deleted until a new list names it again.
     */
    public synchronized void removeAd(int adId) {
        AdData ad = getAdById(adId);
        if (ad != null) {
            ad.setState(AdData.State.MARK_DELETED);
            this.ads.remove(ad);
        }
        recordOf(adId).setState(AdData.State.MARK_DELETED.ordinal());
        save();
    }

    /**
     * Ads can be served once the serving and placement configs are there.
     */
    public boolean isAssetsReady() {
        return this.adConfig != null && this.adList != null;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String getLoadingStatus() {
        return this.loadingStatus;
    }

    public void setLoadingStatus(String status) {
        this.loadingStatus = status;
    }

    // ---- targeting ----

    /**
     * A targeting update is due when the config names a targeting URL and the stored one is
     * missing or older than its TTL.
     */
    public boolean hasTargetingUpdate() {
        return this.adConfig != null && this.adConfig.getTargetingUrl() != null
                && (this.fileStore.lastModified(TARGETING) == 0 || this.configReader.isAudienceTagsExpired(getNowMs(), this.adConfig, false));
    }

    /**
     * Takes {"geo": {...}, "tags": [...]}; save writes it so the TTL starts again.
     */
    public void applyTargeting(JSONObject json, boolean save) {
        if (json == null) {
            return;
        }
        JSONObject geo = json.optJSONObject("geo");
        if (geo != null) {
            applyGeoInfo(geo);
        }
        if (json.optJSONArray("tags") != null) {
            setUserTags(readTags(json.optJSONArray("tags")));
        }
        if (save) {
            this.fileStore.writeFile(TARGETING, json.toString());
        }
        dispatch(EventDispatcher.EventType.AUDIENCE_TARGETING_UPDATE);
    }

    public boolean shouldUpdateUserTags() {
        return this.adConfig != null && this.adConfig.getUserTagUrl() != null
                && (this.fileStore.lastModified(".audience_user_tags") == 0 || this.configReader.isAudienceTagsExpired(getNowMs(), this.adConfig, false));
    }

    public synchronized void setUserTags(List<String> tags) {
        this.userTags = tags != null ? new ArrayList<String>(tags) : new ArrayList<String>();
        this.fileStore.writeFile(".audience_user_tags", new JSONArray(this.userTags).toString());
    }

    @Override
    public synchronized List<String> getUserTags() {
        return new ArrayList<String>(this.userTags);
    }

    public JSONObject getProfile() {
        JSONObject profile = new JSONObject();
        try {
            profile.put("device_id", getDeviceId());
            profile.put("geo_id", getRegion());
            profile.put("country", getCountry());
            profile.put("user_tags", new JSONArray(getUserTags()));
        } catch (Exception e) {
        }
        return profile;
    }

    // ---- counters ----

    /**
     * Counts a view of the ad, in its lifetime count and in each of its frequency windows.
     */
    public synchronized void recordImpression(int adId) {
        long now = getNowMs();
        AdRecord record = recordOf(adId);
        record.addImpression(now);
        AdData ad = getAdById(adId);
        if (ad != null) {
            ad.setCounters(record.getImpressions(), record.getClicks(), record.getLastView());
            for (Integer hours : ad.getFrequencyCaps().keySet()) {
                windowOf(adId, hours.intValue()).record(now);
            }
        }
    }

    public synchronized void recordClick(int adId) {
        AdRecord record = recordOf(adId);
        record.addClick();
        AdData ad = getAdById(adId);
        if (ad != null) {
            ad.setCounters(record.getImpressions(), record.getClicks(), record.getLastView());
        }
        save();
    }

    private ImpressionWindow windowOf(int adId, int hours) {
        ImpressionWindow window = findWindow(adId, hours);
        if (window == null) {
            window = new ImpressionWindow(adId, hours);
            this.windows.add(window);
        }
        return window;
    }

    private ImpressionWindow findWindow(int adId, int hours) {
        for (ImpressionWindow window : this.windows) {
            if (window.getAdId() == adId && window.getWindowHours() == hours) {
                return window;
            }
        }
        return null;
    }

    /**
     * Whether the ad has used up one of its frequency caps at the given time.
     */
    @Override
    public synchronized boolean isCapped(AdData ad, long now) {
        if (isCappingDisabled()) {
            return false;
        }
        for (Map.Entry<Integer, AdData.FrequencyCap.Rule> cap : ad.getFrequencyCaps().entrySet()) {
            ImpressionWindow window = findWindow(ad.getId(), cap.getKey().intValue());
            if (window != null && window.countAt(now) >= cap.getValue().getMaxImpressions()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the views counted per placement to the request history; true once written.
     */
    public boolean saveImpressions(Map<String, Integer> counts) {
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            this.requestHistory.add(entry.getKey(), entry.getValue().intValue());
        }
        return this.fileStore.writeFile(HISTORY, RequestHistory.toJson(this.requestHistory).toString());
    }

    public synchronized List<AdRecord> getAdRecords() {
        return new ArrayList<AdRecord>(this.records.values());
    }

    public synchronized List<ImpressionWindow> getImpressionWindows() {
        return new ArrayList<ImpressionWindow>(this.windows);
    }

    public RequestHistory getRequestHistory() {
        return this.requestHistory;
    }

    public synchronized long getTimestamp(String key) {
        Long value = this.timestamps.get(key);
        return value != null ? value.longValue() : 0;
    }

    public synchronized void saveTimestamp(String key, long time) {
        this.timestamps.put(key, Long.valueOf(time));
        this.fileStore.writeFile(TIMESTAMPS, new JSONObject(this.timestamps).toString());
    }

    /**
     * Writes the ad records and frequency windows.
     */
    public synchronized void save() {
        JSONArray array = new JSONArray();
        for (AdRecord record : this.records.values()) {
            array.put(record.toJson());
        }
        this.fileStore.writeFile(RECORDS, array.toString());
        array = new JSONArray();
        for (ImpressionWindow window : this.windows) {
            array.put(window.toJson());
        }
        this.fileStore.writeFile(WINDOWS, array.toString());
    }

    /**
     * Everything kept in memory goes to the files; run when the app goes to the background.
     */
    public void saveState() {
        save();
        this.fileStore.writeFile(HISTORY, RequestHistory.toJson(this.requestHistory).toString());
    }

    public void flush() {
        saveState();
    }

    // ---- AdSelector.Source ----

    @Override
    public synchronized void onSelected(String placement, AdData ad) {
        this.lastSelected.put(placement, ad);
    }

    /**
     * The ad last handed out for a placement.
     */
    public synchronized AdData getLastSelected(String placement) {
        return this.lastSelected.get(placement);
    }

    public AdSelector.Source getSource() {
        return this;
    }
}
