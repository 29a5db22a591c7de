package com.tv.service.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tv.TvApplication;
import com.youku.tv.player.mode.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.robolectric.android.controller.ServiceController;

import com.tv.TvHost;

import server.ContentServer;

/** Sign-in and sign-out through HttpLoginManager against the replacement server's account data. */
@RunWith(RobolectricTestRunner.class)
public class HttpLoginManagerTest {
    private TvHost host;
    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = new TvHost();
        server = host.server;
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void goodCredentialsStoreTheAccount() {
        SignIn s = SignIn.login("tester", "tv123456", null, null);

        assertTrue(s.success);
        assertTrue(TvApplication.isLogined);
        assertEquals("tester", TvApplication.userName);
        assertEquals("1001", TvApplication.uid);
        assertFalse(TvApplication.isVip);
        assertTrue(TvApplication.cookie, TvApplication.cookie.startsWith("yktk="));
        assertTrue(TvApplication.getPrefBoolean("isLogined", false));
        assertEquals("1001", TvApplication.getPrefStringOrEmpty("uid"));
        assertEquals(TvApplication.cookie, TvApplication.getPrefStringOrEmpty("cookie"));
        // and the cookie refresh service is started
        cookieServiceStart();
    }

    /** The start of the cookie refresh service among the services the app started. */
    private Intent cookieServiceStart() {
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!ValidateCookieService.class.getName().equals(start.getComponent().getClassName()));
        return start;
    }

    @Test
    public void wrongCredentialsStoreNothingAndAskForACaptchaAfterThreeFailures() {
        for (int i = 0; i < 3; i++) {
            SignIn s = SignIn.login("tester", "wrong", null, null);
            assertFalse(s.success);
            assertEquals("用户名或密码错误", s.error.getMessage());
        }
        assertFalse(TvApplication.isLogined);
        assertEquals("", TvApplication.getPrefStringOrEmpty("cookie"));

        // 511: the captcha comes back to the dialog as a result, not as an error
        SignIn captcha = SignIn.login("tester", "tv123456", null, null);
        assertNull(captcha.error);
        assertEquals(511, captcha.result.code);
        String key = captcha.result.results.captchaKey;
        assertNotNull(key);
        String code = server.captchaCode(key);

        // 512: a wrong captcha code is an error with its code
        SignIn wrongCode = SignIn.login("tester", "tv123456", key, code + "9");
        assertEquals(512, wrongCode.error.getCode());
        assertFalse(TvApplication.isLogined);

        SignIn refreshed = SignIn.login("tester", "tv123456", null, null);
        String key2 = refreshed.result.results.captchaKey;
        assertTrue(SignIn.login("tester", "tv123456", key2, server.captchaCode(key2)).success);
        assertTrue(TvApplication.isLogined);
    }

    @Test
    public void logoutClearsTheAccountAndLowersTheQuality() {
        assertTrue(SignIn.login("tester", "tv123456", null, null).success);
        TvApplication.putPrefString(Settings.quality, "hd3"); // 1080P, level 3

        LoginManager.getInstance().logout();

        assertFalse(TvApplication.isLogined);
        assertEquals("", TvApplication.cookie);
        assertEquals("", TvApplication.uid);
        assertEquals("", TvApplication.userName);
        assertFalse(TvApplication.getPrefBoolean("isLogined", true));
        assertEquals("", TvApplication.getPrefStringOrEmpty("cookie"));
        assertEquals("", TvApplication.getPrefStringOrEmpty("uid"));
        assertEquals(Settings.SettingOption.FORMAT_HD2.getValue(), TvApplication.getPrefString(Settings.quality, null));
        assertEquals(ValidateCookieService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void cookieRefreshServiceRenewsTheCookieEveryHalfHourAndSignsOutWhenRefused() throws Exception {
        assertTrue(SignIn.login("tester", "tv123456", null, null).success);
        Intent start = cookieServiceStart();
        ServiceController<ValidateCookieService> service =
                Robolectric.buildService(ValidateCookieService.class, start).create().startCommand(0, 1);
        try {
            // the user info at once, the cookie only after half an hour
            host.runClock("the user info", () -> server.received("/tv/user/info").size() == 1);
            assertTrue(server.received("/user/cookie/update").isEmpty());
            String cookie = TvApplication.cookie;
            TvApplication.putPrefLong("refresh_cookie_time", 0);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
            // the refresh time is stored last, after the new cookie
            host.runClock("the cookie refreshed", () -> TvApplication.getPrefLong("refresh_cookie_time", 0) > 0);
            assertEquals(1, server.received("/user/cookie/update").size());
            assertFalse(cookie.equals(TvApplication.cookie));
            assertEquals(TvApplication.cookie, TvApplication.getPrefStringOrEmpty("cookie"));
            assertTrue(TvApplication.isLogined);

            // the server refuses the cookie: signed out, and the app is told
            server.failPath("/user/cookie/update", 401);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
            // the broadcast goes out after the sign-out
            host.runClock("the cookie refused", () -> shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> "action_cookie_invalidate".equals(i.getAction())));
            assertEquals(2, server.received("/user/cookie/update").size());
            assertFalse(TvApplication.isLogined);
            assertEquals("", TvApplication.getPrefStringOrEmpty("cookie"));
        } finally {
            service.destroy();
        }
    }
}
