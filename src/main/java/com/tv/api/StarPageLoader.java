/*
 * Loads star-page data from the address that ServerUrls builds from the item's target URL. The
 * class is abstract, so createVideoLoader supplies an anonymous subclass whose requestData parses
 * the reply as a VideoItem. setLoaderUrl clears url, fills it when a target URL exists, and
 * otherwise reports a "gson_loader_error" analytics event. requestData does nothing while url is
 * empty.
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
import com.youku.util.log.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Star page json loader, load url according to item.target.url.
 */
public abstract class StarPageLoader extends BaseLoader {
    /**
     * Identifies this loader kind among the sibling loaders.
     */
    public static int loaderType = 0x905;

    public StarPageLoader(Context context, DisplayItem item) {
        super(context, item, 1);
    }

    /**
     * Star page loader whose root node is a VideoItem.
     */
    public static StarPageLoader createVideoLoader(final Context context,
                                                   final DisplayItem item) {
        // Here requestData sets no retry policy and no cache flag, unlike HomeBlockLoader, so
        // whatever LoaderRequest and Volley use by default applies.
        StarPageLoader loader = new StarPageLoader(context, item) {
            @Override
            protected void requestData() {
                if (!TextUtils.isEmpty(url)) {
                    Type type = new TypeToken<VideoItem>() {
                    }.getType();
                    LoaderRequest request = new LoaderRequest<VideoItem>(
                            url, type, null, successCallback, errorCallback);
                    // Uses the context given to the factory, not
                    // getContext().getApplicationContext() as HomeBlockLoader does.
                    RequestManager.getInstance(context).getQueueHelper().addRequest(request);
                }
            }
        };
        return loader;
    }

    @Override
    public void setLoaderUrl(DisplayItem item) {
        // The log expression guards a null item and a null target, so it runs before any
        // validation.
        Logger.d("StarPageLoader", "setLoaderURL " + (item == null ? "" : item.ui_type + " "
                + (item.target == null ? null : item.target.url)));
        // Reset first, so a missing target leaves url empty and blocks the request.
        url = "";
        if (null != item && null != item.target && !TextUtils.isEmpty(item.target.url)) {
            // The relative target URL is turned into a full address by ServerUrls.getUrl.
            url = ServerUrls.getUrl(item.target.url);
            Logger.d("StarPageLoader", "target url " + item.target.url);
        } else {
            Map<String, String> values = new HashMap<String, String>();
            values.put("type", "StarPageLoader");
            UmengStat.sendStatMap(
                    BaseApplication.appContext, "gson_loader_error", values);
        }
        Logger.d("StarPageLoader", "url " + url);
    }

}
