/*
 * Stand-in for PersistentCookieStore of the HTTP wrapper library behind OkHttpPlus (not served): an
 * okhttp3 CookieJar that keeps the cookies servers set, per host, in SharedPreferences, so persistent
 * cookies outlive the process. Expired cookies are dropped when read.
 */
package com.talvilin.okhttpplus.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvilin.okhttpplus.OkHttpPlus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieStore implements CookieJar {

    private static final String COOKIE_PREFS = "okhttpplus_cookie";

    private final SharedPreferences prefs;
    /** host -> (name@domain@path -> cookie) */
    private final Map<String, Map<String, Cookie>> cookies = new LinkedHashMap<>();

    public PersistentCookieStore() {
        prefs = OkHttpPlus.getContext().getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String host = entry.getKey();
            HttpUrl url = HttpUrl.parse("http://" + host + "/");
            if (url == null || !(entry.getValue() instanceof String)) {
                continue;
            }
            for (String line : ((String) entry.getValue()).split("\n")) {
                Cookie cookie = Cookie.parse(url, line);
                if (cookie != null) {
                    hostCookies(host).put(key(cookie), cookie);
                }
            }
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        Map<String, Cookie> hostMap = hostCookies(url.host());
        for (Cookie cookie : list) {
            hostMap.put(key(cookie), cookie);
        }
        persist(url.host());
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> hostMap = cookies.get(url.host());
        if (hostMap == null) {
            return result;
        }
        boolean expired = false;
        long now = System.currentTimeMillis();
        for (java.util.Iterator<Cookie> it = hostMap.values().iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < now) {
                it.remove();
                expired = true;
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        if (expired) {
            persist(url.host());
        }
        return result;
    }

    private Map<String, Cookie> hostCookies(String host) {
        Map<String, Cookie> hostMap = cookies.get(host);
        if (hostMap == null) {
            hostMap = new LinkedHashMap<>();
            cookies.put(host, hostMap);
        }
        return hostMap;
    }

    /** Only persistent cookies are written; session cookies live as long as the process. */
    private void persist(String host) {
        StringBuilder builder = new StringBuilder();
        for (Cookie cookie : hostCookies(host).values()) {
            if (cookie.persistent()) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(cookie.toString());
            }
        }
        prefs.edit().putString(host, builder.toString()).apply();
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + "@" + cookie.path();
    }
}
