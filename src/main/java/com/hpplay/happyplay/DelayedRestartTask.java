/*
 * Runnable that waits half a second and then runs the service's watchdog; an interrupt during the
 * wait is printed and the watchdog still runs.
 */
package com.hpplay.happyplay;

final class DelayedRestartTask implements Runnable {

	private daemonService service;

	DelayedRestartTask(daemonService service) {
		this.service = service;

	}

	@Override
	public final void run() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		service.watchdog();
	}
}
