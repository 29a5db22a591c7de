/*
 * Vertical layout holding one ImageView sized to a quarter of the screen in each dimension, which
 * first shows the bundled qrcode.png asset. A static helper can fetch a replacement image over
 * HTTP into a 1 MiB buffer. QrDownloadTask and QrImageHandler carry that buffer back to the view's
 * image on the handler's thread.
 */
package com.hpplay.lelink;

import com.hpplay.happyplay.AppConfig;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class QrCodeView extends LinearLayout {
	/**
	 * Static, so every new instance overwrites the size seen by all others.
	 */
	public static int qrWidth = 0;
	public static int qrHeight = 0;
	ImageView qrImage;
	private WindowManager windowManager;
	byte[] imageData;
	Handler handler;

	public QrCodeView(Context context) {
		super(context);
		this.imageData = new byte[1048576];
		this.handler = new QrImageHandler(this);
		// The download thread is created but never started.
		new Thread(new QrDownloadTask(this));
		windowManager = (WindowManager) context.getSystemService("window");
		int width = windowManager.getDefaultDisplay().getWidth();
		int height = windowManager.getDefaultDisplay().getHeight();

		this.setOrientation(LinearLayout.VERTICAL);
		// For example, a 1920x1080 display gives a 480x270 image.
		qrWidth = (int) (0.25 * width);
		qrHeight = (int) (0.25 * height);
		this.qrImage = new ImageView(context);
		
		// If the asset cannot be opened, the bitmap is null and the image stays empty.
		Bitmap b = loadAsset(context, "qrcode.png");
		this.qrImage.setImageBitmap(b);
		
		this.addView(qrImage, new LinearLayout.LayoutParams(qrWidth, qrHeight));
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// The arrow cases have no body and fall out of the switch, so every key goes to the
		// default dispatch.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		}
		return super.dispatchKeyEvent(event);
	}

	public final void applyLayoutParams(WindowManager.LayoutParams layoutParams) {
	}
	
	private static Bitmap loadAsset(Context context, String file) {
		AssetManager assets = context.getAssets();
		Bitmap b = null;
		try {
			InputStream is = assets.open(file);
			b = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	public static byte[] downloadQrCode() {
		HttpURLConnection c = null;
		// Fixed 1048576-byte buffer. Bytes past what is read stay zero, and the whole buffer is
		// returned even when the request fails.
		byte[] ba = new byte[1048576];
		try {
			c = (HttpURLConnection) new URL(
					AppConfig.host("happyplay_host_qr", "http://qr-image.example") + "/update/image/QR.png")
					.openConnection();
			c.setRequestMethod("GET");
			c.setConnectTimeout(5000);
			c.connect();
			// Comparing the final URL with the requested one skips reading a redirected response.
			if (c.getResponseCode() == 200
					&& (c.getURL().toString())
							.equals(AppConfig.host("happyplay_host_qr", "http://qr-image.example") + "/update/image/QR.png")) {
				c.getContentLength();
				InputStream is = c.getInputStream();
				byte[] b = new byte[4096];
				int total = 0;
				int read = 0;
				// Each chunk is copied at offset total, and the loop stops once read returns 0 or
				// -1.
				while ((read = is.read(b)) > 0) {
					System.arraycopy(b, 0, ba, total, read);
					total += read;
				}
				is.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ba;
	}
}
