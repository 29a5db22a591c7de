/*
 * Runs a periodic liveness check for one session. While the first client socket is alive, it
 * reschedules the server's runnable. Otherwise it cancels the schedule, drops the handler, reports
 * the slideshow as stopped, stops the player and stops any slideshow handler.
 */
package com.hpplay.happyplay;

import java.net.Socket;

final class ConnectionCheckRunnable
  implements Runnable
{
  private AirPlayClientThread owner;
  private final String sessionId;

  ConnectionCheckRunnable(AirPlayClientThread paramAirPlayClientThread, String paramString)
  {
    this.owner = paramAirPlayClientThread;
    this.sessionId = paramString;
  }

  public final void run()
  {
    try
    {
      // Only entry 0 of clientList is probed; an empty list goes straight to the teardown below.
      if (!this.owner.server.clientList.isEmpty() && this.owner.server.isConnectionAlive((Socket)this.owner.server.clientList.get(0), this.sessionId))
      {
        // The delay is in milliseconds, so checkIntervalSeconds = 5 gives 5000 ms.
        this.owner.server.handler.postDelayed(this.owner.server.runnable, 1000 * this.owner.server.checkIntervalSeconds);
        return;
      }
      if (this.owner.server.handler != null)
        this.owner.server.handler.removeCallbacks(this.owner.server.runnable);
      // Once the handler is null, a later run that reaches postDelayed throws NullPointerException
      // and lands in the same teardown in the catch block.
      this.owner.server.handler = null;
      this.owner.server.sendSlideshowOk(PlaybackState.STOPPED, this.sessionId);
      this.owner.server.stopPlayer(StateCodes.paused, this.sessionId);
      if (this.owner.server.config.slideShowHandler != null)
        this.owner.server.config.slideShowHandler.stop(this.sessionId);
      return;
    }
    catch (NullPointerException localNullPointerException)
    {
      // This repeats the teardown above. It is reached when any server field used in the try block
      // is null, for example a null handler in the reschedule branch.
      if (this.owner.server.handler != null)
        this.owner.server.handler.removeCallbacks(this.owner.server.runnable);
      this.owner.server.handler = null;
      this.owner.server.sendSlideshowOk(PlaybackState.STOPPED, this.sessionId);
      this.owner.server.stopPlayer(StateCodes.paused, this.sessionId);
      if (this.owner.server.config.slideShowHandler != null)
        this.owner.server.config.slideShowHandler.stop(this.sessionId);
      localNullPointerException.printStackTrace();
    }
  }
}
