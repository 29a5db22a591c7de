package com.elderix.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.collection.LruCache;

import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads creative images: from memory, then from the creative folder (file named by the cache key),
 * then from the network, saving the download under the cache key. Callbacks come on a loader
 * thread, or on the caller's thread for a memory hit.
 */
public class App {

    public interface Callback {
        String getUrl();
        void onStart();
        void onLoaded(Bitmap bitmap);
        void onError(int errorCode, String msg);
        String getCacheKey();
    }

    /** No URL to fetch from. */
    public static final int ERROR_NO_URL = 1;
    /** The server answered with something other than 200. */
    public static final int ERROR_HTTP = 2;
    /** The bytes are not an image. */
    public static final int ERROR_DECODE = 3;
    /** Connection or file failure. */
    public static final int ERROR_IO = 4;

    private static App instance = null;
    private static LruCache<String, Bitmap> memory = createMemoryCache();

    private String folder;
    private ExecutorService executor = Executors.newFixedThreadPool(2);

    private App(Context context) {
        this.folder = AppInfo.getInstance(context).getCreativePath();
    }

    public static synchronized App getInstance(Context context) {
        if (instance == null) {
            instance = new App(context);
        }
        return instance;
    }

    private static LruCache<String, Bitmap> createMemoryCache() {
        // one sixteenth of the heap, counted in bytes
        int budget = (int) (Runtime.getRuntime().maxMemory() / 16);
        return new LruCache<String, Bitmap>(budget) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Drops every image held in memory; files stay cached.
     */
    public static void clear() {
        memory.evictAll();
    }

    public void load(final Callback callback) {
        final String key = callback.getCacheKey();
        Bitmap cached = key != null ? memory.get(key) : null;
        if (cached != null) {
            callback.onLoaded(cached);
            return;
        }

        callback.onStart();
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = key != null ? new File(folder + key)
                        : new File(folder + ".nokey" + Thread.currentThread().getId());
                if (key == null || !file.exists()) {
                    int error = download(callback.getUrl(), file);
                    if (error != 0) {
                        callback.onError(error, key);
                        return;
                    }
                }
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (key == null) {
                    file.delete();
                }
                if (bitmap == null) {
                    callback.onError(ERROR_DECODE, key);
                    return;
                }
                if (key != null) {
                    memory.put(key, bitmap);
                }
                callback.onLoaded(bitmap);
            }
        });
    }

    /**
     * Returns 0 when the file was written, else an error code.
     */
    public static int download(String url, File target) {
        if (url == null || url.length() == 0) {
            return ERROR_NO_URL;
        }
        HttpURLConnection connection = null;
        File partial = new File(target.getPath() + ".part");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return ERROR_HTTP;
            }
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(partial);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return partial.renameTo(target) ? 0 : ERROR_IO;
        } catch (Exception e) {
            Logger.error(e);
            partial.delete();
            return ERROR_IO;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
