package com.elderix.sdk.device;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtils2 {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Null, empty and white-space-only strings are blank.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Reads a JSON array of strings under key; a single string value gives a one-element array, a
     * missing key gives null.
     */
    public static String[] getStringArray(JSONObject json, String key) {
        if (json == null || !json.has(key)) {
            return null;
        }
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            String single = json.optString(key, null);
            return single != null ? new String[]{single} : null;
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }
}
