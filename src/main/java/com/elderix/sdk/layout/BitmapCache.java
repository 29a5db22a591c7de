/*
 * Keeps decoded bitmaps from the app's storage directory in memory, keyed by a file name relative
 * to that directory, inside one process-wide instance. loadDrawable wraps a cached bitmap in a new
 * Drawable, or on a miss decodes the file, picks a nine-patch or plain drawable, and caches the
 * result. An LruCache whose budget is counted in bytes limits total memory use.
 */
package com.elderix.sdk.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import androidx.collection.LruCache;

import com.elderix.sdk.device.AppInfo;

public class BitmapCache {
    private static BitmapCache instance = null;

    private String cacheDir;
    private LruCache<String, CacheEntry> cache;

    private BitmapCache(Activity parentActivity) {
        this.cacheDir = AppInfo.getInstance(parentActivity).getStoragePath();
        // The budget is one eighth of the maximum heap in bytes, for example 32 MB when the heap
        // limit is 256 MB.
        int i = (int) Runtime.getRuntime().maxMemory() / 8;
        this.cache = new LruCache<String, CacheEntry>(i) {

            @Override
            protected int sizeOf(String key, CacheEntry entry) {
                // sizeOf must return bytes to match the byte budget, or eviction would trigger at
                // the wrong total.
                return entrySize(key, entry);
            }

            // Bitmap size in bytes plus a small overhead for the entry
            protected int entrySize(String key, CacheEntry entry) {
                // For example, a 100×50 ARGB_8888 bitmap has 400 row bytes, so its size is 400 ×
                // 50 + 4 = 20004.
                return entry.bitmap.getRowBytes() * entry.bitmap.getHeight() + 4;
            }
        };
    }

    /**
     * Only the first Activity passed in is used to resolve the storage path; later arguments are
     * ignored.
     */
    public static BitmapCache getInstance(Activity activity) {
        if (instance == null) {
            instance = new BitmapCache(activity);
        }
        return instance;
    }

    public void evict(String key) {
        // On API level 10 or lower, the bitmap is recycled explicitly before it is dropped;
        // removing a key that is absent does nothing.
        if (Build.VERSION.SDK_INT <= 10 && this.cache.get(key) != null) {
            this.cache.get(key).bitmap.recycle();
        }
        this.cache.remove(key);
    }

    public Drawable loadDrawable(String key) {
        CacheEntry entry = this.cache.get(key);
        Drawable drawable;
        // A cached bitmap that has already been recycled counts as a miss, so it is evicted and
        // decoded again from disk.
        if (entry != null && !entry.bitmap.isRecycled()) {
            drawable = entry.ninePatch ? new NinePatchDrawable(entry.bitmap, entry.bitmap.getNinePatchChunk(), new Rect(), null)
                    : new BitmapDrawable(entry.bitmap);
        } else {
            evict(key);
            drawable = null;
            try {
                // The key is appended directly to cacheDir, so cacheDir must end with a separator.
                // A missing or undecodable file gives a null bitmap, and the next line then
                // throws; the catch turns that into a null result.
                Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(this.cacheDir) + key);
                byte[] chunk = bitmap.getNinePatchChunk();
                boolean isNinePatch = NinePatch.isNinePatchChunk(chunk);
                drawable = isNinePatch ? new NinePatchDrawable(bitmap, chunk, new Rect(), null)
                        : new BitmapDrawable(bitmap);
                // Only successful decodes are cached, and the LruCache drops its least recently
                // used entries once their summed size exceeds the budget.
                this.cache.put(key, new CacheEntry(isNinePatch, bitmap));
            } catch (Exception | OutOfMemoryError e) {
            }
        }
        return drawable;
    }

    /**
     * Stores the nine-patch flag found at decode time, so a cache hit does not have to inspect the
     * chunk again.
     */
    class CacheEntry {
        public Bitmap bitmap;
        public boolean ninePatch;

        public CacheEntry(boolean ninePatch, Bitmap bitmap) {
            this.ninePatch = ninePatch;
            this.bitmap = bitmap;
        }
    }
}
