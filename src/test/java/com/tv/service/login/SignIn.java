package com.tv.service.login;

import com.tv.TvHost;
import com.tv.vo.LoginResult;

/**
 * A sign-in as LoginDialog sends it (LoginManager -> HttpLoginManager), waited for until the code's
 * callback comes back on the main looper.
 */
public final class SignIn implements LoginApi.LoginCallback {
    public boolean success;
    public LoginError error;
    public LoginResult result;
    private boolean done;

    public static SignIn login(String user, String password, String captchaKey, String captchaCode) {
        SignIn s = new SignIn();
        LoginManager.getInstance().login(user, password, null, null, true, null, captchaKey, captchaCode, s);
        TvHost.until("the sign-in callback", () -> s.done, 10000, 0);
        return s;
    }

    @Override
    public void onSuccess() {
        success = true;
        done = true;
    }

    @Override
    public void onError(LoginError error) {
        this.error = error;
        done = true;
    }

    @Override
    public void onResult(LoginResult result) {
        this.result = result;
        done = true;
    }
}
