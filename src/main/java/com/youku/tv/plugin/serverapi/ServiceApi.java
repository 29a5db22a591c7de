/*
 * Static entry points that issue GET requests through OkHttpPlus: two build signed URLs via
 * UrlContainer for plugin and channel info, and one fetches a plugin file. The tag passed to each
 * request lets isRequestExecuted and cancelRequest find it later.
 */
package com.youku.tv.plugin.serverapi;

import com.talvilin.okhttpplus.OkHttpPlus;
import com.talvilin.okhttpplus.callback.AbsCallback;
import com.talvilin.okhttpplus.request.GetRequest;

public class ServiceApi {
    private static final String TAG = ServiceApi.class.getSimpleName();

    /**
     * Sixty seconds in milliseconds, applied to both the connect and read timeouts of plugin file
     * downloads only; the info requests keep the library defaults.
     */
    private static final int DOWNLOAD_TIMEOUT = 60 * 1000;

    public static void requestPlayerPluginInfos(String pluginCp, AbsCallback callback, String tag) {
        String url = UrlContainer.getPlayerPluginInfoUrl(pluginCp);
        ((GetRequest) OkHttpPlus.get(url).tag(tag)).execute(callback);
    }

    public static void downloadPlayerPluginFile(String url, AbsCallback callback, String tag) {
        ((GetRequest) OkHttpPlus.get(url).connTimeOut(DOWNLOAD_TIMEOUT).readTimeOut(DOWNLOAD_TIMEOUT).tag(tag))
                .execute(callback);
    }

    public static boolean isRequestExecuted(String tag) {
        return OkHttpPlus.getInstance().isExecuted(tag);
    }

    public static void cancelRequest(String tag) {
        OkHttpPlus.getInstance().cancelTag(tag);
    }

    public static void requestPlayerCpInfos(String vid, String main_app_type, String is_multiple_screen, AbsCallback callback, String tag) {
        String url = UrlContainer.getPlayerCpInfoUrl(vid, main_app_type, is_multiple_screen);
        ((GetRequest) OkHttpPlus.get(url).tag(tag)).execute(callback);
    }

}
