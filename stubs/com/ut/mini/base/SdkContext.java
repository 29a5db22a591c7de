/*
 * Stand-in for SdkContext of Alibaba's UT analytics SDK (com.ut.mini), which is not served: the holder
 * of the application context the SDK works with. It finds the running application itself.
 */
package com.ut.mini.base;

import android.content.Context;

import java.lang.reflect.Method;

public class SdkContext {

    private static final SdkContext INSTANCE = new SdkContext();

    private Context context;

    private SdkContext() {
    }

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    /**
     * The application context of the running process, or null before the application exists.
     */
    public synchronized Context getContext() {
        if (context == null) {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method currentApplication = activityThread.getMethod("currentApplication");
                Context application = (Context) currentApplication.invoke(null);
                if (application != null) {
                    context = application.getApplicationContext() != null
                            ? application.getApplicationContext() : application;
                }
            } catch (Exception e) {
                context = null;
            }
        }
        return context;
    }
}
