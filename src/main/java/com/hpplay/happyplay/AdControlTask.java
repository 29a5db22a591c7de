/*
 * Fetches ad-control settings for this install's channel from a remote API and stores them in the
 * daemon service's shared playerConfig. The task is meant to run on its own thread. It builds a
 * GET URL from the channel type, channel and version, and writes that URL into service.requestUrl.
 * It then parses the JSON response into adFlags, adTypeFlags and the paired valueVector/keyVector
 * lists. It stops after the first response it parses successfully, or after ten attempts.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

final class AdControlTask implements Runnable
{
    /**
     * Service whose requestUrl and playerConfig this task overwrites; other code reading them sees
     * the latest values written here.
     */
    private daemonService service;

    AdControlTask(daemonService service)
    {
        this.service = service;
    }

    @Override
    public final void run()
    {
        Log.e("Daemon", "11**************************thread id=" + Thread.currentThread().getId());

        // Up to 10 attempts; a non-OK response waits a second before retrying
        for(int i = 0; i < 10; i++)
        {
            try
            {
                HttpURLConnection connection = null;
                URL url = null;
                String channelType = "";
                String channel = "";
                // Mode 0 reports as "APK" with the channel taken from the "InstallChannel"
                // metadata; any other mode reports as "SDK" with AppConfig.channel.
                if (AppConfig.mode == 0)
                {
                    channel = service.getMetaData("InstallChannel");
                    channelType = "APK";
                }
                else
                {
                    channel = AppConfig.channel;
                    channelType = "SDK";
                }
                // Only the exact string "debuge" selects the debug default host. SDK requests send
                // AppConfig.versionName, while APK requests send the service's own
                // getVersionName().
                if (AppConfig.buildType.equals("debuge"))
                {
                    if (channelType.equals("SDK"))
                    {
                        service.requestUrl = AppConfig.host("happyplay_host_api", "http://203.0.113.10:8080/HPAPI") + "/switchsapi/AdcontrChannel?channeltype=" + channelType + "&channel=" + channel + "&version=" + AppConfig.versionName;
                    }
                    else
                    {
                        service.requestUrl = AppConfig.host("happyplay_host_api", "http://203.0.113.10:8080/HPAPI") + "/switchsapi/AdcontrChannel?channeltype=" + channelType + "&channel=" + channel + "&version=" + service.getVersionName();
                    }
                }
                else
                {
                    if (channelType.equals("SDK"))
                    {
                        service.requestUrl = AppConfig.host("happyplay_host_api", "http://api.vendor.example") + "/switchsapi/AdcontrChannel?channeltype=" + channelType + "&channel=" + channel + "&version=" + AppConfig.versionName;
                    }
                    else
                    {
                        service.requestUrl = AppConfig.host("happyplay_host_api", "http://api.vendor.example") + "/switchsapi/AdcontrChannel?channeltype=" + channelType + "&channel=" + channel + "&version=" + service.getVersionName();
                    }
                }
                DebugLog.error("Daemon", "AdcontrChannel=" + service.requestUrl);
                url = new URL(service.requestUrl);
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Charset", "UTF-8");
                // Both 200 and 206 count as success; any other code leads to the one-second sleep
                // and the next attempt.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK || connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)
                {
                    InputStream instream = connection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(instream));
                    StringBuilder response = new StringBuilder();

                    String line;
                    while((line = bufferedReader.readLine()) != null)
                    {
                        // Lines are rejoined with newlines, which the JSON parser treats as
                        // whitespace.
                        response.append(line + "\n");
                    }

                    JSONObject jsonObject = new JSONObject(response.toString());
                    Logger.debug("Daemon", "jsonObject=" + jsonObject.toString());
                    Logger.info("Daemon", "status=" + jsonObject.getString("status"));
                    Logger.info("Daemon", "data=" + jsonObject.getString("data"));

                    // "data" must be an object with integer "posflag" and "actionflag" and a
                    // "skipad" array; a missing key throws JSONException, which is caught below
                    // and triggers another attempt.
                    JSONObject playpostionObj = jsonObject.getJSONObject("data");
                    service.playerConfig.adFlags = playpostionObj.getInt("posflag");
                    service.playerConfig.adTypeFlags = playpostionObj.getInt("actionflag");

                    Logger.debug("Daemon", "********mplaypostion=" + service.playerConfig.adFlags + "*******mplayactiontype=" + service.playerConfig.adTypeFlags + "*******");

                    // Clearing both lists means each successful response replaces the earlier
                    // pairs instead of adding to them.
                    if (service.playerConfig.valueVector != null && service.playerConfig.keyVector != null)
                    {
                        service.playerConfig.valueVector.clear();
                        service.playerConfig.keyVector.clear();
                    }

                    JSONArray jsonarray = playpostionObj.getJSONArray("skipad");
                    for(int j = 0; j < jsonarray.length(); j++)
                    {
                        JSONObject jb = jsonarray.getJSONObject(j);
                        String t = jb.getString("t");
                        // "adt" is read as an int and turned into text, so an entry
                        // {"t":"a","adt":3} adds "a" to valueVector and "3" to keyVector at the
                        // same index.
                        String adt = "" + jb.getInt("adt");

                        // Entries with an empty "t" are skipped, which keeps the two lists the
                        // same length.
                        if (t != null && (adt != null && (!t.equals("") && !adt.equals(""))))
                        {
                            service.playerConfig.valueVector.add(t);
                            service.playerConfig.keyVector.add(adt);
                        }
                    }

                    // The first fully parsed response ends the task, so no later attempt
                    // overwrites it.
                    return;
                }
                else
                {
                    Thread.sleep(1000);
                }
            }
            catch(NullPointerException e)
            {
                // Exceptions are only printed; the loop goes straight to the next attempt without
                // the one-second wait.
                e.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
