package com.youku.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.youku.analytics.common.Log;
import com.youku.analytics.data.Device;
import com.youku.analytics.data.HeaderData;
import com.youku.analytics.http.HttpUnitil;
import com.youku.analytics.utils.StorageTools;
import com.youku.analytics.utils.Tools;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Storage and upload half of the agent. Recorded actions are kept in mColleciton, moved into the
 * encrypted cache file by saveData and sent from there by sendAppReport; a failed upload leaves
 * its actions in the cache for the next report.
 *
 * A report is an HTTP POST (form, UTF-8) to the analytics host with the fields token, g2 and data:
 * data is the report JSON (the HeaderData keys plus "a", the actions) encrypted with AES/CBC under
 * Tools.getAESKEY(token) and Base64-encoded, and g2 is the GDID that key is made with.
 */
public abstract class AnalyticsBase {

    private static final int CONNECTION_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    protected DataCollection mColleciton = new DataCollection();
    protected String mAppName;
    protected String mUserAgent;

    private HeaderData mHeader = new HeaderData();
    private boolean isTest;
    private final Object mCountLock = new Object();

    /**
     * Fills Device from the stored header preferences and the system, then takes the header
     * snapshot that every report carries.
     */
    public void getInitInfo(Context context) {
        if (context == null) {
            Log.e("unexpected null context in getInitInfo");
            return;
        }
        if (TextUtils.isEmpty(mUserAgent)) {
            mUserAgent = StorageTools.getHeaderPreference(context, "user_agent");
        }
        if (TextUtils.isEmpty(Device.pid)) {
            Device.pid = StorageTools.getHeaderPreference(context, "icbntv_pid");
        }
        if (TextUtils.isEmpty(Device.pid)) {
            Device.pid = Tools.getPid(context);
        }
        Device.appname = TextUtils.isEmpty(mAppName) ? Tools.getAppName(context) : mAppName;
        Device.appver = Tools.getVersionName(context);
        Device.guid = Tools.getGUID(context);
        Device.gdid = Tools.getGDID(context);
        Device.imei = Tools.getIMEI(context);
        Device.imsi = Tools.getIMSI(context);
        Device.uuid = Tools.getUUID(context);
        Device.mac = Tools.getMacAddress(context);
        Device.os = "Android";
        Device.os_ver = Build.VERSION.RELEASE;
        Device.sdkver = String.valueOf(Build.VERSION.SDK_INT);
        Device.wt = Tools.getScreenWidth(context);
        Device.ht = Tools.getScreenHeight(context);
        Device.network = Tools.getNetworkType(context);
        Device.operator = Tools.getNetworkOperatorName(context);
        mHeader.init(context);
        Log.i("Init info, guid:" + Device.guid + " pid:" + Device.pid);
    }

    /**
     * Moves the recorded actions into the cache file, newest first. Actions still waiting for a
     * session stay in memory until the next session fills it in, unless saveDirect asks to save
     * at once (the process is going down).
     */
    public void saveData(Context context, boolean saveDirect) {
        if (mColleciton.getDataSize() == 0) {
            return;
        }
        if (!saveDirect && !mColleciton.isValid()) {
            Log.w("Actions without session stay in memory");
            return;
        }
        JSONObject json = mColleciton.generateJSON();
        if (json != null) {
            StorageTools.readAndWriteToLocal(context, json, true, isTest);
        }
        mColleciton.clear();
    }

