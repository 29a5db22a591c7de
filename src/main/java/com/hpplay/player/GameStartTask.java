/*
 * Pulls a video URL out of the network config, stores it with start position "0" in mirror.state,
 * broadcasts a start-video intent, and then posts message 12, which finishes the Mirror.
 */
package com.hpplay.player;

import android.content.Intent;

final class GameStartTask implements Runnable {
    private Mirror mirror;

    GameStartTask(Mirror mirror) {
        this.mirror = mirror;
    }

    @Override
    public final void run() {
        String str = Mirror.fetchNetworkConfig();
        String[] arrayStr = str.split("http");
        mirror.state.gameVideoUrl = "http" + arrayStr[1];
        mirror.state.gameVideoStart = "0";
        mirror.getApplicationContext().sendBroadcast(new Intent("com.hpplay.happyplay.aw.START_VIDEOPLAYACTIVITY_FOR_GAME"));
        mirror.eventHandler.sendEmptyMessageDelayed(12, 0);
    }
}
