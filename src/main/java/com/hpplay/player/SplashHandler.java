/*
 * Runs the splash timeline: message 101 reports the timeout to AppNavigator and queues 102 one
 * second later, which removes the splash view.
 */
package com.hpplay.player;

import android.os.Handler;
import android.os.Message;

import com.hpplay.happyplay.AppNavigator;

final class SplashHandler extends Handler {
	private SplashView splashView;

	SplashHandler(SplashView splashView) {
		this.splashView = splashView;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 101:
			AppNavigator.onSplashTimeout(splashView.getContext());
			sendEmptyMessageDelayed(102, 1000);
			break;
		case 102:
			AppNavigator.removeSplashView(splashView.getContext());
			break;
		}
	}
}
