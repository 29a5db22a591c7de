/*
 * Keeps a receive log file in the app's files directory and uploads it. queueLog stores the text
 * in pendingLog and starts a LogWriteTask thread, which appends it. uploadLog reads the whole file
 * and posts it gzip-compressed over HTTP, with a device ID header. The static logLock and logFile
 * handle are shared with LogWriteTask so that writing, deleting and reading do not overlap.
 * appContext must already be set through clearLog or uploadLog, because a queued write does
 * nothing while it is null.
 */
package com.hpplay.lelink;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.hpplay.happyplay.AppConfig;
import com.hpplay.happyplay.DebugLog;
import com.youku.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class LogUploader {
    static Context appContext = null;
    /**
     * Holds a single entry; each queueLog call replaces it just before starting its writer thread.
     */
    static String pendingLog = "";
    private static boolean logEnabled = false;
    /**
     * Shared file handle; whoever holds logLock closes it and sets it to null before opening a new
     * one.
     */
    static RandomAccessFile logFile = null;
    static final ReentrantLock logLock = new ReentrantLock();

    public static void enableLogging() {
        DebugLog.enable(true);
    }

    /**
     * Also records the context in appContext, which LogWriteTask needs; the delete runs under
     * logLock so it cannot overlap a write or an upload.
     */
    public static void clearLog(Context context) {
        appContext = context;
        File logFile = new File(appContext.getFilesDir().getAbsoluteFile() + "/hppalyreceivelog.log");
        if (logFile.exists()) {
            logLock.lock();
            logFile.delete();
            logLock.unlock();
        }
    }

    public static void queueLog(String strLogEx) {
        pendingLog = strLogEx;
        new Thread(new LogWriteTask()).start();
    }

    // Sends the log gzip-compressed; failures while closing the streams reach the caller
    private static boolean postLog(String url, String data) throws IOException {
        // The payload goes raw into baos1 and is then copied through GZIPOutputStream into baos2;
        // finish() must run before toByteArray so the gzip trailer is part of the body.
        ByteArrayOutputStream baos1 = null;
        // Colons are stripped from the MAC-style ID, for example "aa:bb:cc:dd:ee:ff" becomes
        // "aabbccddeeff".
        String userId = getDeviceId().replace(":", "");
        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader("Accept", "text/plain");
        httpPost.addHeader("Content-Type", "application/gzip");
        httpPost.addHeader("Content-Encoding", "gzip");
        httpPost.addHeader("userID", userId);
        GZIPOutputStream zos = null;
        try {
            baos1 = new ByteArrayOutputStream();
            baos1.write(data.getBytes());
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            zos = new GZIPOutputStream(baos2);
            baos1.writeTo(zos);
            zos.finish();
            httpPost.setEntity(new ByteArrayEntity(baos2.toByteArray()));
            HttpResponse response = new DefaultHttpClient().execute(httpPost);
            // Only status 200 counts as success; any other code, or an IOException during the
            // request, makes the method return false.
            int statuCode = response.getStatusLine().getStatusCode();
            if (200 != statuCode) {
                DebugLog.info("uplog", "send http fail, status is: " + statuCode);
                return false;
            }
            DebugLog.info("uplog", "send http success, url=" + url + ", return content = " + EntityUtils.toString(response.getEntity(), "UTF-8"));
            return true;
        } catch (IOException e) {
            Log.e("uplog", e.toString());
            return false;
        } finally {
            if (zos != null) {
                zos.close();
            }
            if (baos1 != null) {
                baos1.close();
            }
        }
    }

    /**
     * Runs the HTTP post on the calling thread while holding logLock for the whole read-and-send
     * sequence.
     */
    public static void uploadLog(Context context) {
        appContext = context;
        // A handle left open by a writer is closed first, so the file is read through a fresh
        // handle.
        logLock.lock();
        if (logFile != null) {
            try {
                logFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            logFile = null;
        }
        File tmpFileUpload = new File(context.getFilesDir().getAbsolutePath() + "/hppalyreceivelog" + ".log");
        // This return sits outside the try whose finally unlocks, so the lock has to be released
        // here.
        if (!tmpFileUpload.exists()) {
            logLock.unlock();
            return;
        }
        try {
            logFile = new RandomAccessFile(tmpFileUpload, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // The buffer is sized from the file length and the file is read in one piece; for an
            // empty file the early return still passes through finally, which releases the lock.
            byte[] mylogbuf = new byte[((int) logFile.length())];
            if (mylogbuf.length == 0) {
                Logger.log("test", "None data Option Before,return");
                return;
            }
            logFile.readFully(mylogbuf);
            logFile.close();
            logFile = null;
            String jsonStrGet = new String(mylogbuf);
            boolean post_result_new;
            // The build type chooses which fallback host is passed to AppConfig.host along with
            // the key.
            if (AppConfig.buildType.equals("debuge")) {
                post_result_new = postLog(AppConfig.host("happyplay_host_log", "http://203.0.113.11:8860"), jsonStrGet);
            } else {
                post_result_new = postLog(AppConfig.host("happyplay_host_log", "http://uplog.stats.example:8860"), jsonStrGet);
            }
            // The result is only logged, and the log file is left in place either way.
            if (post_result_new) {
                DebugLog.error("SaveHpReceiveLogInfo", "*****Post_result=true");
            } else {
                DebugLog.error("SaveHpReceiveLogInfo", "*****Post_result=false");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            logLock.unlock();
        }
    }

    // Cached MAC address of wlan0 or eth0, or a random one when none can be read
    private static String getDeviceId() {
        String deviceId = "";
        String macAddress = "";
        try {
            // A value saved under mydevice_mac in the default preferences is returned directly, so
            // the address files are read only until an ID has been stored; exceptions here are
            // ignored and the lookup continues.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
            deviceId = settings.getString("mydevice_mac", "");
            if (!deviceId.equals("")) {
                return deviceId;
            }
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
        try {
            // Runs cat on the wlan0 address file and keeps only the first line it returns,
            // trimmed.
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            LineNumberReader input = new LineNumberReader(new InputStreamReader(pp.getInputStream()));
            String line = "";
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    macAddress = line.trim();
                    break;
                }
            }
            // eth0 is tried only when wlan0 produced no text.
            if (macAddress.equals("")) {
                line = "";
                pp = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address ");
                input = new LineNumberReader(new InputStreamReader(pp.getInputStream()));
                while (line != null) {
                    line = input.readLine();
                    if (line != null) {
                        macAddress = line.trim();
                        break;
                    }
                }
            }
        } catch (IOException ex) {
            // If the command cannot run, six random bytes are formatted as two-digit hex pairs
            // joined by colons, for example bytes 0x0a and 0xff at the start give "0a:ff:...".
            ex.printStackTrace();
            byte[] mac = new byte[6];
            new Random().nextBytes(mac);
            macAddress = deviceId;
            for (int i = 0; i < 6; i++) {
                macAddress = macAddress + String.format("%02x", new Object[]{Byte.valueOf(mac[i])});
                if (i < 5) {
                    macAddress = macAddress + ":";
                }
            }
        }
        deviceId = macAddress;
        // The same random formatting is the fallback when both address files gave nothing.
        if (deviceId.equals("")) {
            byte[] bytes = new byte[6];
            new Random().nextBytes(bytes);
            for (int i2 = 0; i2 < 6; i2++) {
                deviceId = deviceId + String.format("%02x", new Object[]{Byte.valueOf(bytes[i2])});
                if (i2 < 5) {
                    deviceId = deviceId + ":";
                }
            }
        }
        // Whatever ID was chosen, including a random one, is stored so that later calls return the
        // same value.
        try {
            SharedPreferences.Editor Reader = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
            Reader.putString("mydevice_mac", deviceId);
            Reader.commit();
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
        return deviceId;
    }
}
