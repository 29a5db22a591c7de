/*
 * Periodic timer task that alternates two kinds of ticks on the service's client and cleans up
 * downloaded package files. On even ticks it sends a restart broadcast if isAlive reports false,
 * then calls onEvenTick; odd ticks call onOddTick. When no download is running, every apk file
 * that getfile lists in the files directory is deleted, except the one whose path equals
 * appVersionText.
 */
package com.hpplay.happyplay;

import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.TimerTask;

final class WatchdogTask extends TimerTask {

	private daemonService service;

	WatchdogTask(daemonService service) {
		this.service = service;

	}

	@Override
	public final void run() {
		Log.e("Daemon",
				"8*************************thread id="
						+ Thread.currentThread().getId());
		service.tickCount = service.tickCount + 1;
		if (service.tickCount % 2 == 0) {
			if (service.airPlayClient != null) {
				// onEvenTick still runs after a dead client has triggered the restart broadcast.
				if (service.airPlayClient.isAlive() == false) {
					service.appContext
							.sendBroadcast(new Intent(
									"com.hpplay.happyplay.RESTART_SERVICE"));
				}
				service.airPlayClient.onEvenTick();
			}
		} else if (service.airPlayClient != null)
			service.airPlayClient.onOddTick();
		if (!service.downloading) {
			ArrayList s = service.getfile(service.getFilesDir()
					.getAbsolutePath()
					+ "/", "apk");
			for (int i = 0; i < s.size(); i++) {

				String currentdownfile = service.getFilesDir()
						.getAbsolutePath()
						+ "/"
						+ (String) (s.get(i));
				File fileCLS = new File(currentdownfile);
				if (fileCLS.exists()) {
					if (!service.appVersionText.equals(currentdownfile))
						fileCLS.delete();
					else
						Log.e("Daemon", "currentdownfile="
								+ service.appVersionText);
				}
			}
		}
	}
}
