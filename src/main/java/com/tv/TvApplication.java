package com.tv;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tv.api.ServerUrls;
import com.tv.database.MyConcernsDatabase;
import com.tv.database.MyFavoritesDatabase;
import com.tv.database.PlayHistoryDatabase;
import com.tv.http.HttpCallback;
import com.tv.http.RequestManager;
import com.tv.http.RequestMessage;
import com.tv.multiscreen.MultiScreenManager;
import com.tv.ui.model.Initial;
import com.youku.util.log.Logger;

import org.json.JSONObject;

/**
 * The TV app's Application: restores the signed-in user from the preferences, points the API at its hosts and
 * starts the player module. com.youku.tv.Youku extends it.
 */
public class TvApplication extends BaseApplication {
    private static final String TAG = "TvApplication";
    /** The source and play type of a video played from a detail page. */
    public static final int DEFAULT_SOURCE = 10;
    public static final int DEFAULT_PLAY_TYPE = 10;

    public static boolean isVip = false;
    public static String userName = "";
    public static String avatarUrl = "";
    public static String avatarVipIconUrl = "";
    public static String umengChannel = "";
    public static String appName = "";
    public static String playerPid = "";
    public static String playerCtype = "";
    public static String appTag = "";
    public static String appParam = "";
    public static Initial initialData;
    public static boolean historySyncEnabled = true;
    public static boolean useRemoteHistory = true;
    public static boolean useUserInfoPresenter = true;
    public static boolean userCenterHidden = false;
    private static String adCookie = "";
    private static MultiScreenManager multiScreenManager;

    public static TvApplication getInstance() {
        return (TvApplication) BaseApplication.getInstance();
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        isLogined = getPrefBoolean("isLogined", false);
        uid = getPrefStringOrEmpty("uid");
        userName = getPrefStringOrEmpty("userName");
        cookie = getPrefStringOrEmpty("cookie");
        isVip = getPrefBoolean("is_vip", false);
        avatarUrl = getPrefStringOrEmpty("avatar_url");
        avatarVipIconUrl = getPrefStringOrEmpty("avatar_vip_icon_url");
        ServerUrls.initialize(this);
        umengChannel = getChannelName();
        playerPid = umengChannel;
        initTvPlayerModule();
        // The cast receiver runs unless the multi-screen setting is switched off (Settings.SettingOption.MULTI_SCREEN_OFF).
        multiScreenManager = new MultiScreenManager(this);
        String multiScreen = getPrefString(getResString(R.string.setting_multi_screen), null);
        if (!getResString(R.string.lib_option_value_off).equals(multiScreen)) {
            multiScreenManager.startDaemon();
        }
    }

    /** Starts the player module; the app overrides it. */
    public void initTvPlayerModule() {
    }

    /** Closes the given screen and, with it, the app's task. */
    public static void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finishAffinity();
        }
    }

    public static String getLoginUserName() {
        return userName;
    }

    /** Whether favourites, history or subscriptions are stored on this device under the account. */
    public static boolean isExistUserData(String account) {
        return new PlayHistoryDatabase(appContext).existAccount(account)
                || new MyFavoritesDatabase(appContext).existAccount(account)
                || new MyConcernsDatabase(appContext).existAccount(account);
    }

    /** Asks the navigation host for the play-log token of the user (or of the device) and keeps it. */
    public static void requestPlaylogToken() {
        RequestMessage message = new RequestMessage(ServerUrls.getPlayLogTokenUrl());
        RequestManager.getInstance(appContext).getQueueHelper().addRequest(RequestManager.createRequest(message,
                new HttpCallback<String>() {
                    @Override
                    public Object parse(JSONObject responseJO) {
                        return responseJO.optString("token");
                    }

                    @Override
                    public void onSuccess(String token) {
                        if (!TextUtils.isEmpty(token)) {
                            putPrefString("playlog_token", token);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        Logger.w(TAG, "play log token: " + msg);
                    }
                }));
    }

    public static void setAdCookie(String cookie) {
        adCookie = cookie == null ? "" : cookie;
    }

    public static String getAdCookie() {
        return adCookie;
    }
}
