/*
 * Calls a timeout callback once a set time has passed since the first tick after construction or
 * onPause. Time advances only through onTick calls, and create() routes the timeout to
 * AdCallback.onTimeout.
 */
package com.elderix.sdk.interaction;

import com.elderix.sdk.card.CardFactory;
import com.elderix.sdk.card.TickListener;

public class IdleTimer implements TickListener {

	public interface Callback {
		void onTimeout();
	}

	private long lastTickMillis = 0;

	private long timeoutMillis = 0L;

	private Callback callback = null;

	public IdleTimer(long timeoutMillis, Callback callback) {
		this.timeoutMillis = timeoutMillis;
		this.callback = callback;
	}

	public static IdleTimer create(long idleTimeoutMillis, final CardFactory.AdCallback adCallback) {
		return new IdleTimer(idleTimeoutMillis, new Callback() {
			@Override
			public void onTimeout() {
				if (adCallback != null) {
					adCallback.onTimeout();
				}
			}
		});
	}

	@Override
	public void onTick(int tick) {
		long currMillis = System.currentTimeMillis();

		// 0 means the countdown has not started, so the first tick only records the time.
		if (this.lastTickMillis == 0) {
			this.lastTickMillis = currMillis;
		} else if ((currMillis - this.lastTickMillis) >= this.timeoutMillis) {
			if (this.callback != null)
				this.callback.onTimeout();
		}
	}

	@Override
	public void onPause() {
		this.lastTickMillis = 0;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onDestroy() {

	}
}
