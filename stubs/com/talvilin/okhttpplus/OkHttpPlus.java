/*
 * Stand-in for OkHttpPlus, the entry point of the HTTP wrapper library that the player plug-in code uses
 * (an OkHttpUtils-style wrapper, not served by any registry). It keeps only the members the app calls and
 * hands every request on to okhttp3: one shared client with the configured timeouts, cookie store, common
 * headers (User-Agent) and common query parameters; requests are found and cancelled by their tag.
 */
package com.talvilin.okhttpplus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talvilin.okhttpplus.cookie.store.PersistentCookieStore;
import com.talvilin.okhttpplus.model.HttpHeaders;
import com.talvilin.okhttpplus.model.HttpParams;
import com.talvilin.okhttpplus.request.GetRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpPlus {

    /** The default connect, read and write timeout, in milliseconds. */
    public static final int DEFAULT_MILLISECONDS = 60000;

    private static Context context;
    private static OkHttpPlus instance;

    private final Handler delivery = new Handler(Looper.getMainLooper());
    private OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
            .readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
            .writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
    private OkHttpClient client;
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private final HttpParams commonParams = new HttpParams();

    /** Must run once before the first request; keeps the application context. */
    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("OkHttpPlus.initialize(Context) has not been called.");
        }
        return context;
    }

    public static synchronized OkHttpPlus getInstance() {
        if (instance == null) {
            instance = new OkHttpPlus();
        }
        return instance;
    }

    /** A GET request of url; nothing is sent before execute. */
    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    /** Logs every request and its response code under the given tag. */
    public OkHttpPlus debug(final String tag) {
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Log.d(tag, "--> " + request.method() + " " + request.url());
                Response response = chain.proceed(request);
                Log.d(tag, "<-- " + response.code() + " " + request.url());
                return response;
            }
        });
        client = null;
        return this;
    }

    public OkHttpPlus setConnectTimeout(int milliseconds) {
        builder.connectTimeout(milliseconds, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public OkHttpPlus setReadTimeOut(int milliseconds) {
        builder.readTimeout(milliseconds, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public OkHttpPlus setWriteTimeOut(int milliseconds) {
        builder.writeTimeout(milliseconds, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public OkHttpPlus setCookieStore(PersistentCookieStore cookieStore) {
        builder.cookieJar(cookieStore);
        client = null;
        return this;
    }

    /** The headers are added to every later request. */
    public OkHttpPlus addCommonHeaders(HttpHeaders headers) {
        commonHeaders.putAll(headers);
        return this;
    }

    /** The parameters are added to the query of every later request. */
    public OkHttpPlus addCommonParams(HttpParams params) {
        commonParams.putAll(params);
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    public HttpParams getCommonParams() {
        return commonParams;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = builder.build();
        }
        return client;
    }

    public Handler getDelivery() {
        return delivery;
    }

    /** True while a request with this tag is waiting or running. */
    public boolean isExecuted(Object tag) {
        return !findCalls(tag).isEmpty();
    }

    /** Cancels every waiting or running request with this tag. */
    public void cancelTag(Object tag) {
        for (Call call : findCalls(tag)) {
            call.cancel();
        }
    }

    private List<Call> findCalls(Object tag) {
        List<Call> found = new ArrayList<>();
        if (tag == null) {
            return found;
        }
        OkHttpClient okHttpClient = getOkHttpClient();
        List<Call> calls = new ArrayList<>(okHttpClient.dispatcher().queuedCalls());
        calls.addAll(okHttpClient.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                found.add(call);
            }
        }
        return found;
    }
}
