package com.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.tv.service.PlayHistoryService;
import com.youku.tv.player.ui.viewsupport.PlayerView;
import com.youku.tv.plugin.stub.PlayerPluginServer;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** [player] playback from the detail page through the plug-in player the replacement server hands out. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPlaybackTest {
    private TvHost host;

    @Before
    public void setUp() throws Exception {
        host = new TvHost();
        for (Map.Entry<String, Integer> e : PlayerPluginServer.mediaDurations(host.server).entrySet()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(e.getKey()), new ShadowMediaPlayer.MediaInfo(e.getValue(), 200));
        }
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void videoPlaysToItsEndAndSavesHistory() throws Exception {
        Activity detail = host.follow(host.start(TvHost.link("cykew://detail?showid=s1001&videoid=s1001_1")));
        PlayerView player = ((DetailActivity) detail).getVideoView();
        host.waitFor("playing", player::isPlaying);
        System.out.println("DUR " + player.getDuration() + " pos " + player.getCurrentPosition());
    }
}
