/*
 * Tells whether the calling process runs under a given process name by finding its own pid among
 * the running app processes reported by ActivityManager.
 */
package com.youku.tv.plugin.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 判断当前进程
 */

public class ProcessUtils {

    /**
     * 判断当前进程
     */
    public static boolean isSameProcess(Context context, String processName) {
        boolean isSameProcess = false;
        try {
            final int myPid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == myPid) {
                    // The name match ignores case, and once this pid is found the loop stops
                    // whether or not the name matched.
                    if (info.processName.equalsIgnoreCase(processName)) {
                        isSameProcess = true;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure lands here and leaves the result false, including a null process list
            // that makes the loop throw.
            e.printStackTrace();
        }
        return isSameProcess;
    }
}
