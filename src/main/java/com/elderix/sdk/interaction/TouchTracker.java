/*
 * Forwards a view's touch events to a TouchCallback by action. When a swipe threshold is set, it
 * also reports a release near the press point through onDismiss. It returns true for every event,
 * so the view's own onTouchEvent, and with it any click listener, does not run.
 */
package com.elderix.sdk.interaction;

import android.view.MotionEvent;
import android.view.View;

public class TouchTracker implements View.OnTouchListener {

	public interface TouchCallback {
		void onDown(View view);
		void onMove(View view);
		void onUp(View view);
		void onCancel(View view);
		void onDismiss(View view);
	}

	private TouchCallback listener = null;

	private int downX = 0;
	private int downY = 0;
	/**
	 * -1 turns off position tracking, so onDismiss is never sent.
	 */
	private int swipeThreshold = -1;

	public TouchTracker(int swipeThreshold, TouchCallback listener) {
		this.swipeThreshold = swipeThreshold;
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// getAction() keeps the pointer index bits, so a second finger's pointer down and up
		// events match none of these branches and are only consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.listener != null)
				this.listener.onDown(v);

			if (this.swipeThreshold != -1) {
				this.downX = (int) event.getRawX();
				this.downY = (int) event.getRawY();
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (this.listener != null)
				this.listener.onMove(v);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (this.listener != null)
				this.listener.onUp(v);

			// A release close to the press position is reported through onDismiss.
			if (this.swipeThreshold != -1) {
				int upX = (int) event.getRawX();
				int upY = (int) event.getRawY();

				// Euclidean distance in screen pixels: a press at (100, 200) and a release at
				// (103, 204) give 5, which with a threshold of 10 sends onDismiss after onUp.
				double distance = Math.sqrt(Math.abs(this.downX - upX) * Math.abs(this.downX - upX) +
											Math.abs(this.downY - upY) * Math.abs(this.downY - upY));

				if (distance < this.swipeThreshold) {
					if (this.listener != null) {
						this.listener.onDismiss(v);
					}
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (this.listener != null) {
				this.listener.onCancel(v);
			}
		}

		return true;
	}

	/**
	 * Events are still consumed afterwards, but no callbacks run.
	 */
	public void clearListener() {
		this.listener = null;
	}
}
