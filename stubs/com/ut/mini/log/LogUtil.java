/*
 * Stand-in for LogUtil of Alibaba's UT analytics SDK (com.ut.mini), which is not served: writes to the
 * app's logger, level 1 and below as debug, 2 info, 3 warn, 4 and above error.
 */
package com.ut.mini.log;

import com.youku.util.log.Logger;

public class LogUtil {

    public static void log(int level, String tag, String msg) {
        if (level <= 1) {
            Logger.d(tag, msg);
        } else if (level == 2) {
            Logger.i(tag, msg);
        } else if (level == 3) {
            Logger.w(tag, msg);
        } else {
            Logger.e(tag, msg);
        }
    }
}