    /**
     * Saves what is in memory, then sends the cache in pieces of at most SEND_MAX_SIZE bytes of
     * actions. What is sent leaves the cache; the first failed piece and the rest stay.
     */
    public void sendAppReport(Context context) {
        saveData(context, false);
        if (!Tools.isContected(context)) {
            Log.w("No network, the report stays in cache");
            return;
        }
        JSONObject cache = StorageTools.getLocalCache(context, Tools.getVersionCode(context));
        JSONArray actions = DataCollection.readAction(cache);
        if (actions == null) {
            Log.i("Nothing to report");
            return;
        }
        if (!mHeader.isValid()) {
            getInitInfo(context);
        }

        int sent = 0;
        while (sent < actions.length()) {
            JSONArray piece = new JSONArray();
            int size = 0;
            int next = sent;
            while (next < actions.length()) {
                JSONObject action = actions.optJSONObject(next);
                int length = action == null ? 0 : action.toString().getBytes().length;
                if (piece.length() > 0 && size + length > Constants.SEND_MAX_SIZE) {
                    break;
                }
                if (action != null) {
                    piece.put(action);
                    size += length;
                }
                next++;
            }
            if (piece.length() > 0 && !upload(context, piece)) {
                break;
            }
            sent = next;
        }

        if (sent >= actions.length()) {
            StorageTools.deleteCache(context);
            Log.i("Report sent:" + actions.length());
        } else {
            JSONArray rest = new JSONArray();
            for (int i = sent; i < actions.length(); i++) {
                rest.put(actions.opt(i));
            }
            JSONObject left = new JSONObject();
            DataCollection.writeAction(left, rest);
            StorageTools.writeToLocal(context, left, false);
            Log.w("Report failed, cached:" + rest.length());
        }
    }

    /**
     * Called when collectionSize actions are in memory: they are saved and sent now instead of
     * waiting for the interval report.
     */
    public void sendExceedRepord(Context context) {
        sendAppReport(context);
    }

    /**
     * In test mode every cache write is also appended in plain text to IcbnTvAnalytics_Save on
     * external storage.
     */
    public void setTest(boolean test) {
        isTest = test;
    }

    /**
     * Hands out the sequence number (n2) of a new action. The last number is kept in the counter
     * file, so numbers keep rising across restarts and the cache can be merged in order.
     */
    public int setCount(Context context, long time) {
        synchronized (mCountLock) {
            File file = context.getFileStreamPath(StorageTools.getCounterFile(context));
            int count = 0;
            if (file.exists()) {
                InputStream in = null;
                try {
                    in = new FileInputStream(file);
                    byte[] bytes = new byte[(int) file.length()];
                    int read = in.read(bytes);
                    if (read > 0) {
                        count = Integer.parseInt(new String(bytes, 0, read, "UTF-8").trim());
                    }
                } catch (Exception e) {
                    Log.e("Fail to read counter:" + e);
                } finally {
                    close(in);
                }
            }
            count++;
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                out.write(String.valueOf(count).getBytes("UTF-8"));
            } catch (IOException e) {
                Log.e("Fail to write counter:" + e);
            } finally {
                close(out);
            }
            return count;
        }
    }

    /**
     * The CIBN or Youku host, the test one while Constants.isTestHost is set.
     */
    private static String getReportUrl() {
        if (Constants.isCibn) {
            return Constants.isTestHost ? Constants.TEST_URL : Constants.OFFICIAL_URL;
        }
        return Constants.isTestHost ? Constants.YOUKU_TEST_URL : Constants.YOUKU_OFFICIAL_URL;
    }

    private boolean upload(Context context, JSONArray actions) {
        HttpURLConnection connection = null;
        try {
            JSONObject report = new JSONObject();
            mHeader.write(report);
            DataCollection.writeAction(report, actions);

            String token = String.valueOf(System.currentTimeMillis());
            String data = Tools.aesEncodeWithBase64(Tools.getAESKEY(token), report.toString());
            if (data == null) {
                return false;
            }
            String body = "token=" + Tools.URLEncoder(token) + "&g2=" + Tools.URLEncoder(Device.gdid)
                    + "&data=" + Tools.URLEncoder(data);

            String url = getReportUrl();
            Log.i("Send report to " + url + ", actions:" + actions.length());
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (!TextUtils.isEmpty(mUserAgent)) {
                headers.put("User-Agent", mUserAgent);
            }
            HttpUnitil.setHttpConnectionHeaders(connection, headers);

            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.flush();
            out.close();

            int code = connection.getResponseCode();
            Log.i("Report response:" + code);
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Log.e("Fail to send report:" + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
