package com.elderix.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StatFs;

import java.io.File;
import java.util.UUID;

/**
 * Where the SDK keeps its files on this device, the device id it reports, and the address
 * creatives are fetched from. Folder paths end with a separator, because callers append file names
 * to them.
 */
public class AppInfo {
    private static AppInfo instance = null;

    private Context context = null;
    private File root = null;
    private String deviceId = null;
    private String baseUrl = "";
    private long maxStorage = 314572800L;

    private AppInfo(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.root = getStorage(this.context);
        mkdirs(getStoragePath());
        mkdirs(getCreativePath());
        // keeps the media scanner out of the creative folder
        File nomedia = new File(getCreativePath(), ".nomedia");
        try {
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (Exception e) {
        }

        SharedPreferences prefs = this.context.getSharedPreferences("i2w_device", Context.MODE_PRIVATE);
        this.deviceId = prefs.getString("device_id", null);
        if (this.deviceId == null) {
            this.deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", this.deviceId).commit();
        }
        DeviceInfo.setDeviceId(this.deviceId);
    }

    public static synchronized AppInfo getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfo(context);
        }
        return instance;
    }

    public AppInfo get() {
        return this;
    }

    private static void mkdirs(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * The SDK's root folder in the app's private storage.
     */
    public static File getStorage(Context context) {
        File dir = new File(context.getFilesDir(), "i2w");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The SDK's own images (buttons, masks, shadows), read by file name.
     */
    public String getStoragePath() {
        return this.root.getPath() + File.separator + "assets" + File.separator;
    }

    /**
     * Cached creatives, named "<adId>_<file>".
     */
    public String getCreativePath() {
        return this.root.getPath() + File.separator + "creatives" + File.separator;
    }

    /**
     * Creatives are fetched from this address plus their file name; set from the serving config.
     */
    public String getBaseUrl() {
        return this.baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl != null ? baseUrl : "";
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public long getMaxStorage() {
        return this.maxStorage;
    }

    public void setMaxStorage(long maxStorage) {
        this.maxStorage = maxStorage;
    }

    /**
     * Free bytes on the file system holding path, or -1 when unknown.
     */
    public static long getAvailableBytes(String path) {
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Bytes used by the files of a folder.
     */
    public static long getStorageSize(String path) {
        long size = 0;
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    size += file.length();
                }
            }
        }
        return size;
    }

    public static boolean isStorageAvailable() {
        AppInfo info = instance;
        return info != null && info.root.exists() && info.root.canWrite();
    }

    /**
     * Storage is ready once both folders exist and can be written.
     */
    public static boolean isStorageReady() {
        AppInfo info = instance;
        if (info == null) {
            return false;
        }
        File assets = new File(info.getStoragePath());
        File creatives = new File(info.getCreativePath());
        return assets.isDirectory() && creatives.isDirectory() && creatives.canWrite();
    }
}
