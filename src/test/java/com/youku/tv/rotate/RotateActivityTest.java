package com.youku.tv.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.youku.tv.Youku;
import com.youku.tv.player.broadcast.PlayerManager;
import com.youku.tv.player.mode.PlayEpisodeItem;
import com.youku.tv.player.control.PlayerMediaState;
import com.youku.tv.plugin.application.PluginContext;
import com.youku.tv.plugin.common.singleton.SingletonManager;
import com.youku.tv.plugin.stub.PlayerPluginServer;
import com.youku.tv.rotate.ui.activity.RotateActivity;
import com.youku.tv.rotate.utils.ChannelListDataProvider;
import com.youku.tv.rotate.utils.ChannelPreference;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.ContentServer;

/** [rotate] the carousel opened through the app's rotateplayvideo link, as ItemNavigator starts it. */
@RunWith(RobolectricTestRunner.class)
public class RotateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentServer server = new ContentServer();
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        // The plug-in and player singletons are process-wide; each test has a new Application.
        for (Class<?> c : new Class<?>[] {PluginContext.class, SingletonManager.class, PlayerManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        server.start(0);
        server.pointApp(app);
        ((Youku) app).initModules();
        PluginContext.getInstance().initialize();
        for (Map.Entry<String, Integer> e : PlayerPluginServer.mediaDurations(server).entrySet()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(e.getKey()), new ShadowMediaPlayer.MediaInfo(e.getValue(), 200));
        }
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting: " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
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
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yktv://tv/rotateplayvideo?id=r102"))
                .setPackage(app.getPackageName())
                .putExtra("url", "yktv://tv/rotate?channel_id=102");
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(link, 0);
        assertEquals(RotateActivity.class.getName(), found.get(0).activityInfo.name);
        controller = Robolectric.buildActivity(RotateActivity.class,
                new Intent(link).setComponent(new ComponentName(app, RotateActivity.class))).setup();
        RotateActivity rotate = (RotateActivity) controller.get();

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
}
