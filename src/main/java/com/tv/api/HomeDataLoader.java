/*
 * Loads a HomeBlock of DisplayItems from the home URL. setLoaderUrl ignores its item and takes the
 * URL from ServerUrls, with no stats event when that URL is missing. requestData queues an
 * uncached request with retries through the app-wide queue, but only when the URL is non-empty.
 */
package com.tv.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.google.gson.reflect.TypeToken;
import com.tv.http.RequestManager;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.HomeBlock;

public class HomeDataLoader extends BaseLoader<HomeBlock<DisplayItem>> {

    public final static String TAG = HomeDataLoader.class.getSimpleName();

    public static int loaderId = 2304;

    public HomeDataLoader(Context ctx, DisplayItem item) {
        super(ctx, item, 1);
    }

    @Override
    public void setLoaderUrl(DisplayItem item) {
        url = ServerUrls.getHomeUrl();
        com.youku.util.log.Logger.debug(TAG, "!!==!! setLoaderURL apiURL:" + url);
    }

    @Override
    protected void requestData() {
        if (!TextUtils.isEmpty(url)) {
            com.youku.util.log.Logger.debug(TAG, "!!==!! loadDataByGson: ");
            com.youku.util.log.Logger.debug(TAG, "!!==!! src url " + url);

            LoaderRequest loaderReq = new LoaderRequest(url, new TypeToken<HomeBlock<DisplayItem>>() {
            }.getType(), null, responseListener,
                    errorListener);
            com.youku.util.log.Logger.debug(TAG, "home url " + url);
            loaderReq.setShouldCache(false);
            // Attempts time out after 5000, 15000 and 45000 ms, because Volley adds timeout times
            // multiplier after each failure.
            loaderReq.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 2, 2f));
            RequestManager.getInstance(getContext()).getQueueHelper().addRequest(loaderReq);
        }
    }
}
