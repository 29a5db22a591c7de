/*
 * Loads a home block by sending the item's target URL, unchanged, to the shared request queue, and
 * has Gson parse the reply into a HomeBlock of DisplayItem. setLoaderUrl must run before
 * requestData, because requestData reads the url field that it sets. When the item carries no
 * target URL, setLoaderUrl sends a "gson_loader_error" analytics event and does not assign url.
 * The reply goes to the inherited successCallback and errorCallback.
 */
package com.tv.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.google.gson.reflect.TypeToken;
import com.tv.BaseApplication;
import com.tv.http.RequestManager;
import com.tv.http.RequestQueueHelper;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.HomeBlock;
import com.tv.util.UmengStat;
import com.youku.util.log.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * home block gson loader.
 * <p>The difference between HomeBlockLoader and  SrcBlockLoader is in setLoaderUrl method:
 * <p>HomeBlockLoader load url according to item.target.url
 * <p>SrcBlockLoader load url according to item.src
 *
 */
public class HomeBlockLoader extends BaseLoader<HomeBlock<DisplayItem>> {
   /**
    * Public, non-final value identifying this loader kind; the sibling loaders use 0x905 to 0x908.
    */
   public static int loaderType = 0x904;
    private static final String TAG = HomeBlockLoader.class.getSimpleName();

    @Override
    public void setLoaderUrl(DisplayItem item) {
        if (null != item && null != item.target && !TextUtils.isEmpty(item.target.url)) {
            // The target URL is used as is, while StarPageLoader and the subject loaders pass
            // theirs through ServerUrls.getUrl.
            url = item.target.url;
            Logger.d(TAG, "target url " + item.target.url);
        } else {
            // This branch runs when the item, its target or the target URL is missing or empty.
            Map<String, String> values = new HashMap<String, String>();
            values.put("type", TAG);
            UmengStat.sendStatMap(
                    BaseApplication.appContext, "gson_loader_error", values);
        }
        Logger.d(TAG, "url " + url);
    }

    public HomeBlockLoader(Context context, DisplayItem item) {
        // Passes 1 as the third argument, the one UserCenterLoader exposes as blockType.
        super(context, item, 1);
    }

    @Override
    protected void requestData() {
        // With an empty url no request is queued, so neither callback runs.
        if (!TextUtils.isEmpty(url)) {

            RequestQueueHelper queue = RequestManager.getInstance(
                    getContext().getApplicationContext())
                    .getQueueHelper();
            // The anonymous TypeToken subclass keeps the generic argument, so Gson can build
            // HomeBlock<DisplayItem> and not a raw map.
            Type type = new TypeToken<HomeBlock<DisplayItem>>() {
            }.getType();
            LoaderRequest request = new LoaderRequest<HomeBlock<DisplayItem>>(
                    url, type, null, successCallback, errorCallback);
            request.setShouldCache(false);
            // Volley grows the timeout by the multiplier on each retry: 4500 ms, then 4500 + 9000
            // = 13500 ms, then 13500 + 27000 = 40500 ms, across three attempts.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    4500,
                    2,
                    2.0F));
            queue.addRequest(request);
        }
    }

}
