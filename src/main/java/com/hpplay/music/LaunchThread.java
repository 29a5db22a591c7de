package com.hpplay.music;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.hpplay.happyplay.PlayerConfig;
import com.youku.util.log.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The AirPlay audio (RAOP) listener mainServer starts: accepts the senders' RTSP connections on
 * the RAOP port (preference raop_port, 52244) and runs an RTSPResponder for each.
 */
public final class LaunchThread extends Thread {
    private final Context context;
    private ServerSocket serverSocket;
    private volatile boolean cancelled = false;

    public LaunchThread(Context context) {
        this.context = context;
        setName("RAOP Listener");
    }

    /**
     * Stops listening; running sessions end when their senders tear them down.
     */
    public final void cancel() {
        cancelled = true;
        PlayerConfig.getInstance().raopRunning = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void run() {
        PlayerConfig config = PlayerConfig.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int port = config.raopPort != 0 ? config.raopPort : prefs.getInt("raop_port", 52244);
        try {
            try {
                serverSocket = new ServerSocket(port, 100);
            } catch (IOException e) {
                serverSocket = new ServerSocket(0, 100);
            }
        } catch (IOException e) {
            Logger.warn("Music", "RAOP port not opened: " + e);
            return;
        }
        if (serverSocket.getLocalPort() != port) {
            prefs.edit().putInt("raop_port", serverSocket.getLocalPort()).commit();
        }
        config.raopPort = serverSocket.getLocalPort();
        config.raopRunning = true;
        Logger.info("Music", "RAOP listening on " + config.raopPort);
        while (!cancelled) {
            try {
                Socket socket = serverSocket.accept();
                socket.setSoTimeout(0);
                new RTSPResponder(context, socket).start();
            } catch (IOException e) {
                break;
            }
        }
        config.raopRunning = false;
        Logger.info("Music", "RAOP listener stopped");
    }
}
