/*
 * Loads subject video data as a VideoItem from the address that ServerUrls builds from the item's
 * target URL. Only the anonymous subclass returned by createVideoLoader can be created, and its
 * requestData queues the request when url is non-empty. setLoaderUrl clears url and fills it, or
 * sends a "gson_loader_error" event tagged "SubjectVedioLoader" when the item has no target URL.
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
 * Subject video json data loader
 */
public  abstract class SubjectVideoLoader extends BaseLoader {
    /**
     * Identifies this loader kind among the sibling loaders.
     */
    public static int loaderType = 0x907;

    public SubjectVideoLoader(Context context, DisplayItem item) {
        super(context, item, 1);
    }

    public static SubjectVideoLoader createVideoLoader(final Context context,
                                                                final DisplayItem item) {
        // The request sets no retry policy or cache flag, unlike HomeBlockLoader and
        // UserCenterLoader.
        SubjectVideoLoader loader = new SubjectVideoLoader(context, item) {
            @Override
            protected void requestData() {
                if (!TextUtils.isEmpty(url)) {
                    Type type = new TypeToken<VideoItem>() {
                    }.getType();
                    LoaderRequest request = new LoaderRequest<VideoItem>(
                            url, type, null, successCallback, errorCallback);
                    // The factory's context argument is used to reach the shared request queue.
                    RequestManager.getInstance(context).getQueueHelper().addRequest(request);
                }
            }
        };
        return loader;
    }

    @Override
    public void setLoaderUrl(DisplayItem item) {
        // Cleared first, so a previous url never carries over to an item without a target.
        url = "";
        if (null != item && null != item.target && !TextUtils.isEmpty(item.target.url)) {
            // ServerUrls.getUrl turns the target URL into the address that is fetched.
            url = ServerUrls.getUrl(item.target.url);
            Logger.d("SubjectVedioLoader", "target url " + item.target.url);
        } else {
            Map<String, String> values = new HashMap<String, String>();
            values.put("type", "SubjectVedioLoader");
            UmengStat.sendStatMap(
                    BaseApplication.appContext, "gson_loader_error", values);
        }
        Logger.d("SubjectVedioLoader", "url " + url);
    }

}
