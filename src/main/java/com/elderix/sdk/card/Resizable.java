/*
 * Lets a view report its resize mode and accept a new width and height as doubles.
 */
package com.elderix.sdk.card;

public interface Resizable {

	public enum ResizeMode {
		NORMAL,
		FULL_SCREEN
	}

	ResizeMode getMode();
	void setSize(double w, double h);
}
