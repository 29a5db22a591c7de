/*
 * Keeps a logged-in session current with two self-rescheduling handler loops. Message 0 re-sends
 * the stored cookie through LoginManager login every 30 minutes, and message 1 reloads user info
 * every 4 hours. A successful login starts the service with flag 200 and logout stops it. A
 * refresh that fails with code 401 logs the user out and broadcasts "action_cookie_invalidate".
 */
package com.tv.service.login;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.tv.TvApplication;
import com.tv.multiscreen.UserInfoLoader;
import com.tv.ui.widget.WeakHandler;
import com.tv.util.CommonUtil;
import com.tv.util.UmengStat;
import com.tv.vo.LoginResult;
import com.youku.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class ValidateCookieService extends Service {

    private ServiceHandler handler;
    private static final String logTag = ValidateCookieService.class.getSimpleName();
    /**
     * 1000 * 60 * 30 = 1,800,000 ms.
     */
    private final long cookieRefreshIntervalMs = 1000 * 60 * 30; // 刷新cookie 间隔
    /**
     * 1000 * 60 * 60 * 4 = 14,400,000 ms.
     */
    private final long userInfoRefreshIntervalMs = 1000 * 60 * 60 * 4; // 刷新用户信息时间间隔

    @Override
    public void onCreate() {
        Logger.d(logTag, " onCreate");
        super.onCreate();
        handler = new ServiceHandler(this);
    }

    /**
     * Each handled message posts itself again with its interval, so both loops keep running until
     * onDestroy removes them.
     */
    private static class ServiceHandler extends WeakHandler<ValidateCookieService> {

        public ServiceHandler(ValidateCookieService target) {
            super(target);
        }

        @Override
        public void handleMessage(ValidateCookieService service, Message msg) {
            if (msg.what == 0) {
                service.refreshCookie();
                sendEmptyMessageDelayed(0, service.cookieRefreshIntervalMs);
            } else if (msg.what == 1) {
                service.refreshUserInfo();
                sendEmptyMessageDelayed(1, service.userInfoRefreshIntervalMs);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(logTag, "onStartCommand, intent = " + intent + ", startId = " + startId + ", flags = " + flags + ", isLogined = "
                + TvApplication.isLogined);
        // The intent's flags value picks the schedule; any value other than 200 or 100 schedules
        // nothing.
        int intentFlags = intent.getFlags();
        Logger.d(logTag, "intentFlags : " + intentFlags);
        // Only message 0 is checked, so a repeat start while the cookie loop is pending, such as
        // the one after each successful refresh login, adds no second loop.
        if (handler != null && !handler.hasMessages(0)) {
            // Flag 200 comes right after a login with a fresh cookie, so the first cookie refresh
            // waits a full interval while user info loads at once. Flag 100 runs both immediately.
            if (intentFlags == 200) {
                handler.sendEmptyMessageDelayed(0, cookieRefreshIntervalMs);
                handler.sendEmptyMessage(1);
            } else if (intentFlags == 100) {
                handler.sendEmptyMessage(0);
                handler.sendEmptyMessage(1);
            }
        }
        // The service is not recreated after the process is killed; it runs again only when
        // started anew.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.d(logTag, "onDestory");
        super.onDestroy();
        // Pending messages are removed and the handler is dropped, which ends both loops.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler = null;
        }
    }

    private void refreshCookieTime() {
        try {
            TvApplication.putPrefLong("refresh_cookie_time",
                    System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when logged out. Otherwise it logs in with only the stored cookie and secure
     * set to true, and the result arrives later through the callback.
     */
    private void refreshCookie() {
        if (!TvApplication.isLogined)
            return;

        LoginManager.getInstance().login(null, null, null, TvApplication.cookie, true, null, null,
                null, new LoginApi.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.e(logTag, "refreshCookie success");
                        refreshCookieTime();
                        try {
                            Map<String, String> s = new HashMap<String, String>();
                            s.put("result", "success");
                            UmengStat.sendStatMap(TvApplication.getInstance(), "refresh_coockie", s);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(LoginError error) {
                        // Code 401 comes from HttpLoginManager's handling of an HTTP 401 status.
                        // logout also stops this service.
                        switch (error.getCode()) {
                            case 401:
                                Logger.e(logTag, "cookie is invalid,login out");
                                LoginManager.getInstance().logout();
                                sendBroadcast(new Intent("action_cookie_invalidate"));
                                try {
                                    Map<String, String> s = new HashMap<String, String>();
                                    s.put("result", "invalid");
                                    s.put("error_code", "401");
                                    UmengStat.sendStatMap(TvApplication.getInstance(), "refresh_coockie", s);
                                } catch (Exception e) {

                                }
                                break;
                            // Every other error code, including timeouts and network failures, is
                            // only reported, and the session is kept.
                            default:
                                try {
                                    Map<String, String> s = new HashMap<String, String>();
                                    s.put("result", "unkown_error:" + error.getCode());
                                    s.put("error_code", String.valueOf(error.getCode()));
                                    UmengStat.sendStatMap(TvApplication.getInstance(), "refresh_coockie", s);
                                } catch (Exception e) {

                                }
                                Logger.e(logTag, "refreshCookie fail");
                                break;
                        }
                    }

                    @Override
                    public void onResult(LoginResult result) {

                    }
                });

    }

    private void refreshUserInfo() {
        if (TvApplication.isLogined) {
            Logger.d(logTag, "user is login, refresh userinfo!!!");
            UserInfoLoader.getInstance(TvApplication.getInstance()).loadUserInfo();
        }
    }
}
