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
import com.hpplay.lelink.TcpRemoteServer;
import com.hpplay.premium.AdActivity;
import com.tv.FullPlayVideoActivity;
import com.tv.ShowMultiScreenPhotoActivity;
import com.tv.TvHost;
import com.tv.multiscreen2.MultiScreenProxy;
import com.tv.tools.LaunchApp;
import com.youku.tv.player.ui.viewsupport.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ContentServer;

/**
 * The cast receiver as the app starts it: the daemon and the servers its broadcasts start and stop,
 * the closed licence gate, and AirPlay video and photo requests handed to AirPlayClientThread as
 * mainServer's accept loop would, reaching the iControl the app's MultiScreenManager gave AllCast; the
 * receiver's own hosts (the switches a video play fetches, ad control, companion download) on the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class CastReceiverTest {
    private Application app;
    private ShadowApplication shadowApp;
    private mainServer server;
    private Socket sender;
    private final ContentServer hosts = new ContentServer();
    private final PlayerConfig config = PlayerConfig.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        LaunchApp.deviceHost(app);
    }

    @After
    public void tearDown() throws Exception {
        MultiScreenProxy.getInstance().registerMediaPlayerProxy(null);
        if (sender != null) {
            sender.close();
        }
        hosts.stop();
        // what the receiver's hosts switched on stays in the shared PlayerConfig
        config.adEnabled = false;
        config.adFlags = config.adTypeFlags = 0;
        config.floatWindowEnabled = config.qrCodeEnabled = false;
        config.keyVector.clear();
        config.valueVector.clear();
    }

    /** The daemon as the app starts it: TvApplication -> MultiScreenManager.startDaemon -> AllCast.startDaemonService. */
    private ServiceController<daemonService> startDaemon() {
        Intent start = null;
        for (Intent i = shadowApp.getNextStartedService(); i != null; i = shadowApp.getNextStartedService()) {
            start = daemonService.class.getName().equals(i.getComponent().getClassName()) ? i : start;
        }
        assertNotNull("the app started no daemon", start);
        ServiceController<daemonService> daemon = Robolectric.buildService(daemonService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return daemon;
    }

    @Test
    public void daemonBroadcastsStartAndStopTheServers() throws Exception {
        ServiceController<daemonService> daemon = startDaemon();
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
        TvHost host = new TvHost();
        try {
            host.startPlayer();
            startDaemon(); // its receiver fetches the switches that a play's CHECK_MINI_APK_ENABLE asks for
            server = BehindGate.server(app);
            sender = BehindGate.connect(s -> new AirPlayClientThread(server, s));
            // one of the server's media (6000 s long), cast from a phone
            String url = "http://127.0.0.1:" + host.server.getPort() + "/media/s1002_1.mp4";
            byte[] body = ("Content-Location: " + url + "\nStart-Position: 0.25\n").getBytes();
            String reply = BehindGate.exchange(sender, "POST /play HTTP/1.1\r\nContent-Type: text/parameters\r\nContent-Length: "
                    + body.length + "\r\nX-Apple-Session-ID: s-1\r\n\r\n", body);
            assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK"));
            Intent player = BehindGate.await(shadowApp::getNextStartedActivity);
            assertNotNull("no player screen started", player);
            assertEquals("yktv://tv/fullplayvideo?id=0", player.getDataString());
            assertEquals(url, player.getStringExtra("uri"));
            assertEquals(0.25f, player.getFloatExtra("position", -1f), 0.0001f);
            host.waitFor("the receiver's switches from its host", () -> config.qrCodeEnabled);

            // the player screen it opens plays the URL from a quarter of its length
            PlayerView video = ((FullPlayVideoActivity) host.start(player)).getVideoView();
            host.waitFor("the cast plays from 1500 s", () -> video.isPlaying() && video.getCurrentPosition() >= 1500000);
            reply = BehindGate.exchange(sender, "GET /scrub HTTP/1.1\r\nContent-Length: 0\r\nX-Apple-Session-ID: s-1\r\n\r\n", new byte[0]);
            assertTrue(reply, reply.matches("(?s).*\r\nduration: 6000\\.000000\r\nposition: 150\\d\\.\\d+\r\n"));
            reply = BehindGate.exchange(sender, "POST /scrub?position=42.5 HTTP/1.1\r\nContent-Length: 0\r\nX-Apple-Session-ID: s-1\r\n\r\n", new byte[0]);
            assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK"));
            host.waitFor("the seek to 42.5 s", () -> video.isPlaying() && video.getCurrentPosition() / 1000 == 42);
        } finally {
            host.close();
        }
    }

    @Test
    public void adControlOfTheReceiverHostPutsThePrerollBeforeALeLinkVideo() throws Exception {
        hosts.start(0);
        hosts.pointApp(app);
        ServiceController<daemonService> daemon = startDaemon();
        daemon.get().startUpdateCheck(); // as a network coming up does (StartTasksRunnable)
        assertTrue(BehindGate.await(() -> config.adTypeFlags != 0));
        new AllCast(app, config.controlHandler).setmIsOpenAD(true); // the host app's call that opens the pre-roll

        // a LeLink play to the daemon's TCP remote server, whose listener hands it to HttpResponder
        TcpRemoteServer remote = ReflectionHelpers.getField(daemon.get(), "tcpRemoteServer");
        sender = new Socket(InetAddress.getLoopbackAddress(), remote.getLocalPort());
        String body = "Content-Location: http://127.0.0.1/movies/trailer.mp4\r\nStart-Position: 0\r\n";
        sender.getOutputStream().write(("POST /play HTTP/1.1\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
        Intent ad = BehindGate.await(shadowApp::getNextStartedActivity);
        assertNotNull("no pre-roll started", ad);
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("LELINK", ad.getStringExtra("TYPE"));
    }

    @Test
    public void downApkInstallsTheCompanionFromTheUpdateHost() throws Exception {
        hosts.start(0);
        hosts.pointApp(app);
        daemonService daemon = startDaemon().get();
        app.sendBroadcast(new Intent("com.hpplaysdk.happyplay.aw.DOWN_APK")); // the float window's download button
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = BehindGate.await(shadowApp::getNextStartedActivity);
        assertNotNull("no installer opened", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.hpplay.happyplay.aw", daemon.apkName);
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
