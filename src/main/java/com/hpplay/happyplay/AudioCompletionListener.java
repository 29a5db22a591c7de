/*
 * Handles the end of audio playback for the current session. It gives up audio focus on one build
 * channel, then stops and releases the player. It tells the sender that the item played to the
 * end, waits briefly for an acknowledgement, and finally reports the stopped status with reason
 * "ended".
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;

import android.media.MediaPlayer;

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
    Logger.d("Server", "Audio Play onCompletion!");
    if ((AppConfig.channel.equals("letv")) && (this.owner.server.audioManager != null))
      this.owner.server.audioManager.abandonAudioFocus(this.owner.server.audioFocusListener);
    // stop() throws IllegalStateException when the player is not in a stoppable state; the
    // exception is ignored so that release() still runs.
    try
    {
      paramMediaPlayer.stop();
    }
    catch (IllegalStateException localIllegalStateException)
    {
    }
    paramMediaPlayer.release();
    // The flag is cleared before the message is sent, so the loop below waits for a new
    // acknowledgement and not an old one.
    this.owner.server.config.responseReceived = false;
    this.owner.server.sendTypeMessage("itemPlayedToEnd", this.owner.server.getCurrentItem(this.owner.server.currentSessionId), this.owner.server.getSocketForSession(this.owner.server.currentSessionId), this.owner.server.currentSessionId);
    // wait briefly (at most about 20 polls) for the stop to be acknowledged
    while (!this.owner.server.config.responseReceived)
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
      // The loop breaks on its 21st pass, so the wait is capped at 21 × 25 ms, about 525 ms.
      // Nothing in this method sets the flag, so only another thread can end the wait sooner.
      if (i > 20)
        break;
    }
    this.owner.server.sendStatus("stopped", PlayerState.MEDIA_TYPE, "ended", this.owner.server.getSocketForSession(this.owner.server.currentSessionId), this.owner.server.currentSessionId);
  }
}
