/*
 * Provides a factory for a loader that fetches one VideoItem for a DisplayItem. setLoaderUrl turns
 * the item's target url into a full address through ServerUrls. When the item, target or url is
 * missing, it clears the URL and reports a stats event. The anonymous requestData queues a request
 * only for a non-empty URL, and logging and stats use the DetailGsonLoader tag.
 */
package com.tv.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tv.BaseApplication;
import com.tv.http.RequestManager;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.VideoItem;
import com.tv.util.UmengStat;

import java.util.HashMap;
import java.util.Map;

public abstract class FragmentUtils extends BaseLoader {

    public static int loaderId = 2320;

    public FragmentUtils(Context ctx, DisplayItem item) {
        super(ctx, item, 1);
    }

    public static FragmentUtils createDetailLoader(Context ctx, DisplayItem item) {

        return new FragmentUtils(ctx, item) {
            @Override
            protected void requestData() {
                if (!TextUtils.isEmpty(url)) {

                    // Sent with no extra headers, and no cache or retry settings are changed on
                    // this request.
                    LoaderRequest<VideoItem> loaderReq = new LoaderRequest<VideoItem>(url,
                            new TypeToken<VideoItem>() {
                            }.getType(), null, responseListener, errorListener);
                    RequestManager.getInstance(ctx).getQueueHelper().addRequest(loaderReq);
                }
            }
        };
    }


    @Override
    public void setLoaderUrl(DisplayItem item) {
        // Cleared first so that a missing target leaves an empty URL rather than the previous
        // item's.
        url = "";
        if (item != null && item.target != null && !TextUtils.isEmpty(item.target.url)) {
            url = ServerUrls.getUrl(item.target.url);
            com.youku.util.log.Logger.debug("DetailGsonLoader", "target url " + item.target.url);
        } else {
            Map<String, String> args = new HashMap<String, String>();
            args.put("type", "DetailGsonLoader");
            UmengStat.sendStatMap(BaseApplication.appContext, "gson_loader_error", args);
        }

        com.youku.util.log.Logger.debug("DetailGsonLoader", "url " + url);
    }
}
