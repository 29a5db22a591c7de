package com.elderix.sdk.events;

import com.elderix.sdk.image.App;
import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.cache.HttpClient2;
import com.elderix.sdk.cache.SdkController;
import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.layout.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Sets the SDK up and keeps its configs fresh. initialize fetches the serving config, then the
 * placement config and the SDK's own images, and starts the session over so the ad list is
 * fetched with the new config. finish refreshes whatever has gone stale since: placement config,
 * geographic info, tag setting, missing images.
 */
public class LifecycleHandler implements SdkController.MessageHandler {

    /**
     * The images the SDK's views read by file name from its storage folder.
     */
    static final String[] SDK_IMAGES = {
        "apple_daily_cover.jpg", "audio_tutorial_btn.png", "bg_label.png", "bg_mask.9.png",
        "btn_close_at.png", "btn_close_nm.png", "btn_download_at.jpg", "btn_download_nm.jpg",
        "btn_landscape_video_install_android_at.png", "btn_landscape_video_install_android_nm.png",
        "btn_play_at.png", "btn_play_nm.png", "btn_skip_at.png", "btn_skip_nm.png",
        "mask_bottom_.9.png", "mask_top_.9.png", "page_index_gray.png", "page_index_white.png",
        "shadow_bottom.9.png", "shadow_left.9.png", "shadow_right.9.png", "shadow_top.9.png",
        "splash_btn_download_at.jpg", "splash_btn_download_nm.jpg", "splash_eq_off.png", "splash_eq_on.png",
        "splash_eq_shadow_bottom.png", "splash_eq_shadow_top.png", "stream_audio_off.png", "stream_audio_on.png",
        "stream_eq_off.png", "stream_eq_on.png", "stream_eq_shadow_bottom.png", "stream_eq_shadow_top.png",
        "topbar167.png", "topbar178.png", "wifi_tag.png",
    };

    private SdkController sdk = null;
    private volatile boolean initializing = false;

    public LifecycleHandler(SdkController sdk) {
        this.sdk = sdk;
    }

    @Override
    public void handle(Message msg) {
        try {
            Bundle data = msg.getData();
            EventDispatcher.EventType type = EventDispatcher.EventType.values()[data.getInt("type")];
            switch (type) {
                case SDK_INIT:
                    initialize();
                    break;
                case SDK_FINI:
                    finish();
                    break;
                case TASK_SNAPSHOT:
                    if (this.sdk.getAdSession() != null) {
                        this.sdk.getAdSession().send("snapshot");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Runs at most once at a time; does nothing while the stored config is fresh.
     */
    public void initialize() {
        final AppContext settings = this.sdk.getSettings();
        if (this.initializing || !settings.needsInit()) {
            return;
        }
        this.initializing = true;
        settings.setLoadingStatus("GETTING_ADLIST");

        String url = settings.getConfigUrl();
        if (AdConfig.isDevelop) {
            Logger.debug("serving config [%s]", url);
        }
        this.sdk.getTaskQueue().get(url, (String) null, new HttpClient2.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    settings.applyServingConfig(json);
                    refreshPlacementConfig(true);
                    fetchImages();
                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    initializing = false;
                }
                if (!settings.needsInit()) {
                    restartSession();
                }
            }

            @Override
            public void onFailure(int status) {
                initializing = false;
                settings.setLoadingStatus(status == -1 ? "NETWORK_ERROR" : "ERROR");
                Logger.warn("serving config failed %d", status);
            }
        });
    }

    /**
     * Refreshes the stale parts of the setup; called before each ad list fetch.
     */
    public void finish() {
        final AppContext settings = this.sdk.getSettings();
        if (settings.getAdConfig() == null) {
            return;
        }
        this.sdk.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    refreshPlacementConfig(false);
                    refreshGeoInfo();
                    refreshTagSetting();
                    fetchImages();
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
    }

    /**
     * Dispatches SESSION_START again, so the session handler, now with a config, fetches the ad
     * list. Only while the app is in front.
     */
    private void restartSession() {
        if (this.sdk.getSessionState2().getState() != SdkController.SessionState.AppState.FOREGROUND) {
            return;
        }
        Bundle b = new Bundle();
        b.putInt("type", EventDispatcher.EventType.SESSION_START.ordinal());
        this.sdk.getDelegate().dispatch(b);
    }

    private void refreshPlacementConfig(boolean force) {
        AppContext settings = this.sdk.getSettings();
        AdConfig2 config = settings.getAdConfig();
        if (config == null || config.getPhConfigUrl() == null || (!force && !settings.isPhConfigStale())) {
            return;
        }
        JSONObject json = getJson(config.getPhConfigUrl());
        if (json != null) {
            settings.applyPhConfig(json);
        }
    }

    private void refreshGeoInfo() {
        AppContext settings = this.sdk.getSettings();
        AdConfig2 config = settings.getAdConfig();
        if (config.getGeoInfoUrl() == null || !settings.isGeoInfoExpired()) {
            return;
        }
        JSONObject json = getJson(config.getGeoInfoUrl());
        if (json != null) {
            settings.applyGeoInfo(json);
        }
    }

    private void refreshTagSetting() {
        AppContext settings = this.sdk.getSettings();
        AdConfig2 config = settings.getAdConfig();
        if (config.getTagSettingUrl() == null || !settings.isTagSettingStale()) {
            return;
        }
        JSONObject json = getJson(config.getTagSettingUrl());
        if (json != null) {
            settings.applyTagSetting(json);
        }
    }

    /**
     * Fetches the SDK's images that are not in its storage folder yet, from the config's asset
     * address.
     */
    private void fetchImages() {
        AdConfig2 config = this.sdk.getSettings().getAdConfig();
        if (config == null || config.getAssetBaseUrl() == null) {
            return;
        }
        Set<String> names = new LinkedHashSet<String>(Arrays.asList(SDK_IMAGES));
        names.addAll(config.getAssetNames());
        String folder = AppInfo.getInstance(this.sdk.getContext()).getStoragePath();
        for (String name : names) {
            File target = new File(folder + name);
            if (!target.isFile()) {
                App.download(config.getAssetBaseUrl() + name, target);
            }
        }
    }

    /**
     * A blocking GET on the calling (executor) thread.
     */
    private static JSONObject getJson(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Accept", "application/json");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int n;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(new String(out.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            Logger.error(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
