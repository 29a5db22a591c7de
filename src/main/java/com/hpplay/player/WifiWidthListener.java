/*
 * On each animation frame, writes the current Integer value into the width of the wifi panel,
 * reached through MirrorHandler's mirror field. The cast requires an int-valued animator such as
 * the one made by ValueAnimator.ofInt.
 */
package com.hpplay.player;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class WifiWidthListener implements ValueAnimator.AnimatorUpdateListener {
    private MirrorHandler handler;

    WifiWidthListener(MirrorHandler mirrorHandler) {
        this.handler = mirrorHandler;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int currentValue = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams p = handler.mirror.wifiPanel.getLayoutParams();
        p.width = currentValue;
        handler.mirror.wifiPanel.setLayoutParams(p);
    }
}
