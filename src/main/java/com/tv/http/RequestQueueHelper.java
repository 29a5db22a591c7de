/*
 * Thin wrapper over a Volley RequestQueue that queues requests and cancels them by tag.
 */
package com.tv.http;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.tv.config.AppSettings;

/**
 * RequestQueue帮助类
 */
public class RequestQueueHelper {

    private RequestQueue queue;


    public RequestQueueHelper(RequestQueue queue) {
        this.queue = queue;
    }

    public void addRequest(Request request) {

        // While debugging is on, each request skips Volley's response cache, so every call reaches
        // the server.
        if (AppSettings.debugEnabled) {
            request.setShouldCache(false);
        }
        queue.add(request);
    }

    public void cancelRequests(String tag) {
        queue.cancelAll(tag);
    }

}
