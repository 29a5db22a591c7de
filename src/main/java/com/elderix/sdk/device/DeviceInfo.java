package com.elderix.sdk.device;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * Facts about the device the size tables and the debug login read.
 */
public class DeviceInfo {
    private static DeviceInfo instance = null;
    private static String deviceId = null;

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static int getDpi() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    public static int getScreenWidth() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * The id AppInfo keeps for the app; a random one until AppInfo has been created.
     */
    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }

    static synchronized void setDeviceId(String id) {
        deviceId = id;
    }
}
