/*
 * Loads one Block of DisplayItems from a relative path. setLoaderUrl is empty, so setMoreUrl is
 * the only way to set the URL. requestData queues an uncached request with retries through the
 * queue looked up with the application context.
 */
package com.tv.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.google.gson.reflect.TypeToken;
import com.tv.http.RequestManager;
import com.tv.http.RequestQueueHelper;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;

public class MoreBlockLoader extends BaseLoader<Block<DisplayItem>> {
    public final static String TAG = MoreBlockLoader.class.getSimpleName();

    @Override
    public void setLoaderUrl(DisplayItem item) {

    }

    public MoreBlockLoader(Context context) {
        super(context);
    }

    public void setMoreUrl(String more) {
        // An empty argument clears the URL without a stats event, and the next load then sends
        // nothing.
        url = "";
        if (!TextUtils.isEmpty(more)) {
            url = ServerUrls.getUrl(more);
        }
        com.youku.util.log.Logger.debug(TAG, "!!==!! setMoreURL more:" + more + " url: apiURL:" + url);
    }

    @Override
    protected void requestData() {
        if (!TextUtils.isEmpty(url)) {
            RequestQueueHelper reqQueue = RequestManager.getInstance(
                    this.getContext().getApplicationContext()).getQueueHelper();

            LoaderRequest loaderReq = new LoaderRequest(url, new TypeToken<Block<DisplayItem>>() {
            }.getType(), null, responseListener, errorListener);
            com.youku.util.log.Logger.debug(TAG, "more url " + url);
            loaderReq.setShouldCache(false);
            // Timeouts are 4500, 13500 and 40500 ms for the first try and two retries.
            loaderReq.setRetryPolicy(new DefaultRetryPolicy(4500, 2, 2f));
            reqQueue.addRequest(loaderReq);
        }
    }
}
