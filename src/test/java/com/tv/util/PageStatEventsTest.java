package com.tv.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;

import com.tv.MainActivity;
import com.tv.TvHost;
import com.youku.tv.WelcomeActivity;
import com.youku.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.ContentServer;

/**
 * The stat events a page sends: the home page's menu reports to Umeng (UmengStat over MobclickAgent) and
 * to UT (UtTracker). Neither goes to a server of the app; what they send is seen in the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class PageStatEventsTest {
    private final ContentServer server = new ContentServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeMenuSendsItsUmengAndUtEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.start(0);
        server.pointApp(app);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent[] next = new Intent[1];
        TvHost.until("the welcome page going on to the home page",
                () -> (next[0] = shadowOf(welcome.get()).getNextStartedActivity()) != null, 10000, 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        settle(20);
        // the app turns its log off; the events are seen only there
        Logger.setDebug(true);
        ShadowLog.clear();

        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        settle(2);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(MainActivity.MENU_ID_HOME_SEARCH).performClick();
        settle(2);

        String common = "deviceModel=" + Build.MODEL;
        assertLogged("UmengStat", "event:menu_action", "type=show", "page=home", "home_page_mode=cibn",
                "versionCode=", common);
        assertLogged("UmengStat", "event:menu_action", "type=click", "title=搜索", "page=home", common);
        assertLogged("UtTracker", "ut event:", "event_id=2101", "page=HomeActivityWithViewPager",
                "arg1=HomeActivityWithViewPager_搜索", "object_title=搜索", "object_num=11", "object_type=menu",
                "is_login=0", "device_model=" + Build.MODEL);
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith("SearchActivity"));
    }

    private static void assertLogged(String tag, String... parts) {
        List<String> seen = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                return;
            }
            seen.add(item.msg);
        }
        throw new AssertionError(tag + " logged no event with " + java.util.Arrays.toString(parts) + ": " + seen);
    }

    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
