/*
 * Runnable that WatchdogHandler runs on a fresh thread for message 7. It waits 20 seconds, then
 * uploads logs with the service's application context. An interrupt only shortens the wait, and
 * the upload still runs.
 */
package com.hpplay.happyplay;

import android.util.Log;

import com.hpplay.lelink.LogUploader;

final class LogUploadTask
implements Runnable
{
  private WatchdogHandler handler;

  LogUploadTask(WatchdogHandler paramWatchdogHandler)
  {
    this.handler = paramWatchdogHandler;
  }

  @Override
  public final void run()
  {
    try
    {
      Thread.sleep(20000L);
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    Log.e("Daemon", "SaveHpReceiveLogInfo.updataLogInfo");
    LogUploader.uploadLog(this.handler.service.appContext);
  }
}
