/*
 * Loads a Block of DisplayItem from the address that ServerUrls builds from the item's src field.
 * setLoaderUrl clears url and sets it again, and requestData then queues a non-cached request with
 * retries only when url ended up non-empty. Replies go to the callbacks inherited from BaseLoader.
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
import com.youku.util.log.Logger;

import java.lang.reflect.Type;

/**
 * Block gson loader, load url according to item.src.
 */

public class SrcBlockLoader extends BaseLoader<Block<DisplayItem>> {
    /**
     * Title of the last non-null item passed to setLoaderUrl; a null item leaves the previous
     * title in place.
     */
    String title = null;

    /**
     * Takes no item, so url stays unset until setLoaderUrl is called.
     */
    public SrcBlockLoader(Context context) {
        super(context);
    }


    @Override
    public void setLoaderUrl(DisplayItem item) {
        // Clearing url first means a null item or an empty src leaves it empty, and requestData
        // then sends nothing.
        url = "";
        if (item != null) {
            title = item.title;
            if (!TextUtils.isEmpty(item.src)) {
                // The src value is resolved through ServerUrls.getUrl and is not sent as given.
                url = ServerUrls.getUrl(item.src);
                Logger.d("SrcGsonLoader", "item.src = " + item.src);
            }
        }

        Logger.d("SrcGsonLoader", "setLoaderURL, apiURL = " + url);
    }

    @Override
    protected void requestData() {
        if (!TextUtils.isEmpty(url)) {

            RequestQueueHelper queue =
                    RequestManager.getInstance(getContext().getApplicationContext())
                            .getQueueHelper();
            Type type = new TypeToken<Block<DisplayItem>>() {
            }.getType();
            LoaderRequest request = new LoaderRequest<Block<DisplayItem>>(
                    url, type, null, successCallback, errorCallback);
            Logger.d("loader", "src url " + url);
            request.setShouldCache(false);
            // Same timeouts as HomeBlockLoader: 4500, 13500 and 40500 ms across three attempts.
            request.setRetryPolicy(new DefaultRetryPolicy(4500,
                    2,
                    2.0F));
            queue.addRequest(request);
        }
    }

}
