/*
 * Stand-in for StatService of Tencent's MTA analytics SDK (com.tencent.stat), which is not served.
 * Analytics upload is not rebuilt: it writes the events, page times and screen sessions it is given to
 * the log, and sends nothing.
 */
package com.tencent.stat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.youku.util.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StatService {

    private static final String TAG = "StatService";

    /** Pages begun and not yet ended: page name to start time (ms). */
    private static final Map<String, Long> openPages = new HashMap<String, Long>();

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Logger.d(TAG, "event " + eventId + " " + (properties == null ? "{}" : properties));
    }

    public static synchronized void trackBeginPage(Context context, String pageName) {
        openPages.put(pageName, System.currentTimeMillis());
    }

    /**
     * Logs how long the page was open (-1 ms when its begin was not seen).
     */
    public static synchronized void trackEndPage(Context context, String pageName) {
        Long begin = openPages.remove(pageName);
        long duration = begin == null ? -1 : System.currentTimeMillis() - begin;
        Logger.d(TAG, "page " + pageName + " " + duration + " ms");
    }

    public static void onResume(Context context) {
        Logger.d(TAG, "resume " + name(context));
    }

    public static void onPause(Context context) {
        Logger.d(TAG, "pause " + name(context));
    }

    /**
     * Ends the screen's session like onPause.
     */
    public static void onStop(Context context) {
        onPause(context);
    }

    /**
     * Tracks the resume and pause of every activity of the application from now on.
     */
    public static void registerActivityLifecycleCallbacks(Application application) {
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static String name(Context context) {
        return context == null ? "" : context.getClass().getName();
    }
}
