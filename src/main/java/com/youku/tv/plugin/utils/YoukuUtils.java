/*
 * Gathers unrelated static helpers used across the plugin: category checks against fixed codes,
 * URL encoding and query building, HMAC signing, duration formatting, network and package lookups,
 * and device identity. Most helpers swallow failures and fall back to a default such as "", false
 * or a placeholder identifier rather than throwing. System properties and the cloud identifier are
 * read through reflection, because those classes are not in the public SDK. The only shared
 * mutable state is propertyValue, which isYunosDevice overwrites on each check.
 */
package com.youku.tv.plugin.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.youku.YKAnTracker.tool.CommonUnitil;
import com.youku.tv.plugin.application.PluginContext;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class YoukuUtils {
    private static final String TAG = YoukuUtils.class.getSimpleName();
    
    /**
     * Raw category codes compared by the is* helpers below. CATEGORY_VIP has no matching check.
     */
    public static final int CATEGORY_MOVIE = 96;
    public static final int CATEGORY_TV_SERIES = 97;
    public static final int CATEGORY_ANIME = 100;
    public static final int CATEGORY_DOCUMENTARY = 84;
    public static final int CATEGORY_VARIETY = 85;
    public static final int CATEGORY_EDUCATION = 87;
    public static final int CATEGORY_VIP = 888;

    public static final String MOBILE_IDENTIFY_CODE_SECRET_KEY = "YOUR_MOBILE_IDENTIFY_CODE_SECRET_KEY";

    /**
     * Names accepted by String.getBytes and Mac.getInstance, usable as getSignature's charsetName
     * and algorithm arguments.
     */
    public static final String CHARSET_NAME_UTF = "UTF-8";
    public static final String CHARSET_NAME_US_ASCII = "US-ASCII";
    public static final String HMAC_SHA1 = "HmacSHA1";

    /**
     * Lowercases before encoding, so "ABC def" becomes "abc+def". Null or empty input returns "",
     * and if encoding fails the original unencoded value is returned.
     */
    public static String urlEncoderLowerCase(String sValue) {
        try {
            if (null == sValue || "".equals(sValue)) {
                return "";
            }
            sValue = URLEncoder.encode(sValue.toLowerCase(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            PLog.e(TAG, "URLEncoder()", e);
        } catch (NullPointerException e) {
            PLog.e(TAG, "URLEncoder()", e);
        }
        return sValue;
    }

    /**
     * Encodes without lowercasing: spaces become "+" and non-ASCII characters become UTF-8 percent
     * escapes, so "a b" gives "a+b". Any exception or error returns the input unencoded.
     */
    public static String urlEncoder(String sValue) {
        if (null == sValue || "".equals(sValue)) {
            return "";
        }
        try {
            sValue = URLEncoder.encode(sValue, "UTF-8");
        } catch(Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return sValue;
    }

    /**
     * Computes an HMAC of url keyed by secret and returns it as Base64 on one line, with no
     * wrapping. With HMAC_SHA1 the 20-byte digest becomes a 28-character string. The same
     * algorithm name builds both the key spec and the Mac. An unknown algorithm or an unusable key
     * reaches the caller as NoSuchAlgorithmException or InvalidKeyException.
     */
    public static String getSignature(String url, String secret, String algorithm, String charsetName)
            throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] rawHmac = null;
        SecretKeySpec signingKey = null;
        try {
            signingKey = new SecretKeySpec(secret.getBytes(charsetName), algorithm);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Mac mac = Mac.getInstance(algorithm);
        mac.init(signingKey);
        try {
            rawHmac = mac.doFinal(url.getBytes(charsetName));
        } catch (java.lang.IllegalStateException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return Base64.encodeToString(rawHmac, Base64.NO_WRAP);
    }

    /**
     * 电影
     */
    public static boolean isMovie(int oriCategory) {
        // Each is* check compares the code with a single constant, so codes outside the listed
        // ones match none of them.
        if (oriCategory == CATEGORY_MOVIE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 综艺
     */
    public static boolean isVariety(int oriCategory) {
        if (oriCategory == CATEGORY_VARIETY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 电视剧
     */
    public static boolean isTVSeries(int oriCategory) {
        if (oriCategory == CATEGORY_TV_SERIES) {
            return true;
        }
        return false;
    }

    /**
     * 动漫
     */
    public static boolean isAnime(int oriCategory) {
        if (oriCategory == CATEGORY_ANIME) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 纪录片
     */
    public static boolean isDocumentary(int oriCategory) {
        if (oriCategory == CATEGORY_DOCUMENTARY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 教育
     */
    public static boolean isEducation(int oriCategory) {
        if (oriCategory == CATEGORY_EDUCATION) {
            return true;
        } else {
            return false;
        }
    }

    private static final String SYMBOL_QMARK = "?";
    private static final String SYMBOL_ARITHMETIC_AND = "&";
    private static final String SYMBOL_EQUALS = "=";
    private static final String DEFAULT_CHARSET= "UTF-8";
    public static String buildGetUrl(String url, Map<String, String> params) {
        if(null != params && !params.isEmpty() && null != url) {
            StringBuilder getUrl = new StringBuilder(url);
            if(!url.contains(SYMBOL_QMARK)) {
                getUrl.append(SYMBOL_QMARK);
            }
            if(!getUrl.toString().endsWith(SYMBOL_QMARK) && !getUrl.toString().endsWith(SYMBOL_ARITHMETIC_AND)) {
                getUrl.append(SYMBOL_ARITHMETIC_AND);
            }
            for(Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue();
                try {
                    getUrl.append(entry.getKey()).append(SYMBOL_EQUALS).append(null == value ? null : URLEncoder.encode(value, DEFAULT_CHARSET)).append(SYMBOL_ARITHMETIC_AND);
                } catch (UnsupportedEncodingException e) {
                    PLog.e(TAG, "unsupported charset in URLEncoder.encode(value, DEFAULT_CHARSET) !" + e.getMessage());
                }
            }
            return getUrl.toString();
        }
        return url;
    }

    public static boolean hasInternet() {
        boolean has = false;
        /* 获得网络连接服务 */
        ConnectivityManager connManager = (ConnectivityManager) (PluginContext
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connManager == null) {
            PLog.d("NetWorkState", "Unavailabel");
        } else {
            // Returns true as soon as any reported network is in the CONNECTED state. It does not
            // check whether that network actually reaches the internet.
            NetworkInfo[] networkInfo = connManager.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        PLog.d("NetWorkState","Availabel");
                        has = true;
                        break;
                    }
                }
            }
        }
        return has;
    }

    public static String formatDurationMillisecond(int second) {
        // The argument is in milliseconds and is truncated to whole seconds, so 61999 formats as
        // "01:01".
        return formatDuration(second / 1000);
    }

    /**
     * Uses mm:ss below one hour and hh:mm:ss from 3600 up. For 3725 it gets hour 1, s 125, min 2
     * and a remainder of 5, giving "01:02:05", while 125 gives "02:05". Hours are not capped, so
     * 360000 gives "100:00:00".
     */
    public static String formatDuration(int second) {
        int hour = 0;
        int min = 0;

        if (second >= 3600) {
            hour = second / 3600;
        } else {
            hour = 0;
        }

        int s=second-(hour*3600);
        if ((s) >= 60) {
            min = (s) / 60;
        } else {
            min = 0;
        }

        if (hour == 0) {
            return String.format("%1$02d:%2$02d", min, (second-hour*3600) - (min * 60));
        } else {
            return String.format("%1$02d:%2$02d:%3$02d", hour , min, (second-hour*3600) - (min * 60));
        }
    }

    /**
     * Minutes are not wrapped into hours, so 3725000 ms gives 62 minutes and 5 seconds, which is
     * "62:05". Single digits are padded with a zero.
     */
    public static String formatTime(long milliSecond) {
        long second = milliSecond / 1000;
        long minute = 0;
        String strMin = "";
        String strSec = "";
        minute = second / 60;
        strMin = minute + "";
        strSec = (second % 60) + "";
        if (strMin.length() == 1) {
            strMin = "0" + strMin;
        }
        if (strSec.length() == 1) {
            strSec = "0" + strSec;
        }
        return strMin + ":" + strSec;
    }

    public static String formatDuration(String duration) {
        // Splits on literal dots and reads two parts as mm:ss or three as hh:mm:ss, so "1.2.3"
        // gives "01:02:03". split drops trailing empty parts, so "1.2." reads as two parts. Any
        // other count returns "". A non-numeric part throws NumberFormatException.
        String[] dur = duration.split("\\.");
        if(dur.length == 2) {
            return String.format("%1$02d:%2$02d", Integer.parseInt(dur[0]), Integer.parseInt(dur[1]));
        } else if(dur.length == 3) {
            return String.format("%1$02d:%2$02d:%3$02d", Integer.parseInt(dur[0]), Integer.parseInt(dur[1]), Integer.parseInt(dur[2]));
        }
        return "";
    }

    public static String getUA() {
        final String appName = "Youku";
        final String sver = "1.0.0";
        final String revis = "Android";
        final String androidVer = Build.VERSION.RELEASE;
        final String hardwareName = Build.MODEL;
        // Joins fixed app fields with Build.VERSION.RELEASE and Build.MODEL, separated by
        // semicolons.
        return appName + " SmartTV " + "PlayerPlugin" + ";" + sver + ";" + revis + ";" + androidVer + ";" + hardwareName;
    }

    public static String getDeviceModel() {
        // Spaces become underscores before encoding, so only other special characters are
        // percent-escaped. The one-argument URLEncoder.encode uses the platform default charset.
        String hardware = Build.MODEL.replace(" ", "_");
        return URLEncoder.encode(hardware);
    }

    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns null when the package manager cannot find this app's own package.
            // getAppVersion and getAppVersionName turn that null into "".
            return null;
        }
        return pi;
    }

    public static String getAppVersion(Context context) {
        PackageInfo pi = getPackageInfo(context);
        if (pi == null) {
            return  "";
        }
        return String.valueOf(pi.versionCode);
    }

    public static String getAppVersionName(Context context) {
        PackageInfo pi = getPackageInfo(context);
        if (pi == null) {
            return "";
        }
        // String.valueOf turns a null versionName into the text "null", not "".
        return String.valueOf(pi.versionName);
    }

    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
        }
        return packageName;
    }

    private static String propertyValue;
    public static boolean isYunosDevice() {
        // Checks four system properties in turn and returns on the first match. The first must
        // equal "1"; each of the others counts when it differs from its "null" default.
        // propertyValue keeps the last value read, and concurrent callers overwrite it.
        propertyValue = getSystemProperty("persist.sys.yunosflag", "0");
        if (null!=propertyValue && propertyValue.equals("1")) {
            return true;
        }
        propertyValue = getSystemProperty("ro.yunos.product.model", "null");
        if (null!=propertyValue && !propertyValue.equals("null")) {
            return true;
        }
        propertyValue = getSystemProperty("ro.yunos.product.chip", "null");
        if (null!=propertyValue && !propertyValue.equals("null")) {
            return  true;
        }
        propertyValue = getSystemProperty("ro.yunos.version.release", "null");
        if (null!=propertyValue && !propertyValue.equals("null")) {
            return  true;
        }
        return false;
    }

    private static String getSystemProperty(String propName, String defaultValue) {
        String value = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // Invokes the static SystemProperties.get(String, String) by reflection. Passing the
            // Class object as receiver works because a static method ignores it. Any failure
            // returns defaultValue.
            value = (String) (get.invoke(c, propName, defaultValue));
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }

    public static String getUUID() {
        String tvImei;
        try {
            Class<?> extractClass = Class
                    .forName("com.yunos.baseservice.clouduuid.CloudUUID");
            Method getImeiMethod;
            getImeiMethod = extractClass.getMethod("getCloudUUID");
            // The static getCloudUUID is invoked by reflection. A missing class, a failed call, or
            // an empty or "false" result (in any letter case) all give the placeholder
            // "unknow_tv_imei".
            tvImei = (String) getImeiMethod.invoke(null);
            if (TextUtils.isEmpty(tvImei)
                    || "false".equalsIgnoreCase(tvImei) ) {
                tvImei = "unknow_tv_imei";
            }
        } catch (Exception e) {
            tvImei = "unknow_tv_imei";
        }
        return tvImei;
    }

    public static String getGUID(Context context) {
        return CommonUnitil.getGUID(context);
    }
}
