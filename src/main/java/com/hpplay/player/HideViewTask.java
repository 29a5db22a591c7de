/*
 * Hides the Mirror's logo view, keeping its layout space, if the view exists. Any exception is
 * printed instead of being thrown.
 */
package com.hpplay.player;

import android.view.View;

final class HideViewTask implements Runnable {
    private Mirror mirror;
    HideViewTask(Mirror mirror) {
        this.mirror = mirror;
    }
    @Override
    public final void run() {
        try {
            if (mirror.logoView != null) {
                mirror.logoView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("exception...");
        }
    }
}
