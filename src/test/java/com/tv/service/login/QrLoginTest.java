package com.tv.service.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.tv.R;
import com.tv.TvApplication;
import com.tv.ui.widget.LoginDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.tv.TvHost;

import server.ContentServer;

/** QR login from the user center's login dialog: the dialog polls the code until the phone confirms it. */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {
    private ContentServer server;
    private TvHost host;

    @Before
    public void setUp() throws Exception {
        host = new TvHost();
        server = host.server;
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void loginDialogPollsItsQrRenewsItAfterSixMinutesAndSignsInOnceConfirmed() throws Exception {
        Activity center = host.follow(host.start(TvHost.link("yktv://api/usercenter?url=tv/v3/user/info")));
        host.runClock("the login button", () -> center.findViewById(R.id.btn_usercenter_error) != null
                && center.findViewById(R.id.btn_usercenter_error).isShown());
        center.findViewById(R.id.btn_usercenter_error).performClick();
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();

        // unconfirmed, the code is polled again and again
        host.runClock("the QR polled", () -> server.received("/tv/v3/verify/qrcode").size() >= 2);
        String first = qrCode(dialog);
        assertTrue(server.received("/tv/v3/verify/qrcode").get(1).query.contains("qrcode=" + first));
        assertEquals("请使用手机客户端扫码登录", ((TextView) dialog.findViewById(R.id.txtQrTitle)).getText().toString());
        assertFalse(TvApplication.isLogined);

        // after six minutes a new code replaces it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        host.runClock("a new QR", () -> !first.equals(qrCode(dialog)));
        assertEquals(2, server.received("/tv/v3/user/login/qrcode").size());

        assertTrue(server.confirmQrLogin(qrCode(dialog), "tester", "tv123456"));
        host.runClock("signed in", () -> !dialog.isShowing());
        assertTrue(TvApplication.isLogined);
        assertEquals("tester", TvApplication.userName);
        assertTrue(TvApplication.cookie.startsWith("yktk="));
        assertEquals("yktv://tv/usercenter?rid=1", host.nextIntent(center).getDataString());
    }

    private static String qrCode(LoginDialog dialog) {
        try {
            Field f = LoginDialog.class.getDeclaredField("qrCode");
            f.setAccessible(true);
            return (String) f.get(dialog);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
