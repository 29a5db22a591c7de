/*
 * Forwards tagged log messages to both the Android log and LogUploader's queue, but only after
 * enable has been called. Until then every method returns 0 and does nothing. Each message is sent
 * as "tag:content" under one fixed Android log tag.
 */
package com.hpplay.happyplay;

import android.util.Log;

import com.hpplay.lelink.LogUploader;

public final class DebugLog {

	/**
	 * enabled is private and nothing here clears it, so once logging is enabled it stays on.
	 */
	private static boolean enabled, verbose;

	public static int debug(String tag, String content) {
		int i;
		if (!enabled) {
			i = 0;
		} else {
			LogUploader.queueLog(tag + ":" + content);
			i = Log.d("com-hpplay-HappyplayReceive", tag + ":" + content);
		}
		return i;
	}

	public static void enable(boolean verbose) {
		enabled = true;
	}

	public static int info(String tag, String content) {
		int i;
		if (!enabled) {
			i = 0;
		} else {
			LogUploader.queueLog(tag + ":" + content);
			i = Log.i("com-hpplay-HappyplayReceive", tag + ":" + content);
		}
		return i;
	}

	public static int error(String tag, String content) {
		int i;
		if (!enabled) {
			i = 0;
		} else {
			LogUploader.queueLog(tag + ":" + content);
			i = Log.e("com-hpplay-HappyplayReceive", tag + ":" + content);
		}
		return i;
	}
}
