/*
 * When the animation ends, sets the Mirror's wifi panel background to the "wifiback1.png" asset.
 * It then sends message 21, which starts the one-second icon refresh in MirrorHandler. Cancel,
 * repeat and start are ignored.
 */
package com.hpplay.player;

import android.animation.Animator;
import android.graphics.drawable.BitmapDrawable;

final class MirrorAnimationListener implements Animator.AnimatorListener {

    private Mirror mirror = null;

    MirrorAnimationListener(Mirror mirror) {
        this.mirror = mirror;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        mirror.wifiPanel.setBackground(new BitmapDrawable(mirror.loadAssetBitmap("wifiback1.png")));
        mirror.eventHandler.sendEmptyMessage(21);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

}
