/*
 * Handles every broadcast the daemon service listens for, so that network events and the app's own
 * control actions all change that service's state in one place. Each branch reads and writes flags
 * on the shared daemonService (serverRunning, networkConnected, currentIp, airplayRunning,
 * dlnaRunning, the mdns flags). It then calls the static startServer and stopServer, posts
 * numbered messages to serverHandler or mdnsHandler, or starts and stops the mainServer and
 * dlnaRender services. Connectivity and AP changes decide whether the server runs, and START and
 * STOP bring the AirPlay side and its mDNS records up and down. MdnsListener finishes a start once
 * the mDNS daemon reports in, and slow work is handed to new threads.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.apple.dnssd.DNSSDEmbedded;
import com.apple.dnssd.TXTRecord;
import com.hpplay.dlna.dlnaRender;
import com.hpplay.lelink.LogUploader;
import com.tencent.stat.StatService;

import java.util.Random;

/**
 * Keeps no state of its own: every flag it tests or sets lives on the service passed to the
 * constructor.
 */
final class DaemonReceiver2 extends BroadcastReceiver {
  /**
   * Package-private because MdnsListener and StartTasksRunnable hold only this receiver and reach
   * the service through it.
   */
  daemonService service;

  DaemonReceiver2(daemonService paramService) {
    this.service = paramService;
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent) {
    // Fallback for the device-name index remainder when it falls outside 0..5; it is never
    // reassigned, so that fallback is always 0.
    int k = 0;
    // A null action is ignored entirely; every later branch compares against this string.
    String str = paramIntent.getAction();
    if (str != null) {
      // Package install and removal are only logged, with the intent's data string (the package
      // URI); no state changes.
      if ("android.intent.action.PACKAGE_REMOVED".equals(paramIntent.getAction())) {
        Logger.info("Daemon", paramIntent.getDataString() + " REMOVED");
      } else if ("android.intent.action.PACKAGE_ADDED".equals(paramIntent.getAction())) {
          Logger.info("Daemon", paramIntent.getDataString() + " ADDED");
      } else if ("android.net.wifi.p2p.CONNECTION_STATE_CHANGE".equals(paramIntent.getAction())){
          // Acts only when the value GetFun50 returns for net.p2p.isSoftap is not "false" (any
          // case). Only an exact true or false for the enable key then changes anything; any other
          // value leaves the mode and the server as they are.
          if (!this.service.jdns.GetFun50("net.p2p.isSoftap").equalsIgnoreCase("false")) {
              String p2pstr = this.service.jdns.GetFun50("net.p2p.softap.enable");
              if (p2pstr.equalsIgnoreCase("true")) {
                  Logger.debug("Daemon","net.p2p.softap.enable");
                  this.service.jmdnsHelper.setP2pMode(true);
                  this.service.softApEnabled = true;
                  if (!this.service.serverRunning)
                  {
                      daemonService.startServer(this.service);
                  }
              } else if (p2pstr.equalsIgnoreCase("false")) {
                  Logger.debug("Daemon","net.p2p.softap.disable");
                  this.service.jmdnsHelper.setP2pMode(false);
                  this.service.softApEnabled = false;
                  if (this.service.serverRunning) {
                      // With soft AP off, a running server is kept while getConnectionInfo still
                      // returns an object, and is stopped only when it returns null.
                      WifiInfo winfo = this.service.wifiManager.getConnectionInfo();
                      if (winfo != null) {
                          Logger.info("Daemon", "Wifi Is Alive");
                      } else {
                          daemonService.stopServer(this.service);
                      }
                  }
              }
          }
      }else if (str.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")){
          // States 10, 11 and 14 stop a running server only if apDisconnected was already set, and
          // clear that flag so one mark causes one stop. State 13 stops a running server
          // unconditionally and then reschedules message 21.
          int wifiApState = this.service.jmdnsHelper.getApState(this.service.wifiManager);
          DebugLog.error("Daemon",
                  "*****************WIFI_AP_STATE_CHANGED_ACTION*************************st=" + wifiApState);
          if ((wifiApState == 10)
                  || (wifiApState == 11)
                  || (wifiApState == 14)) {
              if (this.service.serverRunning) {
                  if (this.service.apDisconnected) {
                      this.service.apDisconnected = false;
                      Logger.info("Daemon", "[AP] disconnected");
                      daemonService.stopServer(this.service);
                      // removeMessages drops every queued message with that code; looping until
                      // hasMessages is false leaves no message 40 pending from the run that was
                      // just stopped. The same cleanup follows every stopServer and startServer
                      // below.
                      while(this.service.serverHandler.hasMessages(40)){
                          this.service.serverHandler.removeMessages(40);
                      }
                  }
              }

          } else if (wifiApState == 13) {
              if (this.service.serverRunning) {
                  DebugLog.error("Daemon", "[AP] connecting  restop");
                  DebugLog.error("Daemon", "*************stopservice*********************3");

                  daemonService.stopServer(this.service);
                  while(this.service.serverHandler.hasMessages(40)){
                      this.service.serverHandler.removeMessages(40);
                  }
              }
              // Cancelling any queued 21 and 22 before posting 21 again means a burst of AP
              // broadcasts leaves a single message 21, due 3 s after the last broadcast.
              while(this.service.serverHandler.hasMessages(21)){
                  this.service.serverHandler.removeMessages(21);
              }
              while(this.service.serverHandler.hasMessages(22)){
                  this.service.serverHandler.removeMessages(22);
              }
              this.service.serverHandler.sendEmptyMessageDelayed(21, 3000L);
          }
      }else if (
        str.equals("android.net.conn.CONNECTIVITY_CHANGE")){
          // On the tcl channel a change within 2000 ms of the last accepted one is dropped.
          // lastNetworkChange is only written below, so for changes at 0 s, 1.5 s and 3 s the
          // second is dropped and the third is accepted.
          if (AppConfig.channel.equals("tcl")) {
              if (System.currentTimeMillis() - this.service.lastNetworkChange < 2000L) {
                  Log.e("Daemon", "tcl return!");
                  return;
              }
          }
          this.service.lastNetworkChange = System.currentTimeMillis();
          // Walks every network ConnectivityManager reports, not just the active one. The first
          // connected entry decides everything and the method returns after handling it. Null or
          // disconnected entries met before it only reset state.
          NetworkInfo[] arrayOfNetworkInfo = this.service.connectivityManager.getAllNetworkInfo();
          DebugLog.error("Daemon",
                  "*****************net change**************************" + arrayOfNetworkInfo.length);
          for (int i = 0; i < arrayOfNetworkInfo.length; i++) {
              NetworkInfo myinfo = arrayOfNetworkInfo[i];
              if (myinfo != null && myinfo.isConnected()) {
                  String str1 = "[unknown]";
                  DebugLog.error("Daemon", "******myinfo.type=******" + myinfo.getType());
                  // A connected network whose local IP equals the recorded one is treated as a
                  // repeat and ends the whole broadcast, so server state is only touched when the
                  // address changes.
                  String str2 = daemonService.getLocalIp(this.service);
                  if (str2.equals(this.service.currentIp))
                      return;
                  DebugLog.error("Daemon",
                          "*******net ip " + this.service.currentIp + "------>" + str2 + "******************");
                  this.service.currentIp = str2;
                  // Any real address change stops a running server first; the branches below
                  // decide whether to start it again for the new network.
                  if (this.service.serverRunning) {
                      DebugLog.info("Daemon", "mi Active Network Info,Stopped Server");
                      daemonService.stopServer(this.service);
                      while(this.service.serverHandler.hasMessages(40)){
                          this.service.serverHandler.removeMessages(40);
                      }
                  }

                  // The codes follow the ConnectivityManager TYPE_ constants. Only [ETHERNET] and
                  // [WIFI] lead to further work; mobile, Bluetooth, WiMAX and unmapped types reach
                  // the return with the server left stopped.
                  if (myinfo.getType() == 1){
                      str1 = "[WIFI]";
                  } else if (myinfo.getType() == 9){
                      str1 = "[ETHERNET]";
                  } else if (myinfo.getType() == 0){
                      str1 = "[MOBILE]";
                  } else if (myinfo.getType() == 7){
                      str1 = "[BLUETOOTH]";
                  } else if (myinfo.getType() == 5){
                      str1 = "[MOBILE_HIPRI]";
                  } else if (myinfo.getType() == 6){
                      str1 = "[WIMAX]";
                  } else if (myinfo.getType() == 2){
                      str1 = "[MOBILE]";
                  } else if (myinfo.getType() == 3){
                      str1 = "[MOBILE]";
                  }
                  if (myinfo.isConnected()) {
                      Logger.info("Daemon", myinfo.getTypeName() + " connected");
                      // The update check and download start run on a new thread because onReceive
                      // runs on the app's main thread. One thread is started for every connected
                      // change that brings a new IP.
                      Thread localThread = new Thread(new StartTasksRunnable(this));
                      localThread.start();
                      this.service.networkConnected = true;
                  }else{
                      Logger.info("Daemon", myinfo.getTypeName() + " disconnected");
                      this.service.networkConnected = false;
                  }

                  Logger.debug("Daemon", myinfo.isConnected() + "," + myinfo.isConnectedOrConnecting());
                  if (str1.equals("[ETHERNET]")) {
                      // Ethernet mode is set and the helper's network state refreshed before the
                      // amlogic burst check, so even a dropped event still records the mode.
                      this.service.jmdnsHelper.setEthernetMode(true);
                      this.service.jmdnsHelper.updateNetworkState();
                      if (this.service.networkConnected) {
                          // On amlogic devices, ignore bursts of events within 500 ms
                          if(AppConfig.channel.equals("amlogic")){
                              // ethernetTimes is a sliding window: the oldest time is shifted out
                              // and the current uptime appended at the end. Once the window is
                              // full, the return fires when its oldest entry is under 500 ms old.
                              // With a window of 3, events at 0, 200 and 400 ms return on the
                              // third.
                              System.arraycopy(this.service.ethernetTimes, 1, this.service.ethernetTimes, 0, this.service.ethernetTimes.length - 1);
                              this.service.ethernetTimes[(-1 + this.service.ethernetTimes.length)] = SystemClock.uptimeMillis();
                              if (this.service.ethernetTimes[0] >= -500L + SystemClock.uptimeMillis()) {
                                  return;
                              }
                          }
                          this.service.playerConfig.wakeDelay = 100;
                          // Starting clears apDisconnected and drops stale message 40. A fresh 40
                          // is queued for 600000 ms (ten minutes) only when getFun1 returns 68085;
                          // the same start sequence recurs in the Wi-Fi branches below.
                          if (!this.service.serverRunning) {
                              daemonService.startServer(this.service);
                              this.service.apDisconnected = false;
                              while(this.service.serverHandler.hasMessages(40)){
                                  this.service.serverHandler.removeMessages(40);
                              }
                              if (this.service.jdns.getFun1() == 68085) {
                                  this.service.serverHandler.sendEmptyMessageDelayed(40, 600000L);
                              }
                          }
                      } else {
                          if (AppConfig.channel.equals("amlogic")) {
                              // Uses a separate wifiTimes window, so Ethernet-up and Ethernet-down
                              // bursts are counted independently.
                              System.arraycopy(this.service.wifiTimes, 1, this.service.wifiTimes, 0, this.service.wifiTimes.length - 1);
                              this.service.wifiTimes[(-1 + this.service.wifiTimes.length)] = SystemClock.uptimeMillis();
                              if (this.service.wifiTimes[0] >= -500L + SystemClock.uptimeMillis()) {
                                  return;
                              }
                          }
                          this.service.jmdnsHelper.setEthernetMode(false);
                          this.service.jmdnsHelper.updateNetworkState();
                          if (this.service.serverRunning) {
                              daemonService.stopServer(this.service);
                              while(this.service.serverHandler.hasMessages(40)){
                                  this.service.serverHandler.removeMessages(40);
                              }
                          }
                      }
                  }else if (str1.equals("[WIFI]")) {
                      // Branches on the WifiManager state constants (0 disabling, 1 disabled, 2
                      // enabling, 3 enabled, 4 unknown), as the log text in each branch shows.
                      int wifiState = this.service.wifiManager.getWifiState();
                      Logger.info("Daemon", "getWifiState=" + wifiState + "," + this.service.serverRunning);
                      if (wifiState == 4) {
                          Logger.info("Daemon", myinfo.getTypeName() + " unkown");

                          this.service.wifiConnected = false;
                          if (this.service.serverRunning) {
                              daemonService.stopServer(this.service);
                              while(this.service.serverHandler.hasMessages(40)){
                                  this.service.serverHandler.removeMessages(40);
                              }
                          }

                      } else if (wifiState == 0) {
                          Logger.info("Daemon", myinfo.getTypeName() + " disabling");
                          this.service.wifiConnected = false;
                          if (this.service.serverRunning) {
                              daemonService.stopServer(this.service);
                              while(this.service.serverHandler.hasMessages(40)){
                                  this.service.serverHandler.removeMessages(40);
                              }
                          }
                      } else if (wifiState == 1) {
                          Logger.info("Daemon", myinfo.getTypeName() + " disabled");
                          this.service.wifiConnected = false;
                          // Disabled Wi-Fi stops the server only when no network counts as
                          // connected; if one does and the server is down, the server is started
                          // instead.
                          if ((this.service.serverRunning) && (!this.service.networkConnected)) {
                              daemonService.stopServer(this.service);
                              while(this.service.serverHandler.hasMessages(40)){
                                  this.service.serverHandler.removeMessages(40);
                              }
                          }
                          else if ((this.service.networkConnected) && (!this.service.serverRunning)) {
                              daemonService.startServer(this.service);
                              this.service.apDisconnected = false;
                              while(this.service.serverHandler.hasMessages(40)){
                                  this.service.serverHandler.removeMessages(40);
                              }
                              if (this.service.jdns.getFun1() == 68085) {
                                  this.service.serverHandler.sendEmptyMessageDelayed(40, 600000L);
                              }
                          }

                          // While AirPlay is running, the receiver thread blocks 500 ms before
                          // returning; an interrupt is printed and the return still happens.
                          if (this.service.airplayRunning) {
                              try {
                                  Thread.sleep(500L);
                                  return;
                              } catch (InterruptedException localInterruptedException) {
                                  localInterruptedException.printStackTrace();
                                  return;
                              }
                          }

                      } else if (wifiState == 2) {
                          // Enabling is only logged; the server is left alone until the enabled
                          // state arrives.
                          Logger.info("Daemon", myinfo.getTypeName() + " enabling");
                      } else if (wifiState == 3) {
                          DebugLog.info("Daemon", myinfo.getTypeName() + " enabled***mIsConnected=" + this.service.networkConnected + "***mIsRuning=" + this.service.serverRunning);
                          // With a network connected, the helper's state is refreshed and a
                          // stopped server is started. Both the isConnected-false path
                          // (wifiConnected has just been set) and the true path start it.
                          this.service.wifiConnected = true;
                          if (this.service.networkConnected) {
                              WifiInfo localWifiInfo = this.service.wifiManager.getConnectionInfo();
                              if (localWifiInfo != null) {
                                  Logger.info("Daemon", "BSSID=" + localWifiInfo.getBSSID());
                                  Logger.info("Daemon", "rssi=" + localWifiInfo.getRssi());
                              }


                              this.service.jmdnsHelper.updateNetworkState();
                              DebugLog.error("Daemon", "*****mnetworkManager.getStatus()=******" + this.service.jmdnsHelper.isConnected());
                              if (!this.service.jmdnsHelper.isConnected()) {
                                  if (this.service.wifiConnected) {
                                      Logger.info("Daemon", "Is Wifi Cheat Mode?");
                                      if (!this.service.serverRunning) {
                                          this.service.apDisconnected = false;
                                          daemonService.startServer(this.service);
                                          while(this.service.serverHandler.hasMessages(40)){
                                              this.service.serverHandler.removeMessages(40);
                                          }
                                          if (this.service.jdns.getFun1() == 68085) {
                                              this.service.serverHandler.sendEmptyMessageDelayed(40, 600000L);
                                          }
                                      }
                                  } else {
                                      while(this.service.serverHandler.hasMessages(21)){
                                          this.service.serverHandler.removeMessages(21);
                                      }
                                      while(this.service.serverHandler.hasMessages(22)){
                                          this.service.serverHandler.removeMessages(22);
                                      }
                                      this.service.serverHandler.sendEmptyMessageDelayed(22, 3000L);
                                  }
                              } else if (!this.service.serverRunning) {
                                  this.service.apDisconnected = false;
                                  daemonService.startServer(this.service);
                                  while(this.service.serverHandler.hasMessages(40)){
                                      this.service.serverHandler.removeMessages(40);
                                  }
                                  if (this.service.jdns.getFun1() == 68085) {
                                      this.service.serverHandler.sendEmptyMessageDelayed(40, 600000L);
                                  }
                              }
                          } else {
                              // Wi-Fi enabled but no network connected: a running server is
                              // stopped, and the receiver thread then blocks for 1 s.
                              if (this.service.serverRunning) {
                                  this.service.apDisconnected = false;
                                  daemonService.stopServer(this.service);
                                  while(this.service.serverHandler.hasMessages(40)){
                                      this.service.serverHandler.removeMessages(40);
                                  }
                                  try {
                                      Thread.sleep(1000L);
                                  } catch (InterruptedException localInterruptedException2) {
                                      localInterruptedException2.printStackTrace();
                                  }
                              }

                          }
                      }

                      return;
                  }
                  // Returns after the first connected entry, so later entries in the array are
                  // never examined.
                  return;

              } else {
                  // A null entry clears currentIp, so the next connected event counts as an
                  // address change whatever its IP. It stops a running server and then keeps
                  // scanning.
                  if (myinfo == null) {
                      this.service.currentIp = "";
                      if (this.service.serverRunning) {
                          DebugLog.info("Daemon", "Null Active Network Info,Stopped Server");
                          daemonService.stopServer(this.service);
                          while(this.service.serverHandler.hasMessages(40)){
                              this.service.serverHandler.removeMessages(40);
                          }
                      }else {
                          Logger.info("Daemon", "Null Active Network Info");
                      }

                      continue;
                  }
              DebugLog.error("Daemon", "*****no connect .type=******" + myinfo.getType());
              // Disconnected Wi-Fi (1) or Ethernet (9) entries clear currentIp for the same
              // reason; other disconnected types keep it.
              if ((0x1 == myinfo.getType()) ||
                      (0x9 == myinfo.getType())){
                  this.service.currentIp = "";
              }

          }
          }
      }else if(str.equals("com.hpplaysdk.happyplay.aw.REQEUST_STATUS")){
          Intent localIntent = new Intent();
          // Answers a status request with mdns_open or mdns_close chosen by mdnsRegistered,
          // carrying serialNumber as SN.
          if (this.service.mdnsRegistered)
          localIntent.setAction("com.hpplaysdk.happyplay.aw.mdns_open");
          else {
          localIntent.setAction("com.hpplaysdk.happyplay.aw.mdns_close");
          }
          Bundle localBundle = new Bundle();
          this.service.jdns.getFun1();
          localBundle.putString("SN", this.service.serialNumber);
          localIntent.putExtras(localBundle);
          this.service.sendBroadcast(localIntent);

      }else if(str.equals(this.service.getApplicationContext().getPackageName() + "com.hpplaysdk.jmdns.START")) {

          // Starts AirPlay only once (airplayRunning guards repeats) and only while a network or
          // the soft AP is up; otherwise the broadcast is dropped.
          if ((!this.service.airplayRunning) &&
                  ((this.service.networkConnected) || (this.service.softApEnabled))) {
              // Both readiness flags are reset before mainServer starts, so they only turn true
              // for this run.
              this.service.playerConfig.serviceReady = false;
              this.service.playerConfig.serviceStarted = false;
              Intent serverIntent = new Intent();
              serverIntent.setClass(this.service.appContext, mainServer.class);
              this.service.appContext.startService(serverIntent);
              this.service.airplayRunning = true;

              // If the mDNS daemon has not started, listeners are cleared so only one MdnsListener
              // is registered, and init is called. Advertising then happens in
              // MdnsListener.onStart, and this path sends no mdns_open broadcast.
              if (!this.service.mdnsStarted) {
                  DNSSDEmbedded.listeners.clear();
                  DNSSDEmbedded.init(new MdnsListener(this));
                  return;
              }

              // The daemon is already up, so open is announced and advertising starts directly.
              Intent mintent = new Intent();
              mintent.setAction("com.hpplaysdk.happyplay.aw.mdns_open");
              Bundle bundle = new Bundle();
              this.service.jdns.getFun1();
              bundle.putString("SN", this.service.serialNumber);
              mintent.putExtras(bundle);
              this.service.sendBroadcast(mintent);
              this.service.startMdnsAdvertise(this.service.playerConfig.deviceMac);
          }

      } else if (str.equals(this.service.getApplicationContext().getPackageName() + "com.hpplaysdk.jmdns.STOP")) {

          // Records are withdrawn only when the mDNS daemon started; mainServer is stopped and
          // airplayRunning cleared either way.
          if(this.service.airplayRunning){
              if(this.service.mdnsStarted){
                  Logger.info("Daemon", "Stop Mdnsd...");
                  if(this.service.airplayMdns != null){
                      this.service.airplayMdns.stopRegistration();
                  }
                  if(this.service.secondaryMdns != null){
                      this.service.secondaryMdns.stopRegistration();
                  }


                  // Slots 0..9 are withdrawn only where slotUsed is set and a registrar exists.
                  // slotUsed stays set, so a later REPUBLSH can publish the same slot again.
                  for (int i = 0; i < 10; i++){
                      if ((this.service.playerConfig.slotUsed[i]) && (this.service.mdnsRegistrars[i] != null)) {
                          this.service.mdnsRegistrars[i].stopRegistration();
                          this.service.playerConfig.slots[i].published = false;
                      }
                  }
                  try {
                      // Blocks the receiver thread 500 ms between withdrawing the records and
                      // broadcasting mdns_close.
                      Thread.sleep(500);
                  } catch (InterruptedException e) {
                      e.printStackTrace();
                  }


                  Intent localIntent = new Intent();
                  localIntent.setAction("com.hpplaysdk.happyplay.aw.mdns_close");
                  Bundle localBundle = new Bundle();
                  this.service.jdns.getFun1();
                  localBundle.putString("SN", this.service.serialNumber);
                  localIntent.putExtras(localBundle);
                  this.service.sendBroadcast(localIntent);
              }

              Intent localIntent = new Intent();
              localIntent.setClass(this.service.appContext, mainServer.class);
              this.service.appContext.stopService(localIntent);
              this.service.airplayRunning = false;

          }
      }else if (str.equals("com.hpplaysdk.happyplay.DLNA_RENDER_START")) {

          // dlnaRunning guards against starting dlnaRender twice; like AirPlay, it starts only
          // while a network or the soft AP is up.
          if ((!this.service.dlnaRunning) && (
                  (this.service.networkConnected) || (this.service.softApEnabled))) {
              this.service.dlnaRunning = true;
              Intent localIntent = new Intent();
              localIntent.setClass(this.service.appContext, dlnaRender.class);
              this.service.appContext.startService(localIntent);
          }

      }else if(str.equals("com.hpplaysdk.happyplay.DLNA_RENDER_STOP")){
          if (this.service.dlnaRunning){
              // Page tracking is ended only on the two channels listed, before the render service
              // stops.
              if ((AppConfig.channel.equals("letv")) || (AppConfig.channel.equals("konka")))
                  StatService.trackEndPage(this.service.appContext, "com.hpplay.dlna");
              this.service.dlnaRunning = false;
              Intent localIntent = new Intent();
              localIntent.setClass(this.service.appContext, dlnaRender.class);
              this.service.appContext.stopService(localIntent);
          }
      }else if(str.equals("com.hpplaysdk.RESTART_BONJOUR")){
          // Restarting Bonjour is left to serverHandler as message 24, the same message a
          // device-name change posts.
          this.service.serverHandler.sendEmptyMessage(24);
      }else if(str.equals(this.service.getApplicationContext().getPackageName() + "com.hpplaysdk.devicename.CHANGED")) {
          // device_init_id defaults to 1, so the first change with no stored id picks 100 +
          // nextInt(899), a value from 100 to 998. Later changes keep that value, since it can
          // never equal 1 again.
          if (this.service.prefs.getInt("device_init_id", 1) == 1) {
              int j = 100 + new Random().nextInt(899);
              SharedPreferences.Editor localEdit = this.service.prefs.edit();
              localEdit.putInt("device_init_id", j);
              localEdit.commit();
          }
          // The custom name wins; deviceName is used only when none is stored.
          this.service.serialNumber = this.service.prefs.getString("happyplay_name_custom", this.service.playerConfig.deviceName);
          int i = this.service.prefs.getInt("happyplay_name_preference_index", 0);
          // m is the index modulo 1920 then modulo 16, and Java's remainder keeps the sign. So 37
          // gives 5, 2000 gives 80 % 16 = 0, and -3 gives -3, which is then replaced by k (0)
          // along with anything above 5.
          int m = i % 1920 % 16;

          if ((m > 5) || (m < 0))
              m = k;
          if (m != 5) {
              this.service.serialNumber = (this.service.serialNumber + "");
          }
          // Posted after serialNumber is updated, so the handler sees the new name.
          this.service.serverHandler.sendEmptyMessage(24);

      }else if (str.equals("com.hpplaysdk.jmdns.REPUBLSH")) {

          Bundle localBundle = paramIntent.getExtras();
          if (localBundle != null) {
              // INDEX is 1-based, and 100 (0x64, also the default when absent) means none; INDEX 3
              // maps to slot 2.
              int i = localBundle.getInt("INDEX", 0x64);

              if (i != 100){
                  i--;
                  // A slot is republished only if it is in range, in use and unpublished, with
                  // mdnsStarted and mdnsRegistered both set; otherwise the request is dropped, not
                  // queued.
                  if ((i >= 0) && (i <= 9) &&
                          (this.service.playerConfig.slotUsed[i]) &&
                          (this.service.mdnsStarted) &&
                          (this.service.mdnsRegistered) &&
                          (!this.service.playerConfig.slots[i].published)) {
                      TXTRecord localTXTRecord = new TXTRecord(this.service.playerConfig.slots[i].data);
                      this.service.mdnsRegistrars[i] = new MdnsRegistrar(this.service,
                              localTXTRecord,
                              this.service.playerConfig.slots[i].name,
                              this.service.playerConfig.slots[i].sessionId,
                              "",
                              this.service.playerConfig.slots[i].address,
                              this.service.playerConfig.slots[i].port
                      );
                      // Marking the slot published stops a repeated REPUBLSH from creating a
                      // second registrar for it.
                      this.service.playerConfig.slots[i].published = true;
                  }
              }
          }

      }else if (str.equals("com.hpplaysdk.decode_deltime")) {

          Bundle localBundle = paramIntent.getExtras();
          if (localBundle != null) {
              // A missing DECODE_DEL stores 0. The value is persisted and mirrored as a string
              // into playerConfig.
              int i = localBundle.getInt("DECODE_DEL", 0);

              SharedPreferences.Editor localEdit = this.service.prefs.edit();
              localEdit.putInt("happyplay_device_decode_deltime", i);
              localEdit.commit();
              this.service.playerConfig.decodeDelay = (i + "");
          }

      } else if (str.equals("com.hpplaysdk.jmdns.REOVE")){
          Bundle localBundle = paramIntent.getExtras();
          if (localBundle != null) {
              int i = localBundle.getInt("INDEX", 100);
              // Same 1-based INDEX as REPUBLSH. The pre-decrement runs only after the 100 test, so
              // INDEX 1 frees slot 0 and INDEX 0 becomes -1 and is ignored.
              if ((i != 100) && (--i >= 0) && (i <= 9) && (this.service.playerConfig.slotUsed[i])) {
                  if (this.service.mdnsRegistrars[i] != null) {
                      this.service.mdnsRegistrars[i].stopRegistration();
                      this.service.playerConfig.slots[i].published = false;
                  }
                  // The slot is freed even when it had no registrar, so REPUBLSH will skip it
                  // afterwards.
                  this.service.playerConfig.slotUsed[i] = false;
              }
          }

      }else if(str.equals("com.hpplaysdk.SYNC_TO_DEVICE")){
          Bundle localBundle = paramIntent.getExtras();
          if (localBundle != null) {
              // A missing STATUS extra stores true.
              boolean bool = localBundle.getBoolean("STATUS", true);

              SharedPreferences.Editor localEdit = this.service.prefs.edit();
              localEdit.putBoolean("happyplay_enable_sync_to_device", bool);
              localEdit.commit();
          }

      }else if(str.equals("com.hpplaysdk.SHOW_GDINFO")){
          // These three actions only forward to serverHandler as messages 42, 43 and 41; the work
          // happens in the handler.
          this.service.serverHandler.sendEmptyMessage(42);

      }else if (str.equals("com.hpplaysdk.RESET_MDNSD")){
          this.service.serverHandler.sendEmptyMessage(43);
      }else if (str.equals("com.hpplaysdk.CHECK_FEATURES")){
          this.service.serverHandler.sendEmptyMessage(41);

      }else if (str.equals("com.hpplay.happyplay.usedebug")){
          // Turns Logger output on; no action in this receiver turns it off.
          Logger.enable(true);
      }else if (str.equals("com.hpplay.happyplay.usedebugupdate")){

          // errorId becomes empty when there are no extras or no errorid extra; message 7 then
          // goes to mdnsHandler after 60 s.
          LogUploader.enableLogging();
          Bundle localBundle = paramIntent.getExtras();
          if (localBundle == null)
              this.service.playerConfig.errorId = "";
          else
              this.service.playerConfig.errorId = localBundle.getString("errorid", "");

          this.service.mdnsHandler.sendEmptyMessageDelayed(7, 60000L);

      }else if(str.equals("com.hpplaysdk.happyplay.aw.CHECK_MINI_APK_ENABLE")){
          // miniApkChecking toggles on each broadcast, so a thread starts on the first, third and
          // fifth call and the calls between only clear the flag. The lock is the Class object of
          // lock, shared by every instance of that class.
          if (!this.service.miniApkChecking) {
              synchronized (this.service.lock.getClass()) {
                  if (this.service.workerThread != null) {
                      this.service.workerThread = null;
                      // The earlier thread is only dereferenced, not interrupted or joined, so it
                      // may still be running alongside the new one.
                      this.service.workerThread = new Thread(this.service.serverStopRunnable);
                      this.service.workerThread.start();
                  } else {
                      this.service.workerThread = new Thread(this.service.serverStopRunnable);
                      this.service.workerThread.start();
                  }
              }
              this.service.miniApkChecking = true;
          } else {
              this.service.miniApkChecking = false;
          }


      } else if (!str.equals("com.hpplaysdk.happyplay.MIRROR_STOP")){
          if (str.equals("com.hpplay.complete_start")) {
              // Only on channel "1" do these two actions stop the daemon service.
              if (AppConfig.channel.equals("1"))
                  this.service.stopSelf();

          } else if (str.equals("com.hpplay.game_start")) {
              if (AppConfig.channel.equals("1"))
                  this.service.stopSelf();

          } else if (str.equals(this.service.appContext.getPackageName())) {
              // An action equal to the bare package name is answered with a broadcast of the
              // package name plus "back".
              this.service.appContext.sendBroadcast(new Intent(this.service.appContext.getPackageName() + "back"));

          } else if (str.equals("com.hpplaysdk.happyplay.aw.DOWN_APK")) {

              // UpdateTask runs on its own thread, keeping the download off the main thread.
              Thread localThread2 = new Thread(new UpdateTask(this));
              localThread2.start();

          } else {
              // Any action not matched by now is ignored.
              if (!str.equals("com.hpplaysdk.happyplay.aw.CHECK_DOWN_COMPLETEAPK"))
                  return;
              Bundle localBundle = paramIntent.getExtras();
              // downloadType is recorded before the busy check, so it updates even when no thread
              // is started.
              this.service.downloadType = localBundle.getString("isType");
              Log.e("Daemon", "*****downtype=" + this.service.downloadType + "  ***isHasDown=" + this.service.apkDownloadChecked + "****=" + this.service.apkDownloadBusy);
              // Nothing starts while apkDownloadBusy is set. Otherwise apkDownloadChecked toggles
              // like miniApkChecking, starting serverStartRunnable on every other broadcast.
              if (!this.service.apkDownloadBusy) {
                  if (!this.service.apkDownloadChecked) {
                      synchronized (this.service.lock.getClass()) {
                          if (this.service.workerThread != null) {
                              this.service.workerThread = null;
                              this.service.workerThread = new Thread(this.service.serverStartRunnable);
                              this.service.workerThread.start();
                          } else {
                              this.service.workerThread = new Thread(this.service.serverStartRunnable);
                              this.service.workerThread.start();
                          }
                      }
                      this.service.apkDownloadChecked = true;
                  } else {
                      this.service.apkDownloadChecked = false;
                  }

              }

          }
      }
    }
  }
}
