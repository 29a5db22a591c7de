package com.elderix.sdk.interaction;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.card.Resizable;
import com.elderix.sdk.card.TickListener;

/**
 * Shows the whole seconds left of a video, counted down from its length by the position ticks.
 */
public class CountdownTextView extends TextView implements TickListener, Resizable {
    private final int durationMs;
    private float textSize;
    private ResizeMode mode = ResizeMode.NORMAL;

    public CountdownTextView(Activity activity, int durationMs, int textSize) {
        super(activity);
        this.durationMs = durationMs;
        this.textSize = textSize;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setTextColor(Color.WHITE);
        setShadowLayer(2f, 1f, 1f, Color.BLACK);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        onTick(0);
    }

    public CountdownTextView(Activity activity, int durationMs, int textSize, ResizeMode mode) {
        this(activity, durationMs, textSize);
        this.mode = mode;
    }

    /**
     * For example 30000 ms at position 12500 shows 18.
     */
    @Override
    public void onTick(int position) {
        int left = Math.max(0, this.durationMs - position);
        setText(String.valueOf((left + 999) / 1000));
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public ResizeMode getMode() {
        return this.mode;
    }

    /**
     * Scales the view and its text; the text follows the height.
     */
    @Override
    public void setSize(double w, double h) {
        if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            if (params.width > 0) {
                params.width = (int) Math.floor(params.width * w);
            }
            if (params.height > 0) {
                params.height = (int) Math.floor(params.height * h);
            }
            params.leftMargin = (int) Math.floor(params.leftMargin * w);
            params.topMargin = (int) Math.floor(params.topMargin * h);
            setLayoutParams(params);
        }
        this.textSize = (float) (this.textSize * h);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
    }
}
