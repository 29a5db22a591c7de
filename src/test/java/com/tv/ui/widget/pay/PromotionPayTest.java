package com.tv.ui.widget.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tv.PromotionActivity;
import com.tv.R;
import com.tv.TvApplication;
import com.tv.autobahn.WebSocket;
import com.tv.autobahn.WebSocketConnection;
import com.tv.service.login.SignIn;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.tv.TvHost;

import server.ContentServer;

/**
 * The VIP promotion page's pay path from its deep link: price and pay QR code from the replacement
 * server, the QR renewed when it expires, the QR login of a guest, and the pay result over the
 * WebSocket, which counts only with the page's current session id.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionPayTest {
    private ContentServer server;
    private TvHost host;
    private Activity page;

    @Before
    public void setUp() throws Exception {
        host = new TvHost();
        server = host.server;
    }

    @After
    public void tearDown() {
        host.close();
    }

    private void openPage() throws Exception {
        page = host.follow(host.start(TvHost.link("yktv://api/promotion")));
        assertTrue(page instanceof PromotionActivity);
        host.runClock("the price and pay QR", () -> field("mCurrentQrCode") != null && socketOpen()
                && page.findViewById(R.id.promotion_loading).getVisibility() == View.GONE);
        assertEquals(1, server.received("/tv/pay/vip/price").size());
        assertTrue(server.received("/tv/pay/qrcode").get(0).query.contains("pstype=101"));
    }

    @Test
    public void expiredQrIsRenewedAndOnlyTheCurrentSessionsResultOpensTheUserCenter() throws Exception {
        assertTrue(SignIn.login("tester", "tv123456", null, null).success);
        openPage();
        String firstQr = (String) field("mCurrentQrCode");
        String firstSession = (String) field("sessionID");

        // a result for another session is ignored
        ((WebSocket.ConnectionHandler) field("wsHandler")).onTextMessage(
                "{\"status\":\"success\",\"sessionid\":\"0123456789abcdef\",\"results\":{\"pstype\":\"101\"}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());

        // after 15 minutes the QR code and its session are renewed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        host.runClock("a new pay QR", () -> !firstQr.equals(field("mCurrentQrCode")) && socketOpen());
        assertEquals(2, server.received("/tv/pay/qrcode").size());
        assertNotEquals(firstSession, field("sessionID"));

        assertTrue(server.markPaid((String) field("mCurrentQrCode"), "tester", "tv123456"));
        host.runClock("the pay result", () -> ShadowToast.getLatestToast() != null);
        assertEquals(page.getString(R.string.vip_card_pwd_dialog_result_success_vip),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString());
        assertEquals("yktv://tv/usercenter?id=0", host.nextIntent(page).getDataString());
        assertTrue(page.isFinishing());
        host.runClock("the VIP flag", () -> TvApplication.isVip);
    }

    @Test
    public void guestIsSignedInThroughThePayQrItPolls() throws Exception {
        openPage();
        host.runClock("the pay QR polled", () -> server.received("/tv/v3/verify/qrcode").size() >= 2);
        assertTrue(server.received("/tv/v3/verify/qrcode").get(0).query.contains("qrcode=" + field("mCurrentQrCode")));
        assertFalse(TvApplication.isLogined);

        // the phone user who scans the code signs in and pays there
        assertTrue(server.markPaid((String) field("mCurrentQrCode"), "tester", "tv123456"));
        host.runClock("signed in with VIP", () -> TvApplication.isLogined && TvApplication.isVip);
        assertEquals("1001", TvApplication.uid);
    }

    private boolean socketOpen() {
        WebSocketConnection ws = (WebSocketConnection) field("wsCon4PayResult");
        return ws != null && ws.isConnected();
    }

    private Object field(String name) {
        try {
            Field f = PromotionActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
