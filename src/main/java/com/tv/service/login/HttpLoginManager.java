/*
 * Logs a user in over HTTP on a background AsyncTask and stores the resulting session in
 * TvApplication fields and preferences. doLogin builds the request URL through ServerUrls, posts
 * it, parses the JSON body into a LoginResult and turns HTTP status codes and exceptions into a
 * LoginResult whose desc is a localized string. On the main thread, handleLoginResult records
 * statistics and picks a LoginCallback method by result code and then by that desc text. A
 * successful login starts ValidateCookieService, which later calls login again with only the saved
 * cookie. logout clears the same state and stops that service.
 */
package com.tv.service.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tv.BaseApplication;
import com.tv.R;
import com.tv.TvApplication;
import com.tv.api.ServerUrls;
import com.tv.database.MyConcernsDatabase;
import com.tv.database.MyFavoritesDatabase;
import com.tv.database.PlayHistoryDatabase;
import com.tv.ui.idata.DataStore;
import com.tv.ui.settings.SettingsUtils;
import com.tv.util.CommonUtil;
import com.tv.util.UmengStat;
import com.tv.util.UtTracker;
import com.tv.vo.LoginResult;
import com.ut.mini.UTAnalytics;
import com.youku.util.log.Logger;
import com.youku.tv.player.mode.settings.Settings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class HttpLoginManager extends LoginManager {
    protected static final String logTag = HttpLoginManager.class.getSimpleName();

    private final int unsetValue = -1, setValue = 1;

    /**
     * Registered under the name "easy" and selected as the cookie policy in doLogin; validate is
     * overridden empty, so every Set-Cookie in the response is put into the client's cookie store,
     * where saveCookies reads it.
     */
    private CookieSpecFactory cookieSpecFactory = new CookieSpecFactory() {
        @Override
        public CookieSpec newInstance(HttpParams params) {
            return new BrowserCompatSpec() {
                @Override
                public void validate(org.apache.http.cookie.Cookie cookie, CookieOrigin origin) {
                    // accept every cookie without validation
                }
            };
        }
    };

    /**
     * Runs on the main thread from onPostLogin. Code 511 passes the whole result to onResult and
     * code 512 goes to onError with its desc and code; both skip the statistics. Every other
     * result is matched by desc text against string resources, so the branch taken depends on
     * doLogin having set desc from exactly the same resource.
     */
    private void handleLoginResult(final LoginCallback callback, LoginResult result) {
        String desc = result.desc;
        if (result.code == 511) {
            if (callback != null) {
                callback.onResult(result);
            }

        } else if (result.code == 512) {
            if (callback != null && callback != null) {
                callback.onError(new LoginError().setMessage(desc).setCode(result.code));
            }

        } else { // 正常登陆情况处理和错误提示

            try {
                Map<String, String> s = new HashMap<String, String>();
                // loginType = 1 二维码登陆
                // loginType = 2 正常登陆
                String loginType = result.isLoginWithQRCode ? "1" : "2";
                // isLoginWithQRCode is set in doLogin only when a non-empty qrToken was passed.
                s.put("type", loginType);
                // Status "1" is sent only when desc is the success string, which doLogin sets only
                // on the HTTP 200 path.
                if (desc.equals(TvApplication.getStringById(R.string.user_login_success))) {
                    // status = 0, 登陆失败
                    // status = 1, 登陆成功
                    s.put("status", "1");
                } else {
                    s.put("status", "0");
                }
                // 登录成功和失败都要发送事件
                UmengStat.sendStatMap(TvApplication.getInstance(), "login", s);

                Logger.d(logTag, "login ut info : " + s);

                // UT stat
                UtTracker.TrackParams params = new UtTracker.TrackParams();
                params.result = s.get("status");
                params.objectType = s.get("type");

                if (result != null) {
                    params.objectValue = String.valueOf(result.code);
                }
                UtTracker.sendCustomEvent(null, "login_event", params);

            } catch (Exception e) {
                // Statistics failures are caught here so that the callback dispatch below still
                // runs.
                e.printStackTrace();
            }
            // Success calls onSuccess; the timeout, no-network, unknown and 401 strings each go to
            // onError with the result's code and the matching message.
            if (desc.equals(TvApplication.getStringById(R.string.user_login_success))) {
                if (callback != null) {
                    callback.onSuccess();
                }
                // 请求失败处理
            } else if (desc.equals(TvApplication
                    .getStringById(R.string.user_login_timeout))) {
                if (callback != null) {
                    callback.onError(new LoginError().setCode(result.code).setMessage(TvApplication.getStringById(R.string.user_login_timeout)));
                }
            } else if (desc.equals(TvApplication.getStringById(R.string.dialog_msg_no_network))) {
                if (callback != null) {
                    callback.onError(new LoginError().setCode(result.code).setMessage(TvApplication.getStringById(R.string.dialog_msg_no_network)));
                }
            }// Unkonwn Error
            else if (desc.equals(
                    TvApplication.getStringById(R.string.user_login_error_unknown))) {
                if (callback != null) {
                    callback.onError(new LoginError().setCode(result.code).setMessage(TvApplication.getStringById(R.string.user_login_error_unknown)));
                }
            } else if (desc.equals(
                    TvApplication.getStringById(R.string.errorcode_401))) {
                if (callback != null) {
                    callback.onError(new LoginError().setCode(result.code).setMessage(TvApplication.getStringById(R.string.errorcode_401)));
                }
            } else {
                // Any other desc, for example a server message kept from an HTTP 400 response,
                // reaches onError with no code set, so getCode returns 0.
                if (callback != null) {
                    callback.onError(new LoginError().setMessage(desc));
                }
            }
        }
    }


    /**
     * Each call starts a new AsyncTask: the request runs in doInBackground and the callback fires
     * on the main thread. The cookie argument is passed both to getLoginUrl and as a Cookie
     * header, which lets ValidateCookieService refresh a session with only a cookie.
     */
    @Override
    public void login(final String username, final String password, final String qrToken, final String cookie, final boolean secure, final String key, final String auth, final String fingerprint, final LoginCallback callback) {
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... arg0) {
                return doLogin(arg0);
            }

            @Override
            protected void onPostExecute(Object result) {
                onPostLogin((LoginResult) result);
            }

            // Always returns a LoginResult. Any exception yields the no-network result, and a
            // non-200 status other than 400 replaces the parsed body.
            protected LoginResult doLogin(Void... arg0) {
                String real_password = password;
                LoginResult result;
                try {
                    // A new client is created for every call, so its cookie store starts empty and
                    // saveCookies sees only cookies set by this response.
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    String loginUrl = ServerUrls.getLoginUrl(username, real_password, qrToken, cookie, key, auth, fingerprint, secure);
                    HttpPost request = new HttpPost(loginUrl);
                    // Only scheme, authority and path are logged; the query string built by
                    // getLoginUrl is left out.
                    Logger.d(logTag, "login url: " + request.getURI().getScheme() + "://"
                            + request.getURI().getRawAuthority() + request.getURI().getRawPath());
                    request.setHeader("User-Agent", TvApplication.userAgent);
                    httpClient.getCookieSpecs().register("easy", cookieSpecFactory);
                    // Connect and read timeouts are both 10000 ms; a timeout throws into the catch
                    // below and is reported as no network.
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
                    // The policy name must match the name registered with cookieSpecFactory two
                    // lines above.
                    httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");
                    if (!TextUtils.isEmpty(cookie)) {
                        request.setHeader("Cookie", cookie);
                    }
                    HttpResponse response = httpClient.execute(request);
                    // The body is read and parsed before the status is checked, so a JSON body is
                    // expected even for error statuses.
                    String json = CommonUtil.readStream(response.getEntity().getContent());
                    Logger.d(logTag, "login json: " + json);
                    int status = response
                            .getStatusLine()
                            .getStatusCode();
                    result = JSON.parseObject(json, LoginResult.class);

                    if (!TextUtils.isEmpty(qrToken) && result != null) {
                        result.isLoginWithQRCode = true;
                    }

                    String statusTxt = result.status;
                    int code = result.code;
                    Logger.e(logTag, "code=" + code);
                    // For codes 511 and 512 the session is not updated and the HTTP status is
                    // ignored; handleLoginResult deals with them.
                    if (code == 511) {
                        // handled in handleLoginResult
                    } else if (code == 512) {
                        // handled in handleLoginResult
                    } else {
                        // On HTTP 200, cookies are saved first, then name, uid, VIP flag and
                        // avatar are copied into TvApplication fields and mirrored into
                        // preferences. desc is overwritten with the success string so that
                        // handleLoginResult calls onSuccess. A 400 keeps the parsed result
                        // unchanged.
                        if (status == HttpStatus.SC_OK) {
                            // 保存Cookie
                            saveCookies(httpClient);
                            TvApplication.userName = result.results.username;
                            String userId = result.results.userid;
                            TvApplication.isLogined = true;
                            TvApplication.uid = userId;
                            // 会员用户标示
                            TvApplication.isVip = result.results.is_vip;
                            TvApplication.avatarUrl = result.results.avatar_url;
                            BaseApplication.isDemoMode = false;
                            Logger.e("cookie", "username=" + TvApplication.userName);
                            Logger.e("cookie", "userid=" + userId);
                            TvApplication.putPrefString("userName",
                                    TvApplication.userName);
                            TvApplication.putPrefBoolean("isLogined",
                                    true);
                            TvApplication.putPrefString("uid", userId);
                            TvApplication.requestPlaylogToken();

                            TvApplication
                                    .putPrefBoolean("is_vip", TvApplication.isVip);
                            TvApplication.putPrefString("avatar_url",
                                    TvApplication.avatarUrl);
                            result.desc = TvApplication
                                    .getStringById(R.string.user_login_success);

                            // Flag 200 makes ValidateCookieService wait one interval before its
                            // first cookie refresh. Refreshes also pass through here, but the
                            // service ignores a new start while a refresh is pending.
                            if (TvApplication.appContext != null) {
                                Intent service = new Intent(TvApplication.appContext,
                                        ValidateCookieService.class);
                                service.setFlags(200);
                                TvApplication.appContext.startService(service);
                            }
                            UTAnalytics.getInstance().updateUserAccount(TvApplication.userName, TvApplication.uid);
                        } else if (status == HttpStatus.SC_GATEWAY_TIMEOUT) {
                            // HTTP 504 becomes a result with code 504 and the timeout string.
                            result = new LoginResult();
                            result.code = HttpStatus.SC_GATEWAY_TIMEOUT;
                            result.desc = TvApplication
                                    .getStringById(R.string.user_login_timeout);
                        } else if (status == HttpStatus.SC_BAD_REQUEST) {
                            // keep the parsed result
                        } else if (status == HttpStatus.SC_UNAUTHORIZED) {
                            // HTTP 401 becomes code 401, which ValidateCookieService treats as an
                            // invalid cookie and answers with logout.
                            result = new LoginResult();
                            result.code = HttpStatus.SC_UNAUTHORIZED;
                            result.desc = TvApplication
                                    .getStringById(R.string.errorcode_401);
                        } else {
                            // For any other status the code holds the resource id of the
                            // unknown-error string rather than the HTTP status.
                            result = new LoginResult();
                            result.code = R.string.user_login_error_unknown;
                            result.desc = TvApplication
                                    .getStringById(R.string.user_login_error_unknown);
                        }
                    }
                } catch (Exception e) {
                    // Connection failures, timeouts and parse errors all end here and become the
                    // no-network result.
                    Logger.logException("LoginNRegisterActivity.login()", e);
                    result = new LoginResult();
                    result.code = R.string.dialog_msg_no_network;
                    result.desc = TvApplication
                            .getStringById(R.string.dialog_msg_no_network);
                }
                return result;
            }

            // Dispatches to handleLoginResult before calling the base onPostExecute.
            protected void onPostLogin(LoginResult result) {
                Logger.d(logTag, "result desc: " + result.desc);
                handleLoginResult(callback, result);
                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * Runs on the caller's thread. It clears the session fields and preferences, resets the stored
     * quality, requests a new play-log token, clears the three cloud-backed databases and stops
     * the cookie refresh service.
     */
    @Override
    public void logout() {


        TvApplication.isLogined = false;
        TvApplication.cookie = "";

        TvApplication.userName = "";
        TvApplication.uid = "";
        TvApplication.isVip = false;
        TvApplication.avatarUrl = "";
        TvApplication.avatarVipIconUrl = "";
        BaseApplication.isDemoMode = true;

        TvApplication.putPrefBoolean("isLogined",
                false);
        TvApplication.putPrefString("uid", "");
        TvApplication.putPrefString("userName", "");
        TvApplication.putPrefString("cookie", "");

        TvApplication.putPrefBoolean("is_vip", false);
        TvApplication.putPrefString("avatar_url", "");
        TvApplication.putPrefString("avatar_vip_icon_url", "");

        // Reads the saved quality, defaulting to the HD2 option when none is stored.
        String format = TvApplication.getPrefString(Settings.quality,
                Settings.SettingOption.FORMAT_HD2.getValue());

        // Sends the account update with the name and uid that were just emptied.
        UTAnalytics.getInstance().updateUserAccount(TvApplication.userName, TvApplication.uid);
        // if the quality level is above HD2, set the default quality back to HD2
        int level = SettingsUtils.getFormatIndex(format);
        // Any format whose index from getFormatIndex is above 2 is written back as HD2; an index
        // of 3 would be reset, while 2 or below is kept.
        if (level > 2) {
            TvApplication.putPrefString(Settings.quality,
                    Settings.SettingOption.FORMAT_HD2.getValue());
        }

        // get play log token
        TvApplication.requestPlaylogToken();

        new MyConcernsDatabase(TvApplication.appContext).deleteAllFromCloud();
        new MyFavoritesDatabase(TvApplication.appContext).deleteAllFromCloud();
        new PlayHistoryDatabase(TvApplication.appContext).deleteAllFromCloud();

        if (TvApplication.appContext != null) {
            DataStore.clearUserInfo(TvApplication.appContext);
            // Stopping the service runs its onDestroy, which removes both pending refresh
            // messages.
            TvApplication.appContext.stopService(new Intent(TvApplication.appContext, ValidateCookieService.class));
        }

    }

    /**
     * Joins every cookie that has a non-empty name and value as "name=value;", so cookies a=1 and
     * b=2 give "a=1;b=2;". The string is stored in TvApplication.cookie and preferences along with
     * the current time as refresh_cookie_time; refreshCookie later sends it back.
     */
    private void saveCookies(DefaultHttpClient client) {
        List<Cookie> lstCookies = client.getCookieStore().getCookies();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lstCookies.size(); i++) {
            Cookie cookie = lstCookies.get(i);
            String name = cookie.getName();
            String value = cookie.getValue();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value))
                continue;
            sb.append(name + "=");
            sb.append(value + ";");
        }
        TvApplication.cookie = sb.toString();
        Logger.e("cookie", "cookie saved");
        TvApplication.putPrefString("cookie", TvApplication.cookie);
        TvApplication.putPrefLong("refresh_cookie_time", System.currentTimeMillis());
    }

}
