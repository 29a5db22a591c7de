package com.tv.ui.widget.focus;

import android.content.Context;
import android.view.View;

/**
 * Focus effect of the navigation headers: a focused header is marked selected, so its selector
 * drawables and text colours switch, and grows slightly; it shrinks back when focus leaves.
 * One handler is shared by all headers of a presenter.
 */
public class NavFocusHandler {
    private final float focusScale;
    private final int duration;

    public NavFocusHandler(Context context) {
        focusScale = context.getResources().getFraction(
                androidx.leanback.R.fraction.lb_focus_zoom_factor_small, 1, 1);
        duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void onFocusChanged(View view, boolean hasFocus) {
        if (view == null) {
            return;
        }
        view.setSelected(hasFocus);
        float scale = hasFocus ? focusScale : 1.0f;
        view.animate().cancel();
        view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
    }
}
