package com.tv.util;

import android.os.Build;
import android.text.TextUtils;

import com.tv.TvApplication;
import com.tv.api.ServerUrls;
import com.tv.config.AppSettings;
import com.tv.ui.model.DisplayItem;
import com.youku.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * UT analytics events of the screens: widget clicks, button clicks, navigation exposures and custom
 * events such as login and buy results. Each event is built as a property map (page, event id, event
 * name and the public common parameters) and written to the log; the UT upload itself is not part of
 * the app.
 */
public class UtTracker {
    private static final String TAG = UtTracker.class.getSimpleName();

    /** UT event ids: a click on a control, an exposure, and a custom event. */
    private static final int EVENT_CLICK = 2101;
    private static final int EVENT_EXPOSE = 2201;
    private static final int EVENT_CUSTOM = 19999;

    /**
     * The fields of a widget click or custom event; the ones left null are not sent.
     */
    public static class TrackParams {
        public String objectNum;
        public String objectTitle;
        public String objectType;
        public String objectValue;
        public String objectId;
        public String channelName;
        public String result;
        public String rObjectId;
        public String rObjectTitle;

        void putInto(Map<String, String> map) {
            putIfSet(map, "object_num", objectNum);
            putIfSet(map, "object_title", objectTitle);
            putIfSet(map, "object_type", objectType);
            putIfSet(map, "object_value", objectValue);
            putIfSet(map, "object_id", objectId);
            putIfSet(map, "channel_name", channelName);
            putIfSet(map, "result", result);
            putIfSet(map, "r_object_id", rObjectId);
            putIfSet(map, "r_object_title", rObjectTitle);
        }
    }

    /**
     * A click on a named control of a given type (for example "button").
     */
    public static class ClickEvent {
        public String name;
        public String type;
    }

    /**
     * The parameters every event and page carries. The map is new on each call, so callers may add
     * their own page properties to it.
     */
    public static Map<String, String> getPublicCommonParams() {
        Map<String, String> params = new HashMap<String, String>();
        putIfSet(params, "guid", ServerUrls.guid);
        putIfSet(params, "pid", ServerUrls.getPid());
        putIfSet(params, "app_version", TvApplication.versionName);
        params.put("version_code", Integer.toString(AppSettings.syncAppVerCode()));
        params.put("device_model", Build.MODEL);
        params.put("is_login", TvApplication.isLogined ? "1" : "0");
        params.put("is_vip", TvApplication.isVip ? "1" : "0");
        if (TvApplication.isLogined) {
            putIfSet(params, "uid", TvApplication.uid);
        }
        params.put("home_page_mode", AppSettings.isDesktopSwitchOn() ? "simple" : "normal");
        return params;
    }

    /**
     * A click on a widget of the page, described by the params.
     */
    public static void sendWidgetClickUt(String page, TrackParams params) {
        Map<String, String> properties = new HashMap<String, String>();
        if (params != null) {
            params.putInto(properties);
        }
        send(page, EVENT_CLICK, widgetName(page, params == null ? null : params.objectTitle), properties);
    }

    /**
     * A click on a card: the item's id, title, target and its own stat values.
     */
    public static void sendWidgetClick(String page, DisplayItem item) {
        if (item == null) {
            return;
        }
        Map<String, String> properties = new HashMap<String, String>();
        if (item.stat != null) {
            properties.putAll(item.stat);
        }
        putIfSet(properties, "object_id", item.id);
        putIfSet(properties, "object_title", item.title);
        putIfSet(properties, "stat_name", item.stat_name);
        if (item.target != null) {
            putIfSet(properties, "object_type", item.target.entity);
            putIfSet(properties, "object_url", item.target.url);
        }
        send(page, EVENT_CLICK, widgetName(page, TextUtils.isEmpty(item.stat_name) ? item.title : item.stat_name),
                properties);
    }

    /**
     * A custom event (such as "login_event" or "buy_event") with its params.
     */
    public static void sendCustomEvent(String page, String event, TrackParams params) {
        Map<String, String> properties = new HashMap<String, String>();
        if (params != null) {
            params.putInto(properties);
        }
        send(page, EVENT_CUSTOM, event, properties);
    }

    /**
     * A click on a button of the page; num tells apart the buttons of one screen.
     */
    public static void sendButtonEvent(String page, String name, String num) {
        Map<String, String> properties = new HashMap<String, String>();
        putIfSet(properties, "object_title", name);
        putIfSet(properties, "object_num", num);
        properties.put("object_type", "button");
        send(page, EVENT_CLICK, widgetName(page, name), properties);
    }

    /**
     * A click described by a ClickEvent.
     */
    public static void sendClickEvent(String page, ClickEvent event) {
        if (event == null) {
            return;
        }
        Map<String, String> properties = new HashMap<String, String>();
        putIfSet(properties, "object_title", event.name);
        putIfSet(properties, "object_type", event.type);
        send(page, EVENT_CLICK, widgetName(page, event.name), properties);
    }

    /**
     * A navigation header that stayed on screen, with its position, type and name.
     */
    public static void sendNavExposeEvent(String page, Map<String, String> values) {
        Map<String, String> properties = new HashMap<String, String>();
        if (values != null) {
            properties.putAll(values);
        }
        send(page, EVENT_EXPOSE, "nav_expose", properties);
    }

    /**
     * The start of the app, sent once the init data is asked for.
     */
    public static void sendAppInitialEvent() {
        send(null, EVENT_CUSTOM, "app_initial", new HashMap<String, String>());
    }

    private static String widgetName(String page, String name) {
        if (TextUtils.isEmpty(page)) {
            return name;
        }
        return TextUtils.isEmpty(name) ? page : page + "_" + name;
    }

    private static void send(String page, int eventId, String eventName, Map<String, String> properties) {
        try {
            Map<String, String> event = getPublicCommonParams();
            event.putAll(properties);
            event.put("page", TextUtils.isEmpty(page) ? "UT" : page);
            event.put("event_id", Integer.toString(eventId));
            putIfSet(event, "arg1", eventName);
            Logger.debug(TAG, "ut event: " + event);
        } catch (Exception e) {
            // Tracking must never break the screen that reports.
            Logger.error(TAG, "ut event failed: " + e);
        }
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
