package com.hpplay.happyplay;

import java.io.IOException;
import java.net.Socket;

/**
 * Serves one accepted connection of HttpServer until the peer closes it, then closes the socket.
 */
final class ConnectionHandler implements Runnable {
    private final HttpSession session;
    private final Socket socket;

    ConnectionHandler(SocketAcceptor acceptor, HttpSession session, Socket socket) {
        this.session = session;
        this.socket = socket;
    }

    @Override
    public final void run() {
        try {
            while (!socket.isClosed() && session.execute()) {
                // keep-alive: the next request on the same connection
            }
        } catch (IOException e) {
            // the peer went away or the read timed out
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
