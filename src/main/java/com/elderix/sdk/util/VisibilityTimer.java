/*
 * Measures how long something stays visible across nested start and stop calls, using a counter.
 * The listener's onStart fires when the count leaves zero and no session is open. onStop fires
 * only after the count has stayed at zero for 2 seconds, reporting the milliseconds since that
 * onStart.
 */
package com.elderix.sdk.util;

import android.os.Handler;

public class VisibilityTimer
{
  private Handler handler = null;
  private int activeCount = 0;
  private long startTime = 0L;
  private TimerListener listener = null;

  public VisibilityTimer(TimerListener l)
  {
    this.handler = new Handler();
    this.listener = l;
  }

  private Runnable stopRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      // A start during the wait raises the count, so this run finds it non-zero and leaves the
      // session open.
      if (VisibilityTimer.this.activeCount == 0)
      {
        if (VisibilityTimer.this.listener != null)
          VisibilityTimer.this.listener.onStop((int)(System.currentTimeMillis() - VisibilityTimer.this.startTime));
        VisibilityTimer.this.startTime = 0L;
      }
    }
  };

  public void start()
  {
    this.activeCount += 1;

    // The startTime check stops a restart within the wait from firing a second onStart.
    if ((this.activeCount == 1) && (this.startTime == 0L))
    {
      if (this.listener != null)
        this.listener.onStart();
      this.handler.removeCallbacks(this.stopRunnable);
      this.startTime = System.currentTimeMillis();
    }
  }

  public void stop()
  {
    this.activeCount -= 1;

    // the stop is reported only if nothing restarts the timer within 2 seconds
    if (this.activeCount == 0)
    {
      this.handler.removeCallbacks(this.stopRunnable);
      this.handler.postDelayed(this.stopRunnable, 2000L);
    }
  }

  public static abstract interface TimerListener
  {
    public abstract void onStart();

    public abstract void onStop(int elapsedMs);
  }
}
