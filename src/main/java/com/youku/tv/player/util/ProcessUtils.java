/*
 * Checks whether the calling process's name equals a given name, ignoring case, by finding its own
 * pid in the ActivityManager list of running processes.
 */
package com.youku.tv.player.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;

public class ProcessUtils {

    public static boolean isProcessNamed(Context context, String name) {
        int pid = Process.myPid();
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The loop stops at the first entry with this pid, whether or not the name matches;
            // any exception, including one from a null process list, is printed and yields false.
            for (RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    if (processInfo.processName.equalsIgnoreCase(name)) {
                        return true;
                    }

                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
