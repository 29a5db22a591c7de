package com.elderix.sdk.event;

import android.net.ConnectivityManager;

/**
 * Reads the SDK's network type: ConnectivityManager's type plus one, 0 for no network.
 */
public class NetworkUtil {

    public static boolean isConnected(int networkType) {
        return networkType > 0;
    }

    /**
     * Wi-Fi and wired networks count alike; both are unmetered on a TV box.
     */
    public static boolean isWifi(int networkType) {
        return networkType == ConnectivityManager.TYPE_WIFI + 1 || networkType == ConnectivityManager.TYPE_ETHERNET + 1;
    }
}
