package com.tv.service.login;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tv.vo.LoginResult;

import java.util.function.BooleanSupplier;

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
        until(() -> s.done, 10000);
        return s;
    }

    /** Runs the main looper until the condition holds (background work and the server are real). */
    public static void until(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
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
