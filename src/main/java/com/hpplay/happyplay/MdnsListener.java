/*
 * Receives lifecycle callbacks from the embedded DNS-SD daemon that DaemonReceiver2's START branch
 * initialises, and mirrors them into the daemon service. onStart sets mdnsStarted and begins
 * advertising with the device MAC, finishing the start that waited for the daemon. onEnd clears
 * the flag, broadcasts mdns_close with the serial number and clears all registered listeners.
 */
package com.hpplay.happyplay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.apple.dnssd.DNSSDEmbedded;

final class MdnsListener implements DNSSDEmbedded.Listener {
  private DaemonReceiver2 receiver;

  MdnsListener(DaemonReceiver2 paramDaemonReceiver2) {
    this.receiver = paramDaemonReceiver2;
  }

  @Override
  public final void onEnd() {
    Log.i("Daemon", "MDNS onEnd");
    this.receiver.service.mdnsStarted = false;
    Intent localIntent = new Intent();
    localIntent.setAction("com.hpplaysdk.happyplay.aw.mdns_close");
    Bundle localBundle = new Bundle();
    this.receiver.service.jdns.getFun1();
    localBundle.putString("SN", this.receiver.service.serialNumber);
    localIntent.putExtras(localBundle);
    this.receiver.service.sendBroadcast(localIntent);
    DNSSDEmbedded.listeners.clear();
  }

  @Override
  public final void onError() {
    Log.i("Daemon", "MDNS onError");
  }

  @Override
  public final void onStart() {
    Log.i("Daemon", "MDNS onStart");
    this.receiver.service.mdnsStarted = true;
    this.receiver.service.startMdnsAdvertise(this.receiver.service.playerConfig.deviceMac);
  }
}
