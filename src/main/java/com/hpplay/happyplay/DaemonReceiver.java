/*
 * Handles daemon broadcasts: it answers status queries, stops the service on request, and records
 * whether the daemon is active.
 */
package com.hpplay.happyplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DaemonReceiver extends BroadcastReceiver
{

  private daemonService service;

  DaemonReceiver(daemonService service)
  {
    this.service = service;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if(action != null)
    {
      if(action.equals("com.hpplay.happyplay.daemonQuery"))
      {
        Intent answer = new Intent("com.hpplay.happyplay.daemonStatus");
        answer.putExtra("STATUS", true);
        this.service.sendBroadcast(answer);
      }
      else if(action.equals("com.hpplaysdk.happyplay.StopDaemon"))
      {
        this.service.stopSelf();
      }
      else if(action.equals("com.hpplayprivatesdk.happyplay.StopDaemon"))
      {
        // The private stop action only takes effect inside the "com.hpplay.happyplay.aw" package,
        // and only when "com.hpplay.happyplay.game" is installed.
        if(this.service.appContext.getPackageName().equals("com.hpplay.happyplay.aw") && this.service.isPackageInstalled("com.hpplay.happyplay.game"))
        {
          this.service.stopSelf();
        }
      }
      else if(action.equals("com.hpplay.happyplay.daemonStatus"))
      {
        // The daemon counts as active only when STATUS is true and playerConfig.disabledFlag is
        // off; a missing extra defaults to false.
        if(intent.getBooleanExtra("STATUS", false) && !this.service.playerConfig.disabledFlag)
        {
          this.service.daemonActive = true;
        }
        else
        {
          this.service.daemonActive = false;
        }
      }
    }
  }
}
