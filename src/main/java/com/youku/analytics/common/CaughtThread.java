package com.youku.analytics.common;

/**
 * Task for the agent's handler thread. An exception thrown by caughtRun is logged and dropped, so
 * one bad action does not stop the thread that runs all the others.
 */
public abstract class CaughtThread implements Runnable {

	@Override
	public final void run() {
		try {
			caughtRun();
		} catch (Exception e) {
			Log.e("Exception in " + getClass().getSimpleName() + ": " + e);
			e.printStackTrace();
		}
	}

	public abstract void caughtRun();
}
