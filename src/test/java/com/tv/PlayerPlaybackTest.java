package com.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.tv.service.PlayHistoryService;
import com.youku.tv.player.ui.viewsupport.PlayerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.ContentServer;

/**
 * [player] playback from the detail page through PlayerView, PlayerControlFragment and the plug-in
 * player that PluginContext / PlayerPluginManager / DexVideoView load from the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerPlaybackTest {
    private static final String LINK = "cykew://detail?showid=s1001&videoid=s1001_1";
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
    public void anErrorDuringPlaybackIsRetried() throws Exception {
        String src = "http://127.0.0.1:" + host.server.getPort() + "/media/s1001_1.mp4";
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
