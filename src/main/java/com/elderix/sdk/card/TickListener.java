/*
 * Callbacks for periodic progress ticks and pause, resume and destroy events.
 */
package com.elderix.sdk.card;

public interface TickListener {
	public void onTick(int progress);
	public void onPause();
	public void onResume();
	public void onDestroy();
}
