package com.elderix.sdk.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elderix.sdk.image.App;

import java.lang.ref.WeakReference;

public class ViewUtils {

    /**
     * Adds the views in order, skipping nulls, so later views draw over earlier ones.
     */
    public static void addViews(ViewGroup parent, View[] views) {
        if (parent == null || views == null) {
            return;
        }
        for (View view : views) {
            if (view != null && view.getParent() == null) {
                parent.addView(view);
            }
        }
    }

    /**
     * Swaps the view's background between the pressed and the normal image while it is touched;
     * the touch is not consumed, so clicks still fire.
     */
    public static View.OnTouchListener createTouchListener(final Drawable pressed, final Drawable normal) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (pressed != null) {
                            v.setBackgroundDrawable(pressed);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (normal != null) {
                            v.setBackgroundDrawable(normal);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
    }

    /**
     * Loads a creative image into the view through the shared image loader; the image comes from
     * the creative cache under cacheKey, or from url when it is not cached yet.
     */
    public static void loadImage(final Activity activity, final String url, ImageView imageView, final String cacheKey, final boolean fadeIn) {
        final WeakReference<ImageView> viewRef = new WeakReference<ImageView>(imageView);
        App.getInstance(activity).load(new App.Callback() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public String getCacheKey() {
                return cacheKey;
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded(final Bitmap bitmap) {
                final ImageView view = viewRef.get();
                if (view == null || activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                        if (fadeIn) {
                            view.setAlpha(0f);
                            view.animate().alpha(1f).setDuration(300).start();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String msg) {
                Logger.warn("image [%s] not loaded: %d %s", cacheKey, errorCode, msg);
            }
        });
    }

    public static void setupTextView(TextView view, int id, String text, int textSize, int textColor, ViewGroup.LayoutParams params,
            boolean singleLine, boolean ellipsize, int maxLines) {
        if (id != 0) {
            view.setId(id);
        }
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTextColor(textColor);
        if (params != null) {
            view.setLayoutParams(params);
        }
        view.setSingleLine(singleLine);
        if (ellipsize) {
            view.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (maxLines > 0) {
            view.setMaxLines(maxLines);
        }
    }
}
