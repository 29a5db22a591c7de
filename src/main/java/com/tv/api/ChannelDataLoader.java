/*
 * Loads one HomeBlock of DisplayItems. setLoaderUrl resolves the item's target url through
 * ServerUrls, while setUrl sets the address directly. requestData sends an uncached request with
 * its own retry policy through the app-wide queue, and the result reaches the listeners inherited
 * from BaseLoader.
 */
package com.tv.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.google.gson.reflect.TypeToken;
import com.tv.BaseApplication;
import com.tv.http.RequestManager;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.HomeBlock;
import com.tv.util.UmengStat;

import java.util.HashMap;
import java.util.Map;

public class ChannelDataLoader extends BaseLoader<HomeBlock<DisplayItem>> {

    public final static String TAG = ChannelDataLoader.class.getSimpleName();

    public static int loaderId = 2313;

    public ChannelDataLoader(Context ctx, DisplayItem item) {
        super(ctx, item, 1);
    }

    @Override
    public void setLoaderUrl(DisplayItem item) {
        // Cleared first so that a failed lookup leaves an empty url. requestData then sends
        // nothing rather than reusing the previous channel's address.
        url = "";

        if (item != null && item.target != null && !TextUtils.isEmpty(item.target.url)) {
            url = ServerUrls.getUrl(item.target.url);
            com.youku.util.log.Logger.debug(TAG, "target url " + item.target.url);
        } else {
            Map<String, String> args = new HashMap<String, String>();
            args.put("type", TAG);
            UmengStat.sendStatMap(BaseApplication.appContext, "gson_loader_error", args);
        }

        com.youku.util.log.Logger.debug(TAG, "url " + url);
    }

    /**
     * The value is used as given, without going through ServerUrls.
     */
    public void setUrl(String value) {
        url = value;
    }

    @Override
    protected void requestData() {
        if (!TextUtils.isEmpty(url)) {
            com.youku.util.log.Logger.debug(TAG, "!!==!! loadDataByGson: ");
            com.youku.util.log.Logger.debug(TAG, "!!==!! src url " + url);

            LoaderRequest loaderReq = new LoaderRequest(url, new TypeToken<HomeBlock<DisplayItem>>() {
            }.getType(), null, responseListener,
                    errorListener);
            com.youku.util.log.Logger.debug(TAG, "channel url " + url);
            // Volley neither reads this request from its cache nor stores it there, so each load
            // goes to the network.
            loaderReq.setShouldCache(false);
            // Volley grows the timeout by timeout times multiplier after each failure: 5000 ms,
            // then 15000, then 45000, for at most three attempts.
            loaderReq.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 2, 2f));
            RequestManager.getInstance(getContext()).getQueueHelper().addRequest(loaderReq);
        }
    }
}
