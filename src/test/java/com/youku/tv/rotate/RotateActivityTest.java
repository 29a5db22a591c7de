package com.youku.tv.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.tv.TvHost;
import com.youku.tv.player.control.PlayerMediaState;
import com.youku.tv.player.mode.PlayEpisodeItem;
import com.youku.tv.plugin.common.singleton.SingletonManager;
import com.youku.tv.rotate.ui.activity.RotateActivity;
import com.youku.tv.rotate.utils.ChannelListDataProvider;
import com.youku.tv.rotate.utils.ChannelPreference;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The carousel opened through the app's rotateplayvideo link, as ItemNavigator starts it. */
@RunWith(RobolectricTestRunner.class)
public class RotateActivityTest {
    private TvHost host;

    @Before
    public void setUp() throws Exception {
        host = new TvHost();
        host.startPlayer();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        TvHost.until(what, condition, 8000, 50);
    }

    private static String playing() {
        PlayEpisodeItem item = SingletonManager.getInstance().getSingleton(PlayerMediaState.class).getPlayMode();
        return item == null ? null : item.videoId;
    }

    @Test
    public void opensOnTheLinkedChannelAndAKeySwitchesChannelAndProgram() throws Exception {
        // the channel list WelcomeActivity prefetches
        boolean[] listed = new boolean[1];
        ChannelListDataProvider.instance().updateSourceData(new ChannelListDataProvider.SourceRequestListener() {
            @Override
            public void onSuccess() {
                listed[0] = true;
            }

            @Override
            public void onFailed(String message) {
            }
        });
        waitFor("the channel list", () -> listed[0]);
        Intent link = TvHost.link("yktv://tv/rotateplayvideo?id=r102").putExtra("url", "yktv://tv/rotate?channel_id=102");
        Activity started = host.start(link);
        assertEquals(RotateActivity.class, started.getClass());
        RotateActivity rotate = (RotateActivity) started;

        waitFor("channel 102 plays", () -> rotate.getVideoView().isPlaying() && playing() != null);
        assertEquals("102", ChannelPreference.getChannelID());
        String first = playing();
        assertTrue("a program of channel 102: " + first, first.startsWith("s200"));

        rotate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        rotate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        waitFor("another channel plays", () -> !"102".equals(ChannelPreference.getChannelID())
                && playing() != null && !playing().startsWith("s200") && rotate.getVideoView().isPlaying());
        assertNotEquals(first, playing());
    }

    @Test
    public void aColdLinkPlaysTheDefaultChannel() throws Exception {
        RotateActivity rotate = (RotateActivity) host.start(TvHost.link("yktv://tv/rotateplayvideo"));
        waitFor("the default channel plays", () -> rotate.getVideoView().isPlaying() && playing() != null);
        assertEquals("001", ChannelPreference.getChannelID());
    }
}
