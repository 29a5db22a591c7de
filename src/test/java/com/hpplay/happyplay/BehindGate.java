package com.hpplay.happyplay;

import android.content.Context;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The receiver's tests start behind the native licence gate, which stays closed: mainServer is
 * created as the daemon starts it (its onCreate stops at initSockets), and each loopback
 * connection is handed to the server's handler (AirPlay, mirror, RAOP) as its accept loop would.
 */
public final class BehindGate {

    public interface Handler {
        Runnable on(Socket accepted);
    }

    /** mainServer after its onCreate, with what onCreate sets past the gate. */
    static mainServer server(Context context) {
        JDNS.getInstanceWithContext(context); // as daemonService.initState does first
        mainServer server = Robolectric.buildService(mainServer.class).create().get();
        server.httpResponse = new HTTPResponse();
        server.cacheDirPath = context.getCacheDir().getAbsolutePath();
        return server;
    }

    /** Accepts one loopback connection, runs the handler on it on its own thread and returns the sender's end. */
    public static Socket connect(Handler handler) throws IOException {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket sender = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
            sender.setSoTimeout(5000);
            Thread thread = new Thread(handler.on(listener.accept()));
            thread.setDaemon(true);
            thread.start();
            return sender;
        }
    }

    /** Sends one request and reads the reply: its head up to the blank line and Content-Length bytes of body. */
    public static String exchange(Socket sender, String head, byte[] body) throws IOException {
        sender.getOutputStream().write(head.getBytes("UTF-8"));
        sender.getOutputStream().write(body);
        InputStream in = sender.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        while (!reply.toString("UTF-8").endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) {
                break;
            }
            reply.write(c);
        }
        Matcher m = Pattern.compile("Content-Length: (\\d+)").matcher(reply.toString("UTF-8"));
        for (int n = m.find() ? Integer.parseInt(m.group(1)) : 0; n > 0; n--) {
            reply.write(in.read());
        }
        return reply.toString("UTF-8");
    }

    /** Polls the probe for up to 5 s until it gives a value other than null or false. */
    public static <T> T await(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        T value = probe.call();
        while ((value == null || Boolean.FALSE.equals(value)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            value = probe.call();
        }
        return value;
    }
}
