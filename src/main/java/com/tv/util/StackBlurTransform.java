/*
 * Glide bitmap transformation that blurs the loaded image with the StackBlur library. It logs the
 * input size and how long the blur took. It first tries the native blur; if that throws anything,
 * it runs the library's non-native blur with the same value instead. Either way, the result comes
 * from returnBlurredImage.
 */
package com.tv.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.enrique.stackblur.StackBlurManager;
import com.youku.util.log.Logger;

public class StackBlurTransform extends BitmapTransformation {

    private static final String TAG = StackBlurTransform.class.getSimpleName();

    public StackBlurTransform(Context context) {
        this(context, 4);
    }

    public StackBlurTransform(Context context, int blurRadius) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bmp, int outWidth, int outHeight) {
        Logger.d(TAG, "GlideBlurTransform transform bitmap w:"
                + (bmp != null ? bmp.getWidth() : 0) + " h:"
                + (bmp != null ? bmp.getHeight() : 0) + " outWidth:" + outWidth + " outHeight:" + outHeight);
        return blur(bmp);
    }

    private static Bitmap blur(Bitmap bmp) {
        long start = System.currentTimeMillis();

        Bitmap blurBmp = null;
        // A null bitmap is returned as null without blurring.
        if (bmp == null) {
            return blurBmp;
        }
        StackBlurManager fastBlur = new StackBlurManager(bmp);
        // try the native blur first and fall back to the other blur on failure
        try {
            fastBlur.processNatively(250);
        } catch (Exception e) {
            Logger.d(TAG, "processNatively exception: " + e);
            fastBlur.process(250);
            e.printStackTrace();
        } catch (Error e) {
            Logger.d(TAG, "processNatively error: " + e);
            fastBlur.process(250);
            e.printStackTrace();
        }
        blurBmp = fastBlur.returnBlurredImage();
        long runtimes = System.currentTimeMillis() - start;
        Logger.d(TAG, "blurCrop runtimes: " + runtimes + "ms");
        return blurBmp;
    }

    @Override
    public String getId() {
        // The id is the class name followed by a fixed number, so every instance shares one cache
        // key.
        return this.getClass().getName() + 13250;
    }
}
