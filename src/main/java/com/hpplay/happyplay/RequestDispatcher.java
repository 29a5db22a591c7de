/*
 * Runs each submitted task on a new daemon thread named with a running count. The server argument
 * is ignored.
 */
package com.hpplay.happyplay;

public class RequestDispatcher {
  private long requestCount;

  private RequestDispatcher(HttpServer server) {
  }

  RequestDispatcher(HttpServer server, byte unused) {
    this(server);
  }

  public void execute(Runnable code) {
    ++requestCount;
    Thread t = new Thread(code);
    // Daemon threads do not keep the process alive.
    t.setDaemon(true);
    t.setName("NanoHttpd Request Processor (#" + requestCount + ")");
    t.start();
  }
}
