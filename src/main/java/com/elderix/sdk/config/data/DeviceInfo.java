package com.elderix.sdk.config.data;

import com.elderix.sdk.model.AdData;

import java.util.EnumMap;
import java.util.Map;

/**
 * The element rules a card is given by its host: for example an image or a web page dismissed
 * after a time.
 */
public class DeviceInfo {
    private Map<AdData.ElementType, App> rules = new EnumMap<AdData.ElementType, App>(AdData.ElementType.class);

    public void put(AdData.ElementType element, App rule) {
        this.rules.put(element, rule);
    }

    public App findApp(AdData.ElementType element) {
        return this.rules.get(element);
    }

    /**
     * Rules for a full-screen ad: images and web pages are dismissed after the ad's dismiss time,
     * else after its display time, else after defaultMillis.
     */
    public static DeviceInfo forDismiss(AdData ad, long defaultMillis) {
        long millis = defaultMillis;
        if (ad != null && ad.hasFlag(AdData.EngageFlag.DISMISS_TIME)) {
            millis = (long) ad.getFlagValue(AdData.EngageFlag.DISMISS_TIME);
        } else if (ad != null && ad.hasFlag(AdData.EngageFlag.DISPLAY_TIME)) {
            millis = (long) ad.getFlagValue(AdData.EngageFlag.DISPLAY_TIME);
        }
        DeviceInfo info = new DeviceInfo();
        info.put(AdData.ElementType.IMAGE, new App(AdData.ActionType.DISMISS, millis));
        info.put(AdData.ElementType.WEBVIEW, new App(AdData.ActionType.DISMISS, millis));
        return info;
    }
}
