/*
 * Animates a scroll over a fixed distance with a Scroller and posts itself on the view each frame.
 * Each frame hands the pixel change since the last frame to onScrollBy, and onScrollFinished is
 * called once the Scroller reports completion. Calling start again while one runs first delivers
 * the rest of the old distance, so subclasses never lose part of a scroll.
 */
package com.tv.ui.settings;

import android.view.View;
import android.widget.Scroller;

abstract class ScrollRunnable implements Runnable {
	private final String TAG = ScrollRunnable.class.getSimpleName();
	private boolean finished;
	private int lastCurrY;
	private Scroller scroller;
	private int accumulated;
	private final View view;
	private int distance;
	

	public ScrollRunnable(View view) {
		this.view = view;
		scroller = new Scroller(this.view.getContext());
	}

	public void start(int distance, int duration) {

		// finished starts as false, so the first start also calls finishScroll; with distance and
		// accumulated both 0, that sends nothing.
		if (!finished) {
			finishScroll();
		}

		this.distance = distance;
		finished = false;

		scroller.startScroll(0, 0, 0, distance, duration);
		view.post(this);

	}

	private void finishScroll() {
		view.removeCallbacks(this);
		// For example, interrupting a 100 px scroll after 40 px dispatches the remaining 60 at
		// once.
		final int accumulatedError = (accumulated - distance);

		if (Math.abs(accumulatedError) > 0) {
			int offset = distance - accumulated;
			dispatchScroll(offset);
		}

		reset();

	}

	@Override
	public void run() {
		final Scroller scroller = this.scroller;
		boolean more = scroller.computeScrollOffset();
		final int y = scroller.getCurrY();
		// The two lines give y - lastCurrY, the frame's movement in the Scroller's own direction.
		int delta = lastCurrY - y;
		delta = -delta;

		accumulated += delta;

		if (more) {
			dispatchScroll(delta);
			lastCurrY = y;
			finished = false;
			view.post(this);
		} else {
			finished = true;
			reset();
			onScrollFinished();
		}
	}

	private void dispatchScroll(int delta) {
		onScrollBy(delta);
	}

	private void reset() {
		distance = 0;
		lastCurrY = accumulated = 0;
	}

	protected abstract void onScrollFinished();

	protected abstract void onScrollBy(int delta);
}
