/*
 * Accept loop that runs on the server's listener thread. For each connection it sets a read
 * timeout and wraps the socket streams in an HttpSession with a fresh file manager. It then passes
 * a ConnectionHandler to the dispatcher, so the next accept is not delayed by request processing.
 * Any IOException, including the one raised when stop() closes the socket, ends the loop.
 */
package com.hpplay.happyplay;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

final class SocketAcceptor implements Runnable {
  private HttpServer server;

  SocketAcceptor(HttpServer server) {
    this.server = server;
  }

  @Override
  public final void run() {
    do {
      try {
        final Socket finalAccept = server.serverSocket.accept();
        try {
          // 30 * 60 * 1000 = 1,800,000 ms, or 30 minutes, before a blocked read times out. Failure
          // to set it is ignored.
          finalAccept.setSoTimeout(30 * 60 * 1000);
        } catch (SocketException ex) {
        }

        final InputStream inputStream = finalAccept.getInputStream();
        final OutputStream outputStream = finalAccept.getOutputStream();
        final HttpSession session = new HttpSession(server, server.sessionPool.getFileManager(), inputStream,
            outputStream);
        server.dispatcher.execute(new ConnectionHandler(this, session, finalAccept));
      } catch (SocketException ex) {
        ex.printStackTrace();
        break;
      } catch (IOException ex) {
        ex.printStackTrace();
        break;
      }
    } while (!server.serverSocket.isClosed());
  }
}
