package com.hpplay.happyplay;

import android.util.Log;

import com.hpplay.lelink.SaveHpReceiveLogInfo;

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
    SaveHpReceiveLogInfo.updataLogInfo(this.handler.service.appContext);
  }
}
