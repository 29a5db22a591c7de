/*
 * Runs two self-repeating checks that keep related services alive. Message 1 starts a receiver
 * service from the .game or .aw package when that package is installed and its service is not
 * running, and reposts itself every 120 seconds. Message 2 broadcasts a restart request when
 * daemonService is not running under the listed package conditions, and reposts every 60 seconds.
 * Both repost through service.handler, so each loop continues only while that handler delivers its
 * messages here.
 */
package com.hpplay.happyplay;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ServiceWatchdogHandler extends Handler {

	private SdkServiceForRestart service;

	ServiceWatchdogHandler(SdkServiceForRestart service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			// The message-1 recheck is posted only inside this branch, so when mode is not 1 the
			// message-1 loop stops.
			if (AppConfig.mode == 1) {
				// Together with the next branch, this means the .game service is started whenever
				// .game is installed, whether or not .aw is.
				if (this.service.isPackageInstalled("com.hpplay.happyplay.aw")
						&& this.service
								.isPackageInstalled("com.hpplay.happyplay.game")) {
					if (!SdkServiceForRestart.isServiceRunning(
							this.service.appContext,
							"com.hpplay.happyplay.game.AirPlayService")) {
						Intent intent = new Intent();
						intent.setPackage("com.hpplay.happyplay.game");
						intent.setAction("android.intent.action.START_LEBO_MINI_SERVICE");
						this.service.appContext.startService(intent);
					}
				} else if (this.service
						.isPackageInstalled("com.hpplay.happyplay.game")) {
					if (!SdkServiceForRestart.isServiceRunning(
							this.service.appContext,
							"com.hpplay.happyplay.game.AirPlayService")) {
						Intent intent = new Intent();
						intent.setPackage("com.hpplay.happyplay.game");
						intent.setAction("android.intent.action.START_LEBO_MINI_SERVICE");
						this.service.appContext.startService(intent);
					}
				} else if (this.service
						.isPackageInstalled("com.hpplay.happyplay.aw")
						&& !SdkServiceForRestart.isServiceRunning(
								this.service.appContext,
								"com.hpplay.happyplay.aw.AirPlayService")) {
					Log.e("sdkservice",
							"************sdk  start airplayservice******************");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						Log.e("sdkservice",
								"********************************playbackService.getInstance().isFirstinstall="
										+ PlayerConfig
												.getInstance().isMirroring);
						// While isMirroring is set, no service is started this round. The flag is
						// cleared only when SdkServiceForRestart reports the process is not in the
						// background, which lets a later round start the service.
						if (PlayerConfig.getInstance().isMirroring) {
							Log.e("sdkservice",
									"****************sdk****************isBackground="
											+ SdkServiceForRestart
													.isAirPlayProcessBackground(this.service.appContext));
							if (!SdkServiceForRestart
									.isAirPlayProcessBackground(this.service.appContext)) {
								PlayerConfig.getInstance().isMirroring = false;
							}
						} else {
							// Lollipop and later start the service by explicit component.
							Intent intent = new Intent();
							ComponentName comp = new ComponentName(
									"com.hpplay.happyplay.aw",
									"com.hpplay.happyplay.aw.AirPlayService");
							intent.setComponent(comp);
							this.service.appContext.startService(intent);
						}
					} else {
						// Older versions start it by package and action instead.
						Intent intent = new Intent();
						intent.setPackage("com.hpplay.happyplay.aw");
						intent.setAction("android.intent.action.START_LEBO_MINI_SERVICE");
						this.service.appContext.startService(intent);
					}
				}
				this.service.handler.sendEmptyMessageDelayed(1, 120000L);
			}
			break;
		case 2:
			// First condition: neither .aw nor .game is installed.
			if (!this.service.isPackageInstalled("com.hpplay.happyplay.aw")
					&& !this.service
							.isPackageInstalled("com.hpplay.happyplay.game")) {
				if (!SdkServiceForRestart.isServiceRunning(
						this.service.appContext,
						"com.hpplay.happyplay.daemonService")) {
					this.service.getApplicationContext().sendBroadcast(
							new Intent("com.hpplay.happyplay.RESTART_SERVICE"));
				}
			}
			// Second condition: this app is the .aw package and .game is not installed. Both
			// conditions may send the broadcast in the same pass.
			if (this.service.getApplicationContext().getPackageName()
					.equals("com.hpplay.happyplay.aw")
					&& !this.service
							.isPackageInstalled("com.hpplay.happyplay.game")) {
				if (!SdkServiceForRestart.isServiceRunning(
						this.service.appContext,
						"com.hpplay.happyplay.daemonService")) {
					this.service.getApplicationContext().sendBroadcast(
							new Intent("com.hpplay.happyplay.RESTART_SERVICE"));
				}
			}
			// Posted on every message 2, so this loop runs whatever the conditions above find.
			this.service.handler.sendEmptyMessageDelayed(2, 60000L);
			break;
		}
	}
}
