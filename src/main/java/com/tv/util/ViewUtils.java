/*
 * Loads a remote image into a view's background asynchronously through Glide, and sets text only
 * when there is text to show.
 */
package com.tv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.DecodeFormat;

public class ViewUtils {
    public interface Callback<T> {
        void onResult(boolean isSuccess, T obj);
    }

    public static void loadBackground(final Context context, String url, final View view, int w, int h) {
        loadBackground(context, url, view, w, h, DecodeFormat.PREFER_ARGB_8888, null);
    }

    /**
     * An empty url returns early only when a callback is given; without one, the load still goes
     * ahead. The bitmap is decoded in the requested format, fit-centred into a w x h target and
     * set as the background. The callback reports success from onResourceReady, always with a null
     * object.
     */
    public static void loadBackground(final Context context, String url, final View view, int w, int h, DecodeFormat format, final Callback callback) {
        if (TextUtils.isEmpty(url) && callback != null) {
            callback.onResult(false, null);
            return;
        }
        com.bumptech.glide.Glide.with(context).load(url).asBitmap().format(format).fitCenter().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(w, h) {
            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                if (callback != null) {
                    callback.onResult(true, null);
                }
            }
        });
    }

    /**
     * Makes the view visible and sets the text only for a non-empty string; otherwise the view's
     * text and visibility stay as they are.
     */
    public static void setTextIfNotEmpty(TextView view, String text) {
        if (null != view && !TextUtils.isEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }
}
