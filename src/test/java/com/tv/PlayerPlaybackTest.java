package com.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tv.autobahn.WebSocketConnection;
import com.tv.data.PayInfo;
import com.tv.database.PlayHistory;
import com.tv.service.PlayHistoryService;
import com.tv.ui.widget.pay.PayDialog;
import com.youku.tv.player.mode.settings.Settings;
import com.youku.tv.player.ui.viewsupport.PlayerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.ContentServer;

/**
 * Playback from the detail page through PlayerView, PlayerControlFragment and the plug-in
 * player that PluginContext / PlayerPluginManager / DexVideoView load from the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerPlaybackTest {
    private static final String LINK = "cykew://detail?showid=s1002&videoid=s1002_1";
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

    private PlayerView play() throws Exception {
        return play(LINK);
    }

    private PlayerView play(String link) throws Exception {
        Activity detail = host.follow(host.start(TvHost.link(link)));
        PlayerView player = ((DetailActivity) detail).getVideoView();
        host.waitFor("the plug-in player plays", player::isPlaying);
        return player;
    }

    private void clock(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Object field(Class<?> owner, Object o, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void anEpisodePlaysToItsEndThenTheNextFollowsWithHistorySaved() throws Exception {
        PlayerView player = play("cykew://detail?showid=s2002&videoid=s2002_1");
        PlayHistoryService histories = new PlayHistoryService(host.app);
        host.waitFor("history of the started episode", () -> histories.getVideoHistory("s2002_1") != null);
        assertEquals("s2002", histories.getVideoHistory("s2002_1").getShowid());

        player.seekTo(player.getDuration() - 2000);
        host.waitFor("the next episode plays after the end", () -> {
            clock(500);
            return player.isPlaying() && histories.getVideoHistory("s2002_2") != null;
        });
        // leaving (BACK, then the pause that follows once the player has stopped) keeps its length in the history
        clock(5000);
        DetailActivity detail = (DetailActivity) player.getActivity();
        host.key(detail, KeyEvent.KEYCODE_BACK);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(detail);
        shadowOf(((HandlerThread) field(YKAbsPlayerActivity.class, detail, "handlerThread")).getLooper()).idle();
        assertEquals(2700, histories.getVideoHistory("s2002_2").getDuration());
    }

    @Test
    public void keysSeekForwardAndPauseInFullScreen() throws Exception {
        PlayerView player = play();
        DetailActivity detail = (DetailActivity) player.getActivity();
        detail.switchPlayerScreenSize(1);
        host.idle();
        int before = player.getCurrentPosition();
        host.key(detail, KeyEvent.KEYCODE_DPAD_RIGHT);
        host.waitFor("the seek lands 30 s on", () -> {
            clock(200);
            return player.getCurrentPosition() >= before + 30000;
        });
        assertTrue(player.isPlaying());
        host.key(detail, KeyEvent.KEYCODE_DPAD_CENTER);
        clock(500);
        assertFalse("Enter pauses", player.isPlaying());
    }

    @Test
    public void rightMovesAcrossTheSettingsPanelAndARatioChangeIsStored() throws Exception {
        DetailActivity detail = (DetailActivity) play().getActivity();
        detail.switchPlayerScreenSize(1);
        host.idle();
        host.key(detail, KeyEvent.KEYCODE_MENU);
        clock(400);
        for (String title : new String[] {"画面比例", "跳过片头片尾", "收藏"}) {
            host.key(detail, KeyEvent.KEYCODE_DPAD_RIGHT);
            View item = (View) detail.getWindow().getDecorView().findFocus().getParent();
            assertEquals(title, ((TextView) item.findViewById(R.id.item_title)).getText().toString());
        }
        for (int code : new int[] {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
            host.key(detail, code);
        }
        assertEquals("fullscreen", BaseApplication.getPrefString(Settings.aspectRatio, null));
    }

    @Test
    public void anUnpaidShowStopsAtItsTrialWithThePayDialogAndPlaysOnOncePaid() throws Exception {
        PlayerView player = play("cykew://detail?showid=s1001&videoid=s1001_1");
        player.seekTo(player.getDuration() - 8000);
        host.waitFor("the trial pauses near its end and the pay dialog shows", () -> {
            clock(500);
            return ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        assertFalse(player.isPlaying());
        // the history saved at the trial's end counts against the whole show (7200 s), not the trial
        shadowOf(((HandlerThread) field(YKAbsPlayerActivity.class, player.getActivity(), "handlerThread")).getLooper()).idle();
        PlayHistory trial = new PlayHistoryService(host.app).getVideoHistory("s1001_1");
        assertEquals(7200, trial.getDuration());
        assertTrue(trial.getPlayPercent() < 10);
        PayDialog pay = (PayDialog) ShadowDialog.getLatestDialog();
        host.waitFor("the pay-result socket", () -> field(PayDialog.class, pay, "wsClient") != null
                && ((WebSocketConnection) field(PayDialog.class, pay, "wsClient")).isConnected());
        // the order whose QR code the dialog shows came with the video's pay info
        assertTrue(host.server.markPaid(PayInfo.payVideoInfo.result.qrcode, "tester", "tv123456"));
        host.waitFor("the whole show plays on from the end of the trial", () -> {
            clock(1000);
            return player.isPlaying() && player.getDuration() == 7200000;
        });
        assertTrue(player.getCurrentPosition() > 290000);
    }

    @Test
    public void anErrorDuringPlaybackIsRetried() throws Exception {
        String src = "http://127.0.0.1:" + host.server.getPort() + "/media/s1002_1.mp4";
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(7200000, 200);
        failing.scheduleErrorAtOffset(1000, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), failing);
        PlayerView player = play();
        int asked = host.server.received("/player/cpplayinfo").size();
        host.waitFor("the retry after the error asks for the play info again", () -> {
            clock(500);
            return host.server.received("/player/cpplayinfo").size() > asked;
        });
        host.waitFor("the retry plays again", player::isPlaying);
    }

    @Test
    public void aPluginFileWithAWrongMd5IsNotInstalled() throws Exception {
        String file = "/api/plugins/file/cp_youku.zip";
        // a well-formed plug-in zip, but not the one whose MD5 the plug-in info carries
        ByteArrayOutputStream other = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(other)) {
            zip.putNextEntry(new ZipEntry("cp_youku_player_plugin.apk"));
            zip.write("tampered".getBytes("UTF-8"));
        }
        host.server.route(file, r -> ContentServer.Answer.bytes("application/zip", other.toByteArray()));
        Activity detail = host.follow(host.start(TvHost.link(LINK)));
        PlayerView player = ((DetailActivity) detail).getVideoView();
        host.waitFor("the plug-in file is downloaded", () -> !host.server.received(file).isEmpty());
        clock(2000);
        Thread.sleep(500);
        clock(2000);
        File root = new File(host.app.getFilesDir(), "external_package");
        assertFalse("no plug-in file kept", new File(root, "cp_youku/player_plugin/cp_youku_player_plugin.apk").exists());
        assertFalse(player.isPlaying());
    }
}
