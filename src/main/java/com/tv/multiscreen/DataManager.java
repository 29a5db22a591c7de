/*
 * Fetches the home page block and the server's initial settings through the shared request queue.
 * fetchHomeData queues a GET for the home URL, parses the reply with Gson into a HomeBlock of
 * DisplayItem and reports the result to the caller's callback. It then calls fetchInitData at
 * once, without waiting for the home reply. fetchInitData stores the parsed Initial object on
 * TvApplication and copies each recognised settings key into ServerUrls, AppSettings or the app
 * preferences. Both requests carry TvApplication.cookie when it is non-empty. The single shared
 * instance holds the responded flag, which records that a home reply or error has arrived.
 */
package com.tv.multiscreen;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tv.BaseApplication;
import com.tv.TvApplication;
import com.tv.api.ApiRequest;
import com.tv.api.ServerUrls;
import com.tv.config.AppSettings;
import com.tv.http.RequestManager;
import com.tv.http.RequestQueueHelper;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.HomeBlock;
import com.tv.ui.model.Initial;
import com.tv.util.UtTracker;
import com.youku.util.log.Logger;

import org.json.JSONObject;

/**
 * Data manager, use to Get data.
 */
public class DataManager {

    /**
     * onFailure runs for an error reply, a null parse result or any exception. It also runs if
     * onSuccess2 itself throws, since that call sits inside the try.
     */
    public interface HomeDataCallback {
        void onSuccess2(HomeBlock<DisplayItem> block);
        void onFailure();
    }


    private final String TAG = DataManager.class.getSimpleName();

    /**
     * Set to true by either listener of the home request and never cleared inside the class except
     * through setResponded. It therefore stays true across later fetches on the shared instance.
     */
    private boolean responded = false;
    private static DataManager instance;

    /**
     * The application argument is not kept.
     */
    private DataManager(Application application) {

    }

    /**
     * Creates the instance on first use without locking; later calls return it and ignore their
     * argument.
     */
    public static DataManager getInstance(Application application){
        if(instance==null){
            instance = new DataManager(application);
        }

       return instance;
    }
    /**
     * Get product home page data
     */
    public void fetchHomeData(final HomeDataCallback callback){
        String url = ServerUrls.getHomeUrl();
        Logger.d(TAG, "fetch home data: url = " + url);
        ApiRequest request = new ApiRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d(TAG, "homeBlock onResponse:" + response);
                        // Set before parsing, so the flag is true even when parsing fails and
                        // onFailure follows.
                        responded = true;
                        Logger.d(TAG, response.toString());
                        try {
                            Gson gson = new Gson();
                            // The JSONObject is turned back into text so Gson can map it onto the
                            // generic HomeBlock type.
                            HomeBlock<DisplayItem> homeBlock = gson.fromJson(response.toString(),
                                    new TypeToken<HomeBlock<DisplayItem>>(){}.getType());
                            if (homeBlock!=null) {
                                Logger.d(TAG,
                                        "homeBlock is not null:"
                                                + homeBlock.toString());
                                if (callback!=null) {
                                    callback.onSuccess2(homeBlock);
                                }
                            } else {
                                if (callback!=null) {
                                    callback.onFailure();
                                }
                            }
                        } catch (Exception e) {
                            // Reached on any Exception, whether from Gson or from the callback's
                            // onSuccess2.
                            if (callback!=null) {
                                callback.onFailure();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error reply also counts as responded, so isResponded cannot tell success from
                // failure.
                responded = true;
                if (callback!=null) {
                    callback.onFailure();
                }
            }
        });

