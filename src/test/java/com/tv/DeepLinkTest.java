package com.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tv.action.ItemNavigator;
import com.tv.ui.model.DisplayItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Deep links: ApiActivity and OldApiActivity hand their links to ItemNavigator. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private TvHost host;

    @Before
    public void setUp() throws Exception {
        host = new TvHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private Intent dispatch(String link) throws Exception {
        return host.nextIntent(host.start(TvHost.link(link)));
    }

    private static DisplayItem item(Intent intent) {
        return (DisplayItem) intent.getSerializableExtra("item");
    }

    @Test
    public void apiAndOldApiLinksOpenTheirScreens() throws Exception {
        Intent detail = dispatch("cykew://detail?showid=s1001&videoid=s1001_1");
        assertEquals(DetailActivity.class.getName(), host.resolve(detail).getClassName());
        assertEquals("tv/v3/show/detail?id=s1001&vid=s1001_1", item(detail).target.url);
        assertTrue("Back from a link goes home", item(detail).target.params.fromCykew());

        // the old channel id is turned into the channel's target by the server
        Intent channel = dispatch("cykew://channel?channel_id=c_tv");
        assertEquals(ChannelActivity.class.getName(), host.resolve(channel).getClassName());
        assertEquals("tv/v3/channel?id=c_tv", item(channel).target.url);

        Intent history = dispatch("yktv://api/usercenter?index=1&url=tv/v3/user/info");
        assertEquals(UserCenterActivity.class.getName(), host.resolve(history).getClassName());
        assertEquals("usercenter:history", item(history).target.entity);

        Intent star = dispatch("yktv://api/star?id=p1&url=tv/v3/star/detail%3Fid%3Dp1");
        assertEquals(StarPageActivity.class.getName(), host.resolve(star).getClassName());

        assertEquals(DebugActivity.class.getName(), dispatch("yktv://api/debug").getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), dispatch("cykew://setting?from=x").getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), dispatch("cykew://setting").getComponent().getClassName());
    }

    @Test
    public void itemNavigatorStartsAppIntentsAndPicksFromTheIntentList() throws Exception {
        DisplayItem app = new DisplayItem();
        app.target = new DisplayItem.Target();
        app.target.entity = "intent:app";
        app.target.url = "yktv://tv/search?id=app";
        ItemNavigator.handleClick(host.app, app);
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals("yktv://tv/search?id=app", started.getDataString());
        assertEquals(SearchActivity.class.getName(), host.resolve(started).getClassName());

        // an unknown target falls back to the newest intent of the list the installed version can take
        int installed = BaseApplication.getVersionCode();
        assertTrue("installed version " + installed, installed > 0);
        DisplayItem list = new DisplayItem();
        list.target = new DisplayItem.Target();
        list.target.entity = "open";
        list.target.params.put("android_intent", "yktv://tv/home");
        list.target.params.put("android_intent_list", "[{\"version_code\":" + (installed + 5)
                + ",\"android_intent\":\"yktv://tv/star?id=p1\"},{\"version_code\":" + installed
                + ",\"android_intent\":\"yktv://tv/search?id=list\"},{\"version_code\":1"
                + ",\"android_intent\":\"yktv://tv/channel?id=c_tv\"}]");
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        ItemNavigator.handleClick(card, list);
        assertEquals("yktv://tv/search?id=list", shadowOf(card).getNextStartedActivity().getDataString());
    }
}
