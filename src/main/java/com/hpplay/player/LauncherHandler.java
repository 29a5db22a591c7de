/*
 * Drives the Launcher's keep-alive polling. Message 5 checks four appState flags about once a
 * second and re-posts itself while any of them is set. When none is set, it finishes the launcher.
 * Message 6 counts currentDelay down once a second until it reaches 0.
 */
package com.hpplay.player;

import android.os.Handler;
import android.os.Message;

import com.hpplay.happyplay.AppConfig;
import com.youku.util.log.Logger;

final class LauncherHandler extends Handler {
    private Launcher launcher;
    LauncherHandler(Launcher launcher) {
        super();
        this.launcher = launcher;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 5:
                // Any one of these four flags is enough to keep the launcher running.
                if (launcher.appState.mirrorActive || launcher.appState.isSecure || launcher.appState.isStarted
                        || launcher.appState.isActive) {
                    Logger.info("Launcher", "AirPlay Session Alive");
                    // Pending 5 and 6 messages are cleared before being posted again. This leaves
                    // exactly one of each queued, so the polling loops never multiply.
                    while (launcher.handler.hasMessages(5)) {
                        launcher.handler.removeMessages(5);
                    }
                    while (launcher.handler.hasMessages(6)) {
                        launcher.handler.removeMessages(6);
                    }
                    // The countdown restarts from defaultDelay on every alive check.
                    launcher.currentDelay = launcher.defaultDelay;
                    launcher.handler.sendEmptyMessageDelayed(6, 1000);
                    launcher.handler.sendEmptyMessageDelayed(5, 1000);
                    // In mode 1 on the "tcl" channel, the launcher finishes even while a session
                    // is alive. This happens after the two messages have been re-posted.
                    if (AppConfig.mode == 1 && AppConfig.channel.equals("tcl")) {
                        Logger.debug("Launcher", "TCL wait 4s  finish!");
                        launcher.finish();
                    }
                } else {
                    // Pending messages are removed before finishing, so no further polling or
                    // countdown ticks arrive.
                    while (launcher.handler.hasMessages(5)) {
                        launcher.handler.removeMessages(5);
                    }
                    while (launcher.handler.hasMessages(6)) {
                        launcher.handler.removeMessages(6);
                    }
                    Logger.info("Launcher", "AirPlay Session Died, Should Finish");
                    launcher.finish();
                }
                break;
            case 6:
                // Each tick decrements first and only re-posts while the value stays positive. For
                // example, a currentDelay of 4 posts after 3, 2 and 1, and stops at 0.
                launcher.currentDelay--;
                if (launcher.currentDelay > 0) {
                    launcher.handler.sendEmptyMessageDelayed(6, 1000);
                }
                break;
        }
    }
}
