package com.hpplay.lelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.hpplay.happyplay.AppConfig;
import com.hpplay.happyplay.PlayerConfig;
import com.tv.tools.LaunchApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The TCP remote protocol as the daemon serves it: TcpRemoteServer accepts, HttpResponder parses
 * each request (HttpMessageParser) and answers with a ResponseEvent header.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpRemoteServerTest {
    private TcpRemoteServer server;
    private Socket sender;

    @After
    public void tearDown() throws Exception {
        if (sender != null) {
            sender.close();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void playLoadsTheUrlAndKeyCommandIsBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the daemon's start: its report manager (whose network type reads the scan results), then the server
        LaunchApp.deviceHost(app);
        ReportManager.getInstance().init(app, AppConfig.channel, "", app.getPackageName());
        server = new TcpRemoteServer(app);
        sender = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        sender.setSoTimeout(5000);

        String url = "http://127.0.0.1/live/channel1.m3u8";
        String reply = send("POST /play HTTP/1.1", "Content-Location: " + url + "\r\nStart-Position: 0.5\r\n");
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK\r\nResponseEvent: play\r\n"));
        assertEquals(url, PlayerConfig.getInstance().playUrl);
        assertEquals("0.5", PlayerConfig.getInstance().playParam);
        assertNotNull(broadcast(app, "com.hpplay.happyplay.aw.START_VIDEOPLAYACTIVITY"));
        // a body of one line with no line break after it
        reply = send("POST /play HTTP/1.1", "Content-Location: " + url + "?2");
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK\r\nResponseEvent: play\r\n"));
        assertEquals(url + "?2", PlayerConfig.getInstance().playUrl);

        reply = send("POST /app_yaokong HTTP/1.1", "{\"keycode\":\"19\"}");
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK\r\nResponseEvent: app_yaokong_2.0\r\n"));
        Intent key = broadcast(app, "com.hpplay.keyevent");
        assertNotNull(key);
        assertEquals("19", key.getStringExtra("keycode"));
    }

    // The request in one write, as the remote app sends it; replies end with their Content-Length line.
    private String send(String requestLine, String body) throws Exception {
        sender.getOutputStream().write((requestLine + "\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
        InputStream in = sender.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        while (!reply.toString().endsWith("Content-Length: 0\r\n")) {
            int c = in.read();
            if (c < 0) {
                break;
            }
            reply.write(c);
        }
        return reply.toString();
    }

    private static Intent broadcast(Application app, String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
