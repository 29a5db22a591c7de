/*
 * Background service that posts message 1 to ServiceWatchdogHandler two seconds after creation,
 * and removes any pending message 1 when destroyed. Other classes use its static checks to find
 * out whether listed processes are in the foreground, whether a service class is running, or
 * whether a package is installed.
 */
package com.hpplay.happyplay;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;

public class SdkServiceForRestart extends Service
{
  Context appContext;
  Handler handler = new ServiceWatchdogHandler(this);

  /**
   * Only the first running process that matches one of the four names decides the result: false if
   * it is in the foreground, true otherwise. If none of them runs, the result is true.
   */
  public static boolean isAirPlayProcessBackground(Context paramContext)
  {
    boolean bool;
    for (ActivityManager.RunningAppProcessInfo localRunningAppProcessInfo : ((ActivityManager)paramContext.getSystemService("activity")).getRunningAppProcesses())
    {
      if ((localRunningAppProcessInfo.processName.equals("com.hpplay.happyplay.aw:process.subdetail")) || (localRunningAppProcessInfo.processName.equals("com.hpplay.happyplay.aw:process.subdallery")) || (localRunningAppProcessInfo.processName.equals("com.hpplay.happyplay.aw")) || (localRunningAppProcessInfo.processName.equals("com.hpplay.happyplay.aw:process.mainact")))
      {
        // 100 is the foreground importance
        bool = localRunningAppProcessInfo.importance != 100;
        return bool;
      }
    }
    bool = true;
    return bool;
  }

  public static boolean isServiceRunning(Context paramContext, String paramString)
  {
    boolean bool = false;
    if (paramContext != null)
    {
      // Only the first 80 running services are scanned, so a service past that cap reads as not
      // running. A null context also gives false.
      List<ActivityManager.RunningServiceInfo> localList = ((ActivityManager)paramContext.getSystemService("activity")).getRunningServices(80);
      if (localList.size() > 0)
      {
        for (int i = 0; i < localList.size(); i++)
        {
          if (localList.get(i).service.getClassName().toString().equals(paramString))
            return true;
        }
        return bool;
      }
    }
    return bool;
  }

  /**
   * Makes a linear pass over every installed package and returns on the first exact name match.
   */
  public final boolean isPackageInstalled(String paramString)
  {
    boolean bool = false;
    List<PackageInfo> localList = this.appContext.getPackageManager().getInstalledPackages(0);
    for (int i = 0; i < localList.size(); i++)
    {
      if (localList.get(i).packageName.equals(paramString))
      {
        bool = true;
        break;
      }
    }
    return bool;
  }

  @Override
  public IBinder onBind(Intent paramIntent)
  {
    return null;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.appContext = getApplicationContext();
    this.handler.sendEmptyMessageDelayed(1, 2000L);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    while (this.handler.hasMessages(1))
    {
      this.handler.removeMessages(1);
    }
  }

  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // 2 is START_NOT_STICKY, so the system does not recreate the service after killing it.
    return 2;
  }
}
