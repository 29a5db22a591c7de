// Stand-in for Apple's embedded mDNSResponder for Android (com.apple.dnssd.DNSSDEmbedded), which
// no registry serves: init() starts the served jmdns responder (org.jmdns:jmdns) on the first
// non-loopback IPv4 address and tells the listeners when it runs, ends or fails.
package com.apple.dnssd;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.jmdns.JmDNS;

public class DNSSDEmbedded {

    /**
     * Told when the responder starts (onStart), stops (onEnd) or cannot start (onError).
     */
    public interface Listener {
        void onStart();

        void onEnd();

        void onError();
    }

    public static final List<Listener> listeners = Collections.synchronizedList(new ArrayList<Listener>());

    private static JmDNS responder;

    /**
     * Adds the listener and starts the responder on a background thread; when it already runs,
     * the listener hears onStart at once.
     */
    public static void init(final Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        synchronized (DNSSDEmbedded.class) {
            if (responder != null) {
                if (listener != null) {
                    listener.onStart();
                }
                return;
            }
        }
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JmDNS created = JmDNS.create(localAddress());
                    synchronized (DNSSDEmbedded.class) {
                        responder = created;
                    }
                } catch (IOException e) {
                    for (Listener l : snapshot()) {
                        l.onError();
                    }
                    return;
                }
                for (Listener l : snapshot()) {
                    l.onStart();
                }
            }
        }, "DNSSDEmbedded");
        starter.setDaemon(true);
        starter.start();
    }

    /**
     * Stops the responder, withdrawing every registration, and tells the listeners.
     */
    public static void exit() {
        JmDNS running;
        synchronized (DNSSDEmbedded.class) {
            running = responder;
            responder = null;
        }
        if (running == null) {
            return;
        }
        running.unregisterAllServices();
        try {
            running.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (Listener l : snapshot()) {
            l.onEnd();
        }
    }

    static synchronized JmDNS responder() {
        return responder;
    }

    private static List<Listener> snapshot() {
        synchronized (listeners) {
            return new ArrayList<Listener>(listeners);
        }
    }

    private static InetAddress localAddress() throws IOException {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces != null && interfaces.hasMoreElements()) {
            NetworkInterface ni = interfaces.nextElement();
            if (!ni.isUp() || ni.isLoopback()) {
                continue;
            }
            Enumeration<InetAddress> addresses = ni.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                if (address instanceof Inet4Address) {
                    return address;
                }
            }
        }
        return InetAddress.getLoopbackAddress();
    }
}
