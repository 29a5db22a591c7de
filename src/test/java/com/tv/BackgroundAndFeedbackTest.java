package com.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.tv.config.AppSettings;

import java.net.URL;
import java.net.URLDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

/**
 * The feedback page, the error page and the window backgrounds: each from where the app opens it,
 * on the replacement content server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundAndFeedbackTest {
    private TvHost host;

    @Before
    public void setUp() throws Exception {
        host = new TvHost();
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // what a low-end device (as the host's counts) picks by itself
        AppSettings.setPerformanceUI(true);
        host.close();
    }

    private static Drawable windowBackground(Activity a) {
        return a.getWindow().getDecorView().getBackground();
    }

    private static int middle(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screensPutTheServerImageOnTheWindowAndDetailBlursIt() throws Exception {
        // the full UI, as chosen in DebugActivity: the performance UI shows plain colours instead
        AppSettings.setPerformanceUI(false);
        // the star page asks BackgroundHelper for its background; BackgroundManager puts it on the window
        Activity star = host.follow(host.start(TvHost.link("yktv://api/star?id=p1&url=tv/v3/star/detail%3Fid%3Dp1")));
        assertTrue(star instanceof StarPageActivity);
        Bitmap served = BitmapFactory.decodeStream(
                new URL("http://127.0.0.1:" + host.server.getPort() + "/img/bg/p1.png").openStream());
        host.waitFor("the star background from the server on the window (in place of the default)",
                () -> windowBackground(star) instanceof BitmapDrawable
                        && middle(((BitmapDrawable) windowBackground(star)).getBitmap()) == middle(served));

        // the detail page blurs its poster through StackBlurManager, at half the width and 1/16 the height
        Activity detail = host.follow(host.start(TvHost.link("yktv://api/detail?id=s2001&url=tv/v3/show/detail%3Fid%3Ds2001")));
        host.waitFor("the blurred poster on the window", () -> windowBackground(detail) instanceof BitmapDrawable
                && ((BitmapDrawable) windowBackground(detail)).getBitmap().getWidth() == 960
                && ((BitmapDrawable) windowBackground(detail)).getBitmap().getHeight() == 67);
        Bitmap blurred = ((BitmapDrawable) windowBackground(detail)).getBitmap();
        // the poster's 4 px frame (16 px at this scale) is spread out: no step at its inner edge
        int y = blurred.getHeight() / 2;
        int edge = blurred.getPixel(0, y), inside = blurred.getPixel(20, y);
        assertNotEquals(edge, middle(blurred));
        assertTrue(Math.abs((edge & 0xff) - (inside & 0xff)) <= 4);
    }

    @Test
    public void feedbackOptionSentToTheServer() throws Exception {
        // the feedback service has a fixed host: the machine routes it to the replacement server
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(host.server.getPort()));
        Activity settings = host.follow(host.start(TvHost.link("yktv://api/setting")));
        assertTrue(settings instanceof SettingsActivity);
        host.key(settings, KeyEvent.KEYCODE_DPAD_DOWN);
        host.waitForText(settings, "无法登录");
        host.key(settings, KeyEvent.KEYCODE_DPAD_RIGHT);
        host.waitFor("an option has the focus",
                () -> settings.getWindow().getDecorView().findFocus() == settings.findViewById(R.id.gv_feedback_options));
        host.key(settings, KeyEvent.KEYCODE_DPAD_CENTER);

        host.waitFor("the report reaches the server", () -> !host.server.received("/service/feedback").isEmpty());
        ContentServer.Received sent = host.server.received("/service/feedback").get(0);
        assertEquals("POST", sent.method);
        String json = URLDecoder.decode(sent.query, "UTF-8");
        assertTrue(json, json.contains("\"summary\":\"播放卡顿\"") && json.contains("\"userip\":\"127.0.0.1\""));
        host.waitFor("the thanks", () -> ShadowToast.getLatestToast() != null);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("提交成功，谢谢反馈!", ((TextView) toast.getView().findViewById(R.id.toast_title)).getText().toString());
    }

    @Test
    public void failedHomeLoadShowsTheErrorPageAndBackTwiceLeaves() throws Exception {
        host.server.failPath("/tv/v3/home", 500);
        host.server.failPath("/tv/v3/lite/home", 500);
        Activity main = host.start(TvHost.link("yktv://tv/home"));
        host.waitForText(main, "加载失败，请稍后再试");
        host.key(main, KeyEvent.KEYCODE_BACK);
        assertFalse(main.isFinishing());
        host.key(main, KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
    }
}
