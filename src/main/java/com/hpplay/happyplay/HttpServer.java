/*
 * Abstract HTTP server. Subclasses supply serve() to answer each request. The constructor records
 * the port and creates the file-manager source and the per-connection dispatcher. start() binds
 * the socket, saves the bound port to PlayerConfig and SharedPreferences, and launches a
 * SocketAcceptor thread. stop() closes the socket and waits for that thread. It must come after
 * start(), because until then the socket and thread fields are null.
 */
package com.hpplay.happyplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;

/**
 * A minimal HTTP server listening on a configurable port.
 */
public abstract class HttpServer {
  /**
   * Implemented by subclasses to build the response for one request, given its method, headers and
   * parameters.
   */
  public abstract HttpResponse2 serve(String sessionId, HttpMethod method, Map headers, Map parms);

  ServerSocket serverSocket;
  private Thread listenerThread;
  private PlayerConfig settings;
  private Context context;
  private SharedPreferences preferences;
  /**
   * Constructs a HTTP server on given port.
   */
  public HttpServer(Context context, int port) {
    this(context, null, port);
  }

  /**
   * Constructs an HTTP server on given port; the hostname is not used.
   */
  private HttpServer(Context context, String hostname, int port) {
    this.context = context;
    this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    this.settings = PlayerConfig.getInstance();
    this.port = port;
    this.sessionPool = new TempFileManagerFactory(this, (byte) 0);
    this.dispatcher = new RequestDispatcher(this, (byte) 0);
  }
  
  private final int port;

  /**
   * Decode percent encoded <code>String</code> values.
   * 
   * @param str the percent encoded <code>String</code>
   * @return expanded form of the input, for example "foo%20bar" becomes "foo bar"
   */
  protected static String decodePercent(String str) throws InterruptedException {
    try {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < str.length(); i++) {
        char c = str.charAt(i);
        switch (c) {
          case '+':
            sb.append(' ');
            break;
          case '%':
            // Two hex digits after '%' become one char, and i skips past them. For example,
            // "a%41b" gives "aAb".
            sb.append((char)Integer.parseInt(str.substring(i + 1, i + 3), 16));
            i += 2;
            break;
          default:
            sb.append(c);
            break;
        }
      }
      return sb.toString();
    } catch (Exception e) {
      // Any decoding failure, such as a '%' with fewer than two characters after it or non-hex
      // digits, is reported as InterruptedException.
      throw new InterruptedException();
    }
  }

  /**
   * Supplies a file manager to each HttpSession the acceptor creates.
   */
  TempFileManagerFactory sessionPool;
  
  /**
   * Runs each accepted connection's handler on its own thread.
   */
  RequestDispatcher dispatcher;
  
  /**
   * Start the server. Falls back to a free port if the configured one cannot be bound.
   * 
   * @throws IOException
   */
  public final void start() throws IOException {
    try{
       // Binds the configured port with a connection backlog of 100.
       serverSocket = new ServerSocket(port, 100);
    }catch(Exception e){
       // Port 0 lets the OS pick any free port, and that port is also saved under "remote_port".
       serverSocket = new ServerSocket(0, 100);
       settings.contrast = serverSocket.getLocalPort();
       SharedPreferences.Editor editor = preferences.edit();
       editor.putInt("remote_port", settings.contrast);
       editor.commit();
       }
    
    // Whichever port was bound is recorded here, so the stored value always matches the live
    // socket.
    settings.refreshCount = serverSocket.getLocalPort();
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("game_http_port", settings.refreshCount);
    editor.commit();
    
    // Accepting runs on a separate thread so start() returns at once.
    listenerThread = new Thread(new SocketAcceptor(this)); 
    listenerThread.setName("AllCast Main Listener");
    listenerThread.start();
  }

  /**
   * Stop the server.
   */
  public final void stop() {
    try {
      // Closing the socket makes the blocked accept() throw, which ends the acceptor loop and lets
      // join() return.
      serverSocket.close();
      listenerThread.join();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
}
