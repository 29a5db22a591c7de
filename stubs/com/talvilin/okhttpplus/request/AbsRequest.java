/*
 * Stand-in for the request base class of the HTTP wrapper library behind OkHttpPlus (not served). A
 * request carries its URL, tag, headers and timeouts; execute builds the okhttp3 request (with the
 * common headers and query parameters of OkHttpPlus), sends it on the shared client and hands the
 * response to the callback: parseNetworkResponse on the network thread, then onResponse or onError on
 * the main thread. A null callback sends the request and drops the answer.
 */
package com.talvilin.okhttpplus.request;

import com.talvilin.okhttpplus.OkHttpPlus;
import com.talvilin.okhttpplus.callback.AbsCallback;
import com.talvilin.okhttpplus.model.HttpHeaders;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class AbsRequest<R extends AbsRequest> {

    protected String url;
    protected Object tag;
    protected HttpHeaders headers = new HttpHeaders();
    private long connectTimeout;
    private long readTimeout;

    public AbsRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R connTimeOut(int milliseconds) {
        this.connectTimeout = milliseconds;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R readTimeOut(int milliseconds) {
        this.readTimeout = milliseconds;
        return (R) this;
    }

    /** Common headers and the process User-Agent first, then this request's own headers. */
    protected void appendHeaders(Request.Builder requestBuilder) {
        String userAgent = HttpHeaders.getUserAgent();
        if (userAgent != null) {
            requestBuilder.header(HttpHeaders.HEAD_KEY_USER_AGENT, userAgent);
        }
        for (Map.Entry<String, String> entry : OkHttpPlus.getInstance().getCommonHeaders().getAll().entrySet()) {
            requestBuilder.header(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : headers.getAll().entrySet()) {
            requestBuilder.header(entry.getKey(), entry.getValue());
        }
    }

    /** The body of a request that was given none: empty. */
    protected RequestBody generateMultipartRequestBody() {
        return RequestBody.create(null, new byte[0]);
    }

    protected abstract RequestBody generateRequestBody();

    protected abstract Request generateRequest(RequestBody requestBody);

    public <T> void execute(final AbsCallback<T> callback) {
        url = appendCommonParams(url);
        final Request request = generateRequest(generateRequestBody());
        OkHttpClient client = OkHttpPlus.getInstance().getOkHttpClient();
        if (connectTimeout > 0 || readTimeout > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (connectTimeout > 0) {
                builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            }
            if (readTimeout > 0) {
                builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                if (callback != null) {
                    deliverError(callback, call, null, e);
                }
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                if (callback == null) {
                    response.close();
                    return;
                }
                try {
                    final T result = callback.parseNetworkResponse(response);
                    OkHttpPlus.getInstance().getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, request, response);
                        }
                    });
                } catch (Exception e) {
                    deliverError(callback, call, response, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void deliverError(final AbsCallback<T> callback, final Call call, final Response response,
            final Exception e) {
        OkHttpPlus.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
            }
        });
    }

    private static String appendCommonParams(String url) {
        Map<String, String> params = OkHttpPlus.getInstance().getCommonParams().getAll();
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (params.isEmpty() || httpUrl == null) {
            return url;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
