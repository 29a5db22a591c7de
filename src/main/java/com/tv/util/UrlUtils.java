/*
 * Rewrites a URL to plain http and returns null for null or empty input.
 */
package com.tv.util;

import android.text.TextUtils;

import com.youku.util.log.Logger;

public class UrlUtils {

    public static String toHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.contains("https")) {
            url = url.replace("https", "http");
        }
        Logger.d("HttpHelper", "final url = "+url);
        return url;
    }
}
