package com.hpplay.happyplay;

import java.net.Socket;

/**
 * Periodic liveness check of the first client socket; while alive it reschedules itself, otherwise
 * it stops polling and reports the session stopped.
 */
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
      // Interval is given in seconds and converted to milliseconds for postDelayed.
      if (mainServer.isConnectionAlive(this.owner.server, (Socket)this.owner.server.clientSockets.get(0), this.sessionId))
      {
        this.owner.server.checkHandler.postDelayed(this.owner.server.checkRunnable, 1000 * this.owner.server.checkIntervalSeconds);
        return;
      }
      if (this.owner.server.checkHandler != null)
        this.owner.server.checkHandler.removeCallbacks(this.owner.server.checkRunnable);
      this.owner.server.checkHandler = null;
      mainServer.updatePlaybackState(this.owner.server, PlaybackState.STOPPED, this.sessionId);
      mainServer.notifySessionState(this.owner.server, StateCodes.paused, this.sessionId);
      if (this.owner.server.config.playbackListener != null)
        this.owner.server.config.playbackListener.stop(this.sessionId);
      return;
    }
    catch (NullPointerException localNullPointerException)
    {
      if (this.owner.server.checkHandler != null)
        this.owner.server.checkHandler.removeCallbacks(this.owner.server.checkRunnable);
      this.owner.server.checkHandler = null;
      mainServer.updatePlaybackState(this.owner.server, PlaybackState.STOPPED, this.sessionId);
      mainServer.notifySessionState(this.owner.server, StateCodes.paused, this.sessionId);
      if (this.owner.server.config.playbackListener != null)
        this.owner.server.config.playbackListener.stop(this.sessionId);
      localNullPointerException.printStackTrace();
    }
  }
}
