/*
 * Collects device and app details, builds login, logout, error, event and advertisement reports as
 * JSON, and posts report data over HTTP. init must run first: each report method returns at once
 * while context is null, and the builders rely on the context, preferences and ids that init sets.
 * Login and logout records are appended under reportLock to ReportFile, separated by "\r\n"; other
 * reports are kept in a field and handed to a new thread. A Timer runs ReportFlushTask every
 * reportInterval seconds; postReport stores the interval the server returns, and ReportHandler
 * applies it by restarting the timer.
 */
package com.hpplay.lelink;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.youku.util.log.Logger;
import com.hpplay.happyplay.PlayerConfig;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared singleton from getInstance; its package-visible fields are read and written by
 * ReportHandler and by the tasks and runnables it creates with this.
 */
public final class ReportManager {
    private static ReportManager instance = null;

    private static final Lock instanceLock = new ReentrantLock();

    private Context context = null;
    private String sdkChannel = "";
    private String deviceId = "";
    private String userId = "";
    private String deviceMac = "";
    /**
     * The latest event, advertisement and error JSON; each report call overwrites the previous
     * value before starting its runnable.
     */
    String eventJson = "";
    String advertiseJson = "";
    String errorJson = "";
    /**
     * Set at the end of init; buildLogoutJson reports the whole seconds elapsed since then, e.g.
     * 125400 ms gives 125.
     */
    private long startTime = 0L;
    String logoutJson = "";
    private String filesDirPath;
    private SharedPreferences prefs;
    /**
     * Opened only while reportLock is held and closed before it is released, so it is null between
     * writes.
     */
    File reportFile;
    RandomAccessFile reportAccessFile;
    String[] reportLines;
    Timer reportTimer;
    TimerTask reportTask;
    /**
     * Double-checked creation: the unlocked check skips the lock once an instance exists, and the
     * second check under instanceLock stops two racing first callers from each constructing one.
     */
    public static ReportManager getInstance() {
        if(instance==null){
            instanceLock.lock();
            try {
                if (instance == null) {
                    instance = new ReportManager();
                }
            } finally {
                instanceLock.unlock();
            }
        }
        return instance;
    }

