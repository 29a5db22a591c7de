package com.hpplay.happyplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tv.ShowMultiScreenPhotoActivity;
import com.tv.multiscreen2.MediaPlayerProxy;
import com.tv.multiscreen2.MultiScreenProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

/**
 * AirPlay video and photo requests over a loopback socket, handed to AirPlayClientThread as
 * mainServer's accept loop would, reaching the iControl the app's MultiScreenManager gave AllCast.
 */
@RunWith(RobolectricTestRunner.class)
public class AirPlayServerTest {
    private Application app;
    private mainServer server;
    private Socket sender;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = BehindGate.server(app);
    }

    @After
    public void tearDown() throws Exception {
        MultiScreenProxy.getInstance().registerMediaPlayerProxy(null);
        if (sender != null) {
            sender.close();
        }
    }

    @Test
    public void licenceGateKeepsTheSocketsClosed() {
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
        sender = BehindGate.connect(s -> new AirPlayClientThread(server, s));
        String url = "http://127.0.0.1/movies/trailer.mp4";
        byte[] body = ("Content-Location: " + url + "\nStart-Position: 0.25\n").getBytes();
        String reply = BehindGate.exchange(sender, "POST /play HTTP/1.1\r\nContent-Type: text/parameters\r\nContent-Length: "
                + body.length + "\r\nX-Apple-Session-ID: s-1\r\n\r\n", body);
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK"));

        ShadowApplication shadowApp = shadowOf(app);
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
        sender = BehindGate.connect(s -> new AirPlayClientThread(server, s));
        byte[] cached = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        String reply = BehindGate.exchange(sender, "PUT /photo HTTP/1.1\r\nContent-Length: 5\r\nX-Apple-AssetKey: F1A2\r\n"
                + "X-Apple-AssetAction: cacheOnly\r\nX-Apple-Session-ID: s-2\r\n\r\n", cached);
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK"));
        byte[] shown = {(byte) 0xff, (byte) 0xd8, 9, 8, 7, 6};
        reply = BehindGate.exchange(sender, "PUT /photo HTTP/1.1\r\nContent-Length: 6\r\nX-Apple-AssetKey: B7C8\r\n"
                + "X-Apple-Session-ID: s-2\r\n\r\n", shown);
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK"));

        Intent photo = BehindGate.await(shadowOf(app)::getNextStartedActivity);
        assertNotNull("no photo screen started", photo);
        assertEquals(ShowMultiScreenPhotoActivity.class.getName(), photo.getComponent().getClassName());
        File file = new File(photo.getStringExtra("bmapPath"));
        assertEquals("B7C8.jpg", file.getName());
        assertArrayEquals(shown, Files.readAllBytes(file.toPath()));
        assertArrayEquals(cached, Files.readAllBytes(new File(server.cacheDirPath, "F1A2.jpg").toPath()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
