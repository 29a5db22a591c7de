/*
 * Resolves a host name on its own thread with mainServer.resolveHost and writes the result to the
 * owner's serverAddress, which holds it only after run finishes.
 */
package com.hpplay.happyplay;

final class ServerAddressRetryThread extends Thread {
    private final String host;
    private AirPlayClientThread owner;

    ServerAddressRetryThread(AirPlayClientThread paramAirPlayClientThread, String paramString)
    {
      this.owner = paramAirPlayClientThread;
      this.host = paramString;
    }

    public final void run()
    {
      this.owner.serverAddress = mainServer.resolveHost(this.host);
    }
  }
