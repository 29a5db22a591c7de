/*
 * Handler that holds its target weakly, so queued messages do not keep the target alive. It hands
 * messages to the typed handleMessage while the target is still reachable.
 */
package com.tv.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.youku.util.log.Logger;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
	private static String TAG = WeakHandler.class.getSimpleName();

	/**
	 * Cleared once the target is garbage-collected; after that, messages are dropped silently.
	 */
	WeakReference<T> target = null;

	public WeakHandler(T cls) {
		super();
		target = new WeakReference<T>(cls);
	}

	public WeakHandler(Looper looper, T cls) {
		super(looper);
		target = new WeakReference<T>(cls);
	}

	@Override
	public void handleMessage(Message msg) {
		// Exceptions from handleMessage(T, Message) are logged and swallowed so they don't propagate into the
		// looper.
		try {
			T obj = target.get();
			if (obj != null) {
				handleMessage(obj, msg);
			}
		} catch (Exception e) {
			// Logging the exception and not rethrowing it keeps the looper thread running.
			Logger.error(TAG, "handle message exception...");
			e.printStackTrace();
		}
	}

	public abstract void handleMessage(T target, Message msg);
}
