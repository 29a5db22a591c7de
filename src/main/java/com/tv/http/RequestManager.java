/*
 * Keeps one Volley request queue for the app and builds JSON requests that report to an
 * HttpCallback. The singleton creates its queue helper at construction from the application
 * context. createRequest and createRequestWithMethod only build a request, so callers must hand it
 * to getQueueHelper().addRequest before it runs. On a response, the callback's parse output goes
 * to onSuccess, and failures reach onFail with a message.
 */
package com.tv.http;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 *
 * http请求调度类
 */
public class RequestManager {

    private static final String TAG = RequestManager.class.getSimpleName();

    private RequestQueueHelper queueHelper;

    private Context appContext;

    private static RequestManager instance;


    /**
     * Synchronized so two threads cannot each create an instance; only the first caller's context
     * is used, and later contexts are ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }


    private RequestManager(Context context) {
        // Holding the application context keeps the singleton from retaining a shorter-lived
        // context such as an activity.
        appContext = context.getApplicationContext();
        queueHelper = getQueueHelper();
    }


    public RequestQueueHelper getQueueHelper() {
        if (queueHelper == null) {
            queueHelper = new RequestQueueHelper(Volley.newRequestQueue(appContext.getApplicationContext()));
        }
        return queueHelper;
    }

    public static JsonObjectRequest createRequest(final RequestMessage requestMessage, final HttpCallback callback) {
        return createRequestWithMethod(JsonObjectRequest.Method.GET, requestMessage, callback);
    }


    /**
     * Parsing runs inside the success listener; a ParseException or runtime error from parse is
     * turned into onFail, while a runtime error from onSuccess reaches Volley.
     */
    public static JsonObjectRequest createRequestWithMethod(int requestMethod, final RequestMessage requestMessage, final HttpCallback callback) {

        return new JsonObjectRequest(requestMethod, requestMessage.getUrl(), requestMessage.getBody(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject responseJO) {
                Object obj;
                try {
                    // Never runs; it only lets the ParseException catch below compile, since parse
                    // declares no checked exception.
                    if (false) {
                        throw (ParseException) null;
                    }
                    obj = callback.parse(responseJO);
                } catch (ParseException e) {
                    e.printStackTrace();
                    callback.onFail(e.getMessage());
                    return;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    callback.onFail(e.getMessage());
                    return;
                }
                callback.onSuccess(obj);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String message = volleyError.getMessage();
                // VolleyError messages can be null, so onFail may receive null here.
                callback.onFail(message);
            }
        });
    }
}
