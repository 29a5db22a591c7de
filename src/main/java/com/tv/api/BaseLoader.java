package com.tv.api;

import android.content.Context;
import android.content.Loader;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.tv.ui.model.DisplayItem;
import com.youku.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Base of the Gson loaders. A subclass sets {@link #url} in setLoaderUrl and queues a
 * {@link LoaderRequest} in requestData, handing it responseListener (or successCallback) and
 * errorListener (or errorCallback). The parsed result is delivered to the LoaderManager; a failed
 * request delivers null, which the screens take as a failure.
 */
public abstract class BaseLoader<T> extends Loader<T> {

    private static final String TAG = BaseLoader.class.getSimpleName();

    /**
     * The request url, set by setLoaderUrl or by a subclass setter. Empty means nothing is
     * requested.
     */
    protected String url = "";

    /**
     * Delivers a parsed response to the LoaderManager.
     */
    protected Response.Listener<T> responseListener = new Response.Listener<T>() {
        @Override
        public void onResponse(T response) {
            deliverResult(response);
        }
    };

    /**
     * The same listener as responseListener, under the name some loaders use.
     */
    protected Response.Listener<T> successCallback = responseListener;

    /**
     * Delivers null to the LoaderManager when the request fails.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.w(TAG, "load failed, url " + url + ": " + error);
            deliverResult(null);
        }
    };

    /**
     * The same listener as errorListener, under the name some loaders use.
     */
    protected Response.ErrorListener errorCallback = errorListener;

    private T result;
    private boolean hasResult;
    private boolean requested;

    public BaseLoader(Context context) {
        super(context);
    }

    /**
     * Sets the url from the item right away. The block type is accepted for the callers' sake and
     * changes nothing here.
     */
    public BaseLoader(Context context, DisplayItem item, int blockType) {
        super(context);
        setLoaderUrl(item);
    }

    /**
     * Sets {@link #url} from the item; loaders whose url comes from elsewhere leave it empty.
     */
    public abstract void setLoaderUrl(DisplayItem item);

    /**
     * Queues the request for {@link #url}, or does nothing when it is empty.
     */
    protected abstract void requestData();

    /**
     * Delivers a result that came while stopped, otherwise loads once if no one has forced a
     * load yet.
     */
    @Override
    protected void onStartLoading() {
        if (hasResult) {
            super.deliverResult(result);
        } else if (!requested) {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        requested = true;
        Logger.d(TAG, "force load, url " + url);
        requestData();
    }

    /**
     * Keeps the result, and passes it on only while the loader is started.
     */
    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            return;
        }
        result = data;
        hasResult = true;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onReset() {
        result = null;
        hasResult = false;
        requested = false;
    }

    /**
     * GET request whose JSON body is parsed with Gson into the given type. The headers, when
     * given, are sent as they are.
     */
    public static class LoaderRequest<T> extends Request<T> {

        private final Type type;
        private final Map<String, String> headers;
        private final Response.Listener<T> listener;

        public LoaderRequest(String url, Type type, Map<String, String> headers,
                             Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            this.type = type;
            this.headers = headers;
            this.listener = listener;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return headers != null ? headers : super.getHeaders();
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                String json = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                T parsed = GsonProvider.getGson().fromJson(json, type);
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (RuntimeException e) {
                // Gson reports malformed or mistyped JSON as a JsonParseException.
                Logger.w(TAG, "parse failed, url " + getUrl() + ": " + e);
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            if (listener != null) {
                listener.onResponse(response);
            }
        }
    }
}
