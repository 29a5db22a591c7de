package com.elderix.sdk.storage;

import android.content.Context;

import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads creatives into the creative folder and keeps the folder within its capacity, never
 * below the minimum size: over capacity, files go in the order of the policy ("LRU": least
 * recently used first, else oldest first) until the folder is back under capacity.
 */
public class FileCache {
    private File folder;
    private long maxSize;
    private long minSize;
    private long capacity;
    private String policy = "LRU";
    private final Set<String> protectedNames = new HashSet<String>();

    public FileCache(Context context, long maxSize, long minSize) {
        this.folder = new File(AppInfo.getInstance(context).getCreativePath());
        this.maxSize = maxSize;
        this.minSize = minSize;
        this.capacity = maxSize;
        AppInfo.getInstance(context).setMaxStorage(maxSize);
    }

    /**
     * Capacity is kept between the minimum and the maximum size.
     */
    public synchronized void setCapacity(long capacity) {
        this.capacity = Math.max(this.minSize, Math.min(this.maxSize, capacity));
        trim();
    }

    public synchronized void setPolicy(String policy) {
        this.policy = policy != null ? policy : "LRU";
    }

    /**
     * Forgets which files the running session protects; the files stay.
     */
    public synchronized void clear() {
        this.protectedNames.clear();
    }

    public boolean contains(String name) {
        return new File(this.folder, name).isFile();
    }

    /**
     * Fetches url into the folder as name, unless it is there already; true when the file is
     * there afterwards. Runs on the caller's thread.
     */
    public boolean download(String url, String name) {
        File target = new File(this.folder, name);
        synchronized (this) {
            this.protectedNames.add(name);
        }
        if (target.isFile()) {
            target.setLastModified(System.currentTimeMillis());
            return true;
        }
        if (url == null) {
            return false;
        }
        File partial = new File(this.folder, name + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.warn("creative [%s] status %d", url, connection.getResponseCode());
                return false;
            }
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(partial);
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            if (!partial.renameTo(target)) {
                return false;
            }
        } catch (Exception e) {
            Logger.error(e);
            partial.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        synchronized (this) {
            trim();
        }
        return true;
    }

    private void trim() {
        File[] files = this.folder.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= this.capacity) {
            return;
        }
        // both policies go by modification time: downloads set it, and LRU use refreshes it
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= this.capacity) {
                break;
            }
            if (file.getName().equals(".nomedia") || this.protectedNames.contains(file.getName())) {
                continue;
            }
            total -= file.length();
            file.delete();
        }
    }

    /**
     * Marks a file as used now, so an LRU trim keeps it longer.
     */
    public void touch(String name) {
        if ("LRU".equalsIgnoreCase(this.policy)) {
            new File(this.folder, name).setLastModified(System.currentTimeMillis());
        }
    }
}
