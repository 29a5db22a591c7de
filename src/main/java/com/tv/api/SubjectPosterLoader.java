/*
 * Loads subject poster data from the address that ServerUrls builds from the item's target URL,
 * parsed as a VideoItem. The abstract class is made concrete only by the anonymous subclass from
 * createPosterLoader, which queues the request when url is non-empty. setLoaderUrl clears url and
 * then sets it, or reports a "gson_loader_error" analytics event when the item has no target URL.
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
 * Subject poster loader.
 */
public  abstract class SubjectPosterLoader extends BaseLoader {
    /**
     * Identifies this loader kind among the sibling loaders.
     */
    public static int loaderType = 0x906;

    public SubjectPosterLoader(Context context, DisplayItem item) {
        super(context, item, 1);
    }

    public static SubjectPosterLoader createPosterLoader(final Context context,
                                                                final DisplayItem item) {
        // No retry policy or cache flag is set here, so the request keeps the defaults it was
        // built with.
        SubjectPosterLoader loader = new SubjectPosterLoader(context, item) {
            @Override
            protected void requestData() {
                if (!TextUtils.isEmpty(url)) {
                    Type type = new TypeToken<VideoItem>() {
                    }.getType();
                    LoaderRequest request = new LoaderRequest<VideoItem>(
                            url, type, null, successCallback, errorCallback);
                    // The queue is looked up through the factory's context argument.
                    RequestManager.getInstance(context).getQueueHelper().addRequest(request);
                }
            }
        };
        return loader;
    }

    @Override
    public void setLoaderUrl(DisplayItem item) {
        // Starts empty, so a missing item, target or target URL means requestData sends nothing.
        url = "";
        if (null != item && null != item.target && !TextUtils.isEmpty(item.target.url)) {
            // ServerUrls.getUrl expands the target URL into the full request address.
            url = ServerUrls.getUrl(item.target.url);
            Logger.d("SubjectPosterLoader", "target url " + item.target.url);
        } else {
            // The analytics event is tagged with the class name, so these failures can be told
            // apart from those of the sibling loaders.
            Map<String, String> values = new HashMap<String, String>();
            values.put("type", "SubjectPosterLoader");
            UmengStat.sendStatMap(
                    BaseApplication.appContext, "gson_loader_error", values);
        }
        Logger.d("SubjectPosterLoader", "url " + url);
    }

}
