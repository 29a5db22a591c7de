/*
 * Runnable that asks the service held by DaemonReceiver2 to download and install the receiver
 * update APK from the configured update host. Every exception is swallowed silently.
 */
package com.hpplay.happyplay;

final class UpdateTask
  implements Runnable
{
  private DaemonReceiver2 manager;

  UpdateTask(DaemonReceiver2 paramDaemonReceiver2)
  {
    this.manager = paramDaemonReceiver2;
  }

  @Override
  public final void run()
  {
    try
    {
      this.manager.service.downloadAndInstallApk(AppConfig.host("happyplay_host_update", "http://ftp.vendor.example") + "/update/receiver_tv.apk");
    }
    catch (Exception localException)
    {
    }
  }
}
