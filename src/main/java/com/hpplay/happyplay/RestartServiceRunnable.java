/*
 * Waits 2 seconds and then starts SdkServiceForRestart through the AllCast context, blocking its
 * thread while it sleeps.
 */
package com.hpplay.happyplay;

import android.content.Intent;

final class RestartServiceRunnable
  implements Runnable
{
  private AllCast cast;

  RestartServiceRunnable(AllCast paramAllCast)
  {
    this.cast = paramAllCast;
  }

  public final void run()
  {
    try
    {
      Thread.sleep(2000L);
      Intent localIntent = new Intent();
      localIntent.setClass(this.cast.mContext, SdkServiceForRestart.class);
      this.cast.mContext.startService(localIntent);
      
      return;
    }
    catch (InterruptedException localInterruptedException)
    {
      // An interrupt during the wait skips starting the service.
      localInterruptedException.printStackTrace();

    }
  }
}
