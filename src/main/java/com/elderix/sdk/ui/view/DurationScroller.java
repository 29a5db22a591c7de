/*
 * A Scroller that ignores any requested duration and runs every scroll for scrollDuration
 * milliseconds, which is 5000 unless setScrollDuration changes it.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
	private int scrollDuration = 5000;

	public DurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
	
	public void setScrollDuration(int duration) {
		this.scrollDuration = duration;
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duraton) {
		// The caller's duration argument is discarded here.
		super.startScroll(startX, startY, dx, dy, this.scrollDuration);
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, this.scrollDuration);
	}
}
