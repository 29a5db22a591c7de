package com.elderix.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elderix.sdk.config.Environment2;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdRecord;
import com.elderix.sdk.model.ImpressionWindow;
import com.elderix.sdk.model.RequestHistory;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Version and device facts sent with events, and the state snapshot the debug server asks for.
 */
public class SdkVersion {

    public static String getDeviceId(Context context) {
        return AppInfo.getInstance(context).getDeviceId();
    }

    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm != null ? tm.getNetworkOperatorName() : null;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * For example "2.4.13.0".
     */
    public static String getVersion() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Environment2.versionParts.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(Environment2.versionParts[i]);
        }
        return sb.toString();
    }

    public static JSONObject buildSnapshot(Context context, JSONObject profile, List<String> placements, List<AdData> ads,
            RequestHistory requestHistory, Map<String, Integer> triggerCounts, String servingCfg, String phCfg, String adList,
            List<AdRecord> records, List<ImpressionWindow> windows, SharedPreferences prefs) {
        JSONObject snapshot = new JSONObject();
        try {
            snapshot.put("device_id", getDeviceId(context));
            snapshot.put("sdk_version", getVersion());
            snapshot.put("model", getDeviceModel());
            snapshot.put("manufacturer", getManufacturer());
            snapshot.put("profile", profile != null ? profile : new JSONObject());
            snapshot.put("placements", new JSONArray(placements != null ? placements : new java.util.ArrayList<String>()));
            JSONArray adArray = new JSONArray();
            if (ads != null) {
                for (AdData ad : ads) {
                    JSONObject item = new JSONObject();
                    item.put("adid", ad.getId());
                    item.put("state", ad.getState().toString());
                    item.put("impressions", ad.getImpressionCount());
                    adArray.put(item);
                }
            }
            snapshot.put("ads", adArray);
            snapshot.put("request_history", RequestHistory.toJson(requestHistory));
            snapshot.put("trigger_counts", new JSONObject(triggerCounts != null ? triggerCounts : new java.util.HashMap<String, Integer>()));
            snapshot.put("serving_cfg", servingCfg != null ? servingCfg : "");
            snapshot.put("ph_cfg", phCfg != null ? phCfg : "");
            snapshot.put("ad_list", adList != null ? adList : "");
            JSONArray recordArray = new JSONArray();
            if (records != null) {
                for (AdRecord record : records) {
                    recordArray.put(record.toJson());
                }
            }
            snapshot.put("records", recordArray);
            JSONArray windowArray = new JSONArray();
            if (windows != null) {
                for (ImpressionWindow window : windows) {
                    windowArray.put(window.toJson());
                }
            }
            snapshot.put("windows", windowArray);
            snapshot.put("preferences", prefs != null ? new JSONObject(prefs.getAll()) : new JSONObject());
        } catch (Exception e) {
            Logger.error(e);
        }
        return snapshot;
    }
}
