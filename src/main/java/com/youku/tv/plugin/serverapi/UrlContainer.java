/*
 * Builds request URLs for the plugin API. getHost picks a base host from the test flag and the
 * serverDomain code, and a stored preference can override it. Each request's own parameters are
 * merged with the public device parameters, sorted by key and optionally signed over the unencoded
 * key=value string. They are then URL-encoded and joined into a query string that is appended to
 * the host-based path. setHost and setServerDomain change static state that every later URL build
 * reads, so they must be called before the requests they should affect.
 */
package com.youku.tv.plugin.serverapi;

import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.youku.tv.plugin.application.PluginContext;
import com.youku.tv.plugin.utils.PLog;
import com.youku.tv.plugin.utils.YoukuUtils;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class UrlContainer {

    private static final String TAG = UrlContainer.class.getSimpleName();

    //插件信息请求
    private static final String PLAYER_PLUGIN_INFO_URL = "%s/api/plugins/latest"; //获取插件信息地址

    /**
     * Static and shared by every caller; false selects the release hosts.
     */
    private static boolean isTestHost = false;
    /**
     * Only 10 changes the behaviour of getHost; 11 and any other value give the same hosts.
     */
    private static int serverDomain = 11; //默认使用 HOST_*_YOUKU_XL 域名

    private static String HOST_TEST = "https://test.api.partner.example";
    private static String HOST_RELEASE = "https://api.partner.example";

    private static String HOST_TEST_YOUKU_XL = " https://test.api.tv.example";
    private static String HOST_RELEASE_YOUKU_XL = "https://api.tv.example";

    private static final String PLAYER_CP_INFO_URL = "%s/player/cpplayinfo";  //获取渠道信息地址

    public static final String PLAYER_PLUGIN_VERSION = "1.0.0";

    public static void setHost(boolean isTest) {
        isTestHost = isTest;
    }

    public static void setServerDomain(int domain) {
        serverDomain = domain;
    }

    /**
     * Result: serverDomain 10 gives HOST_TEST when isTestHost is true and HOST_RELEASE when it is
     * false, and every other domain gives the matching HOST_*_YOUKU_XL. The first assignment is
     * always overwritten by one of the branches below.
     */
    private static String getHost() {
        String host;
        if(isTestHost) {
            host = HOST_TEST_YOUKU_XL;
        } else {
            host = HOST_RELEASE_YOUKU_XL;
        }

        if (10 == serverDomain) { // 10 使用 HOST_TEST / HOST_RELEASE
            if(isTestHost) {
                host = HOST_TEST;
            } else {
                host = HOST_RELEASE;
            }
        } else if (11 == serverDomain) { // 11 使用 HOST_*_YOUKU_XL
            if(isTestHost) {
                host = HOST_TEST_YOUKU_XL;
            } else {
                host = HOST_RELEASE_YOUKU_XL;
            }
        } else { // 默认
            if(isTestHost) {
                host = HOST_TEST_YOUKU_XL;
            } else {
                host = HOST_RELEASE_YOUKU_XL;
            }
        }

        // A "host_plugin" preference (host:port) points the plugin API at another server.
        String customHost = PreferenceManager.getDefaultSharedPreferences(
                PluginContext.getInstance().getAppContext()).getString("host_plugin", null);
        if (!TextUtils.isEmpty(customHost)) {
            host = "http://" + customHost.trim();
        }

        PLog.e(TAG, "plugin_apk_url UrlContainer, host : " + host);

        return host;
    }

    //公共参数
    public static Map<String, String> getPublicParams() {
        // A fresh map is made on each call, so the removals below never touch the extra-params map
        // held by PluginContext.
        Map<String, String> paramMap = new HashMap<>();
        Map<String, String> extraParams = PluginContext.getInstance().getPluginExtraParams();

        paramMap.put("device_ua", YoukuUtils.getDeviceModel());
        paramMap.put("plugin_version", PLAYER_PLUGIN_VERSION); //插件版本
        paramMap.put("android_version", android.os.Build.VERSION.RELEASE); //安卓版本
        paramMap.put("is_yunos", String.valueOf(YoukuUtils.isYunosDevice())); //是否为yunos
        paramMap.put("uuid", YoukuUtils.getUUID());
        paramMap.put("app_version", YoukuUtils.getAppVersion(PluginContext.getInstance().getAppContext()));
        paramMap.put("packagename", YoukuUtils.getPackageName(PluginContext.getInstance().getAppContext()));
        paramMap.put("guid", YoukuUtils.getGUID(PluginContext.getInstance().getAppContext()));
        // Extras go in last, so an extra key such as uuid replaces the device value computed
        // above.
        paramMap.putAll(extraParams);

        // 去除 is_debug
        if (paramMap.containsKey("is_debug")) {
            paramMap.remove("is_debug");
        }

        // 去除ua
        if (paramMap.containsKey("ua")) {
            paramMap.remove("ua");
        }

        return paramMap;
    }

    /**
     * With an empty map, only the public params are sent, plus sign when needSign is true.
     */
    public static String getExtraSignParams(boolean needSign) {
        Map<String, String> extraParam = new HashMap<>();
        return getExtraSignParams(extraParam, needSign);
    }

    public static String getExtraSignParams(Map<String, String> extraParam, boolean needSign) {
        StringBuilder paramsData = new StringBuilder();
        Map<String, String> paramMap = signParams(extraParam, needSign);
        // signParams returns a key-sorted map, so the query is in alphabetical order; values are
        // already URL-encoded, keys are not.
        for (Map.Entry<String, String> item : paramMap.entrySet()) {
            String value = item.getValue();
            paramsData.append("&" + item.getKey() + "=").append(value);
        }
        // Strips the leading '&': for {a=1, b=2} the builder holds &a=1&b=2 and the result is
        // a=1&b=2. This relies on the map never being empty, which the merged public params
        // ensure.
        StringBuilder deleteCharAt = paramsData.deleteCharAt(0);

        PLog.e("qxz"," sign params : " + deleteCharAt.toString());

        return deleteCharAt.toString();
    }

    //按key排序
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        // Returns null for null or empty input, so callers must pass a non-empty map; signParams
        // does, because the public params are always merged first.
        if (map == null || map.size() == 0) {
            return null;
        }

        // The comparator is plain String.compareTo, a case-sensitive order in which 'Z' sorts
        // before 'a'; for example, app_version, guid, plugin_cp, uuid.
        Map<String, String> treeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                return str1.compareTo(str2);
            }
        });

        treeMap.putAll(map);

        return treeMap;
    }

    //签名字段
    public static Map<String, String> signParams(Map<String, String> params, boolean needSign) {
        // The caller's map receives the public params in place, and public values overwrite caller
        // keys with the same name.
        StringBuilder paramsData = new StringBuilder();

        //合并客户端公共参数
        params.putAll(getPublicParams());
        Map<String, String> signParams = sortMapByKey(params);

        //签名
        for (Map.Entry<String, String> item : signParams.entrySet()) {
            // The signed string uses raw, unencoded values in sorted order, so a value containing
            // a space is signed with the space intact.
            paramsData.append("&" + item.getKey() + "=").append(item.getValue());
        }

        //删除多余的头,变为key=value&key=value
        StringBuilder deleteCharAt = paramsData.deleteCharAt(0);
        PLog.d(TAG, "signParams sign before : " + deleteCharAt.toString());

        String sign = null;
        // A failed signature leaves sign null, and the URL is then built without a sign parameter
        // instead of failing.
        if(needSign) {
            try {
                sign = YoukuUtils.getSignature(deleteCharAt.toString(), "YOUR_SIGN_SECRET",
                        "HmacSHA1", "UTF-8");
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        // Encoded values are collected separately and then written back into the TreeMap, so the
        // returned map keeps its sorted order.
        Map<String, String> encodeParam = new HashMap<>();

        for (Map.Entry<String, String> item : signParams.entrySet()) {
            paramsData.append("&" + item.getKey() + "=").append(item.getValue());
            String encodeKey = item.getKey();
            String encodeValue = item.getValue();
            try {
                // Empty and null values are stored as they are; a value "a b" becomes "a+b".
                if (!TextUtils.isEmpty(encodeValue)) {
                    encodeValue = URLEncoder.encode(encodeValue, "UTF-8");
                }
                encodeParam.put(encodeKey, encodeValue);
            } catch (Exception e) {
                // An entry whose encoding throws is left out of the result entirely.
                e.printStackTrace();
            }
        }

        signParams.clear();
        signParams.putAll(encodeParam);

        // sign is added after encoding and is not URL-encoded itself; as a key it sorts among the
        // others by name.
        if (!TextUtils.isEmpty(sign) && needSign) {
            signParams.put("sign", sign);
        }

        return signParams;
    }

    //获取插件信息地址
    public static String getPlayerPluginInfoUrl(String plugin_cp) {
        Map<String, String> params = new HashMap<String, String>();

        // 添加渠道标识
        if (!TextUtils.isEmpty(plugin_cp)) {
            // An empty plugin_cp is left out rather than sent as an empty value.
            params.put("plugin_cp", plugin_cp);
        }

        // The %s in the path template becomes the host, giving host + /api/plugins/latest before
        // the signed query is appended.
        String url = String.format(PLAYER_PLUGIN_INFO_URL, getHost());

        String extraParams = getExtraSignParams(params, true);
        url = url + "?" + extraParams;

        PLog.e(TAG, "qxz_plugin_getPlayerPluginInfoUrl : " + url);
        return url;
    }

    public static String getPlayerCpInfoUrl(String vid, String main_app_type, String is_multiple_screen) {
        Map<String, String> params = new HashMap<>();

        // 添加视频标识
        if (!TextUtils.isEmpty(vid)) {
            // Each of the three arguments is sent only when it is non-empty; if all three are
            // empty, the query holds only the public params and sign.
            params.put("vid", vid);
        }
        if (!TextUtils.isEmpty(main_app_type)) {
            params.put("main_app_type", main_app_type);
        }
        if (!TextUtils.isEmpty(is_multiple_screen)) {
            params.put("is_multiple_screen", is_multiple_screen);
        }

        // Uses the same host choice as the plugin info URL, with the path /player/cpplayinfo.
        String url = String.format(PLAYER_CP_INFO_URL, getHost());

        String extraParams = getExtraSignParams(params, true);
        url = url + "?" + extraParams;

        PLog.e(TAG, "qxz_plugin_getPlayerCpInfoUrl : " + url);
        return url;
    }
}
