/*
 * A factory creates a loader that fetches one VideoItem with the app's cookie attached.
 * setLoaderUrl builds the full URL from the item's target url via ServerUrls. If that url is
 * missing, it clears the URL and reports a stats event tagged PrivateChannelLoader. The anonymous
 * requestData then sends the request with a Cookie header, but only when the URL is non-empty.
 */
package com.tv.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tv.BaseApplication;
import com.tv.TvApplication;
import com.tv.http.RequestManager;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.VideoItem;
import com.tv.util.UmengStat;

import java.util.HashMap;
import java.util.Map;

public abstract class LoaderFactory extends BaseLoader {

    public static int loaderId = 2424;
    public LoaderFactory(Context ctx, DisplayItem item) {
        super(ctx, item, 1);
    }

    public static LoaderFactory createPrivateLoader(Context ctx, DisplayItem item){

        return new LoaderFactory(ctx, item) {
            @Override
            protected void requestData() {
                if (!TextUtils.isEmpty(url)) {
                    // A new header map is built for each request, so the cookie is read from
                    // TvApplication at send time, not when the loader was created.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", TvApplication.cookie);

                    LoaderRequest<VideoItem> loaderReq = new LoaderRequest<VideoItem>(url,
                            new TypeToken<VideoItem>() {
                            }.getType(), headers, responseListener, errorListener);
                    RequestManager.getInstance(ctx).getQueueHelper().addRequest(loaderReq);
                }

            }
        };
    };

    @Override
    public void setLoaderUrl(DisplayItem item) {
        // This log line needs only the item and its target, so it also logs a target whose url is
        // empty.
        com.youku.util.log.Logger.debug("PrivateChannelLoader", "setLoaderURL " + (item != null && item.target != null ? item.ui_type + " " + item.target.url : ""));
        // Cleared so that a rejected item leaves no stale URL and requestData sends nothing.
        url = "";
        if (item != null && item.target != null && !TextUtils.isEmpty(item.target.url)) {
            url = ServerUrls.getUrl(item.target.url);
            com.youku.util.log.Logger.debug("PrivateChannelLoader", "target url " + item.target.url);
        } else {
            Map<String, String> args = new HashMap<String, String>();
            args.put("type", "PrivateChannelLoader");
            UmengStat.sendStatMap(BaseApplication.appContext, "gson_loader_error", args);
        }

        com.youku.util.log.Logger.debug("PrivateChannelLoader", "url " + url);
    }

}
