/*
 * Gates all plugin logging on one static debug flag, which is off by default and which setDomain
 * switches for every caller. Both d and e write at verbose level under "PLog_" plus the module
 * name, so module "AssetsUtils" logs as "PLog_AssetsUtils".
 */
package com.youku.tv.plugin.utils;

import android.util.Log;

public class PLog {
    private static String TAG = "PLog_";
    private static boolean isDebugMode = false;

    public static void setDomain(boolean isDebug) {
        isDebugMode = isDebug;
    }

    public static void d(String module, String msg) {
        if (isDebugMode) {
            Log.v(TAG + module, msg);
        }
    }
    
    public static void d(String module, String msg, Throwable tr) {
        if (isDebugMode) {
            Log.v(TAG + module, msg, tr);
        }
    }

    public static void e(String module, String msg) {
        if (isDebugMode) {
            Log.v(TAG + module, msg);
        }
    }

    public static void e(String module, String msg, Throwable tr) {
        if (isDebugMode) {
            Log.v(TAG + module, msg, tr);
        }
    }
}
