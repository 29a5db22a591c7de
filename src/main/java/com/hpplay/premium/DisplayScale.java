package com.hpplay.premium;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Scales the pre-roll screen's sizes from the 1280 wide design to the display, by its long side.
 */
final class DisplayScale {
	private static DisplayScale instance = null;

	private final double scale;

	private DisplayScale(double scale) {
		this.scale = scale;
	}

	/**
	 * Built once from the first activity's display.
	 */
	static synchronized DisplayScale getInstance(Activity activity) {
		if (instance == null) {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
			instance = new DisplayScale(longSide > 0 ? longSide / 1280.0 : 1.0);
		}
		return instance;
	}

	int getDimen(AdPosition position) {
		return (int) (position.designValue * scale);
	}
}
