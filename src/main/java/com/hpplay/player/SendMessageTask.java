/*
 * Bridges a timer to the UI thread: each run posts message 30 to mirror.eventHandler.
 */
package com.hpplay.player;

import java.util.TimerTask;

final class SendMessageTask extends TimerTask {

    private Mirror mirror = null;

    SendMessageTask(Mirror mirror) {
        super();
        this.mirror = mirror;
    }

    @Override
    public final void run() {
        mirror.eventHandler.sendEmptyMessage(30);
    }

}
