package com.hpplay.happyplay;

import android.media.MediaPlayer;

/**
 * On audio end, releases the player, reports the item as played to end, then reports the stopped
 * state.
 */
final class AudioCompletionListener
  implements MediaPlayer.OnCompletionListener
{
  private AirPlayClientThread owner;

  AudioCompletionListener(AirPlayClientThread paramAirPlayClientThread)
  {
    this.owner = paramAirPlayClientThread;
  }

  public final void onCompletion(MediaPlayer paramMediaPlayer)
  {
    int i = 0;
    AppLog.d("Server", "Audio Play onCompletion!");
    if ((AppConfig.channel.equals("letv")) && (this.owner.server.audioManager != null))
      this.owner.server.audioManager.abandonAudioFocus(this.owner.server.audioFocusListener);
    // stop() may throw if the player is already in a state that cannot stop; release() still runs.
    try
    {
      paramMediaPlayer.stop();
    }
    catch (IllegalStateException localIllegalStateException)
    {
    }
    paramMediaPlayer.release();
    this.owner.server.config.stopAcknowledged = false;
    mainServer.dispatchPlaybackEvent(this.owner.server, "itemPlayedToEnd", this.owner.server.getPlaybackInfo(this.owner.server.currentSession), this.owner.server.getSessionId(this.owner.server.currentSession), this.owner.server.currentSession);
    // wait briefly (at most about 20 polls) for the stop to be acknowledged
    while (!this.owner.server.config.stopAcknowledged)
    {
      try
      {
        Thread.sleep(25L);
      }
      catch (InterruptedException localInterruptedException)
      {
        localInterruptedException.printStackTrace();
      }
      i++;
      if (i > 20)
        break;
    }
    this.owner.server.sendPlaybackState("stopped", PlaybackEvents.mediaType, "ended", this.owner.server.getSessionId(this.owner.server.currentSession), this.owner.server.currentSession);
  }
}
