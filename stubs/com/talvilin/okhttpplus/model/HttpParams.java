/*
 * Stand-in for HttpParams of the HTTP wrapper library behind OkHttpPlus (not served): query parameters
 * that OkHttpPlus adds to every request.
 */
package com.talvilin.okhttpplus.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {

    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    public HttpParams() {
    }

    public void putAll(HttpParams params) {
        if (params != null) {
            urlParamsMap.putAll(params.urlParamsMap);
        }
    }

    public Map<String, String> getAll() {
        return urlParamsMap;
    }
}
