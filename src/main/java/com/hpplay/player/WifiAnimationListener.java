/*
 * Ends the wifi panel shrink animation started by MirrorHandler case 10. It reaches the Mirror
 * through the handler's mirror field, sets the "wifiback1.png" background, and sends message 21 to
 * start the icon refresh. Cancel, repeat and start are ignored.
 */
package com.hpplay.player;

import android.animation.Animator;
import android.graphics.drawable.BitmapDrawable;

final class WifiAnimationListener implements Animator.AnimatorListener {
    private MirrorHandler handler;

    WifiAnimationListener(MirrorHandler mirrorHandler) {
        this.handler = mirrorHandler;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        handler.mirror.wifiPanel.setBackground(new BitmapDrawable(handler.mirror.loadAssetBitmap("wifiback1.png")));
        handler.mirror.eventHandler.sendEmptyMessage(21);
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
