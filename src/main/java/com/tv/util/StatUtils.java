/*
 * Reads a single value out of a key=value&... query string and builds a label from a stat map. The
 * label is navigation joined with header_name, or with type when header_name is empty, using an
 * underscore.
 */
package com.tv.util;

import android.text.TextUtils;

import java.util.Map;

import com.youku.util.log.Logger;

public class StatUtils {

    public static final String TAG = StatUtils.class.getSimpleName();

    /**
     * get value for the key from string
     * @param key, attr key
     * @param string, string holding key=value pairs separated by '&'
     * @return the value, or null if the key is not found
     */
    public static String getAttrFromString(String key,String string){
        String attr = null;
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(string)){
            // A match counts only at the start of the string or right after '&' or '?'. For
            // example, key "id" in "vid=3&id=5" skips the hit at index 1, takes index 6 and gives
            // "5".
            int start = string.indexOf(key + "=");
            while (start > 0 && string.charAt(start - 1) != '&' && string.charAt(start - 1) != '?'){
                start = string.indexOf(key + "=", start + 1);
            }
            // -1 means there was no qualifying match, and null is returned.
            if (start != -1){
                // The value runs up to the next '&' or to the end of the string, e.g. "a=1&b=2"
                // gives "1" for key "a".
                attr = string.substring(start + key.length() + 1);
                if (attr.indexOf("&") != -1){
                    attr = attr.substring(0,attr.indexOf("&"));
                }
                Logger.d(TAG, "getAttrFromString : " + string + "  value : " + attr);
                return attr;
            }
        }
        return attr;
    }

    /**
     * Returns null only for a null map. Navigation "home" with header_name "top" gives "home_top";
     * navigation "home" with only type "ad" gives "home_ad". Only type "ad" gives "ad", and none
     * of these keys gives "".
     */
    public static String getVVFromStatMap(Map<String, String> stat) {
        String vv = null;
        if (stat != null) {
            Logger.d(TAG, "getVVFromWithStatMap statMap : " + stat.toString());
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(stat.get("navigation"))) {
                sb.append(stat.get("navigation"));
                if (!TextUtils.isEmpty(stat.get("header_name"))) {
                    sb.append("_" + stat.get("header_name"));
                } else if (!TextUtils.isEmpty(stat.get("type"))) {
                    sb.append("_" + stat.get("type"));
                }
            } else if (!TextUtils.isEmpty(stat.get("type"))) {
                sb.append(stat.get("type"));
            }
            Logger.d(TAG, "getVVFromWithStatMap : " + sb.toString());
            vv = sb.toString();
        } else {
            Logger.d(TAG, "stat is null,can not getVVFrom!!!");
        }
        return vv;
    }
}
