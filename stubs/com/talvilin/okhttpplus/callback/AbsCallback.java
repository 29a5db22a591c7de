/*
 * Stand-in for the callback base class of the HTTP wrapper library behind OkHttpPlus (not served).
 * parseNetworkResponse runs on the network thread and turns the response into the result; an exception
 * thrown there, or a failed connection, goes to onError. onResponse and onError run on the main thread.
 */
package com.talvilin.okhttpplus.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onResponse(T t, Request request, Response response);

    /** response is null when no answer came (connection failure, cancel). */
    public void onError(Call call, Response response, Exception e) {
    }
}
