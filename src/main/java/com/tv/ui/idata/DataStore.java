/*
 * Keeps settings and user-profile fields as name/value rows behind a content provider, read and
 * written through the application's ContentResolver. Writes of user info are posted to one lazily
 * started background HandlerThread, so they run one at a time in post order. Each write goes
 * through putSetting, which looks up the name with exists() and then updates that row or inserts a
 * new one, stamping date_time through formatDate. Reads go through getSetting, and getBoolean and
 * getString apply their defaults on top of it. The singleton, the worker thread and
 * maxStorageCount are static state shared by every caller.
 */
package com.tv.ui.idata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataStore {
    private static DataStore instance;
    /**
     * The worker thread and its handler are created together on the first getHandler() call and
     * are never recreated.
     */
    private static Handler workHandler;
    private static HandlerThread workThread;
    public static String authority = "com.cibn.tv";
    /**
     * Every URI uses the same authority and differs only in its path. Each path is a separate
     * name/value table.
     */
    public static Uri settingsUri = Uri.parse("content://" + authority + "/settings");
    public static Uri localAlbumUri = Uri.parse("content://" + authority + "/local_album");
    public static Uri searchUri = Uri.parse("content://" + authority + "/search");
    public static Uri userInfoUri = Uri.parse("content://" + authority + "/userinfo");
    private static String tag = DataStore.class.getSimpleName();

    // keys
    public static String favorKey = "favor";
    public static String playHistoryKey = "play_history";
    public static String startupAdsKey = "startup_ads";
    public static String startupAdsLoopKey = "startup_ads_loop";
    public static String debugModeKey = "debug_mode";
    public static String loopAdsSyncKey = "LOOP_ADS_SYNC";
    public static String loopCloudSettingSyncKey = "LOOP_CLOUD_SETTING_SYNC";

    // vars
    public static boolean debugEnabled = false;
    /**
     * This limit starts at 80. getHandler() reloads it from settings only if getInstance() has
     * already built the singleton.
     */
    private static int maxStorageCount = 80;

    public static String emptyValue = "";
    public static String ninetyValue = "90";
    public static String tenValue = "10";
    public static String zeroValue = "00";
    public static String ninetyAltValue = "90";

    /**
     * Projection used by every settings query here. Reads use only the value column, matched on
     * name.
     */
    public static String[] settingsColumns = new String[] { "_id", "name", "application", "value" };
    public static String[] actionColumns = new String[] { "_id", "res_id", "ns", "value", "action", "uploaded", "offset",
            "date_time", "date_int" };
    public static String[] keyColumns = new String[] { "_id", "key", "date_time", "date_int" };

    // json
    static Gson gson = GsonProvider.getGson();

    /**
     * Application context, held so the caller's context is not leaked
     */
    private Context appContext;

    /**
     * The singleton is built from the first caller's context. Later calls ignore their context.
     * The limit is reset to 80 only when the singleton is first built.
     */
    public static DataStore getInstance(Context context) {
        if (instance == null) {
            instance = new DataStore(context);
            maxStorageCount = 80;
        }
        return instance;
    }

    public static Handler getHandler() {
        // Started lazily, so the thread exists only after the first post. All Runnables posted
        // here run one after another on that thread.
        if (workHandler == null) {
            workThread = new HandlerThread("idate_bg_thread");
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
            // Reads the stored limit through instance when it has been built; otherwise the
            // default limit stays.
            if (instance != null) {
                // This runs a provider query on the calling thread, which is the thread that first
                // asks for the handler.
                maxStorageCount = instance.getInt("max_storage_count", 80);
            }
        }
        return workHandler;
    }

    private DataStore(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns the value column of the first settings row whose name matches key, parsed with
     * Integer.valueOf. With no row, defValue goes through a string and back, so 80 becomes "80"
     * and then 80. A stored value that is not a number throws NumberFormatException.
     */
    public int getInt(String key, int defValue) {
        String selection = "name=?";
        String numValue = String.valueOf(defValue);
        Cursor cursor = appContext.getContentResolver().query(settingsUri, settingsColumns, selection, new String[] { key }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                numValue = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        }
        return Integer.valueOf(numValue);
    }

    /**
     * 记录用户信息
     * 
     * @param context
     * @param userInfo
     */
    public static void addDisplayUserInfo(final Context context, final UserInfo userInfo) {
        // The caller returns at once and the rows are written later on the worker thread. Nothing
        // is written when userInfo or its results is null.
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (null != userInfo && null != userInfo.results) {
                    Log.e(tag, "addUserInfo : " + userInfo.results.vip_name);
                    // Each field becomes its own row keyed by name. Numeric fields are stored as
                    // strings through String.valueOf. Each putSetting costs one query plus one
                    // update or insert.
                    putSetting(context, DataStore.userInfoUri, "is_vip", String.valueOf(userInfo.results.is_vip));
                    putSetting(context, DataStore.userInfoUri, "vip_grade", String.valueOf(userInfo.results.vip_grade));
                    putSetting(context, DataStore.userInfoUri, "vip_name", userInfo.results.vip_name);
                    putSetting(context, DataStore.userInfoUri, "vip_dura", String.valueOf(userInfo.results.vip_dura));
                    putSetting(context, DataStore.userInfoUri, "name", userInfo.results.name);
                    putSetting(context, DataStore.userInfoUri, "vip_end_time", userInfo.results.vip_end_time);
                    putSetting(context, DataStore.userInfoUri, "uid", userInfo.results.uid);
                    putSetting(context, DataStore.userInfoUri, "avatar", userInfo.results.avatar);
                    putSetting(context, DataStore.userInfoUri, "vip_icon", userInfo.results.vip_icon);
                }
            }

        });
    }

    /**
     * 记录用户信息
     * 
     * @param context
     * @param userInfo
     */
    public static void addDisplayItemUserInfo(final Context context, final DisplayItem.UserInfo userInfo) {
        // Same rows as addDisplayUserInfo, but read straight off DisplayItem.UserInfo, which has
        // no nested results object.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != userInfo) {
                    Log.d(tag, "addUserInfo : " + userInfo.vip_name);
                    putSetting(context, DataStore.userInfoUri, "is_vip", String.valueOf(userInfo.is_vip));
                    putSetting(context, DataStore.userInfoUri, "vip_grade", String.valueOf(userInfo.vip_grade));
                    putSetting(context, DataStore.userInfoUri, "vip_name", userInfo.vip_name);
                    putSetting(context, DataStore.userInfoUri, "vip_dura", String.valueOf(userInfo.vip_dura));
                    putSetting(context, DataStore.userInfoUri, "name", userInfo.name);
                    putSetting(context, DataStore.userInfoUri, "vip_end_time", userInfo.vip_end_time);
                    putSetting(context, DataStore.userInfoUri, "uid", userInfo.uid);
                    putSetting(context, DataStore.userInfoUri, "avatar", userInfo.avatar);
                    putSetting(context, DataStore.userInfoUri, "vip_icon", userInfo.vip_icon);
                }
            }
        });
    }

    /**
     * Returns null in three cases: no row matches, the context or its resolver is null, or the
     * query throws. Otherwise it returns the first row's value column.
     */
    public static String getSetting(Context con, Uri uri, String name) {
        String value = null;
        Cursor cursor = null;
        try {
            if (con != null && con.getContentResolver() != null) {
                cursor = con.getContentResolver().query(uri, settingsColumns, "name=?", new String[] { name }, null);
            } else {
                Log.d(tag, "con == null || con.getContentResolver() == null");
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    value = cursor.getString(cursor.getColumnIndex("value"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns false for a null context or URI or an empty name. Otherwise it returns true if at
     * least one row carries that name.
     */
    private static boolean exists(Context context, Uri uri, String name) {
        boolean isExists;
        if (context != null && context.getContentResolver() != null && uri != null && !TextUtils.isEmpty(name)) {
            Cursor cursor = context.getContentResolver().query(uri, settingsColumns, "name=?", new String[] { name }, null);
            isExists = cursor != null && cursor.getCount() > 0;
            if (null != cursor) {
                cursor.close();
            }
        } else {
            Log.d(tag, "con == null || con.getContentResolver() == null");
            isExists = false;
        }
        return isExists;
    }

    public static String formatDate(Date date) {
        // A new formatter is built on each call. SimpleDateFormat keeps mutable state, and this
        // method is called from the worker thread and elsewhere. The pattern uses the default time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Inserts or updates by name. It returns the inserted row's Uri only when a new row was added,
     * and null after an update or a failed insert.
     */
    private static Uri putSetting(Context con, Uri uri, String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        values.put("date_time", formatDate(new Date()));
        Uri afterInsertUri = null;
        if (exists(con, uri, name)) {
            // The update path rewrites only value and date_time, because the name already matches.
            updateValue(con, uri, name, value);
        } else {
            try {
                afterInsertUri = con.getContentResolver().insert(uri, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return afterInsertUri;
    }

    /**
     * Returns true only when at least one row named key changed. It returns false when no row
     * matched or the update threw.
     */
    public static boolean updateValue(Context con, Uri uri, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        values.put("date_time", formatDate(new Date()));
        try {
            int affRow = con.getContentResolver().update(uri, values, "name = ?", new String[] { key });
            if (affRow > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the stored string "1" gives true. Any other stored string, "true" included, gives
     * false. A missing row keeps the passed default.
     */
    public static boolean getBoolean(Context con, String key, boolean value, Uri uri) {
        String res = getSetting(con, uri, key);
        if (res != null) {
            try {
                value = res.equals("1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static void clearUserInfo(Context context) {
        try {
            // Null selection deletes every row in the user-info table. Errors are only printed.
            context.getContentResolver().delete(DataStore.userInfoUri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored empty string counts as missing, so the passed default is returned, just as when no
     * row exists.
     */
    public static String getString(Context con, String key, String value, Uri uri) {
        String res = getSetting(con, uri, key);
        if (res != null) {
            try {
                if (res.length() > 0) {
                    value = res;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
