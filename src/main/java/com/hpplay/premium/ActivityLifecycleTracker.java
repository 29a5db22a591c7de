/*
 * Keeps BaseApplication.activeCount in step with activity callbacks and uses it to drive the
 * splash ad. Start and resume each add one, and pause and stop each subtract one, so a single
 * resumed activity counts as 2 and reaches 0 only after it is both paused and stopped. At 0,
 * hideSplashTask is rescheduled to run 2000 ms later, and any resume cancels it. The first resume
 * of an activity that is not in excludedActivities posts a SplashAdLoader 1000 ms later.
 */
package com.hpplay.premium;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private BaseApplication app;

    ActivityLifecycleTracker(BaseApplication app) {
        this.app = app;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        app.activeCount--;
        if(app.handler != null && app.activeCount == 0) {
            // Removing the task before posting keeps a single pending hide, timed from the latest
            // drop to zero.
            app.handler.removeCallbacks(app.hideSplashTask);
            app.handler.postDelayed(app.hideSplashTask, 2000L);
        }
    }

    @Override
    public final void onActivityResumed(final Activity activity) {
        ++app.activeCount;
        app.currentActivityName = activity.getClass().getName();

        if(app.handler != null) {
            // Coming back within two seconds cancels the hide, so the splash state survives a
            // quick switch between activities.
            app.handler.removeCallbacks(app.hideSplashTask);
        }

        if(app.firstLaunch) {
            // firstLaunch is cleared before the exclusion check, so an excluded first activity
            // still uses up the launch until SplashHideTask sets it again.
            app.firstLaunch = false;

            if(app.splashAd == null) {
                // check excluded activities
                for(String activityPath : BaseApplication.excludedActivities) {
                    if(activityPath.equals(activity.getClass().getName())) {
                        return;
                    }
                }
                
                if(app.handler != null) {
                    app.handler.postDelayed(new SplashAdLoader(app, activity), 1000L);
                }
            }
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        ++app.activeCount;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        app.activeCount--;
        
        if(app.handler != null && app.activeCount == 0) {
            app.handler.removeCallbacks(app.hideSplashTask);
            app.handler.postDelayed(app.hideSplashTask, 2000L);
        }
    }
}
