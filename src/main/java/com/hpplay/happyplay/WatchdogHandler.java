/*
 * Watchdog for daemonService. Message 6 keeps a receiver service alive and message 7 uploads logs.
 * In mode 1, message 6 checks which receiver packages are installed and starts the matching
 * AirPlayService when it is not in the running-service list. It then re-posts itself every 60
 * seconds through mdnsHandler. In any other mode it does nothing and is not rescheduled.
 */
package com.hpplay.happyplay;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class WatchdogHandler extends Handler
{
  daemonService service;

  WatchdogHandler(daemonService paramdaemonService)
  {
    this.service = paramdaemonService;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
      case 6:
        if (AppConfig.mode == 1)
        {
          // With both packages installed, the game package wins, so this branch behaves exactly
          // like the next one.
          if (this.service.isPackageInstalled("com.hpplay.happyplay.aw") && this.service.isPackageInstalled("com.hpplay.happyplay.game"))
          {
            if (!SdkServiceForRestart.isServiceRunning(this.service.appContext, "com.hpplay.happyplay.game.AirPlayService"))
            {
              Intent intent = new Intent();
              intent.setPackage("com.hpplay.happyplay.game");
              intent.setAction("android.intent.action.START_LEBO_MINI_SERVICE");
              this.service.appContext.startService(intent);
            }
          }
          else if (this.service.isPackageInstalled("com.hpplay.happyplay.game"))
          {
            if (!SdkServiceForRestart.isServiceRunning(this.service.appContext, "com.hpplay.happyplay.game.AirPlayService"))
            {
              Intent intent = new Intent();
              intent.setPackage("com.hpplay.happyplay.game");
              intent.setAction("android.intent.action.START_LEBO_MINI_SERVICE");
              this.service.appContext.startService(intent);
            }
          }
          else if (this.service.isPackageInstalled("com.hpplay.happyplay.aw"))
          {
            if (!SdkServiceForRestart.isServiceRunning(this.service.appContext, "com.hpplay.happyplay.aw.AirPlayService"))
            {
              Log.e("Daemon", "************daemon  start airplayservice******************");
              // Above SDK 20, an active mirroring session relaunches the app's launch activity and
              // clears isMirroring, so the next check starts the service directly. Older SDKs use
              // the package-scoped action.
              if(Build.VERSION.SDK_INT>20) {
                  if(PlayerConfig.getInstance().isMirroring){
                      Intent intent = new Intent();
                      intent=this.service.appContext.getPackageManager().getLaunchIntentForPackage("com.hpplay.happyplay.aw");
                      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                      this.service.appContext.startActivity(intent);
                      PlayerConfig.getInstance().isMirroring=false;
                  }else{
                      Intent intent = new Intent();
                      intent.setComponent(new ComponentName("com.hpplay.happyplay.aw", "com.hpplay.happyplay.aw.AirPlayService"));
                      this.service.appContext.startService(intent);
                  }
              }else{
                  Intent intent = new Intent();
                  intent.setPackage("com.hpplay.happyplay.aw");
                  intent.setAction("android.intent.action.START_LEBO_MINI_SERVICE");
                  this.service.appContext.startService(intent);
              }
            }
          }
          // Rescheduling sits inside the mode check, so leaving mode 1 ends the loop after the
          // current run.
          this.service.mdnsHandler.sendEmptyMessageDelayed(6, 60000L);
        }
        break;
      case 7:
        Log.e("Daemon", "UPDATELOG");
        // Runs on its own thread because LogUploadTask first sleeps 20 s, which would otherwise
        // block this handler.
        new Thread(new LogUploadTask(this)).start();
        break;
      default:
        break;
    }
  }
}