    /**
     * Looks up an application meta-data key for this package. It falls back to "allcast" when the
     * key is absent, when there is no meta-data bundle, or when the package lookup fails, so it
     * never returns null.
     */
    private String getMetaDataValue(String string){
        String data = null;
        String result = "allcast";
        PackageManager pm=context.getPackageManager();
        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if(info!=null && info.metaData!=null){
                Object value=info.metaData.get(string);
                // toString lets non-string meta-data values, such as numbers, come back as text.
                data = (value == null) ? null : value.toString();
            }
            result = data == null ? "allcast" : data;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * Builds an "advertise" record. A JSONException is only logged, so any fields added before it
     * are still returned. The time pattern has two spaces between date and time, and the server
     * receives that exact spacing.
     */
    @SuppressWarnings("unused")
    private String buildAdvertiseJson(String ad_name,int ad_type,int ad_duration,int ad_pos,String ad_event,String event_info,int end_type,int play_duration){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", userId);
            jsonObject.put("uid",deviceId);
            jsonObject.put("sdkchannel",sdkChannel);
            jsonObject.put("type", "advertise");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            jsonObject.put("time",str);
            jsonObject.put("ad_name", ad_name);
            jsonObject.put("ad_type", ad_type);
            jsonObject.put("ad_duration", ad_duration);
            jsonObject.put("ad_pos", ad_pos);
            jsonObject.put("ad_event", ad_event);
            jsonObject.put("event_info", event_info);
            jsonObject.put("end_type", end_type);
            // getNetworkType reads the Wi-Fi manager through context, so this needs init to have
            // run first.
            jsonObject.put("language",getLanguage2());
            jsonObject.put("model",Build.MODEL);
            jsonObject.put("net", getNetworkType());
            jsonObject.put("play_duration", play_duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Builds an "event" record from the caller's values plus ids, language, model and network
     * type; event_id must not be null, because equals is called on it.
     */
    @SuppressWarnings("unused")
    private String buildEventJson(String event_id, String event_dec, String info, String client_mac, String client_name, long duration, int token, int delay, String Medol, int fps, int maxfps, int bandwidth, int maxbandwidth) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", userId);
            jsonObject.put("uid",deviceId);
            jsonObject.put("sdkchannel",sdkChannel);
            jsonObject.put("type", "event");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            jsonObject.put("time",str);
            jsonObject.put("event_id", event_id);
            jsonObject.put("event_dec", event_dec);
            jsonObject.put("client_mac", client_mac);
            jsonObject.put("client_name", client_name);
            jsonObject.put("client_model",Medol);
            jsonObject.put("language",getLanguage2());
            // decode_delay from PlayerConfig is added only to the Mirror onStop event.
            if (event_id.equals("Mirror") && event_dec.equals("onStop")) {
                jsonObject.put("decode_delay", PlayerConfig.getInstance().decodeDelay);
            }
            jsonObject.put("token", token);
            jsonObject.put("info", info);
            jsonObject.put("model",Build.MODEL);
            jsonObject.put("fps", fps);
            jsonObject.put("maxfps", maxfps);
            jsonObject.put("bandwidth", bandwidth);
            jsonObject.put("maxbandwidth", maxbandwidth);
            jsonObject.put("net", getNetworkType());
            jsonObject.put("delay", delay);
            jsonObject.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Builds an error record whose "type" is the caller's errorType and whose error_id comes from
     * PlayerConfig; apk_ver falls back to "" when the package cannot be found.
     */
    private String buildErrorJson(String errorType, String errorinfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", userId);
            jsonObject.put("uid",deviceId);
            jsonObject.put("sdkchannel",sdkChannel);
            jsonObject.put("type",errorType);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            jsonObject.put("time",str);
            jsonObject.put("language",getLanguage2());
            jsonObject.put("error_id", PlayerConfig.getInstance().errorId);
            jsonObject.put("error_info", errorinfo);
            jsonObject.put("model",Build.MODEL);
            jsonObject.put("net", getNetworkType());
            PackageManager packageManager;
            packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                jsonObject.put("apk_ver",packageInfo.versionName.toString());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                jsonObject.put("apk_ver","");
            }
            // A missing InstallChannel key yields "allcast" from getMetaDataValue, not the ""
            // passed here.
            jsonObject.put("channel",getMetaDataOr("InstallChannel",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private String getMetaDataOr(String string, String defValue) {
        String data = null;
        data = getMetaDataValue(string);
        return (data == null) ? defValue : data;
    }

    /**
     * reportInterval is the report period in seconds, replaced by postReport from the server
     * reply; appliedInterval is the value ReportHandler last applied, with 0 meaning none yet.
     */
    int reportInterval = 60;
    int appliedInterval = 0;
    /**
     * Handler() binds to the looper of the thread that first calls getInstance, so that thread
     * needs a looper, or construction throws.
     */
    Handler handler = new ReportHandler(this);

    /**
     * Cancels any running timer and task first, so only one schedule is ever active, then starts a
     * fresh one. Delay and period are both reportInterval seconds: 60 gives a first run after
     * 60000 ms and then one every 60000 ms. reportInterval must be positive, because
     * Timer.schedule rejects a non-positive period.
     */
    void restartTimer() {
        if (reportTimer != null) {
            reportTimer.cancel();
            reportTimer.purge();
            reportTimer = null;
        }
        if (reportTask != null) {
            reportTask.cancel();
            reportTask = null;
        }
        reportTask = new ReportFlushTask(this);
        reportTimer = new Timer();
        reportTimer.schedule(reportTask, 1000 * reportInterval, 1000 * reportInterval);
    }

    @SuppressWarnings("unused")
    private String buildLogoutJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", userId);
            jsonObject.put("uid",deviceId);
            jsonObject.put("sdkchannel",sdkChannel);
            jsonObject.put("type","logout");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            jsonObject.put("time",str);
            jsonObject.put("duration", (System.currentTimeMillis() - startTime) / 1000);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Builds the "login" record, with device details nested under "deviceinfo". The two objects
     * are filled in separate try blocks, so a failure while filling the device details still
     * leaves the outer record built. getDeviceMac may run shell commands unless a MAC is already
     * cached in prefs.
     */
    private String buildLoginJson() {
        JSONObject jsonObject = new JSONObject();
        JSONObject devinfojsonObj= new JSONObject();
        try {
            devinfojsonObj.put("MODEL",Build.MODEL);
            devinfojsonObj.put("MAC", getDeviceMac());
            devinfojsonObj.put("SDK", Build.VERSION.SDK);
            devinfojsonObj.put("Product",Build.PRODUCT);
            devinfojsonObj.put("CPU_ABI",Build.CPU_ABI);
            devinfojsonObj.put("VERSION_CODES.BASE",android.os.Build.VERSION_CODES.BASE);
            devinfojsonObj.put("VERSION.RELEASE",Build.VERSION.RELEASE);
            devinfojsonObj.put("DEVICE",Build.DEVICE);
            devinfojsonObj.put("DISPLAY",Build.DISPLAY);
            devinfojsonObj.put("BRAND",Build.BRAND);
            devinfojsonObj.put("BOARD",Build.BOARD);
            devinfojsonObj.put("FINGERPRINT",Build.FINGERPRINT);
            devinfojsonObj.put("ID",Build.ID);
            devinfojsonObj.put("MANUFACTURER",Build.MANUFACTURER);
            devinfojsonObj.put("USER",Build.USER);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            jsonObject.put("app_id", userId);
            jsonObject.put("uid",deviceId);
            jsonObject.put("sdkchannel",sdkChannel);
            jsonObject.put("sdkversion",com.hpplay.happyplay.AppConfig.versionName);
            jsonObject.put("type","login");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            jsonObject.put("time",str);
            PackageManager packageManager;
            packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                jsonObject.put("APK_VER",packageInfo.versionName.toString());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                jsonObject.put("APK_VER","");
            }
            jsonObject.put("CHANNEL",getMetaDataOr("InstallChannel",""));
            jsonObject.put("deviceinfo",devinfojsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Resolves a MAC string in order: the cached "mydevice_mac" preference, then the first line of
     * wlan0's address, then eth0's, then six random bytes. Whatever is found is saved back, so
     * later calls return the same value, including a random one.
     */
    private String getDeviceMac() {
        String macSerial = "";
        try {
            deviceMac = prefs.getString("mydevice_mac", "");
            if (!deviceMac.equals(""))
                return deviceMac;
        } catch (NullPointerException localNullPointerException) {
        } catch (Exception localException2) {
        }

        String str = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Only the first line is taken; a null first line means cat printed nothing, and
            // macSerial stays "".
            while (null != str) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            // A missing wlan0 file sends cat's error to stderr and leaves stdout empty, which is
            // what leads to the eth0 attempt.
            if (macSerial.equals("")) {
                pp = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address ");
                ir = new InputStreamReader(pp.getInputStream());
                input = new LineNumberReader(ir);
                str = "";
                while (null != str) {
                    str = input.readLine();
                    if (str != null) {
                        macSerial = str.trim();// 去空格
                        break;
                    }
                }
            }
        } catch (IOException io) {

            // Reached when exec itself fails; a random address is made so the device still gets an
            // id.
            io.printStackTrace();
            byte[] arrayOfByte = new byte[6];
            Random localRandom = new Random();
            localRandom.nextBytes(arrayOfByte);
            for (int m = 0; m < 6; m++) {
                // %02x prints each byte unsigned in two digits, e.g. -1 becomes "ff"; six pairs
                // joined by five colons make 17 characters.
                deviceMac += String.format("%02x", arrayOfByte[m]);
                if (m < 5)
                    deviceMac += ":";
            }
            macSerial = deviceMac;
        }

        // Covers the case where both interfaces printed nothing.
        if (macSerial.equals("")) {
            byte[] arrayOfByte = new byte[6];
            Random localRandom = new Random();
            localRandom.nextBytes(arrayOfByte);
            for (int m = 0; m < 6; m++) {
                deviceMac += String.format("%02x", arrayOfByte[m]);
                if (m < 5)
                    deviceMac += ":";
            }
            macSerial = deviceMac;
        }

        try {
            SharedPreferences.Editor editor = prefs.edit();
            // commit writes synchronously, so the value is stored before this method returns.
            editor.putString("mydevice_mac", macSerial);
            editor.commit();
        } catch (NullPointerException localNullPointerException) {
        } catch (Exception localException2) {
        }

        return macSerial;
    }

    /**
     * Returns only the language code of the default locale, such as "en", without the country.
     */
    private static String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Finds the scan result whose BSSID and SSID match the current connection, maps its frequency
     * to a channel and reports "2.4G", "5G" or "ETHERNET". getSSID returns a quoted name, so the
     * substring strips the first and last characters, e.g. "\"Home\"" becomes Home.
     */
    private String getNetworkType() {
        int frequency = -1;
        // "wifi" is the value of Context.WIFI_SERVICE.
        WifiManager locaWifiManager = (WifiManager) context.getSystemService("wifi");
        WifiInfo wifiInfo = locaWifiManager.getConnectionInfo();
        List<ScanResult> list = locaWifiManager.getScanResults();
        for (Iterator<ScanResult> localIterator = list.iterator(); localIterator.hasNext();) {
            ScanResult localScanResult = localIterator.next();
            if ((localScanResult.BSSID.equalsIgnoreCase(wifiInfo.getBSSID()))
                    && (localScanResult.SSID.equalsIgnoreCase(wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1)))) {
                frequency = localScanResult.frequency;
                break;
            }
        }

        // Map the connected access point's frequency to its Wi-Fi channel number
        int param = -1;
        switch(frequency)
        {
        case 2412:
            param = 1;
            break;
        case 2417:
            param = 2;
            break;
        case 2422:
            param = 3;
            break;
        case 2427:
            param = 4;
            break;
        case 2432:
            param = 5;
            break;
        case 2437:
            param = 6;
            break;
        case 2442:
            param = 7;
            break;
        case 2447:
            param = 8;
            break;
        case 2452:
            param = 9;
            break;
        case 2457:
            param = 10;
            break;
        case 2462:
            param = 11;
            break;
        case 2467:
            param = 12;
            break;
        case 2472:
            param = 13;
            break;
        case 2484:
            param = 14;
            break;
        case 5745:
            param = 149;
            break;
        case 5765:
            param = 153;
            break;
        case 5785:
            param = 157;
            break;
        case 5805:
            param = 161;
            break;
        case 5825:
            param = 165;
            break;
        }
        String networkType = "";

        // Channels 1 to 14 are 2.4 GHz and 149 to 165 are 5 GHz, so 2437 gives 6, which is "2.4G",
        // and 5785 gives 157, which is "5G". Any frequency not in the table, including 5 GHz
        // channels outside it, leaves param at -1, which is reported as "ETHERNET".
        if (param > 0) {
            networkType = param < 15 ? "2.4G" : "5G";
        } else {
            networkType = "ETHERNET";
        }
        return networkType;
    }

    boolean reporting = false;
    int failCount = 0;
    int sentCount = 0;
    String lastData = "";
    /**
     * Static, and held around every open, append and close of reportAccessFile in init and
     * writeLogout, so records from different calls never interleave.
     */
    static final ReentrantLock reportLock = new ReentrantLock();

    /**
     * Must be called before any report method. A repeated call closes any open access file,
     * appends another login record, restarts the timer and resets startTime.
     */
    public final void init(Context context,String channel,String mac,String id) {
        sdkChannel = channel;
        this.context  = context;
        // prefs is set before the device id is chosen, because getDeviceMac reads and writes it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        if (mac == null || mac.equals("")){
            deviceId = getDeviceMac();
        }else{
            deviceId = mac;
        }
        // The chosen id is copied into PlayerConfig for other code to use.
        PlayerConfig.getInstance().deviceId = deviceId;
        userId = id;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("mReportChannel", sdkChannel);
        editor.putString("mReportDevice_id", deviceId);
        editor.putString("mReportUser_id", userId);
        editor.commit();
        filesDirPath = context.getFilesDir().getAbsolutePath();
        reportFile = new File(filesDirPath + "/ReportFile");
        if (!reportFile.exists()) {
            try {
                reportFile.createNewFile();
            } catch (IOException e) {
            }
        }

        // Clearing access for everyone and then granting it to the owner alone leaves the file
        // readable and writable only by this app.
        reportFile.setWritable(false, false);
        reportFile.setWritable(true, true);
        reportFile.setReadable(false, false);
        reportFile.setReadable(true, true);
        reportLock.lock();
        if (reportAccessFile != null) {
            try {
                reportAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            reportAccessFile = null;
        }
        try {
            reportAccessFile = new RandomAccessFile(reportFile, "rw");

            // Records are separated by "\r\n" with none at the end, so only an empty file gets a
            // record with no separator: a login followed by a logout reads {login}\r\n{logout}.
            if (reportAccessFile.length() == 0) {
                reportAccessFile.write(buildLoginJson().trim().getBytes());
                reportAccessFile.close();
                reportAccessFile = null;
            } else {
                reportAccessFile.seek(reportAccessFile.length());
                reportAccessFile
                        .write(("\r\n" + buildLoginJson().trim()).getBytes());
                reportAccessFile.close();
                reportAccessFile = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            reportLock.unlock();
        }
        // The timer starts only after the login record is written, and startTime is taken last.
        restartTimer();
        startTime = System.currentTimeMillis();
    }

    @SuppressWarnings("unused")
    public final void reportAdvertise(String ad_name,int ad_type,int ad_duration,int ad_pos,String ad_event,String event_info,int end_type,int play_duration) {
        if (context == null) {
            return;
        }
        advertiseJson = buildAdvertiseJson(ad_name,1,ad_duration,1,ad_event,event_info,end_type,play_duration);
        new Thread(new AppendQueuedRunnable(this)).start();
    }

    /**
     * Builds the error JSON on the caller's thread, then starts a new thread with
     * AppendRecordRunnable.
     */
    public final void reportError(String errorType,String errorinfo) {
        if (context == null) {
            return;
        }
        errorJson = buildErrorJson(errorType,errorinfo);
        new Thread(new AppendRecordRunnable(this)).start();
    }

    /**
     * Same pattern as reportError, using AppendPendingRunnable; event_id must be non-null for
     * buildEventJson.
     */
    public final void reportEvent(String event_id, String event_dec, String info, String client_mac, String client_name, long duration, int token, int delay, String Medol, int fps, int maxfps, int bandwidth, int maxbandwidth) {
        if (context == null) {
            return;
        }
        eventJson = buildEventJson(event_id,event_dec,info,client_mac,client_name,duration,token,delay,Medol,fps,maxfps,bandwidth,maxbandwidth);
        new Thread(new AppendPendingRunnable(this)).start();
    }

    /**
     * Appends a logout record under reportLock, seeking to the end so that existing records are
     * kept, and adds the "\r\n" separator only when the file is not empty.
     */
    public final void writeLogout() {
        if (context == null) {
            return;
        }
        reportLock.lock();
        if (reportAccessFile != null) {
            try {
                reportAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            reportAccessFile = null;
        }

        try {
            reportAccessFile = new RandomAccessFile(reportFile, "rw");
            long l = reportAccessFile.length();
            reportAccessFile.seek(l);
            if (l == 0) {
                reportAccessFile.write(buildLogoutJson().trim().getBytes());
                reportAccessFile.close();
                reportAccessFile = null;
            } else {
                reportAccessFile
                        .write(("\r\n" + buildLogoutJson().trim()).getBytes());
                reportAccessFile.close();
                reportAccessFile = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            reportLock.unlock();
        }
    }

    /**
     * Sends data with up to three attempts, pausing 2 s after a non-200/206 reply or an exception.
     * Data containing "MirrorStart" anywhere returns true without any request. Returns true for a
     * "success" reply or an empty body, false for any other reply text or after three failed
     * attempts.
     */
    public final boolean postReport(String url, String data) {
        boolean flag = false;
        Logger.d("MyDataReported","Data="+ data );
        if (data.contains("MirrorStart")){
            return true;
        }

        for (int k = 0; k < 3; k++) {
            DataOutputStream writer = null;
            InputStream inputStream = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestProperty("Content-Type",
                        "application/json; charset=UTF-8");
                conn.setRequestProperty("Accept", "application/json");
                conn.setUseCaches(false);
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                writer = new DataOutputStream(conn.getOutputStream());
                // The request body is the byte array XorEncoder.xorEncode returns for data, not
                // the raw JSON text.
                writer.write(XorEncoder.xorEncode(
                        data));
                writer.flush();
                writer.close();
                // writer.size() is the count of bytes written, read after closing.
                Logger.d("MyDataReported","getResponseCode=" + conn.getResponseCode() + "****writeleght="+writer.size() );
                if (conn.getResponseCode() == 200
                        || conn.getResponseCode() == 206) {
                    inputStream = conn.getInputStream();
                } else {
                    // After a reply other than 200 or 206, the thread waits 2 s and goes to the
                    // next attempt; once the third attempt ends, the loop exits and flag, still
                    // false, is returned.
                    if (k < 3) {
                        Thread.sleep(2000);
                        continue;
                    }
                    return false;
                }

                // A successful answer reads "success&<next report interval in seconds>"
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream));
                String line = reader.readLine();
                if (line != null) {
                    if (line.contains("success")) {
                        // "success&300" splits into "success" and "300", so the interval becomes
                        // 300 s, which ReportHandler applies later. A "success" reply with no
                        // number after & throws here, and that attempt is retried as a failure.
                        reportInterval = Integer.parseInt(line.split("\\&")[1]);
                        flag = true;
                    } else {
                        flag = false;
                    }
                    conn.disconnect();
                    break;
                } else {
                    // An empty 200 or 206 body counts as success without changing the interval.
                    boolean bool3 = true;
                    conn.disconnect();
                    return bool3;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (k < 3) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            } finally {
                // Runs after every attempt, including on continue and break, so each attempt's
                // streams are closed before the next one.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return flag;
    }
}
