package com.hpplay.happyplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.hpplay.dlna.dlnaRender;
import com.hpplay.lelink.LeLinkService;
import com.tv.ShowMultiScreenPhotoActivity;
import com.tv.multiscreen2.MediaPlayerProxy;
import com.tv.multiscreen2.MultiScreenProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cast receiver as the app starts it: the daemon and the servers its broadcasts start and stop,
 * the closed licence gate, and AirPlay video and photo requests handed to AirPlayClientThread as
 * mainServer's accept loop would, reaching the iControl the app's MultiScreenManager gave AllCast.
 */
@RunWith(RobolectricTestRunner.class)
public class CastReceiverTest {
    private Application app;
    private ShadowApplication shadowApp;
    private mainServer server;
    private Socket sender;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    @After
    public void tearDown() throws Exception {
        MultiScreenProxy.getInstance().registerMediaPlayerProxy(null);
        if (sender != null) {
            sender.close();
        }
    }

    @Test
    public void daemonBroadcastsStartAndStopTheServers() throws Exception {
        // the app's own start: TvApplication -> MultiScreenManager.startDaemon -> AllCast.startDaemonService
        Intent start = null;
        for (Intent i = shadowApp.getNextStartedService(); i != null; i = shadowApp.getNextStartedService()) {
            start = daemonService.class.getName().equals(i.getComponent().getClassName()) ? i : start;
        }
        assertNotNull("the app started no daemon", start);
        ServiceController<daemonService> daemon = Robolectric.buildService(daemonService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(daemon.get().serverRunning);
        List<String> servers = Arrays.asList(LeLinkService.class.getName(), mainServer.class.getName(), dlnaRender.class.getName());
        List<String> started = services(true); // with AllCast's SdkServiceForRestart when its 2 s delay has run
        assertTrue(started.toString(), started.containsAll(servers));
        // the mDNS responder starts, but the closed licence gate publishes nothing
        BehindGate.await(() -> daemon.get().mdnsStarted);
        assertNull(daemon.get().airplayMdns);

        // the daemon's end must stop them itself: its receivers are gone before the stop broadcasts it sends would
        // reach them (so onDestroy is called without the looper run the controller's destroy adds)
        daemon.get().onDestroy();
        List<String> stopped = services(false);
        assertTrue(stopped.toString(), stopped.containsAll(servers));
    }

    @Test
    public void licenceGateKeepsTheSocketsClosed() {
        server = BehindGate.server(app);
        assertNull(server.airplaySocket);
        assertNull(server.mirrorSocket);
        assertNull(server.mirror2Socket);
        assertNull(server.airplayExecutor);
        assertTrue(shadowOf(server).isStoppedBySelf());
    }

    @Test
    public void videoPlayReachesThePlayerAndScrubAnswersItsPosition() throws Exception {
        final int[] seekedTo = {-1};
        // the player screen the app opens registers itself (FullPlayVideoActivity)
        MultiScreenProxy.getInstance().registerMediaPlayerProxy(new MediaPlayerProxy() {
            public int getCurrentPosition() { return 30500; }
            public void seekTo(int msec) { seekedTo[0] = msec; }
            public int getDuration() { return 120000; }
            public boolean isPlaying() { return true; }
            public void start() { }
            public void pause() { }
            public void stop() { }
        });
        server = BehindGate.server(app);
        sender = BehindGate.connect(s -> new AirPlayClientThread(server, s));
        String url = "http://127.0.0.1/movies/trailer.mp4";
        byte[] body = ("Content-Location: " + url + "\nStart-Position: 0.25\n").getBytes();
        String reply = BehindGate.exchange(sender, "POST /play HTTP/1.1\r\nContent-Type: text/parameters\r\nContent-Length: "
                + body.length + "\r\nX-Apple-Session-ID: s-1\r\n\r\n", body);
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK"));
        Intent player = BehindGate.await(shadowApp::getNextStartedActivity);
        assertNotNull("no player screen started", player);
        assertEquals("yktv://tv/fullplayvideo?id=0", player.getDataString());
        assertEquals(url, player.getStringExtra("uri"));
        assertEquals(0.25f, player.getFloatExtra("position", -1f), 0.0001f);

        reply = BehindGate.exchange(sender, "GET /scrub HTTP/1.1\r\nContent-Length: 0\r\nX-Apple-Session-ID: s-1\r\n\r\n", new byte[0]);
        assertTrue(reply, reply.endsWith("duration: 120.000000\r\nposition: 30.000000\r\n"));
        reply = BehindGate.exchange(sender, "POST /scrub?position=42.5 HTTP/1.1\r\nContent-Length: 0\r\nX-Apple-Session-ID: s-1\r\n\r\n", new byte[0]);
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK"));
        assertEquals(42500, seekedTo[0]);
    }

    @Test
    public void photoIsKeptAndOnlyAShownOneOpensThePhotoScreen() throws Exception {
        server = BehindGate.server(app);
        sender = BehindGate.connect(s -> new AirPlayClientThread(server, s));
        byte[] cached = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        String reply = BehindGate.exchange(sender, "PUT /photo HTTP/1.1\r\nContent-Length: 5\r\nX-Apple-AssetKey: F1A2\r\n"
                + "X-Apple-AssetAction: cacheOnly\r\nX-Apple-Session-ID: s-2\r\n\r\n", cached);
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK"));
        byte[] shown = {(byte) 0xff, (byte) 0xd8, 9, 8, 7, 6};
        reply = BehindGate.exchange(sender, "PUT /photo HTTP/1.1\r\nContent-Length: 6\r\nX-Apple-AssetKey: B7C8\r\n"
                + "X-Apple-Session-ID: s-2\r\n\r\n", shown);
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK"));

        Intent photo = BehindGate.await(shadowApp::getNextStartedActivity);
        assertNotNull("no photo screen started", photo);
        assertEquals(ShowMultiScreenPhotoActivity.class.getName(), photo.getComponent().getClassName());
        File file = new File(photo.getStringExtra("bmapPath"));
        assertEquals("B7C8.jpg", file.getName());
        assertArrayEquals(shown, Files.readAllBytes(file.toPath()));
        assertArrayEquals(cached, Files.readAllBytes(new File(server.cacheDirPath, "F1A2.jpg").toPath()));
        assertNull(shadowApp.getNextStartedActivity());
    }

    private List<String> services(boolean started) {
        List<String> names = new ArrayList<>();
        for (Intent i = started ? shadowApp.getNextStartedService() : shadowApp.getNextStoppedService(); i != null;
             i = started ? shadowApp.getNextStartedService() : shadowApp.getNextStoppedService()) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }
}
