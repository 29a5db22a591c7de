/*
 * Loads one user-center page as a HomeBlock of DisplayItem, sending the app cookie as a request
 * header. setLoaderUrl maps the item's target entity to a page name and appends it as a "&page="
 * parameter through ServerUrls.getUrlWithParams. If the item has no target URL, url stays empty
 * and a "gson_loader_error" event is sent. requestData then queues a non-cached request with a
 * 5000 ms starting timeout, but only when url is non-empty.
 */
package com.tv.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.google.gson.reflect.TypeToken;
import com.tv.BaseApplication;
import com.tv.TvApplication;
import com.tv.http.RequestManager;
import com.tv.http.RequestQueueHelper;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.HomeBlock;
import com.tv.util.UmengStat;
import com.youku.util.log.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class UserCenterLoader extends BaseLoader {
    /**
     * Identifies this loader kind among the sibling loaders.
     */
    public static int loaderType = 0x908;
    private static final String TAG = UserCenterLoader.class.getSimpleName();

    /**
     * Unlike the other loaders, the caller chooses the block type passed to BaseLoader.
     */
    public UserCenterLoader(Context context, DisplayItem item, int blockType) {
        super(context, item, blockType);
    }

    // &page=account|history|favorite|subscribe|upload
    @Override
    public void setLoaderUrl(DisplayItem item) {
        url = "https://raw.githubusercontent.com/dev-one/tvapp/master/usercenter.json";
        url = "http://test-api.example/tv/v3/user/info?guid=GUID_PLACEHOLDER&pid=PID_PLACEHOLDER&uid=UID_PLACEHOLDER";
        url = "https://raw.githubusercontent.com/dev-two/tv/master/json/usercenter.json?dx=88";
        url = "https://raw.githubusercontent.com/dev-two/tv/master/json/usercenter_debug.json?abc=1118";
        // Each earlier assignment is overwritten, so this one decides the starting value: url
        // begins empty.
        url = "";
        if (null != item && null != item.target && !TextUtils.isEmpty(item.target.url)) {
            // Any entity not matched below, null included, keeps the default page "account".
            String paramString = "account";
            if ("usercenter:history".equals(item.target.entity)) {
                paramString = "history";
            } else if ("usercenter:fav".equals(item.target.entity)) {
                // The entity "usercenter:fav" maps to the page name "favorite", not "fav".
                paramString = "favorite";
            } else if ("usercenter:subscribe".equals(item.target.entity)) {
                paramString = "subscribe";
            } else if ("usercenter:upload".equals(item.target.entity)) {
                paramString = "upload";
            }

            // For example, the entity "usercenter:history" gives "&page=history", which
            // ServerUrls.getUrlWithParams joins to the target URL.
            url = ServerUrls.getUrlWithParams(item.target.url, "&page=" + paramString);

            Logger.d(TAG, "target url " + item.target.url);
        } else {
            Map<String, String> values = new HashMap<String, String>();
            values.put("type", TAG);
            UmengStat.sendStatMap(
                    BaseApplication.appContext, "gson_loader_error", values);
        }
        Logger.d(TAG, "url " + url);
    }

    @Override
    protected void requestData() {
        if (!TextUtils.isEmpty(url)) {

            Map<String, String> headers = new HashMap<String, String>();
            // The cookie is sent as an explicit header on this request; DataManager sets it
            // through ApiRequest.setCookie instead.
            headers.put("Cookie", TvApplication.cookie);

            Type type = new TypeToken<HomeBlock<DisplayItem>>() {
            }.getType();
            LoaderRequest request = new LoaderRequest<HomeBlock<DisplayItem>>(
                    url, type, headers, successCallback, errorCallback);

            Logger.d(TAG, "url " + url);
            request.setShouldCache(false);
            // The timeouts grow as 5000, then 5000 + 10000 = 15000, then 15000 + 30000 = 45000 ms,
            // across three attempts.
            request.setRetryPolicy(new DefaultRetryPolicy(5000,
                    2,
                    2.0F));
            // Uses getContext() directly, where HomeBlockLoader goes through
            // getApplicationContext().
            RequestQueueHelper queue =
                    RequestManager.getInstance(getContext()).getQueueHelper();
            queue.addRequest(request);
        }
    }

}
