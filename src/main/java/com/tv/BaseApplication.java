package com.tv;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.tv.api.ServerUrls;
import com.tv.util.AppUtils;
import com.tv.util.CommonUtil;
import com.youku.util.log.Logger;

/**
 * Base of the app's Application: holds the process-wide state (context, login, build values) in static
 * fields and reads and writes the app's default preferences, which DebugActivity edits too.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static Context appContext;
    public static boolean isDebug = false;
    public static boolean debug = false;
    public static boolean shouldLog = true;
    public static boolean isLogined = false;
    public static boolean isDemoMode = false;
    public static String cookie = "";
    public static String uid = "";
    public static String versionName = "";
    public static String userAgent = "";
    public static String UA = "";
    public static String appKey = "";
    public static String appSecret = "";

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            Logger.e("BaseApplication", "no package info", e);
        }
        UA = getPackageName() + "/" + versionName + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        userAgent = UA;
        Logger.setLogEnabled(shouldLog);
    }

    /** Sets up the app's modules; the app overrides it. */
    public void initModules() {
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public static String getPrefString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static String getPrefStringOrEmpty(String key) {
        return getPrefString(key, "");
    }

    public static void putPrefString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void savePrefString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static boolean getPrefBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putPrefBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void savePrefBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static int getPrefInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putPrefInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getPrefLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putPrefLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getStringById(int id) {
        return appContext.getString(id);
    }

    public static String getResString(int id) {
        return appContext.getString(id);
    }

    public static boolean isNetworkAvailable() {
        return CommonUtil.isNetworkAvailable(appContext);
    }

    public static int getVersionCode() {
        return AppUtils.getVersionCode(appContext);
    }

    /** The channel (pid) the app reports itself under. */
    public static String getChannelName() {
        return ServerUrls.getPid();
    }

    public static String getAppPackage() {
        return appContext.getPackageName();
    }
}
