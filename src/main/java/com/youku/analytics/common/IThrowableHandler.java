package com.youku.analytics.common;

import android.content.Context;

/**
 * Told about an uncaught throwable before the process goes down.
 */
public interface IThrowableHandler {

	public void handleThrowable(Context context, Throwable ex);
}
