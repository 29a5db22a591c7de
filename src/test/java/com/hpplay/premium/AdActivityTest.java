package com.hpplay.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.TextureView;

import com.elderix.sdk.AdTestSupport;
import com.elderix.sdk.device.AppInfo;
import com.hpplay.happyplay.PlayerConfig;
import com.hpplay.happyplay.iControl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The pre-roll before a cast video, started as the receiver's play paths start it: the served
 * video ad plays (PREROLL_AD, ad 201 of the stand-in's list), then the video goes to the player.
 */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    private static final List<String> AIRPLAY_HANDED_BACK =
            Arrays.asList("setVideoUrl[s1, http://phone/movie.mp4, 0.25, AIRPLAY, , null]", "play[s1]");

    private final AdTestSupport ads = new AdTestSupport();
    private final PlayerConfig config = PlayerConfig.getInstance();
    /** The calls the player got. */
    private final List<String> player = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        ads.start();
        config.controlHandler = (iControl) Proxy.newProxyInstance(iControl.class.getClassLoader(),
                new Class<?>[]{iControl.class}, (proxy, method, args) -> {
                    player.add(method.getName() + Arrays.asList(args));
                    return null;
                });
    }

    @After
    public void tearDown() throws Exception {
        config.controlHandler = null;
        config.keyVector.clear();
        config.valueVector.clear();
        ads.stop();
    }

    private AdActivity start(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .putExtra("SESSIONID", "s1").putExtra("playurl", "http://phone/movie.mp4")
                .putExtra("starttime", 0.25f).putExtra("TYPE", type).putExtra("ClientName", "");
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    /** Waits for the ad's creatives, lets the 2 s load delay pass and gives the card its surface. */
    private AdActivity playPreroll() throws Exception {
        AdActivity activity = start("AIRPLAY");
        AdTestSupport.awaitReady(activity, 201);
        String video = AppInfo.getInstance(activity).getCreativePath() + "201_preroll_201.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        idle(2000);
        // the system's compositor hands a TextureView its surface; Robolectric has none
        TextureView texture = AdTestSupport.find(activity.findViewById(100), TextureView.class);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        return activity;
    }

    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void prerollPlaysTheServedVideoThenHandsTheVideoToThePlayer() throws Exception {
        AdActivity activity = playPreroll();
        idle(4000);
        assertTrue(player.isEmpty());
        assertFalse(activity.isFinishing());

        idle(1500);
        assertEquals(AIRPLAY_HANDED_BACK, player);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backSkipsThePrerollOnlyAfterTheSkipTime() throws Exception {
        // the receiver's ad control answer: ads up to 15 s may be skipped after 2 s
        config.keyVector.add("15");
        config.valueVector.add("2");
        AdActivity activity = playPreroll();
        idle(1500);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isEmpty());

        idle(1500);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AIRPLAY_HANDED_BACK, player);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAnAdTheLelinkVideoStartsAtOnce() throws Exception {
        ads.server.failPath("/ad/creative/preroll_201.mp4", 404);
        AdActivity activity = start("LELINK");
        AdTestSupport.await("creative request", () -> !ads.server.received("/ad/creative/preroll_201.mp4").isEmpty());
        idle(2000);

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.hpplay.happyplay.aw.START_VIDEOPLAYACTIVITY", broadcasts.get(broadcasts.size() - 1).getAction());
        assertTrue(player.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoQuickBacksBeforeTheAdLoadsLeaveWithoutPlaying() throws Exception {
        AdActivity activity = start("AIRPLAY");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertTrue(player.isEmpty());
    }
}
