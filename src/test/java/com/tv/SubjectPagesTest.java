package com.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tv.database.MySubjectDatabase;
import com.tv.ui.model.DisplayItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The subject, star, private-channel, promotion, full-description and H5 pages,
 * each opened through the app's own links (ApiActivity hands them to ItemNavigator).
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectPagesTest {
    private TvHost host;

    @Before
    public void setUp() throws Exception {
        host = new TvHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private Activity open(String link) throws Exception {
        return host.follow(host.start(TvHost.link(link)));
    }

    private static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    @Test
    public void subjectPosterShowsItsHeaderAndSubjectPlayPlaysItsCards() throws Exception {
        Activity poster = open("yktv://api/subject_poster?id=sj1&url=tv/v3/subject/detail%3Fid%3Dsj1");
        assertTrue(poster instanceof SpecialSubjectActivity);
        // the header tells of the subject's first show, above the row of its shows
        host.waitForText(poster, "空间站的值守员在星河尽头守护最后的航道。");
        assertEquals("星河守望者", text(poster, R.id.tv_title));
        assertEquals("评分：8.6", text(poster, R.id.tv_fields));
        host.waitForText(poster, "暑期科幻特辑");
        // the focused card shows its sub title and stays within the row: the next card is laid out
        host.waitFor("the first card has the focus", () -> "星河守望者".equals(TvHost.focusedTitle(poster)));
        host.key(poster, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("小熊远航", TvHost.focusedTitle(poster));
        assertEquals("the header follows the card", "小熊远航", text(poster, R.id.tv_title));
        // up to the header's store button, which keeps the subject
        host.key(poster, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(poster.findViewById(R.id.btn_store), poster.getWindow().getDecorView().findFocus());
        host.key(poster, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(new MySubjectDatabase(poster).isExistById("sj1"));

        Activity play = open("yktv://api/subject_play?id=sj2&url=tv/v3/subject/detail%3Fid%3Dsj2");
        assertTrue(play instanceof SpecialVedioActivity);
        host.waitForText(play, "一口气看完");
        host.waitForText(play, "小熊和朋友们驾船寻找传说中的岛屿。");
        TextView second = host.waitForText(play, "森林音乐会");
        // a card plays its own video in this page: its link comes back to the page with the video id
        ((View) second.getParent().getParent()).performClick();
        Intent again = host.nextIntent(play);
        assertEquals(SpecialVedioActivity.class.getName(), host.resolve(again).getClassName());
        assertEquals("s3002_1", ((DisplayItem) again.getSerializableExtra("item")).videoid);
        host.waitForText(play, "森林里的动物们筹备一场音乐会。");
    }

    @Test
    public void starPageOpensTheFullDescription() throws Exception {
        StringBuilder longDesc = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            longDesc.append("演员，也执导过短片，作品横跨电影与电视剧。");
        }
        host.server.data().star("p3").desc = longDesc.toString();
        Activity star = open("yktv://api/star?id=p3&url=tv/v3/star/detail%3Fid%3Dp3");
        assertTrue(star instanceof StarPageActivity);
        host.waitForText(star, "生日：1984-01-21");
        host.waitForText(star, "职业：演员、导演");
        host.waitForText(star, "长安十二时");
        // the button shows when the text passes two lines, which the host's text measure never reaches
        star.findViewById(R.id.btn_full_desc).performClick();
        Activity desc = host.follow(star);
        assertTrue(desc instanceof DetailFullDescActivity);
        assertEquals("a " + longDesc + "a", text(desc, R.id.desc));
    }

    @Test
    public void privateChannelShowsItsInfoAndVideos() throws Exception {
        Activity channel = open("yktv://api/privatechannel?id=u9001&url=tv/v3/privatechannel%3Fid%3Du9001");
        assertTrue(channel instanceof PrivateChannelActivity);
        host.waitForText(channel, "旅行日记");
        host.waitForText(channel, "用镜头记录路上的风景。");
        host.waitForText(channel, "都市晨光 第1集");
        host.waitForText(channel, "森林音乐会 第3集");
    }

    @Test
    public void promotionBoardAndInnerH5Page() throws Exception {
        Activity board = open("yktv://api/promotion");
        assertTrue(board instanceof PromotionActivity);
        host.waitForText(board, "开通会员，低至19.90元");
        assertEquals(1, host.server.received("/tv/v3/announcement").size());

        String page = "http://127.0.0.1:" + host.server.getPort() + "/h5/vip";
        Activity h5 = open("yktv://api/h5_inner?id=vip&url=" + android.net.Uri.encode(page));
        assertTrue(h5 instanceof Html5Activity);
        WebView web = (WebView) ((android.view.ViewGroup) h5.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }
}
