/*
 * Text button that bounces from half size up to full size when it is attached to a window while
 * already holding focus. It does this only once per instance. While the animator runs, draw scales
 * the canvas about the view's centre and redraws each frame.
 */
package com.tv.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import com.youku.util.log.Logger;

public class DefaultFocusButton extends TextView {
	private static final String TAG = DefaultFocusButton.class.getSimpleName();
	boolean animateOnFirstFocus = true;
	/**
	 * Scale factor runs from 0.5 to 1 over the medium animation time.
	 */
	ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.5f, 1f);

	public DefaultFocusButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleAnimator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
		scaleAnimator.setInterpolator(new BounceInterpolator());
	}

	@Override
	protected void onAttachedToWindow() {
		Logger.debug(TAG, "onAttachedToWindow");
		super.onAttachedToWindow();
		// The flag is cleared after the first start, so re-attaching later does not animate again.
		if (hasFocus() && animateOnFirstFocus) {
			scaleAnimator.start();
			invalidate();
			animateOnFirstFocus = false;
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		Logger.debug(TAG, "onFocusChanged");
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public void draw(Canvas canvas) {
		if (scaleAnimator.isRunning()) {
			canvas.save();
			float ratio = (float) (scaleAnimator.getAnimatedValue());
			// Moves the origin so the scaled content stays centred. Example: width 200 and ratio
			// 0.5 give a 50 px shift, and 100 px of content from 50 to 150.
			canvas.translate(getWidth() * (1 - ratio) / 2, getHeight()* (1 - ratio) / 2);
			canvas.scale(ratio, ratio);
			super.draw(canvas);
			canvas.restore();
			// No update listener is attached, so this invalidate is what pulls the next frame
			// until the animator stops.
			invalidate();
		} else {
			super.draw(canvas);
		}
	}
}
