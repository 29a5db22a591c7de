package com.youku.analytics;

import android.content.Context;

import com.youku.analytics.common.IThrowableHandler;
import com.youku.analytics.common.Log;

/**
 * Default uncaught-exception handler of the process: lets the agent record the crash (A02) and
 * save its data, then hands the throwable on to the handler that was installed before.
 */
public class AnalyticsExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private IThrowableHandler mThrowableHandler;

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init keeps the handler found the first time, so the chain never points at
		// itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void setThrowableHandler(IThrowableHandler handler) {
		mThrowableHandler = handler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (mThrowableHandler != null) {
			try {
				mThrowableHandler.handleThrowable(mContext, ex);
			} catch (Throwable e) {
				Log.e("Fail to record the uncaught exception: " + e);
			}
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
