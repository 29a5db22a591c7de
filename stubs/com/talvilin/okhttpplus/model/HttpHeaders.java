/*
 * Stand-in for HttpHeaders of the HTTP wrapper library behind OkHttpPlus (not served): request headers,
 * plus the User-Agent that every request of the process carries.
 */
package com.talvilin.okhttpplus.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {

    public static final String HEAD_KEY_USER_AGENT = "User-Agent";

    private static String userAgent;

    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public HttpHeaders() {
    }

    /** Sets the User-Agent of every later request in this process. */
    public static void setUserAgent(String ua) {
        userAgent = ua;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    public void putAll(HttpHeaders headers) {
        if (headers != null) {
            headersMap.putAll(headers.headersMap);
        }
    }

    public Map<String, String> getAll() {
        return headersMap;
    }
}
