/*
 * On each animation frame, writes the animator's current Integer value into the Mirror wifi
 * panel's layout width. It then reapplies the params so the panel lays out again at that width.
 */
package com.hpplay.player;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class MirrorWidthListener implements ValueAnimator.AnimatorUpdateListener {

    private Mirror mirror = null;

    MirrorWidthListener(Mirror mirror) {
        this.mirror = mirror;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int currentValue = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams p = mirror.wifiPanel.getLayoutParams();
        p.width = currentValue;
        mirror.wifiPanel.setLayoutParams(p);
    }

}
