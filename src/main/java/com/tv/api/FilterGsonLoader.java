/*
 * Loads one Block of DisplayItems from a relative path. The item-based setLoaderUrl is empty, so
 * the URL is set only through setMoreUrl. requestData then queues an uncached request with
 * retries, but only when the URL is non-empty.
 */
package com.tv.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.google.gson.reflect.TypeToken;
import com.tv.BaseApplication;
import com.tv.http.RequestManager;
import com.tv.http.RequestQueueHelper;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.tv.util.UmengStat;

import java.util.HashMap;
import java.util.Map;

public class FilterGsonLoader extends BaseLoader<Block<DisplayItem>> {

    int index = 0;

    public FilterGsonLoader(Context ctx) {
        super(ctx);
    }

    @Override
    public void setLoaderUrl(DisplayItem item) {

    }

    public void setMoreUrl(String more) {
        // Reset so that an empty argument clears the previous URL and the next load sends nothing;
        // the miss is also reported as a stats event.
        url = "";

        if (!TextUtils.isEmpty(more)) {
            url = ServerUrls.getUrl(more);
        } else {
            Map<String, String> args = new HashMap<String, String>();
            args.put("type", "FilterGsonLoader");
            UmengStat.sendStatMap(BaseApplication.appContext, "gson_loader_error", args);
        }

        com.youku.util.log.Logger.debug("FilterGsonLoader", "setMoreURL, apiURL = " + url);
    }

    @Override
    protected void requestData() {
        if (!TextUtils.isEmpty(url)) {
            RequestQueueHelper reqQueue = RequestManager.getInstance(getContext()).getQueueHelper();
            LoaderRequest loaderReq = new LoaderRequest(url, new TypeToken<Block<DisplayItem>>() {
            }.getType(), null, responseListener,
                    errorListener);
            loaderReq.setShouldCache(false);
            // Timeouts grow as 4500, 13500 and 40500 ms across the first attempt and two retries.
            loaderReq.setRetryPolicy(new DefaultRetryPolicy(4500, 2, 2f));
            reqQueue.addRequest(loaderReq);
        }
    }
}
