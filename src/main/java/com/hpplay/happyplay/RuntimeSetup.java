package com.hpplay.happyplay;

import android.os.StrictMode;

/**
 * Lets the server's handlers do their short blocking socket writes on the thread that delivers a
 * broadcast or message, as the AirPlay replies are written where the events arrive.
 */
final class RuntimeSetup {

    static void init() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).permitNetwork().build());
    }
}
