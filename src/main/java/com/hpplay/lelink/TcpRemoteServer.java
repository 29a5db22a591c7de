/*
 * Opens a TCP server socket with a backlog of 100, preferring port 54566, and passes it together
 * with this object to a TcpRemoteListener. remotePort is static, so it holds the port bound by the
 * most recently created instance. stop asks the listener to stop and then closes the socket.
 */
package com.hpplay.lelink;

import android.content.Context;

import com.youku.util.log.Logger;

import java.io.IOException;
import java.net.ServerSocket;

public final class TcpRemoteServer implements ConnectionListener {
    private static int remotePort = 0;
    private Context context;
    private TcpRemoteListener handler;
    private int port = 54566;
    private ServerSocket serverSocket = null;

    public TcpRemoteServer(Context context) {
        this.context = context;
        Logger.log("TCPRemote", "*******TCPRemote*********");
        try {
            // If both binds fail, serverSocket stays null, getLocalPort returns -1, and the
            // listener is still created with a null socket.
            this.serverSocket = new ServerSocket(this.port, 100);
            remotePort = this.serverSocket.getLocalPort();
        } catch (IOException e) {
            // Fall back to any free port
            try {
                this.serverSocket = new ServerSocket(0, 100);
                remotePort = this.serverSocket.getLocalPort();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
        }
        Logger.log("TCPRemote", "*******remoteport*********" + remotePort);
        this.handler = new TcpRemoteListener(this.context, this.serverSocket, this);
    }

    public final int getLocalPort() {
        return this.serverSocket != null ? this.serverSocket.getLocalPort() : -1;
    }

    public final void stop() {
        if (this.handler != null) {
            // The listener is stopped before the socket is closed.
            this.handler.stopListening();
        }
        ServerSocket ptr = this.serverSocket;
        if (ptr != null) {
            try {
                ptr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
