package com.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tv.config.AppSettings;
import com.tv.database.Favorite;
import com.tv.service.ConcernService;

import java.net.URLDecoder;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

/** The screens of the app shell, each from where the app opens it, on the content server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private TvHost host;

    @Before
    public void setUp() throws Exception {
        host = new TvHost();
    }

    @After
    public void tearDown() {
        AppSettings.setDesktopSwitch(false);
        host.close();
    }

    @Test
    public void channelFromHomeCardShowsRowsAndFilters() throws Exception {
        Activity main = host.start(TvHost.link("yktv://tv/home"));
        host.waitFor("the channel card has the focus", () -> "电影".equals(TvHost.focusedTitle(main)));
        host.key(main, KeyEvent.KEYCODE_DPAD_CENTER);
        Activity channel = host.follow(main);
        assertTrue(channel instanceof ChannelActivity);
        host.waitForText(channel, "共3部");
        host.waitForText(channel, "星河守望者");
        // the filter row of genres, whose choice reloads the page with the filter
        View genres = (View) host.waitForText(channel, "类型").getParent();
        TvHost.findText(genres, "喜剧").performClick();
        host.waitForText(channel, "共1部");
        host.waitForText(channel, "城南旧梦");
        assertNull(TvHost.findText(channel.getWindow().getDecorView(), "星河守望者"));
        assertTrue(URLDecoder.decode(host.server.received("/tv/v3/component/list").get(0).query, "UTF-8")
                .startsWith("filter=genre:喜剧|cid:c_movie&"));
    }

    @Test
    public void detailShowsMediaBlockAndKeepsFavourite() throws Exception {
        Activity api = host.start(TvHost.link("yktv://api/detail?id=s2001&url=tv/v3/show/detail%3Fid%3Ds2001"));
        Activity detail = host.follow(api);
        assertTrue(detail instanceof DetailActivity);
        host.waitForText(detail, "长安十二时");
        host.waitForText(detail, "第06集");
        host.waitForText(detail, "相关推荐");
        TextView store = host.waitForText(detail, "收藏");
        ((View) store.getParent()).performClick();
        host.idle();
        assertEquals("已收藏", store.getText().toString());
        assertTrue(new ConcernService(detail).isConcerned("s2001"));
    }

    @Test
    public void searchShowsHotWordsSuggestionsResultsAndDebugCode() throws Exception {
        Activity search = host.start(TvHost.link("yktv://tv/search"));
        host.waitForText(search, "热门搜索");
        host.waitForText(search, "长安十二时");
        View keys = (View) host.waitForText(search, "A").getParent();
        TvHost.findText(keys, "X").performClick();
        TvHost.findText(keys, "H").performClick();
        host.waitForText(search, "星河守望者");
        host.waitForText(search, "节目（1）");
        List<ContentServer.Received> searches = host.server.received("/tv/v3/search");
        assertTrue(searches.get(searches.size() - 1).query.toLowerCase().contains("keyword=xh"));
        TvHost.findText(keys, "清空").performClick();
        for (char c : "NNNNBBBB".toCharArray()) {
            TvHost.findText(keys, String.valueOf(c)).performClick();
        }
        assertTrue(host.follow(search) instanceof DebugActivity);
    }

    @Test
    public void settingsSwitchTheHomeToDesktopMode() throws Exception {
        Activity main = host.start(TvHost.link("yktv://tv/home"));
        host.waitForText(main, "暑期科幻特辑");
        Activity settings = host.follow(host.start(TvHost.link("yktv://api/setting")));
        assertTrue(settings instanceof SettingsActivity);
        host.waitForText(settings, "用户反馈");
        assertFalse(AppSettings.isDesktopSwitchOn());
        TextView on = host.waitForText(settings, "开启");
        ListView options = (ListView) on.getParent();
        options.performItemClick(on, options.getPositionForView(on), 0);
        assertTrue(AppSettings.isDesktopSwitchOn());
        // back on the running home, it loads the desktop-mode home, in single-page mode
        host.resume(main);
        host.waitFor("the desktop-mode home is asked for", () -> host.server.received("/tv/v3/lite/home").size() == 1);
        host.waitFor("the desktop-mode home shows", () -> !main.findViewById(R.id.main_loading_view).isShown());
        host.waitForText(main, "暑期科幻特辑");
    }

    @Test
    public void userCenterOpensTheFavouritePageWithLocalFavourites() throws Exception {
        Favorite kept = new Favorite();
        kept.showid = "s3001";
        kept.showname = "小熊远航";
        kept.title = "小熊远航";
        new ConcernService(host.app).addConcern(kept);
        Activity api = host.start(TvHost.link("yktv://api/usercenter?index=2&url=tv/v3/user/info"));
        Activity uc = host.follow(api);
        assertTrue(uc instanceof UserCenterActivity);
        host.waitForText(uc, "账户");
        host.waitForText(uc, "收藏");
        host.waitForText(uc, "节目");
        host.waitForText(uc, "小熊远航");
    }
}
