/*
 * Makes one request for the channel's feature switches and maps three 0/1 values onto playerConfig
 * booleans. The channel type and channel are chosen the same way as for ad control, but the
 * version is always AppConfig.versionName. There is no retry: any failure leaves the three flags
 * as they were.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

final class ChannelSwitchTask implements Runnable
{
  private daemonService service;

  ChannelSwitchTask(daemonService service)
  {
    this.service = service;
  }

  @Override
  public final void run()
  {
    Log.e("Daemon","12**************************thread id="+Thread.currentThread().getId());
    try
    {
      HttpURLConnection connection = null;
      URL url = null;
      InputStream instream = null;
      BufferedReader bufferedReader = null;
      String line = null;
      StringBuilder response = null;
      String channelType = "";
      String channel = "";
      if(AppConfig.mode == 0)
      {
        channel = service.getMetaData("InstallChannel");
        channelType = "APK";
      }
      else
      {
        channel = AppConfig.channel;
        channelType = "SDK";
      }
      if (AppConfig.buildType.equals("debuge"))
      {
        service.requestUrl = AppConfig.host("happyplay_host_api", "http://203.0.113.10:8080/HPAPI") + "/switchsapi/channel?channeltype=" + channelType + "&channel=" + channel + "&version=" + AppConfig.versionName;
      }
      else
      {
          service.requestUrl = AppConfig.host("happyplay_host_api", "http://api.vendor.example") + "/switchsapi/channel?channeltype=" + channelType + "&channel=" + channel + "&version=" + AppConfig.versionName;
      }

      DebugLog.error("Daemon", "channel="+service.requestUrl);
      url = new URL(service.requestUrl);
      connection = (HttpURLConnection)url.openConnection();
      connection.setRequestMethod("GET");
      // Only the connect phase is limited to 5000 ms; a slow read can still block this thread.
      connection.setConnectTimeout(5000);
      connection.setRequestProperty("Charset", "UTF-8");
      // HttpURLConnection throws an IOException here for error status codes, so an error response
      // ends up in the catch block.
      instream = connection.getInputStream();
      bufferedReader = new BufferedReader(new InputStreamReader(instream));
      response = new StringBuilder();

      while((line = bufferedReader.readLine()) != null)
      {
        response.append(line + "\n");
      }

      JSONObject jsonObject = new JSONObject(response.toString());
      Logger.debug("Daemon", "jsonObject=" + jsonObject.toString());
      Logger.info("Daemon", "status=" + jsonObject.getString("status"));
      Logger.info("Daemon", "data=" + jsonObject.getString("data"));
      JSONObject dataObject = jsonObject.getJSONObject("data");
      // All three keys are read here before any flag is set, so if one is missing the exception
      // comes before any playerConfig change.
      Logger.info("Daemon", "suspendplaysiwtch=" + dataObject.getString("suspendplaysiwtch"));
      Logger.info("Daemon", "networksiwtch=" + dataObject.getString("networksiwtch"));
      Logger.info("Daemon", "notletousiwtch=" + dataObject.getString("notletousiwtch"));
      // Only the value 1 turns a switch on; 0 or any other integer turns it off. suspendplaysiwtch
      // controls the float window, notletousiwtch controls the QR code, and networksiwtch controls
      // the network check.
      if(dataObject.getInt("suspendplaysiwtch") == 1)
      {
        service.playerConfig.floatWindowEnabled = true;
      }
      else
      {
        service.playerConfig.floatWindowEnabled = false;
      }
      if(dataObject.getInt("notletousiwtch") == 1)
      {
        service.playerConfig.qrCodeEnabled = true;
      }
      else
      {
        service.playerConfig.qrCodeEnabled = false;
      }
      if(dataObject.getInt("networksiwtch") == 1)
      {
        service.playerConfig.netCheckEnabled = true;
      }
      else
      {
        service.playerConfig.netCheckEnabled = false;
      }
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
}
