/*
 * Stand-in for Utils of the Youku "YKAnTracker" tracker library, which is not served. It keeps only the
 * members the app calls: the device ids (guid, gdid), made once and kept in the app's default
 * SharedPreferences, and the MAC address, read from the device or blank.
 */
package com.youku.YKAnTracker.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Utils {

    private static final String KEY_GUID = "ykantracker_guid";
    private static final String KEY_GDID = "ykantracker_gdid";

    /** The address Android reports when an app may not read the real one. */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * The device's guid: 32 hex digits, made on first use and kept until clearGuid.
     */
    public static synchronized String getGUID(Context context) {
        return getOrCreate(context, KEY_GUID);
    }

    /**
     * The device's gdid: 32 hex digits, made on first use and kept.
     */
    public static synchronized String getGDID(Context context) {
        return getOrCreate(context, KEY_GDID);
    }

    /**
     * Forgets the guid, so the next getGUID makes a new one.
     */
    public static synchronized void clearGuid(Context context) {
        if (context != null) {
            prefs(context).edit().remove(KEY_GUID).commit();
        }
    }

    /**
     * The MAC address as "aa:bb:cc:dd:ee:ff", from the Wi-Fi service or else from the wlan or
     * ethernet interface; "" when none can be read.
     */
    public static String getMac(Context context) {
        String mac = "";
        if (context != null) {
            try {
                WifiManager wifi = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
                if (info != null) {
                    mac = usable(info.getMacAddress());
                }
            } catch (Exception e) {
                mac = "";
            }
        }
        if (mac.length() == 0) {
            mac = interfaceMac();
        }
        return mac;
    }

    private static String interfaceMac() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            String found = "";
            for (NetworkInterface ni : interfaces) {
                String name = ni.getName();
                if (name == null || !(name.startsWith("wlan") || name.startsWith("eth"))) {
                    continue;
                }
                byte[] address = ni.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    builder.append(String.format("%02x", b & 0xff));
                }
                found = usable(builder.toString());
                if (name.startsWith("wlan") && found.length() > 0) {
                    return found;
                }
            }
            return found;
        } catch (Exception e) {
            return "";
        }
    }

    private static String usable(String mac) {
        if (TextUtils.isEmpty(mac) || HIDDEN_MAC.equals(mac) || "00:00:00:00:00:00".equals(mac)) {
            return "";
        }
        return mac.toLowerCase(Locale.US);
    }

    private static String getOrCreate(Context context, String key) {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(key, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}
