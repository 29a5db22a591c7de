/*
 * Collects device, network, locale and app facts from Android system services, and supplies MD5,
 * AES and string-formatting helpers. Identifiers such as android_id, IMEI, guid, gdid and uuid are
 * looked up in StorageTools preferences first and are only computed and saved on a miss, so after
 * one success later calls return the stored value even if hardware state changes. guid and gdid
 * are MD5 digests built from getMacAddress and getIMEI. getAESKEY hashes a token with the static
 * Device.gdid, and its 32-character hex result can serve as the key for the AES helpers. Most
 * readers catch exceptions and return an empty string or null instead of throwing.
 */
package com.youku.analytics.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.youku.analytics.common.Log;
import com.youku.analytics.data.Device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Tools {

    /**
     * Appended after every line in convertStreamToString, including the last, so the output always
     * ends with it when any line was read.
     */
    private final static String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Manifest meta-data key that getPid reads.
     */
    private static final String ICBNTV_PID = "ICBNTV_PID";

    /**
     * Shared CBC IV for aesEncode, aesEncodeWithBase64 and decrypt; decrypt only recovers data
     * that was encrypted with this same IV and the same key.
     */
    private static final String IV_KEY = "0102030405060708";

    /**
     * Returns the integer versionCode as a string, or an empty string when the own package cannot
     * be found.
     */
    public static String getVersionCode(Context context) {
        String versionCode = "";

        try {
            PackageInfo pkgInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(pkgInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error retrieving versionCode");
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";

        try {
            PackageInfo pkgInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error retrieving versionName");
        }
        return versionName;
    }

    /**
     * Returns the label from the application info resolved through the package manager, or an
     * empty string when the package is not found or has no application info.
     */
    public static String getAppName(Context context) {

        try {
            PackageInfo pkgInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            if (appInfo != null) {
                return appInfo.loadLabel(context
                        .getPackageManager()).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error retrieving appName");
        }
        return "";
    }

    public static boolean checkPermission(Context context, String permission){
        // checkCallingOrSelfPermission also answers for a calling process during IPC, not only for
        // this app.
        if(context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }

    /**
     * 获取手机屏幕大小
     */
    public static String getWindowsSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Width comes first in the result, for example 1080 by 1920 pixels gives "1080x1920".
        return screenWidth + "x" + screenHeight;
    }

    /**
     * 获取MAC ADDRESS
     */
    public static String getMacAddress(Context context) {
        String macAdress = "";
        try {
            WifiManager wMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Without ACCESS_WIFI_STATE the result stays an empty string; a null from
            // getMacAddress is passed through unchanged.
            if(checkPermission(context, android.Manifest.permission.ACCESS_WIFI_STATE)){
                WifiInfo wInfo = wMgr.getConnectionInfo();
                macAdress = wInfo.getMacAddress();
            } else {
                Log.e("Could not get mac address.[no permission android.permission.ACCESS_WIFI_STATE");
            }
        } catch (Exception e) {
            Log.e("Could not get mac address." + e.toString());
        }

        return macAdress;
    }

    /**
     * 检查网络是否连接
     *
     * @return true or false
     */
    public static boolean isContected(Context context) {
        try {
            ConnectivityManager mgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mgr.getActiveNetworkInfo();
            if (info != null) {
                // Reports true while the network is still connecting, not only when it is fully
                // connected.
                return info.isConnectedOrConnecting();
            }
        } catch (Exception e) {
            Log.e(e.toString());
        }
        return false;
    }

    /**
     * 获取时区
     *
     * @return "T"＋时区偏移，如 T+08:00
     */
    public static String getTimeZone() {
        // HH:mm
        TimeZone tz = TimeZone.getDefault();
        // Offsets are split from their absolute value, so for -3:30 (-12600000 ms) this gives 3
        // and the minutes line gives 210 % 60 = 30; the sign is added separately, producing
        // "T-03:30".
        int hour = Math.abs(tz.getRawOffset()) / (60 * 60 * 1000);
        // Minutes are taken from the total minute offset modulo 60; for +5:30 the offset is 330
        // minutes, which gives 30, so the result is "T+05:30".
        int min = Math.abs((tz.getRawOffset() / 60000)) % 60;
        String tmp = "%s%02d:%02d";
        String symbol = (tz.getRawOffset() >= 0) ? "+" : "-";
        tmp = String.format(Locale.getDefault(), tmp, symbol, hour, min);
        return "T" + tmp;
    }

    /**
     * Treats the value as milliseconds and puts a dot before the last three digits: 1234567
     * becomes "1234.567", 123 becomes ".123", and values with one or two digits are returned
     * unchanged.
     */
    public static String getFormatTime(long time) {
        StringBuilder s = new StringBuilder(String.valueOf(time));
        int len = s.length();

        if (len > 2) {
            s.insert(len - 3, ".");
        }

        return s.toString();
    }

    public static Location getLocation(Context context) {
        Location location = null;
        try {
            LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Tries the GPS provider's last known fix first, but only when fine location
            // permission is granted.
            if(checkPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)){
                location = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if(location != null){
                    Log.i("get location from gps:" + location.getLatitude() + "," + location.getLongitude());
                    return location;
                }
            }

            // Falls back to the network provider's last fix; the result is null when neither
            // permission yields a location or an exception is thrown.
            if(checkPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)){
                location = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                //GPS定位失败时，采用Cell-id定位
                if (location != null) {
                    Log.i("get location from network:" + location.getLatitude() + "," + location.getLongitude());
                    return location;
                }
            }

            Log.w("Could not get location from GPS or Cell-id.");

        }catch (Exception e){
            Log.i("Error in getLocation");
            e.printStackTrace();
        }
        return location;
    }

    /**
     * 获取当前登录的Sim卡运营商名称
     *
     * @return 运营商名称_MCC+MNC，经URL编码
     */
    public static String getNetworkOperatorName(Context context) {
        String networkOperator = "";
        try {
            StringBuilder sb = new StringBuilder();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String operatorName = tm.getSimOperatorName(); // 获取当前登录的Sim卡的运营商名称
            // The SIM operator name is preferred and the network operator name is used only when
            // it is empty; with neither, an empty string is returned without adding the code.
            if (!TextUtils.isEmpty(operatorName)) {
                sb.append(operatorName);
            } else {
                operatorName = tm.getNetworkOperatorName();
                if (!TextUtils.isEmpty(operatorName)) {
                    sb.append(operatorName);
                } else {
                    return networkOperator;
                }
            }
            // The underscore is appended even when the MCC+MNC code is empty, so a name "Op A"
            // with code 46000 gives "Op+A_46000" after URL encoding, and with no code it gives
            // "Op+A_".
            sb.append("_");
            String operatorCode = tm.getSimOperator(); //获取当前登录的Sim卡的运营商代码（MCC+MNC）
            if (!TextUtils.isEmpty(operatorCode)) {
                sb.append(operatorCode);
            }
            if (sb.length() > 1) {
                networkOperator = URLEncoder(sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Get operator failed");
        }
        return networkOperator;
    }

    /**
     * 获取当前接入的网络方式，如果是移动网络，则返回具体的网络类型编号
     */
    public static String getNetworkType(Context context) {
        // Result is "WIFI", the numeric telephony network type as text for mobile data (for
        // example "13"), "OTHER" for any other connection type, or an empty string when no network
        // is active or an error occurs.
        String networkType = "";
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conn.getActiveNetworkInfo();

            if (info == null) {
                return networkType;
            }

            int nType = info.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                networkType = "WIFI";
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                networkType = String.valueOf(tm.getNetworkType());
            } else {
                networkType = "OTHER";
            }
        } catch (Exception e) {
            Log.e("Get network type failed");
            e.printStackTrace();
        }

        return networkType;
    }

    /**
     * Form-encodes as UTF-8, so spaces become "+"; null or empty input gives an empty string, and
     * encoding failures are swallowed and also give an empty string.
     */
    public static String URLEncoder(String urlStr) {
        String str = "";
        if (urlStr != null && urlStr.length() != 0) {
            try {
                str = java.net.URLEncoder.encode(urlStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            } catch (NullPointerException e) {
            }
        }
        return str;
    }

    public static String getAndroidId(Context mContext) {
        // Checks the stored value under the key "android_id" first; only a non-empty value from
        // Settings.Secure is saved, so an empty read is retried on the next call.
        String androidId = StorageTools.getHeaderPreference(mContext, "android_id");
        if (androidId == null || androidId.length() <= 0) {
            androidId = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (androidId == null || androidId.length() <= 0) {
                androidId = "";
            } else {
                StorageTools.savePreference(mContext, "android_id", androidId);
            }
        }
        return androidId;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * characters, or an empty string if MD5 is unavailable.
     */
    public static String md5(String content) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(content.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
                // "ffffffff".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single-digit values, so byte 0x0a becomes "0a" and every byte takes exactly
                // two characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * 读取 IMEI
     *
     * @param mContext 上下文
     *
     * @return - 返回当前 IMEI
     */
    public static String getIMEI(Context mContext) {

        // A cached IMEI is returned as is; otherwise the device id is read, saved only when
        // non-empty, and any failure or null becomes an empty string.
        String imeiValue = StorageTools.getHeaderPreference(mContext, "imei");
        if (TextUtils.isEmpty(imeiValue)) {
            try {
                TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                imeiValue = tm.getDeviceId();

                if (imeiValue != null && imeiValue.length() > 0) {
                    StorageTools.savePreference(mContext, "imei", imeiValue);
                } else {
                    imeiValue = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                imeiValue = "";
            }
        }

        return imeiValue;
    }

    /**
     * 获取当前手机的IMSI号码
     *
     * @param context 上下文
     *
     * @return - 返回当前IMSI号码
     */
    public static String getIMSI(Context context) {
        try {
            TelephonyManager telephonyMgr = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception yields an empty string, but a null returned by getSubscriberId is
            // passed straight through.
            String imsi = telephonyMgr.getSubscriberId();
            return imsi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 读取 GUID
     *
     * @param mContext 上下文
     *
     * @return 根据硬件信息生成的 GUID
     */
    public static String getGUID(Context mContext) {
        String guid = StorageTools.getHeaderPreference(mContext, "guid");
        if (guid == null || guid.length() <= 0) {
            StringBuffer buffer = new StringBuffer();
            // Hash input is the MAC address, "&", the IMEI and two more "&" characters; both parts
            // may be empty, and the digest is still computed and saved.
            buffer.append(getMacAddress(mContext)) // MAC地址
                    .append("&")
                    .append(getIMEI(mContext))
                    .append("&")
                    .append("")
                    .append("&");
            guid = md5(buffer.toString());
            if (guid == null || guid.length() <= 0) {
                guid = "";
            } else {
                StorageTools.savePreference(mContext, "guid", guid);
            }
        }
        return guid;
    }

    public static String getGDID(Context context) {
        String gid = StorageTools.getHeaderPreference(context, "gdid");
        if (gid == null || gid.length() <= 0) {
            // Unlike getGUID, the input has no trailing separators, so gdid and guid differ even
            // for the same MAC and IMEI.
            gid = md5(getMacAddress(context) + "&" + getIMEI(context));
            if (TextUtils.isEmpty(gid)) {
                gid = "";
            } else {
                StorageTools.savePreference(context, "gdid", gid);
            }
        }
        return gid;
    }


    public static String getUUID(Context context) {
        String uuid = "";
        try {
            uuid = StorageTools.getHeaderPreference(context, "uuid");
            if (null == uuid || uuid.length() <= 0) {
                final TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                final String tmDevice, tmSerial, androidId;
                tmDevice = tm.getDeviceId();
                tmSerial = tm.getSimSerialNumber();

                androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
                // Without a SIM serial a random UUID is stored. Otherwise a UUID is derived from
                // hash codes of the Android id, device id and serial, so it repeats for the same
                // hardware. Any exception, such as a null Android id or device id, falls back to a
                // random UUID that is also stored.
                if (null == tmSerial || tmSerial.length() == 0) {
                    uuid = UUID.randomUUID().toString();
                    StorageTools.savePreference(context, "uuid", uuid);
                } else {
                    UUID deviceUuid = new UUID(
                            androidId.hashCode(), ((long) tmDevice.hashCode() << 32)
                            | tmSerial.hashCode());
                    uuid = deviceUuid.toString();

                    StorageTools.savePreference(context, "uuid", uuid);
                }
            }
        } catch (Exception e) {
            uuid = UUID.randomUUID().toString();
            StorageTools.savePreference(context, "uuid", uuid);
        }

        return uuid;
    }

    /**
     * 类似toString()方法 将输入流数据转换为字符串
     *
     * @param is 输入流
     *
     * @return 字符串
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            // readLine strips line endings, and LINE_SEPARATOR puts one back after each line; on
            // an IOException the text read so far is returned, and the stream is always closed.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(LINE_SEPARATOR);
            }
        } catch (IOException e) {
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    /**
     * 获取 用户申请的的PID
     *
     * @param context 上下文
     *
     * @return 返回当前应用的平台ID
     */
    public static String getPid(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (null != applicationInfo) {
                Bundle metaData = applicationInfo.metaData;
                if (null != metaData) {
                    // Returns the trimmed meta-data string; null is returned when the key is
                    // missing, empty or not readable as a string.
                    String pidStr = metaData.getString(ICBNTV_PID);
                    if (!TextUtils.isEmpty(pidStr)) {
                        return pidStr.trim();
                    }
                }
                Log.e("Could not read ICBNTV_PID meta-data from AndroidManifest.xml.");
            }
        } catch (Exception e) {
            Log.e("Could not read ICBNTV_PID meta-data from AndroidManifest.xml.");
            e.printStackTrace();
        }
        return null;
    }

    public static String createSession(long startTime) {
        // r is a single random digit from 0 to 9. For example, guid "abc", r 7 and startTime 1000
        // hash "abc71000", using whatever Device.guid holds at call time.
        int r = (int)(Math.random() * 10);
        String tmp = Device.guid + r + startTime;
        return md5(tmp);
    }

    public static String aesEncodeWithBase64(String key, String content) {


        String resultStr = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Key bytes must be 16, 24 or 32 long for AES; a 32-character key from getAESKEY gives
            // 32 bytes. Any other length makes init throw, and null is returned.
            SecretKeySpec KeySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(IV_KEY.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, KeySpec,iv);
            byte[] result = cipher.doFinal(content.getBytes("utf-8"));

            // Cipher output is Base64 encoded with flag 0 (DEFAULT), which wraps lines and ends
            // with a newline.
            return base64Encode(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultStr;
    }

    /**
     * Reverses aesEncode for the same key and shared IV. The key is read as ASCII, the plaintext
     * is decoded with the default charset, and null is returned when padding or the key does not
     * match.
     */
    public static String decrypt(byte[] message, String key) {
        String resultStr = null;
        try {
            byte[] keyBytes = key.getBytes("ASCII");

            SecretKeySpec SecretKey = new SecretKeySpec(keyBytes, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(IV_KEY.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, SecretKey, iv);

            try {
                byte[] decodeBytes = cipher.doFinal(message);
                resultStr = new String(decodeBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultStr;
    }

    /**
     * Same cipher setup as aesEncodeWithBase64, but returns the raw ciphertext bytes, or null on
     * failure.
     */
    public static byte[] aesEncode(String seedKey, String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec KeySpec = new SecretKeySpec(seedKey.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(IV_KEY.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, KeySpec,iv);
            return cipher.doFinal(content.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAESKEY(String token) {
        // md5('token&ICBNTV&Device.gdid')
        return md5(String.format("%s&ICBNTV&%s", token, Device.gdid));
    }

    public static String getJSONSize(String json) {
        DecimalFormat    df           = new DecimalFormat("0.00");//格式化小数

        byte[] bytes = json.getBytes();
        // Size is the byte count in the default charset divided by 1024, so 1536 bytes gives
        // "1.50k"; DecimalFormat follows the default locale, so the decimal separator may be a
        // comma.
        float len = bytes.length / 1024f;
        String jsonSize =  df.format(len) + "k";

        return jsonSize;
    }

    public static String base64Encode(byte [] bytes) {
        String encodedValue = null;
        try {
            // Returns null when encoding throws, for example on a null array.
            encodedValue = Base64.encodeToString(bytes, 0);
        } catch (Exception e) {
        }
        return encodedValue;
    }

    public static String spliceUrls(ArrayList<String> urls) {
        int len;
        if (urls == null || urls.isEmpty()){
            Log.e("Urls is null or empty");
            return null;
        } else {
            StringBuilder urlbuf = new StringBuilder();
            for (String u : urls) {
                // Each URL is prefixed with "||" and the first two characters are then cut, so
                // ["a","b"] becomes "||a||b" and then "a||b".
                urlbuf.append("||").append(u);
            }
            String urlstrs = urlbuf.toString();
            len = urlstrs.length();
            return (len > 0) ? urlstrs.substring(2) : null;
        }
    }

    public static String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans running processes for this process's pid; an empty string is returned when none
        // matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    public static String convertMapToString(HashMap<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
        // Pairs come out in HashMap iteration order, not insertion order. Keys and values are not
        // encoded, and a null value is written as "null".
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            builder.append(entry.getKey());
            builder.append('=');
            builder.append(entry.getValue());
            builder.append('&');
        }
        if (builder.length() > 0) {
            // Removes the trailing "&", so {a=1, b=2} gives "a=1&b=2" in some order.
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

}
