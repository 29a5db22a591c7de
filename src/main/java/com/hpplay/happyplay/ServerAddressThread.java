/*
 * Runs mainServer.resolveHost for one host off the caller's thread and stores the result in the
 * owner's serverAddress once the lookup returns.
 */
package com.hpplay.happyplay;

final class ServerAddressThread extends Thread
  {
    private final String host;
    private AirPlayClientThread owner;

    ServerAddressThread(AirPlayClientThread paramAirPlayClientThread, String paramString)
    {
      this.owner = paramAirPlayClientThread;
      this.host = paramString;
    }

    public final void run()
    {
      this.owner.serverAddress = mainServer.resolveHost(this.host);
    }
  }
