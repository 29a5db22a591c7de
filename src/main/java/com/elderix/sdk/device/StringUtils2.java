package com.elderix.sdk.device;

import java.security.MessageDigest;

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

    /**
     * The MD5 digest of the UTF-8 text as 32 lower-case hex digits; null when it cannot be made.
     */
    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
