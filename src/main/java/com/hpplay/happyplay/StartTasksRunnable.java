/*
 * Starts the service's update check and then its download thread, off the broadcast thread,
 * whenever a network connects with a new address.
 */
package com.hpplay.happyplay;

final class StartTasksRunnable implements Runnable {
  private DaemonReceiver2 receiver;

  StartTasksRunnable(DaemonReceiver2 paramDaemonReceiver2) {
    this.receiver = paramDaemonReceiver2;
  }

  @Override
  public final void run() {
    this.receiver.service.startUpdateCheck();
    this.receiver.service.startDownloadThread();
  }
}
