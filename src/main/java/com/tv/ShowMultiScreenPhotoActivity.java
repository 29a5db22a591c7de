package com.tv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.youku.util.log.Logger;

/**
 * Shows a photo pushed from a phone (AirPlay): the file named by the extra "bmapPath", fitted to the
 * screen. It closes when MultiScreenManager sends "com.youku.airplay.photo.display" (the photo is
 * withdrawn or the session stops).
 */
public class ShowMultiScreenPhotoActivity extends Activity {
    private static final String TAG = ShowMultiScreenPhotoActivity.class.getSimpleName();
    private static final String ACTION_PHOTO_DISPOSE = "com.youku.airplay.photo.display";

    private ImageView mPhotoView;
    private Bitmap mPhoto;

    private final BroadcastReceiver mDisposeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "photo disposed");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotoView = new ImageView(this);
        mPhotoView.setBackgroundColor(Color.BLACK);
        mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(mPhotoView);
        IntentFilter filter = new IntentFilter(ACTION_PHOTO_DISPOSE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mDisposeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mDisposeReceiver, filter);
        }
        showPhoto(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPhoto(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mDisposeReceiver);
        mPhotoView.setImageBitmap(null);
        if (mPhoto != null) {
            mPhoto.recycle();
            mPhoto = null;
        }
    }

    /**
     * Decodes the photo at no more than the screen's size; a missing or unreadable file closes the
     * screen.
     */
    private void showPhoto(Intent intent) {
        String path = intent == null ? null : intent.getStringExtra("bmapPath");
        Logger.debug(TAG, "showPhoto from " + (intent == null ? null : intent.getStringExtra("from")) + ": " + path);
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (metrics.widthPixels > 0 && metrics.heightPixels > 0
                && (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
                || options.outHeight / (sampleSize * 2) >= metrics.heightPixels)) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap photo = BitmapFactory.decodeFile(path, options);
        if (photo == null) {
            Logger.error(TAG, "cannot decode " + path);
            finish();
            return;
        }
        mPhotoView.setImageBitmap(photo);
        if (mPhoto != null) {
            mPhoto.recycle();
        }
        mPhoto = photo;
    }
}
