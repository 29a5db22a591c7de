/*
 * Message dispatcher for daemonService that runs startup, network waits, mDNS advertising and
 * licence tasks as numbered messages. Startup begins at 370, which loads the native JDNS instance,
 * fills PlayerConfig from preferences and device checks, takes a multicast lock and posts 20.
 * Cases 21, 22 and 23 re-post themselves every 2 seconds until their condition holds. mDNS state
 * is shared through mdnsStarted and lastMdnsTime. Flags such as featureLoading and relicensing
 * stop a worker thread from being started twice.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.apple.dnssd.DNSSDEmbedded;
import com.hpplay.compat.DeviceInfo;
import com.tencent.stat.StatService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

final class ServiceHandler extends Handler
{
  daemonService service;

  ServiceHandler(daemonService paramdaemonService)
  {
    this.service = paramdaemonService;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    int i = 0;
    switch (paramMessage.what)
    {
      // Posted by 23 once storage is mounted, and by 370 at the end of setup.
      case 20:
        Log.i("Daemon", "DELAY INIT ...");
        new DaemonStartThread(this).start();
        break;
      // Polls every 2 s until connected. The server starts only for an "AP" connection with no
      // server already running, and apMode is then true.
      case 21:
        this.service.jmdnsHelper.updateNetworkState();
        if (!this.service.jmdnsHelper.isConnected())
        {
          Log.e("Daemon", "********************wait mnetworkManager");
          this.service.serverHandler.sendEmptyMessageDelayed(21, 2000L);
          break;
        }
        Log.e("Daemon", "**********networkManager=" + this.service.jmdnsHelper.getConnectionType());
        if ((this.service.jmdnsHelper.getConnectionType().equals("AP")) && (!this.service.serverRunning))
        {
          Logger.info("Daemon", "[AP] connected");
          this.service.networkReady = true;
          daemonService.startServer(this.service);
          this.service.apMode = true;
        }
        break;
      // Same polling as 21, but for "WIFI", and a successful start sets apMode false.
      case 22:
        this.service.jmdnsHelper.updateNetworkState();
        if (!this.service.jmdnsHelper.isConnected())
        {
          this.service.serverHandler.sendEmptyMessageDelayed(22, 2000L);
          break;
        }
        if ((this.service.jmdnsHelper.getConnectionType().equals("WIFI")) && (!this.service.serverRunning))
        {
          this.service.networkReady = true;
          daemonService.startServer(this.service);
          this.service.apMode = false;
        }
        break;
      // Re-checks every 2 s until external storage reports "mounted", then posts 20 after 500 ms.
      case 23:
        if (!Environment.getExternalStorageState().equals("mounted"))
        {
          Logger.info("Daemon", "Checking SDCARD......");
          this.service.serverHandler.sendEmptyMessageDelayed(23, 2000L);
          break;
        }
        this.service.serverHandler.sendEmptyMessageDelayed(20, 500L);
        break;
      // Stops every registration, then restarts advertising through 37 one second later.
      // notifyOpen is set true here and false in 39.
      case 24:
        this.service.notifyOpen = true;
        if (this.service.airplayMdns != null)
          this.service.airplayMdns.stopRegistration();
        if (this.service.secondaryMdns != null)
          this.service.secondaryMdns.stopRegistration();
        if (this.service.tertiaryMdns != null)
          this.service.tertiaryMdns.stopRegistration();
        // Only used slots that have a registrar are stopped. Each is marked unpublished so a later
        // advertise can publish it again.
        for (int j = 0; j < 10; j++)
        {
          if ((this.service.playerConfig.slotUsed[j]) && (this.service.mdnsRegistrars[j] != null))
          {
            this.service.mdnsRegistrars[j].stopRegistration();
            this.service.playerConfig.slots[j].published = false;
          }
        }
        try
        {
          // The sleep blocks this handler's looper thread for 500 ms, which delays every other
          // queued message.
          Thread.sleep(500L);
        }
        catch (InterruptedException localInterruptedException)
        {
          localInterruptedException.printStackTrace();
        }
        this.service.serverHandler.sendEmptyMessageDelayed(37, 1000L);
        break;
      case 25:
        Logger.info("Daemon", "Connect Server ... ");
        if (!this.service.destroyed)
          new UuidCheckThread(this).start();
        break;
      case 27:
        this.service.stopSelf();
        break;
      case 28:
        this.service.initializing = false;
        break;
      case 37:
        if (this.service.mdnsStarted)
        {
          Log.i("Daemon", "MDNSD Is Started");
          // re-advertise at most once every 10 seconds
          if (System.currentTimeMillis() - this.service.lastMdnsTime > 10000L)
            this.service.startMdnsAdvertise(this.service.playerConfig.deviceMac);
          // Refreshed even when advertising was skipped. With 37 arriving at 0 s and again at 8 s,
          // the second call is skipped and the 10 s window restarts from 8 s.
          this.service.lastMdnsTime = System.currentTimeMillis();
          break;
        }
        // The list is cleared before init so only one MdnsListener2 receives the start and end
        // callbacks.
        DNSSDEmbedded.listeners.clear();
        DNSSDEmbedded.init(new MdnsListener2(this));
        break;
      // Does nothing unless mDNS is started. Otherwise it announces the close and stops all
      // registrations as 24 does, but posts no restart.
      case 39:
      {
        if (!this.service.mdnsStarted)
        {
          Log.i("Daemon", "MDNSD Is Stopped");
          break;
        }
        this.service.notifyOpen = false;
        Intent localIntent2 = new Intent();
        localIntent2.setAction("com.hpplaysdk.happyplay.aw.mdns_close");
        Bundle localBundle2 = new Bundle();
        this.service.jdns.getFun1();
        localBundle2.putString("SN", this.service.serialNumber);
        localIntent2.putExtras(localBundle2);
        this.service.sendBroadcast(localIntent2);
        if (this.service.mdnsStarted)
        {
          if (this.service.airplayMdns != null)
            this.service.airplayMdns.stopRegistration();
          if (this.service.secondaryMdns != null)
            this.service.secondaryMdns.stopRegistration();
          if (this.service.tertiaryMdns != null)
            this.service.tertiaryMdns.stopRegistration();
          for (int j = 0; j < 10; j++)
          {
            if ((this.service.playerConfig.slotUsed[j]) && (this.service.mdnsRegistrars[j] != null))
            {
              this.service.mdnsRegistrars[j].stopRegistration();
              this.service.playerConfig.slots[j].published = false;
            }
          }
          try
          {
            Thread.sleep(500L);
          }
          catch (InterruptedException localInterruptedException2)
          {
            localInterruptedException2.printStackTrace();
          }
        }
        break;
      }
      // UuidInitThread starts only while relicensing is false, and this handler never sets that
      // flag itself.
      case 40:
        Log.i("Daemon", "Relicensing...");
        if (!this.service.relicensing)
          new UuidInitThread(this).start();
        break;
      // The flag is set before the thread starts and FeatureThread clears it at the end, so any 41
      // that arrives during a load is ignored.
      case 41:
        if (!this.service.featureLoading)
        {
          this.service.featureLoading = true;
          new FeatureThread(this).start();
        }
        break;
      case 42:
        if (!this.service.playerConfig.versionString.equals(""))
          Toast.makeText(this.service.appContext, this.service.playerConfig.versionString, 1).show();
        break;
      // Saves the fixed happyplay_uuid value to preferences and writes key bytes to happyplay.dat
      // under filesDir. It then hands the same value and directory to jdns and calls
      // resetLicence(true). IO failures are swallowed, so the native steps run even if the file
      // write failed.
      case 43:
      {
        File localFile = new File(new StringBuilder(String.valueOf(this.service.filesDir)).append("/happyplay.dat").toString());
        SharedPreferences.Editor localEditor1 = this.service.prefs.edit();
        localEditor1.putString("happyplay_uuid", "1e:08:64:9a:c8:0d000000000000088");
        localEditor1.commit();
        if (!localFile.exists())
        {
          try
          {
            localFile.createNewFile();
          }
          catch (IOException localIOException)
          {
          }
        }
        try
        {
          RandomAccessFile localRandomAccessFile = new RandomAccessFile(localFile, "rw");
          // configKeyBytes must hold at least 512 bytes. A shorter array throws
          // IndexOutOfBoundsException, which the IOException catch does not handle.
          localRandomAccessFile.write(this.service.configKeyBytes, 0, 512);
          localRandomAccessFile.close();
        }
        catch (IOException localIOException)
        {
        }
        this.service.jdns.setFun131("1e:08:64:9a:c8:0d000000000000088", this.service.filesDir);
        this.service.resetLicence(true);
        break;
      }
      // The start broadcast is sent only when AirPlayService is not among the first 80 running
      // services.
      case 44:
        if (!SdkServiceForRestart.isServiceRunning(this.service.appContext, "com.hpplay.happyplay.aw.AirPlayService"))
          this.service.appContext.sendBroadcast(new Intent("com.hpplay.happyplay.STARTAIRPLAYSERVICE"));
        break;
      // Full startup. Mode 0 first broadcasts stop requests to other daemons. Any other mode quits
      // when otherSdkRunning is set.
      case 370:
      {
        if (AppConfig.mode == 0)
        {
          Intent localIntent3 = new Intent("com.hpplaysdk.happyplay.StopDaemon");
          this.service.sendBroadcast(localIntent3);
          Logger.info("Daemon", "Force Stop SDK Daemon...");
          Intent localIntent4 = new Intent("com.hpplayprivatesdk.happyplay.StopDaemon");
          this.service.sendBroadcast(localIntent4);
          Logger.info("Daemon", "Force Stop apk Daemon...");
        }
        else if (this.service.otherSdkRunning)
        {
          this.service.stopSelf();
          Log.i("Daemon", "Another App With The SDk Is Running, Skipped");
          break;
        }
        this.service.initState();
        // A null instance here, or UnsatisfiedLinkError from getFun1 below, both end the same way:
        // a NOT_SUPPORT broadcast, stopSelf, and no further setup.
        this.service.jdns = JDNS.getInstanceWithContext(this.service.appContext);
        if (this.service.jdns == null)
        {
          Intent localIntent5 = new Intent("com.hpplaysdk.happyplay.NOT_SUPPORT");
          this.service.sendBroadcast(localIntent5);
          this.service.stopSelf();
          Log.i("Daemon", "Load so file failed, Not support device...");
          break;
        }
        try
        {
          this.service.lastNetworkType = this.service.jdns.getFun1();
        }
        catch (UnsatisfiedLinkError localUnsatisfiedLinkError)
        {
          localUnsatisfiedLinkError.printStackTrace();
          Intent localIntent6 = new Intent("com.hpplaysdk.happyplay.NOT_SUPPORT");
          this.service.sendBroadcast(localIntent6);
          this.service.stopSelf();
          Log.i("Daemon", "Not Support Device...");
          break;
        }
        // 1 marks an unset id. The replacement comes from nextInt(899) + 100, which gives
        // 100..998, so it can never be 1 and is drawn only once.
        if (this.service.prefs.getInt("device_init_id", 1) == 1)
        {
          int initId = new Random().nextInt(899) + 100;
          SharedPreferences.Editor localEditor2 = this.service.prefs.edit();
          localEditor2.putInt("device_init_id", initId);
          localEditor2.commit();
        }
        this.service.serialNumber = this.service.prefs.getString("happyplay_name_custom", this.service.playerConfig.deviceName);
        // Reduces the stored index modulo 1920 and then modulo 16, giving a range of -15..15, and
        // anything outside 0..5 counts as 0. For example, 21 % 1920 = 21 and 21 % 16 = 5.
        int nameIndex = this.service.prefs.getInt("happyplay_name_preference_index", 0) % 1920 % 16;
        if ((nameIndex > 5 || nameIndex < 0 ? 0 : nameIndex) != 5)
        {
          String str1 = this.service.serialNumber;
          this.service.serialNumber = new StringBuilder(String.valueOf(str1)).append("").toString();
        }
        String deviceType = DeviceInfo.getChipCode();
        // Only the first byte of the chip code reaches the native layer. An empty code would throw
        // ArrayIndexOutOfBoundsException.
        byte typeByte = deviceType.getBytes()[0];
        this.service.jdns.setFun26(typeByte);
        this.service.playerConfig.isRotated = this.service.prefs.getBoolean("happyplay_notcpdelay", false);
        this.service.playerConfig.deviceVersion = this.service.filesDir;
        this.service.playerConfig.deviceType = deviceType;
        this.service.playerConfig.refreshCount = 0;
        this.service.playerConfig.appContext = this.service.appContext;
        DeviceInfo deviceInfo = new DeviceInfo();
        this.service.playerConfig.lastStatus = deviceInfo.detectAllwinnerVersion();
        this.service.playerConfig.deviceModel = Build.CPU_ABI;
        PlayerConfig localPlayerConfig = this.service.playerConfig;
        boolean hasMirrorLib;
        // isScreenOn is true only on SDK 23 or lower when the mirror library file exists.
        if (Build.VERSION.SDK_INT > 23)
        {
          Log.e("PlatformType", "PlatformType=" + Build.VERSION.SDK_INT);
          hasMirrorLib = false;
        }
        else if (new File("/system/lib/libskyplaymirror.so").exists())
        {
          hasMirrorLib = true;
        }
        else
        {
          hasMirrorLib = false;
        }
        localPlayerConfig.isScreenOn = hasMirrorLib;
        this.service.playerConfig.isLandscape = new File("/system/lib/liblebodlna-jni.so").exists();
        if (this.service.getUid() > 1000)
          Log.i("Daemon", "android.uid.system required!");
        // i is still 0 from the top of the method, so this nulls registrars 0 through 8.
        for (; i < 9; i++)
          this.service.mdnsRegistrars[i] = null;
        if (this.service.getPackageManager().checkPermission("android.permission.INJECT_EVENTS", this.service.appContext.getPackageName()) != 0)
          Log.i("Daemon", "Need to Add Permission android.permission.INJECT_EVENTS ");
        // A contrast of 0 means unset. The value is read from "remote_port", defaulting to 52266,
        // and written back, so the default is persisted on first run.
        if (this.service.playerConfig.contrast == 0)
        {
          this.service.playerConfig.contrast = this.service.prefs.getInt("remote_port", 52266);
          SharedPreferences.Editor localEditor3 = this.service.prefs.edit();
          localEditor3.putInt("remote_port", this.service.playerConfig.contrast);
          localEditor3.commit();
        }
        JDNS.getHttpDate();
        this.service.wifiManager = ((WifiManager)this.service.getSystemService("wifi"));
        this.service.connectivityManager = ((ConnectivityManager)this.service.getSystemService("connectivity"));
        this.service.jmdnsHelper = NetworkInfoHelper.getInstance(this.service.appContext);
        // With reference counting on, every acquire needs its own release, and the isHeld check
        // avoids adding a second hold here.
        this.service.multicastLock = this.service.wifiManager.createMulticastLock("mylockjmdns");
        this.service.multicastLock.setReferenceCounted(true);
        if (!this.service.multicastLock.isHeld())
          this.service.multicastLock.acquire();
        this.service.serverHandler.sendEmptyMessageDelayed(20, 100L);
        // Lifecycle stats are registered only for two channel values, and every other channel
        // leaves through this break.
        if ((!AppConfig.channel.equals("letv")) && (!AppConfig.channel.equals("konka")))
          break;
        StatService.registerActivityLifecycleCallbacks(this.service.getApplication());
        break;
      }
      default:
        break;
    }
    super.handleMessage(paramMessage);
  }
}
