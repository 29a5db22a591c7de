/*
 * Finishes its Launcher when a broadcast action starts with the force-stop action string. Any
 * other action, including the plain stop action the Launcher also registers for, is ignored.
 */
package com.hpplay.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LauncherReceiver extends BroadcastReceiver {
    private Launcher launcher;

    public LauncherReceiver(final Launcher launcher) {
        super();
        this.launcher = launcher;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null && intent.getAction() != null
                && intent.getAction().startsWith("com.hpplaysdk.happyplay.LAUNCHER_FORCE_STOP")) {
            launcher.finish();
        }
    }
}
