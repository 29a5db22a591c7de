/*
 * Runs the start-up step of the daemon service on a background thread. It first makes sure that
 * ports, a device id and a device MAC are stored in preferences, and then looks for happyplay.dat
 * in the files directory. If the file is missing, it deletes older copies, marks a first run and
 * probes the active network, scheduling serverHandler messages to try again later. If the file
 * exists, it restores or fetches a 32-character id, passes it to jdns and checks IsHappyPlay, with
 * up to 20 delayed retries. On success it starts jmdnsHelper and calls startClientBonjour.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.util.Log;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Random;

final class DaemonStartThread extends Thread
  {
    /**
     * Gives access to the service whose playerConfig, prefs, jdns, wifiManager and serverHandler
     * this thread reads and updates.
     */
    private ServiceHandler handler;

    DaemonStartThread(ServiceHandler paramServiceHandler)
    {
      this.handler = paramServiceHandler;
    }

    public final void run()  {
      Log.e("Daemon", "4**************************thread id=" + Thread.currentThread().getId());
      // Ports are loaded only when one of them is still 0. The stored or default values (52233,
      // 52244 and 7020) are written straight back, so later passes find them in preferences.
      if ((this.handler.service.playerConfig.airplayPort == 0) || (this.handler.service.playerConfig.raopPort == 0))
      {
        this.handler.service.playerConfig.airplayPort = this.handler.service.prefs.getInt("airplay_port", 52233);
        this.handler.service.playerConfig.raopPort = this.handler.service.prefs.getInt("raop_port", 52244);
        this.handler.service.playerConfig.mirrorPort = this.handler.service.prefs.getInt("mirror_port", 7020);
        SharedPreferences.Editor localEditor = this.handler.service.prefs.edit();
        localEditor.putInt("airplay_port", this.handler.service.playerConfig.airplayPort);
        localEditor.putInt("raop_port", this.handler.service.playerConfig.raopPort);
        localEditor.putInt("mirror_port", this.handler.service.playerConfig.mirrorPort);
        localEditor.commit();
      }
      // The default 1 is returned only when no id is stored, because nextInt(899) gives 0..898 and
      // the stored id is therefore 100..998. The id is created once.
      if (this.handler.service.prefs.getInt("device_init_id", 1) == 1)
      {
        int i = 100 + new Random().nextInt(899);
        SharedPreferences.Editor localEditor = this.handler.service.prefs.edit();
        localEditor.putInt("device_init_id", i);
        localEditor.commit();
      }
      this.handler.service.playerConfig.deviceMac = this.handler.service.prefs.getString("device_mac", "");
      if ("".equals(this.handler.service.playerConfig.deviceMac))
      {
        // no stored MAC yet: build a random one and persist it
        byte[] arrayOfByte = new byte[6];
        new Random().nextBytes(arrayOfByte);
        for (int i = 0; i < arrayOfByte.length; i++)
        {
          // Each byte becomes two lowercase hex digits, so -1 gives "ff". The result has six pairs
          // and five colons, such as "0a:ff:3c:00:7d:12".
          this.handler.service.playerConfig.deviceMac = new StringBuilder(String.valueOf(this.handler.service.playerConfig.deviceMac)).append(String.format("%02x", new Object[] { Byte.valueOf(arrayOfByte[i]) })).toString();
          // A colon follows every byte except the last one.
          if (i < -1 + arrayOfByte.length)
            this.handler.service.playerConfig.deviceMac = new StringBuilder(String.valueOf(this.handler.service.playerConfig.deviceMac)).append(":").toString();
        }
        SharedPreferences.Editor localEditor = this.handler.service.prefs.edit();
        localEditor.putString("device_mac", this.handler.service.playerConfig.deviceMac);
        localEditor.commit();
      }
      // This path and the one opened below are deleted whenever the filesDir copy is missing or no
      // id is stored, so only the filesDir copy remains.
      File localFile1 = new File("/mnt/sdcard/allcast/happyplay.dat");
      File localFile2 = new File(this.handler.service.filesDir + "/happyplay.dat");

      // Without the data file, this block only prepares the network and always returns at its end.
      // The id handling below runs only on a pass where the file exists.
      if (!localFile2.exists())
      {
        if (localFile1.exists())
          localFile1.delete();
        File localFile4 = new File("/mnt/private/mini/happyplay.dat");
        if (localFile4.exists())
          localFile4.delete();
        this.handler.service.firstRun = true;
        ConnectivityManager localConnectivityManager = (ConnectivityManager)this.handler.service.getSystemService("connectivity");
        NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
        // With no active network, message 20 is sent after 5 s. The same delayed retry is used for
        // every unresolved case below.
        if (localNetworkInfo == null)
        {
          Logger.d("Daemon", "Null NetworkInfo,Detect Network Info ......");
          this.handler.service.serverHandler.sendEmptyMessageDelayed(20, 5000L);
          return;
        }
        // Type 9 is ConnectivityManager.TYPE_ETHERNET and type 1 below is TYPE_WIFI; any other
        // type is retried.
        if (localNetworkInfo.getType() == 9)
        {
          Logger.d("Daemon", localNetworkInfo.getTypeName());
          if (daemonService.getEthernetIp(this.handler.service) == "")
          {
            Logger.d("Daemon", "Detect Ethernet Network Info ......");
            this.handler.service.serverHandler.sendEmptyMessageDelayed(20, 5000L);
            return;
          }
          daemonService.enableEthernet(this.handler.service, true);
        }
        else
        {
          if (localNetworkInfo.getType() != 1)
          {
            Logger.d("Daemon", "Unknown NetworkInfo,Detect Network Info ......");
            this.handler.service.serverHandler.sendEmptyMessageDelayed(20, 5000L);
            return;
          }
          WifiInfo localWifiInfo = this.handler.service.wifiManager.getConnectionInfo();
          if (localWifiInfo != null)
          {
            Logger.d("Daemon", localNetworkInfo.getTypeName());
            // With no MAC from WifiInfo, the interfaces are scanned by display name. Whichever of
            // wlan0 or eth0 comes first decides whether Wi-Fi or Ethernet is enabled. Running out
            // of interfaces enables neither.
            if (localWifiInfo.getMacAddress() == null)
            {
              scanInterfaces:
              {
                try
                {
                  Enumeration<NetworkInterface> localEnumeration = NetworkInterface.getNetworkInterfaces();
                  NetworkInterface localNetworkInterface;
                  do
                  {
                    if (!localEnumeration.hasMoreElements())
                      break scanInterfaces;
                    localNetworkInterface = localEnumeration.nextElement();
                    if (localNetworkInterface.getDisplayName().equals("wlan0"))
                    {
                      Logger.d("Daemon", "wlan0");
                      daemonService.enableWifi(this.handler.service, true);
                      break scanInterfaces;
                    }
                  } while (!localNetworkInterface.getDisplayName().equals("eth0"));
                  Logger.d("Daemon", "eth0");
                  daemonService.enableEthernet(this.handler.service, true);
                }
                catch (SocketException localSocketException3)
                {
                  Logger.d("Daemon", "Detect Wifi Network Info ......");
                  this.handler.service.serverHandler.sendEmptyMessageDelayed(20, 5000L);
                  return;
                }
                catch (NoSuchElementException localNoSuchElementException)
                {
                  Logger.d("Daemon", "Detect Wifi Network Info ......");
                  this.handler.service.serverHandler.sendEmptyMessageDelayed(20, 5000L);
                  return;
                }
              }
              // Work continues only if one of the two readiness flags is set; otherwise the thread
              // retries in 5 s.
              if (!this.handler.service.wifiReady && !this.handler.service.ethernetReady)
              {
                Logger.d("Daemon", "Detect Wifi Network Info ......");
                this.handler.service.serverHandler.sendEmptyMessageDelayed(20, 5000L);
                return;
              }
            }
            else
            {
              daemonService.enableWifi(this.handler.service, true);
            }
          }
          else
          {
            // This is the same wlan0/eth0 scan as above, used when getConnectionInfo returns null,
            // without logging the chosen interface.
            scanInterfacesQuietly:
            {
              try
              {
                Enumeration<NetworkInterface> localEnumeration = NetworkInterface.getNetworkInterfaces();
                NetworkInterface localNetworkInterface;
                do
                {
                  if (!localEnumeration.hasMoreElements())
                    break scanInterfacesQuietly;
                  localNetworkInterface = localEnumeration.nextElement();
                  if (localNetworkInterface.getDisplayName().equals("wlan0"))
                  {
                    daemonService.enableWifi(this.handler.service, true);
                    break scanInterfacesQuietly;
                  }
                } while (!localNetworkInterface.getDisplayName().equals("eth0"));
                daemonService.enableEthernet(this.handler.service, true);
              }
              catch (SocketException localSocketException2)
              {
                Logger.d("Daemon", "Detect Wifi Network Info ......");
                this.handler.service.serverHandler.sendEmptyMessageDelayed(20, 5000L);
                return;
              }
              catch (NoSuchElementException localNoSuchElementException)
              {
                Logger.d("Daemon", "Detect Wifi Network Info ......");
                this.handler.service.serverHandler.sendEmptyMessageDelayed(20, 5000L);
                return;
              }
            }
            if (!this.handler.service.wifiReady && !this.handler.service.ethernetReady)
            {
              Logger.d("Daemon", "Detect Wifi Network Info ......");
              this.handler.service.serverHandler.sendEmptyMessageDelayed(20, 5000L);
              return;
            }
          }
        }
        // If the network is not ready, started is set and message 25 is sent. If it is ready but
        // the AP is not configured, AP mode is switched on, a configuration built by the service
        // is added, enabled and saved, Wi-Fi is enabled, and message 20 is sent. Otherwise only
        // message 25 is sent, each after 5 s.
        if (!daemonService.isNetworkReady(this.handler.service))
        {
          if (!this.handler.service.started)
            this.handler.service.started = true;
          this.handler.service.serverHandler.sendEmptyMessageDelayed(25, 5000L);
        }
        else if (!this.handler.service.apConfigured)
        {
          daemonService.enableApMode(this.handler.service, true);
          WifiConfiguration localWifiConfiguration = this.handler.service.buildWifiConfiguration(this.handler.service.wifiManager, "HAPPY_PLAY", "12345678", 2);
          int j = this.handler.service.wifiManager.addNetwork(localWifiConfiguration);
          this.handler.service.wifiManager.enableNetwork(j, true);
          this.handler.service.wifiManager.saveConfiguration();
          this.handler.service.wifiManager.setWifiEnabled(true);
          this.handler.service.serverHandler.sendEmptyMessageDelayed(20, 5000L);
        }
        else
        {
          this.handler.service.serverHandler.sendEmptyMessageDelayed(25, 5000L);
        }
        return;
      }
      // "none" is the default, returned when no id has been stored yet.
      String str1 = this.handler.service.prefs.getString("happyplay_uuid", "none");
      if (str1.equals("none"))
      {
        if (localFile2.exists())
          localFile2.delete();
        if (localFile1.exists())
          localFile1.delete();
        File localFile3 = new File("/mnt/private/mini/happyplay.dat");
        if (localFile3.exists())
          localFile3.delete();
        // Both branches fetch getFun130, fix its length at 32, pass it to setFun131 with filesDir
        // and store it as happyplay_uuid. When getFun120 is false, the branch then schedules
        // message 20 and returns; the other branch falls through to the IsHappyPlay check.
        if (!this.handler.service.jdns.getFun120())
        {
          String str4 = this.handler.service.jdns.getFun130();
          // A null result stores nothing and retries in 5 s.
          if (str4 == null)
          {
            this.handler.service.serverHandler.sendEmptyMessageDelayed(20, 5000L);
            return;
          }
          // Padding and then cutting fixes the length at 32. A 20-character value gains 32 zeros
          // (52 characters) and is cut back to its first 32, which is the value plus 12 zeros.
          if (str4.length() < 32)
            str4 = new StringBuilder(String.valueOf(str4)).append("00000000000000000000000000000000").toString();
          if (str4.length() > 32)
            str4 = str4.substring(0, 32);
          this.handler.service.jdns.setFun131(str4, this.handler.service.filesDir);
          SharedPreferences.Editor localEditor = this.handler.service.prefs.edit();
          localEditor.putString("happyplay_uuid", str4);
          localEditor.commit();
          this.handler.service.serverHandler.sendEmptyMessageDelayed(20, 5000L);
          return;
        }
        String str3 = this.handler.service.jdns.getFun130();
        if (str3 == null)
        {
          this.handler.service.serverHandler.sendEmptyMessageDelayed(20, 5000L);
          return;
        }
        if (str3.length() < 32)
          str3 = new StringBuilder(String.valueOf(str3)).append("00000000000000000000000000000000").toString();
        if (str3.length() > 32)
          str3 = str3.substring(0, 32);
        this.handler.service.jdns.setFun131(str3, this.handler.service.filesDir);
        SharedPreferences.Editor localEditor = this.handler.service.prefs.edit();
        localEditor.putString("happyplay_uuid", str3);
        localEditor.commit();
      }
      else
      {
        // A stored id is normalised the same way but is not written back to preferences.
        String str2 = str1;
        if (str1.length() < 32)
          str2 = new StringBuilder(String.valueOf(str2)).append("00000000000000000000000000000000").toString();
        if (str2.length() > 32)
          str2 = str2.substring(0, 32);
        this.handler.service.jdns.setFun131(str2, this.handler.service.filesDir);
      }
      // The counter grows by one on each failed check while the service is not stopping. The 21st
      // failure resets it to 0 and sends message 27 at once instead of another delayed retry.
      // While stopping, nothing is rescheduled.
      if (!this.handler.service.jdns.IsHappyPlay(null))
      {
        if (!this.handler.service.stopping)
        {
          daemonService service = this.handler.service;
          service.initRetryCount = service.initRetryCount + 1;
          if (this.handler.service.initRetryCount > 20)
          {
            this.handler.service.initRetryCount = 0;
            this.handler.service.serverHandler.sendEmptyMessage(27);
            return;
          }
          this.handler.service.serverHandler.sendEmptyMessageDelayed(20, 5000L);
          Logger.d("Daemon", "Initing......");
        }
      }
      else
      {
        this.handler.service.initRetryCount = 0;
        this.handler.service.lastNetworkType = this.handler.service.jdns.getFun1();
        // A getFun1 result of 0 or less schedules message 25 and sets started, so the block below
        // is skipped. A positive result clears started, so the block below runs.
        if (this.handler.service.lastNetworkType <= 0)
        {
          this.handler.service.serverHandler.sendEmptyMessageDelayed(25, 5000L);
          this.handler.service.started = true;
        }
        else
        {
          this.handler.service.started = false;
        }
        this.handler.service.playerConfig.networkType = this.handler.service.lastNetworkType;
        if (!this.handler.service.started)
        {
          this.handler.service.started = true;
          // On a first run with a positive getFun1 result, message 28 follows after 1 s.
          if ((this.handler.service.firstRun) && (this.handler.service.jdns.getFun1() > 0))
            this.handler.service.serverHandler.sendEmptyMessageDelayed(28, 1000L);
          Logger.d("Daemon", "Use Client Bonjour");
          // The helper is started only if it is not already running, so repeated passes reuse it.
          if (!this.handler.service.jmdnsHelper.isRunning())
            this.handler.service.jmdnsHelper.start();
          daemonService.startClientBonjour(this.handler.service);
          return;
        }
      }
    }
  }
