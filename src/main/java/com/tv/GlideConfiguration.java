/*
 * A Glide module that picks the bitmap decode format and sizes the memory cache, bitmap pool and
 * disk cache when Glide is built. With the performance UI on and the "rgb565" preference set
 * (default true), images decode as RGB_565, otherwise as ARGB_8888. The memory cache and bitmap
 * pool are scaled from Glide's computed defaults: 70% normally, 30% in performance mode.
 */
package com.tv;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.tv.config.AppSettings;
import com.youku.util.log.Logger;

public class GlideConfiguration implements GlideModule {
	private static final String TAG = GlideConfiguration.class.getSimpleName();
	@Override
	public void registerComponents(Context context, Glide glide) {
		
	}

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		// Read once, so the decode format and the cache sizes always follow the same setting.
		boolean usePerformance=AppSettings.usePerformanceUI();
		Logger.debug(TAG, "usePerformanceUI="+usePerformance);
		if (usePerformance&& BaseApplication.getPrefBoolean("rgb565", true)) {
			builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
		}else {
			builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
		}
		
		MemorySizeCalculator calculator = new MemorySizeCalculator(context);  
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();    
        int defaultBitmapPoolSize  = calculator.getBitmapPoolSize();
        // Example: a 100 MB default gives 70 MB normally and 30 MB in performance mode; the int
        // cast drops any fraction.
        int customMemoryCacheSize = (int) (0.7 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (0.7 * defaultBitmapPoolSize);
        if (usePerformance) {
        	customMemoryCacheSize = (int) (0.3 * defaultMemoryCacheSize);
            customBitmapPoolSize = (int) (0.3 * defaultBitmapPoolSize);
		}
        Logger.debug("GlideConfiguration", "customMemoryCacheSize= "+customMemoryCacheSize);
        Logger.debug("GlideConfiguration", "customBitmapPoolSize= "+customBitmapPoolSize);
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
        // 512 MB disk cache
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, 1024*1024*512));  
	}
	

}