        // An empty or null cookie is not attached.
        if (!TextUtils.isEmpty(TvApplication.cookie)) {
            request.setCookie(TvApplication.cookie);
        }
        RequestQueueHelper queue = RequestManager.getInstance(
                TvApplication.appContext.getApplicationContext()).getQueueHelper();
        queue.addRequest(request);
        // Each home fetch also queues a new initial-settings request, and the two replies may
        // arrive in either order.
        fetchInitData();

    }


    /**
     * Gets the initial data, mainly the settings switches sent by the server.
     */
    private void fetchInitData(){
        String url = ServerUrls.getInitialUrl();
        Logger.d(TAG,"getInitData url = " + url);
        // The error listener of this request is empty, so a failed settings fetch leaves every
        // stored setting unchanged and the responded flag untouched.
        ApiRequest request = new ApiRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d(TAG, "");
                        try {
                            Gson gson = new Gson();
                            Initial initial = gson.fromJson(response.toString(),
                                    new TypeToken<Initial>() {
                                    }.getType());
                            if (initial != null){
                                // Replaced only when Gson yields an object; a reply that parses to
                                // null keeps the previous initialData.
                                TvApplication.initialData = initial;
                                if(null != initial.settings){
                                    Logger.d(TAG, "initial.settings:" + initial.settings);
                                    // Every key below is applied only when present and non-empty,
                                    // so a key absent from the reply leaves its earlier value in
                                    // place.
                                    if (!TextUtils.isEmpty(initial.settings.get("domain_type"))){
                                        ServerUrls.setDomainType(initial.settings.get("domain_type"));
                                    }
                                    if (!TextUtils.isEmpty(initial.settings.get("ui_performance"))) {
                                        // Only the exact, case-sensitive "true" enables this; "1"
                                        // or "TRUE" gives false, unlike the boolean preferences
                                        // below, which also accept "1".
                                        AppSettings.setPerformanceUI(initial.settings.get("ui_performance").equals("true"));
                                    }

                                    if (!TextUtils.isEmpty(initial.settings.get("host_general"))) {
                                        // The host values are stored as given, without any check.
                                        BaseApplication.savePrefString("host_general", initial.settings.get("host_general"));
                                    }
                                    if (!TextUtils.isEmpty(initial.settings.get("host_user"))) {
                                        BaseApplication.savePrefString("host_user", initial.settings.get("host_user"));
                                    }
                                    if (!TextUtils.isEmpty(initial.settings.get("host_play"))) {
                                        BaseApplication.savePrefString("host_play", initial.settings.get("host_play"));
                                    }

                                    if (!TextUtils.isEmpty(initial.settings.get("host_ad_sdkconfig"))) {
                                        BaseApplication.savePrefString("host_ad_sdkconfig",
                                                initial.settings.get("host_ad_sdkconfig"));
                                    }

                                    if (!TextUtils.isEmpty(initial.settings.get("subject_background"))) {
                                        // "1" or "true" stores true; any other non-empty value,
                                        // such as "yes", stores false.
                                        BaseApplication.savePrefBoolean("subject_background",
                                                initial.settings.get("subject_background").equals("1")
                                                    || initial.settings.get("subject_background").equals("true"));
                                    }

                                    if (!TextUtils.isEmpty(initial.settings.get("rgb565"))) {
                                        BaseApplication.savePrefBoolean("rgb565",
                                                initial.settings.get("rgb565").equals("true")
                                                    || initial.settings.get("rgb565").equals("1"));
                                    }

                                    if (!TextUtils.isEmpty(initial.settings.get("detail_back_scroll_top"))) {
                                        BaseApplication.savePrefBoolean("detail_back_scroll_top",
                                                initial.settings.get("detail_back_scroll_top").equals("true")
                                                    || initial.settings.get("detail_back_scroll_top").equals("1"));
                                    }

                                    if (!TextUtils.isEmpty(initial.settings.get("player_default_quality"))) {
                                        BaseApplication.savePrefString("player_default_quality",
                                                initial.settings.get("player_default_quality"));
                                    }

                                    if (!TextUtils.isEmpty(initial.settings.get("show_tv_dialog"))) {
                                        BaseApplication.savePrefBoolean("show_tv_dialog",
                                                initial.settings.get("show_tv_dialog").equals("true")
                                                    || initial.settings.get("show_tv_dialog").equals("1"));
                                    }

                                    if (!TextUtils.isEmpty(initial.settings.get("off_quick_switch_beta"))) {
                                        // This key does not go to a preference: "true" or "1"
                                        // calls setCustomFlag(true), and any other non-empty value
                                        // calls setCustomFlag(false).
                                        if (initial.settings.get("off_quick_switch_beta").equals("true")
                                                || initial.settings.get("off_quick_switch_beta").equals("1")) {
                                            AppSettings.setCustomFlag(true);
                                        } else {
                                            AppSettings.setCustomFlag(false);
                                        }
                                    }

                                    //cloud switch desktop from server.
                                    if(!TextUtils.isEmpty(initial.settings.get("cloud_dsm_desktop_mode"))){
                                        String mode = initial.settings.get("cloud_dsm_desktop_mode");
                                        String desktopMode = null;
                                        // The app version code selects one character of mode:
                                        // codes 0 and 8 read index 1, and code 9 reads index 3.
                                        // For "x1y0", versions 0 and 8 get "1" and store true,
                                        // while version 9 gets "0" and stores false. Any other
                                        // code leaves desktopMode null, so nothing is stored.
                                        switch (AppSettings.getAppVerCode()) {
                                            case 0:
                                            case 8:
                                                // A mode shorter than 2 characters, or shorter than
                                                // 4 for version 9, makes substring throw. The catch
                                                // below then ends processing, so the later keys,
                                                // such as title_login_dialog and stop_service, are
                                                // skipped.
                                                desktopMode = mode.substring(1, 2);
                                                break;
                                            case 9:
                                                desktopMode = mode.substring(3, 4);
                                                break;
                                        }
                                        Logger.d(TAG, "desktop mode:" + desktopMode);
                                        // A selected character other than "0" or "1" leaves the
                                        // preference unchanged.
                                        if("0".equals(desktopMode)){
                                            BaseApplication.putPrefBoolean("cloud_switch_desktop_key", false);
                                        }else if("1".equals(desktopMode)){
                                            BaseApplication.putPrefBoolean("cloud_switch_desktop_key", true);
                                        }
                                    }

                                    if (!TextUtils.isEmpty(initial.settings.get("title_login_dialog"))) {
                                        BaseApplication.savePrefString("title_login_dialog",
                                                initial.settings.get("title_login_dialog"));
                                    }

                                    if (!TextUtils.isEmpty(initial.settings.get("stop_service"))) {
                                        String statue = initial.settings.get("stop_service");
                                        // Unlike the other flags, this key matches
                                        // case-insensitively, so "FALSE" and "True" count. A value
                                        // that is neither 0/1 nor false/true stores nothing.
                                        if("0".equals(statue) || "false".equalsIgnoreCase(statue)){
                                                BaseApplication.putPrefBoolean("stop_service", false);
                                            }else if("1".equals(statue) || "true".equalsIgnoreCase(statue)){
                                                BaseApplication.putPrefBoolean("stop_service", true);
                                        }
                                    }
                                }
                            }

                        } catch (Throwable e) {
                            // Any failure while applying the settings stops the remaining keys; it
                            // is only printed, and no callback exists to report it.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        if (!TextUtils.isEmpty(TvApplication.cookie)) {
            request.setCookie(TvApplication.cookie);
        }
        // The tracking event is sent each time the settings request is queued, before any reply
        // arrives.
        UtTracker.sendAppInitialEvent();
        RequestQueueHelper queue = RequestManager.getInstance(
                TvApplication.appContext.getApplicationContext()).getQueueHelper();
        queue.addRequest(request);
    }


    /**
     * True once any home request has finished with data or an error, and it stays true until a
     * caller resets it.
     */
    public boolean isResponded() {
        return responded;
    }

    /**
     * Callers can clear the flag before a new fetch, so that a later check refers to that fetch
     * alone.
     */
    public void setResponded(boolean responded) {
        this.responded = responded;
    }
}
