package com.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.tv.multiscreen.DataManager;
import com.youku.tv.WelcomeActivity;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

/** The launcher's WelcomeActivity fetches the home data and opens MainActivity with it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private TvHost host;

    @Before
    public void setUp() throws Exception {
        host = new TvHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private Activity launcher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity welcome = host.start(main);
        assertTrue(welcome instanceof WelcomeActivity);
        return welcome;
    }

    @Test
    public void startsToHomeRowsFromServerAndKeysMoveFocus() throws Exception {
        Activity welcome = launcher();
        Activity main = host.follow(welcome);
        assertTrue(main instanceof MainActivity);
        assertNotNull("the splash hands the fetched home block over",
                main.getIntent().getSerializableExtra("home_block"));
        assertTrue(welcome.isFinishing());
        // headers are the server's pages, the shown page its rows and cards
        host.waitForText(main, "热门");
        host.waitForText(main, "电视剧");
        host.waitForText(main, "推荐");
        host.waitForText(main, "暑期科幻特辑");
        // the 搜索 header's two icons come in, and the loading text goes
        host.waitFor("the loading text hides", () -> !main.findViewById(R.id.main_loading_view).isShown());
        host.waitFor("a card has the focus", () -> TvHost.focusedTitle(main) != null);
        String first = TvHost.focusedTitle(main);
        host.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        String next = TvHost.focusedTitle(main);
        assertNotNull(next);
        assertNotEquals("DPAD_RIGHT moves the focus to the next card", first, next);
        host.key(main, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(first, TvHost.focusedTitle(main));
    }

    @Test
    public void homeDataFailureGoesHomeAndShowsTheErrorPage() throws Exception {
        host.server.failPath("/tv/v3/home", 500);
        Activity welcome = launcher();
        Activity main = host.follow(welcome);
        assertTrue(main instanceof MainActivity);
        assertNull(main.getIntent().getSerializableExtra("home_block"));
        // MainActivity asks again through its loader and, failing too, shows the error page
        host.waitForText(main, "加载失败，请稍后再试");
        assertEquals(2, host.server.received("/tv/v3/home").size());
        assertNull(TvHost.findText(main.getWindow().getDecorView(), "热门"));
    }

    @Test
    public void backBeforeTheHomeDataArrivesLeavesWithoutOpeningHome() throws Exception {
        CountDownLatch late = new CountDownLatch(1);
        host.server.route("/tv/v3/home", r -> {
            late.await();
            return ContentServer.Answer.error(500, "late");
        });
        DataManager.getInstance(host.app).setResponded(false);
        Activity welcome = launcher();
        host.key(welcome, KeyEvent.KEYCODE_BACK);
        assertTrue(welcome.isFinishing());
        late.countDown();
        host.waitFor("the late home answer", () -> DataManager.getInstance(host.app).isResponded()
                || shadowOf(welcome).peekNextStartedActivity() != null);
        host.idle();
        assertNull("no home after the user left", shadowOf(welcome).getNextStartedActivity());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }
}
