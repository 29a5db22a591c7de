/*
 * Stand-in for StatService of Tencent's MTA analytics SDK (com.tencent.stat), which is not served.
 * Analytics upload is not rebuilt: it keeps in memory the events, page times and sessions it is given,
 * and sends nothing.
 */
package com.tencent.stat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.youku.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StatService {

    private static final String TAG = "StatService";
    /** Oldest entries are dropped beyond this many. */
    private static final int MAX_KEPT = 500;

    /** Custom events: the event id and a copy of its properties. */
    private static final List<Object[]> events = new ArrayList<Object[]>();
    /** Pages begun and not yet ended: page name to start time (ms). */
    private static final Map<String, Long> openPages = new HashMap<String, Long>();
    /** Pages ended: the page name and how long it was open (ms, -1 when its begin was not seen). */
    private static final List<Object[]> pageTimes = new ArrayList<Object[]>();
    /** Screen sessions: the screen class, the resume time and the pause time (0 while open). */
    private static final List<Object[]> sessions = new ArrayList<Object[]>();

    public static synchronized void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Properties copy = new Properties();
        if (properties != null) {
            copy.putAll(properties);
        }
        keep(events, new Object[] {eventId, copy});
        Logger.d(TAG, "event " + eventId + " " + copy);
    }

    public static synchronized void trackBeginPage(Context context, String pageName) {
        openPages.put(pageName, System.currentTimeMillis());
    }

    public static synchronized void trackEndPage(Context context, String pageName) {
        Long begin = openPages.remove(pageName);
        long duration = begin == null ? -1 : System.currentTimeMillis() - begin;
        keep(pageTimes, new Object[] {pageName, duration});
        Logger.d(TAG, "page " + pageName + " " + duration + " ms");
    }

    public static synchronized void onResume(Context context) {
        keep(sessions, new Object[] {name(context), System.currentTimeMillis(), 0L});
    }

    public static synchronized void onPause(Context context) {
        String name = name(context);
        for (int i = sessions.size() - 1; i >= 0; i--) {
            Object[] session = sessions.get(i);
            if (name.equals(session[0]) && (Long) session[2] == 0L) {
                session[2] = System.currentTimeMillis();
                return;
            }
        }
    }

    /**
     * Ends the screen's session like onPause, if it is still open.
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

    private static void keep(List<Object[]> list, Object[] entry) {
        list.add(entry);
        if (list.size() > MAX_KEPT) {
            list.remove(0);
        }
    }
}
