/*
 * A factory builds an anonymous loader that fetches one BoardInfo object through the app-wide
 * request queue. setLoaderUrl ignores the item's target and points at the VIP promotion URL from
 * ServerUrls, so the item is used only for logging. requestData then sends the request only when
 * that URL is non-empty.
 */
package com.tv.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tv.BaseApplication;
import com.tv.data.BoardInfo;
import com.tv.http.RequestManager;
import com.tv.ui.model.DisplayItem;
import com.tv.util.UmengStat;

import java.util.HashMap;
import java.util.Map;

public abstract class BoardLoader extends BaseLoader {

    private final static String TAG = BoardLoader.class.getSimpleName();

    public static int loaderId = 2385;

    public BoardLoader(Context ctx, DisplayItem item) {
        super(ctx, item, 1);
    }

    public static BoardLoader createBoardLoader(Context ctx, DisplayItem item) {

        return new BoardLoader(ctx, item) {
            @Override
            protected void requestData() {
                if (!TextUtils.isEmpty(url)) {

                    // The TypeToken gives the Gson type the response is parsed into; null means no
                    // extra headers.
                    LoaderRequest<BoardInfo> loaderReq = new LoaderRequest<BoardInfo>(url,
                            new TypeToken<BoardInfo>() {
                            }.getType(), null, responseListener, errorListener);
                    RequestManager.getInstance(ctx).getQueueHelper().addRequest(loaderReq);
                }

            }
        };
    }

    ;

    @Override
    public void setLoaderUrl(DisplayItem item) {
        // If item is non-null but has a null target, this log line shows no target url.
        com.youku.util.log.Logger.debug(TAG, "setLoaderURL " + (item != null ? item.ui_type + " " + (item.target != null ? item.target.url : "") : ""));
        url = ServerUrls.getVipPromotionUrl();
        // A missing promotion URL is reported as a stats event tagged with this class name, and
        // requestData then sends nothing.
        if (TextUtils.isEmpty(url)) {
            Map<String, String> args = new HashMap<String, String>();
            args.put("type", TAG);
            UmengStat.sendStatMap(BaseApplication.appContext, "gson_loader_error", args);
        }

        com.youku.util.log.Logger.debug(TAG, "url " + url);
    }

}
