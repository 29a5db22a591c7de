package com.tv.ui.widget.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tv.R;
import com.tv.TvApplication;
import com.tv.autobahn.WebSocketConnection;
import com.tv.service.login.SignIn;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

/**
 * The VIP pay dialog of the user center (mode 259): price and order QR code from the replacement
 * server, the pay result over the WebSocket only once the test's own markPaid pays the order.
 */
@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {
    private ContentServer server;
    private PayDialog dialog;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer();
        server.start(0);
        server.pointApp(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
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
        SignIn.until(() -> field("qrCode") != null && field("wsClient") != null
                && ((WebSocketConnection) field("wsClient")).isConnected(), 5000);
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
        SignIn.until(() -> result.getVisibility() == View.VISIBLE, 5000);
        assertEquals(activity.getString(R.string.pay_dialog_result_success_vip),
                ((TextView) dialog.findViewById(R.id.txv_pay_dialog_result_tips)).getText().toString());
        // the sign-in that follows the result refreshes the VIP flag
        SignIn.until(() -> TvApplication.isVip, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(paid[0]);
        assertFalse(dialog.isShowing());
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
