/*
 * Reads a launch flag that defaults to true until markNotFirstLaunch writes false.
 */
package com.tv.util;

import com.tv.BaseApplication;

public class FirstLaunch {
    public static boolean isFirstLaunch() {
        return BaseApplication.getPrefBoolean("isFirstLauch", true);
    }

    public static void markNotFirstLaunch() {
        BaseApplication.putPrefBoolean("isFirstLauch", false);
    }
}
