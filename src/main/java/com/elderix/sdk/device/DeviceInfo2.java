package com.elderix.sdk.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network type as the SDK counts it: ConnectivityManager's type plus one, so 0 means no network
 * (see event.NetworkUtil).
 */
public class DeviceInfo2 {

    public static class NetworkInfo2 {
        public Integer networkType;
        public String operator;

        public NetworkInfo2(int networkType, String operator) {
            this.networkType = Integer.valueOf(networkType);
            this.operator = operator;
        }
    }

    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info != null && info.isConnected()) {
                return info.getType() + 1;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static NetworkInfo2 getNetworkInfo(Context context) {
        return new NetworkInfo2(getNetworkType(context), SdkVersion.getCarrier(context));
    }
}
