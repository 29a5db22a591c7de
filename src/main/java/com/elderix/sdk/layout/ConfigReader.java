/*
 * Decides which locally saved configuration files need refreshing, and parses them from disk
 * through a FileStore. The expiry checks compare a file's modification time with a TTL from the
 * serving config. The staleness checks compare a locally stored version with the version the
 * serving config advertises. The read methods return parsed models, or null when a file is missing
 * or cannot be parsed. The serving config should be read first, because every check takes it as
 * input.
 */
package com.elderix.sdk.layout;

import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.model.AdList;
import com.elderix.sdk.model.GeoInfo;
import com.elderix.sdk.model.TagSetting;

import org.json.JSONObject;

public class ConfigReader {
    private FileStore fileStore = null;

    public ConfigReader(FileStore fileStore) {
        this.fileStore = fileStore;
    }

    public boolean isServingCfgExpired(long now, AdConfig2 servingCfg) {
        // A null config counts as expired. A missing file gives a modification time of 0, so its
        // age equals now and exceeds any realistic TTL. now must be epoch milliseconds, like
        // File.lastModified. Math.abs also ages timestamps that lie in the future. For example,
        // now 10000, modified 4000 and TTL 5000 give an age of 6000, which is expired.
        return servingCfg == null || Math.abs(now - this.fileStore.lastModified(".serving_cfg")) > servingCfg.getServingCfgTtl();
    }

    public boolean isPhConfigStale(AdConfig2 servingCfg, AdList adList) {
        if (servingCfg == null || servingCfg.getPhConfig() == null) {
            return false;
        }
        // A missing local list counts as version 0. For example, local 3 against advertised 4 is
        // stale, while equal versions are not.
        return (adList == null ? 0 : adList.getVersion()) < servingCfg.getPhConfigVersion();
    }

    public boolean isTagSettingStale(AdConfig2 servingCfg, TagSetting tagSetting) {
        if (servingCfg == null || servingCfg.getTagSetting() == null) {
            return false;
        }
        return (tagSetting == null ? 0 : tagSetting.getVersion()) < servingCfg.getTagSettingVersion();
    }

    public boolean isAdListExpired(long now, AdConfig2 servingCfg, boolean isVideoAdRequest) {
        // Video requests, serving that is disabled, or a config with no ad-list section never
        // count as expired here; the same gating applies to the geo and audience checks below.
        if (!isVideoAdRequest && servingCfg != null && servingCfg.isServingEnabled() && servingCfg.getAdList() != null) {
            return Math.abs(now - this.fileStore.lastModified(".adlist")) > servingCfg.getAdListTtl();
        }
        return false;
    }

    public boolean isGeoInfoExpired(long now, AdConfig2 servingCfg, boolean isVideoAdRequest) {
        if (!isVideoAdRequest && servingCfg != null && servingCfg.isServingEnabled() && servingCfg.getGeoInfo() != null) {
            return Math.abs(now - this.fileStore.lastModified(".geographic_info")) > servingCfg.getGeoInfoTtl();
        }
        return false;
    }

    public boolean isAudienceTagsExpired(long now, AdConfig2 servingCfg, boolean isVideoAdRequest) {
        if (!isVideoAdRequest && servingCfg != null && servingCfg.isServingEnabled() && servingCfg.getAudienceUserTags() != null) {
            return Math.abs(now - this.fileStore.lastModified(".audience_user_tags")) > servingCfg.getAudienceUserTagsTtl();
        }
        return false;
    }

    public AdList readPhConfig() {
        // The ".ph_cfg" text is parsed as an AdList, whose version isPhConfigStale compares.
        String jsonString = this.fileStore.readFile(".ph_cfg");
        if (jsonString != null) {
            try {
                return AdList.fromJson(new JSONObject(jsonString));
            } catch (Exception e) {
            }
        }
        return null;
    }

    public GeoInfo readGeoInfo() {
        String jsonString = this.fileStore.readFile(".geographic_info");
        if (jsonString != null) {
            try {
                return GeoInfo.fromJson(new JSONObject(jsonString));
            } catch (Exception e) {
            }
        }
        return null;
    }

    public TagSetting readTagSetting() {
        String jsonString = this.fileStore.readFile(".tag_setting");
        if (jsonString != null) {
            try {
                return TagSetting.fromJson(new JSONObject(jsonString));
            } catch (Exception e) {
            }
        }
        return null;
    }

    public AdConfig2 readServingConfig() {
        AdConfig2 ret = null;
        String jsonString = this.fileStore.readFile(".serving_cfg");
        if (jsonString != null) {
            try {
                JSONObject json = new JSONObject(jsonString);
                // The parsed JSON is logged pretty-printed with an indent of 2, and only in
                // develop builds.
                if (AdConfig.isDevelop) {
                    Logger.debug("%s", new Object[]{"======ServingCfg======"});
                    Logger.debug("%s", new Object[]{json.toString(2)});
                    Logger.debug("%s", new Object[]{"================"});
                }
                // Any parse failure leaves ret null, which isServingCfgExpired then treats as
                // expired.
                ret = AdConfig2.fromJson(json);
            } catch (Exception e) {
            }
        }
        return ret;
    }
}
