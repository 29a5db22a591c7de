/*
 * Holds the splash-ad state shared by ActivityLifecycleTracker, SplashAdLoader, SplashAdListener
 * and SplashHideTask. onCreate creates the handler and registers the tracker on API 14 and later.
 */
package com.hpplay.premium;

import android.app.Application;
import android.os.Build;
import android.os.Handler;

import com.torrobex.sdk.SplashAdActivity;
import com.torrobex.sdk.WebViewActivity;
import com.torrobex.sdk.SplashAd;

public class BaseApplication extends Application {
    private static final boolean supportsLifecycleCallbacks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    private static BaseApplication instance = null;
   

    /**
     * Excluded activities for splash ad
     */
    static final String[] excludedActivities = {
        AdActivity.class.getName(),
        SplashAdActivity.class.getName(),
        WebViewActivity.class.getName(),
    };
    /**
     * Counts up on start and resume and down on pause and stop; 0 means no activity is in the
     * foreground.
     */
    int activeCount = 0;
    String currentActivityName = null;
    Handler handler = null;
    /**
     * True until a resume schedules a splash load; SplashHideTask re-arms it when the count is 0.
     */
    boolean firstLaunch = true;
    /**
     * Set when a loaded splash belongs to the current activity; while it is set, SplashHideTask
     * does not release the ad.
     */
    boolean deferSplash = false;
    SplashAd splashAd = null;

    Runnable hideSplashTask = new SplashHideTask(this);

    @Override
	public void onCreate() {
        super.onCreate();
        handler = new Handler();

        /* Put Application context to BaseApplication */
        instance = this;
        
        if(supportsLifecycleCallbacks){
            instance.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
        }
    }
}
