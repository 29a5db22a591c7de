/*
 * Stand-in for CommonUnitil of the Youku "YKAnTracker" tracker library, which is not served. It keeps only
 * the members the app calls: the guid and MAC address (the same values as Utils gives) and the IMEI, which
 * is blank unless the app holds READ_PHONE_STATE and the device lets it be read.
 */
package com.youku.YKAnTracker.tool;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class CommonUnitil {

    public static String getGUID(Context context) {
        return Utils.getGUID(context);
    }

    public static String getMAC(Context context) {
        return Utils.getMac(context);
    }

    /**
     * The IMEI, or "" when it is not permitted, there is no phone, or the system refuses it.
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        if (context == null || context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // From Android 10 on, only privileged apps may read it.
            return "";
        }
    }
}
