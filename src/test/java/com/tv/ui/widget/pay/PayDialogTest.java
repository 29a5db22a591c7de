package com.tv.ui.widget.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tv.R;
import com.tv.TvApplication;
import com.tv.autobahn.WebSocketConnection;
import com.tv.service.login.SignIn;
import com.tv.ui.widget.AutoScollEdittext;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.tv.TvHost;

import server.ContentServer;

/**
 * The VIP pay dialog of the user center (mode 259): price and order QR code from the replacement
 * server, the pay result over the WebSocket only once the test's own markPaid pays the order.
 */
@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {
    private TvHost host;
    private ContentServer server;
    private PayDialog dialog;

    @Before
    public void setUp() throws Exception {
        host = new TvHost();
        server = host.server;
    }

    @After
    public void tearDown() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        host.close();
    }

    @Test
    public void orderStaysUnpaidUntilMarkedPaidThenTheResultArrives() throws Exception {
        assertTrue(SignIn.login("tester", "tv123456", null, null).success);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] paid = {false};
        dialog = PayDialogFactory.create(activity, 259);
        dialog.setCallback(new PayDialog.PayResultCallback() {
            @Override
            public void onPayFailed(String result) {
            }

            @Override
            public void onPaySuccess() {
                paid[0] = true;
            }

            @Override
            public void onActivateVipCard() {
            }
        });
        dialog.show();
        TvHost.until("the pay QR and its socket", () -> field("qrCode") != null && field("wsClient") != null
                && ((WebSocketConnection) field("wsClient")).isConnected(), 5000, 0);
        TextView price = (TextView) dialog.findViewById(R.id.txv_pay_dialog_vip_price_item_num);
        assertEquals("19.90", price.getText().toString());
        assertTrue(server.received("/tv/pay/qrcode").get(0).query.contains("pstype=101"));

        // unpaid: the socket stays open and nothing arrives
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View result = dialog.findViewById(R.id.layout_result);
        assertEquals(View.GONE, result.getVisibility());
        assertFalse(paid[0]);

        assertTrue(server.markPaid((String) field("qrCode"), "tester", "tv123456"));
        TvHost.until("the pay result", () -> result.getVisibility() == View.VISIBLE, 5000, 0);
        assertEquals(activity.getString(R.string.pay_dialog_result_success_vip),
                ((TextView) dialog.findViewById(R.id.txv_pay_dialog_result_tips)).getText().toString());
        // the sign-in that follows the result refreshes the VIP flag
        TvHost.until("the VIP flag", () -> TvApplication.isVip, 5000, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(paid[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void vipCardFromTheUserCenterActivatesOnlyACardTheServerHolds() throws Exception {
        assertTrue(SignIn.login("tester", "tv123456", null, null).success);
        Activity center = host.follow(host.start(TvHost.link("yktv://api/usercenter?url=tv/v3/user/info&vipdialog=true")));
        // the VIP dialog the link opens offers the server's packages, each with its months
        Dialog pay = ShadowDialog.getLatestDialog();
        ViewGroup slots = (ViewGroup) pay.findViewById(R.id.layout_pay_dialog_vip_price);
        host.runClock("the VIP packages", () -> "12个月".contentEquals(((TextView) slots.getChildAt(2)
                .findViewById(R.id.txv_pay_dialog_vip_price_item_periods)).getText()));
        assertEquals("3个月", ((TextView) slots.getChildAt(1)
                .findViewById(R.id.txv_pay_dialog_vip_price_item_periods)).getText().toString());
        pay.findViewById(R.id.btn_activate_vip_card).performClick();
        VipCardDialog card = (VipCardDialog) ShadowDialog.getLatestDialog();
        AutoScollEdittext password = (AutoScollEdittext) card.findViewById(R.id.ase_edt_pwd);

        // a card the server does not hold: refused, the password field shows why
        activate(card, "880000000000");
        TextView passwordLabel = (TextView) password.findViewById(R.id.auto_scoll_edittext_tv_top);
        host.runClock("the card refused", () -> "卡号或密码无效".contentEquals(passwordLabel.getText()));
        assertFalse(TvApplication.isVip);

        card.findViewById(R.id.btn_change_captcha_img).performClick();
        activate(card, "880012345678");
        View result = card.findViewById(R.id.layout_result);
        host.runClock("the activation result", () -> result.getVisibility() == View.VISIBLE);
        String expiry = ((TextView) card.findViewById(R.id.txv_pay_dialog_result_expiry_date)).getText().toString();
        assertTrue(expiry, expiry.matches(".*\\d{4}年\\d{2}月\\d{2}日"));
        // the sign-in that follows refreshes the VIP flag; after 5 s the user center reopens
        host.runClock("the VIP flag", () -> TvApplication.isVip);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(card.isShowing());
        Intent reopen = host.nextIntent(center);
        assertEquals("yktv://tv/usercenter?rid=1", reopen.getDataString());
    }

    /** Types the card password and the code of the captcha the dialog holds, and presses confirm. */
    private void activate(VipCardDialog card, String password) throws Exception {
        Field f = VipCardDialog.class.getDeclaredField("captcha");
        f.setAccessible(true);
        String[] key = new String[1];
        host.runClock("the captcha", () -> {
            try {
                com.tv.data.VipCardPwdCaptcha c = (com.tv.data.VipCardPwdCaptcha) f.get(card);
                key[0] = c == null ? null : c.results.sessionid;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            return key[0] != null && server.captchaCode(key[0]) != null;
        });
        ((AutoScollEdittext) card.findViewById(R.id.ase_edt_pwd)).getEditText().setText(password);
        ((AutoScollEdittext) card.findViewById(R.id.ase_edt_captcha)).getEditText().setText(server.captchaCode(key[0]));
        card.findViewById(R.id.btn_ensure).performClick();
    }

    private Object field(String name) {
        try {
            Field f = PayDialog.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(dialog);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
