/*
 * Callback that ServiceHandler passes to DNSSDEmbedded.init for message 37, keeping the service's
 * mdnsStarted flag in step with the embedded mDNS daemon. On start it advertises using the device
 * MAC. On end it broadcasts an mdns_close intent carrying the serial number.
 */
package com.hpplay.happyplay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.apple.dnssd.DNSSDEmbedded;

final class MdnsListener2
  implements DNSSDEmbedded.Listener
{
  private ServiceHandler handler;

  MdnsListener2(ServiceHandler paramServiceHandler)
  {
    this.handler = paramServiceHandler;
  }

  @Override
  public final void onEnd()
  {
    Log.i("Daemon", "MDNS onEnd");
    Intent localIntent = new Intent();
    localIntent.setAction("com.hpplaysdk.happyplay.aw.mdns_close");
    Bundle localBundle = new Bundle();
    this.handler.service.jdns.getFun1();
    String str = this.handler.service.serialNumber;
    localBundle.putString("SN", str);
    localIntent.putExtras(localBundle);
    this.handler.service.sendBroadcast(localIntent);
    this.handler.service.mdnsStarted = false;
    // Clearing the static listener list lets the next message 37 register one fresh listener
    // without stacking old ones.
    DNSSDEmbedded.listeners.clear();
  }

  @Override
  public final void onError()
  {
    Log.e("Daemon", "MDNS onError");
  }

  @Override
  public final void onStart()
  {
    Log.i("Daemon", "MDNS onStart");
    this.handler.service.mdnsStarted = true;
    this.handler.service.startMdnsAdvertise(this.handler.service.playerConfig.deviceMac);
  }
}
