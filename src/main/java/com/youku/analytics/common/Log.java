/*
 * Wraps Android logging under one fixed tag, and writes only while the process-wide debug flag is
 * on. Each message is prefixed with a description of the calling thread.
 */
package com.youku.analytics.common;

public class Log {
	static final String LOG_TAG = "IcbnTv_Analytics";
	private static boolean mDebug = false;
	
	public static void setDebug(boolean debug) {
		mDebug = debug;
	}
	
	public static boolean isDebugEnabled() {
		return mDebug;
	}

	/**
	 * Returns the android.util.Log result, or 0 when debugging is off, in which case the message
	 * is neither formatted nor written.
	 */
	public static int d(String msg) {
		return mDebug?android.util.Log.d(LOG_TAG,formatMessage(msg)):0;
	}
	
	public static int e(String msg) {
		return mDebug?android.util.Log.e(LOG_TAG,formatMessage(msg)):0;
	}
	
	public static int i(String msg) {
		return mDebug?android.util.Log.i(LOG_TAG,formatMessage(msg)):0;
	}
	
	public static int v(String msg){
		return mDebug?android.util.Log.v(LOG_TAG,formatMessage(msg)):0;
	}
	
	public static int w(String msg){
		return mDebug?android.util.Log.w(LOG_TAG,formatMessage(msg)):0;
	}
	
	private static String formatMessage(String message) {
		// Thread.toString gives the thread's name, priority and group, so lines from different
		// threads can be told apart.
		StringBuilder sb = new StringBuilder(Thread.currentThread().toString()).append(": ").append(message);
		return sb.toString();
	}
	
}
