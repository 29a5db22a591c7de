/*
 * Builds an overlay layout that shows a single image loaded from the app assets and then removes
 * itself. The constructor reads the display size into the static screen fields and places the
 * image using fractions of that size. It then posts message 103 to its AutoHideImageHandler with a
 * 3000 ms delay, and that handler closes the view through AppNavigator. Pressing Back closes the
 * view sooner.
 */
package com.hpplay.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hpplay.happyplay.AppNavigator;

import java.io.IOException;
import java.io.InputStream;

public final class AutoHideImageView extends LinearLayout {
    /**
     * These are static, so each construction overwrites them and every instance shares them. Both
     * stay 0 until the first view is built.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private WindowManager windowManager;

    private ImageView image;
    private LayoutParams imageParams;
    /**
     * This is initialised before the constructor body runs. The handler therefore already refers
     * to this view when the delayed close message is posted.
     */
    private Handler handler = new AutoHideImageHandler(this);
    public AutoHideImageView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        setOrientation(LinearLayout.VERTICAL);
        screenWidth = width;
        screenHeight = height;

        image = new ImageView(context);
        image.setImageBitmap(loadBitmap("wanghao.png"));

        imageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 80.0f);
        // The image sits five eighths of the way down and one third of the way across. For
        // example, a 1920x1080 display gives topMargin 675 and leftMargin 640.
        imageParams.topMargin = screenHeight * 5 / 8;
        imageParams.leftMargin = screenWidth / 3;
        LinearLayout layout = new LinearLayout(getContext());
        addView(image, imageParams);
        // closes the view after three seconds
        handler.sendEmptyMessageDelayed(103, 3000);
    }

    public final void applyWindowParams(WindowManager.LayoutParams param) {
    }

    /**
     * An IOException is printed and swallowed, so the caller gets a null bitmap instead of an
     * exception. The ImageView is then given that null bitmap.
     */
    private Bitmap loadBitmap(String image) {
        AssetManager assetManager = getContext().getAssets();
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = assetManager.open(image);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Every Back action except ACTION_UP closes the view, so the close happens on the
            // press itself. The event is still forwarded to super in all cases.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // releasing the key does nothing
            } else {
                AppNavigator.closeAutoHideImageView(getContext());
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
