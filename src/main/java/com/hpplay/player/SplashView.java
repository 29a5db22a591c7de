/*
 * Vertical splash layout shown while the cast environment is checked, with a bold message, an
 * animated GIF from assets and a background image. Construction stores the display size in static
 * fields and queues message 101 on its SplashHandler after 3000 ms, which leads to the timeout
 * and, a second later, to removal of the view. A back key removes it early. Two static helpers
 * fetch the service's reply text and download a file into a fixed 1 MiB buffer.
 */
package com.hpplay.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.hpplay.happyplay.AppConfig;
import com.hpplay.happyplay.AppNavigator;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class SplashView extends LinearLayout {
	public static int screenWidth;
	public static int screenHeight;
	private GifView gifView;
	private TextView messageView;
	private LinearLayout.LayoutParams textParams;
	private LinearLayout.LayoutParams gifParams;
	private WindowManager windowManager;

	/**
	 * If read.gif cannot be opened, the GifView is still created and added, only without an image.
	 */
	private void loadGifView() {
		gifView = new GifView(getContext());
		AssetManager am = this.getContext().getAssets();
		try {
			gifView.setGifImage(am.open("read.gif"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		gifView.setGifImageType(GifView.GifImageType.COVER);
	}

	public SplashView(Context context) {
		super(context);

		// The URL task is created here but never started.
		Thread t = new Thread(new SplashUrlTask(this));
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// The size is read on every construction and copied into the static fields, so the last
		// view built sets them for all readers.
		int w = windowManager.getDefaultDisplay().getWidth();
		int h = windowManager.getDefaultDisplay().getHeight();
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);

		screenWidth = w;
		screenHeight = h;

		messageView = new TextView(context);
		messageView.setText("正在检测您的投屏环境，请稍后...");
		messageView.setTextSize(25);
		messageView.setGravity(Gravity.CENTER);
		messageView.getPaint().setFakeBoldText(true);
		// Padding is a tenth of the screen height above and below the text, e.g. 108 px each on a
		// 1080-pixel-high display.
		messageView.setPadding(0, screenHeight / 10, 0, screenHeight / 10);

		this.loadGifView();

		this.setBackground(new BitmapDrawable(
				this.loadAssetBitmap("big_back.png")));

		textParams = new LinearLayout.LayoutParams(screenWidth,
				LayoutParams.WRAP_CONTENT, 49);

		this.addView(messageView, textParams);
		gifParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		gifParams.bottomMargin = screenHeight / 4;
		this.addView(gifView, gifParams);
		// handler is already set at this point, because Java runs field initializers before the
		// constructor body whatever their position in the source.
		handler.sendEmptyMessageDelayed(101, 3000);
	}

	Handler handler = new SplashHandler(this);

	byte[] content;

	/**
	 * Returns the trimmed reply body. It returns an empty string when the status is not 200, when
	 * the final URL differs from the requested one (a redirect), or when the connection fails. The
	 * host comes from AppConfig, with port 8088 for the debuge build type.
	 */
	public static String getNetworkUrl() {
		String url1 = "";
		String url = "";
		
		if(AppConfig.buildType.equals("debuge")) {
			url1 = AppConfig.host("happyplay_host_network", "http://api.castservice.example:8088") + "/?c=tv&a=tv_network&type=1";
		} else {
			url1 = AppConfig.host("happyplay_host_network", "http://api.castservice.example") + "/?c=tv&a=tv_network&type=1";
		}		
		
		byte[] buff = new byte[1024 * 1024];

		try {
			URL utl = new URL(url1);
			HttpURLConnection conn = (HttpURLConnection) utl.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			conn.connect();
			if (conn.getResponseCode() == 200) {
				if (conn.getURL().toString().equals(url1)) {
					int lenth = conn.getContentLength();
					InputStream inStream = conn.getInputStream();
					byte[] b = new byte[4096];
					int temp = 0;
					int size = 0;
					while ((temp = inStream.read(b)) > 0) {
						System.arraycopy(b, 0, buff, size, temp);
						size += temp;
					}
					byte[] nBuff = new byte[size];
					System.arraycopy(buff, 0, nBuff, 0, size);
					url = new String(nBuff);
					inStream.close();
				}
			} else {
				url = "";
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return url.trim();
	}

	/**
	 * Returns the whole 1 MiB array whatever the body size, so bytes past the body stay zero and
	 * the body length is not passed back.
	 */
	public static byte[] downloadBytes(String url1) {
		byte[] buff = new byte[1024 * 1024];
		try {
			URL utl = new URL(url1);
			HttpURLConnection conn = (HttpURLConnection) utl.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			conn.connect();
			if (conn.getResponseCode() == 200) {
				if (conn.getURL().toString().equals(url1)) {
					int lenth = conn.getContentLength();
					InputStream inStream = conn.getInputStream();
					byte[] b = new byte[4096];
					int temp = 0;
					int size = 0;
					// Stops once the buffer is full, and the min trims the last chunk: with
					// 1,048,000 bytes stored, a 4096-byte read copies only 576.
					while (size < buff.length && (temp = inStream.read(b)) > 0) {
						temp = Math.min(temp, buff.length - size);
						System.arraycopy(b, 0, buff, size, temp);
						size += temp;
					}
					inStream.close();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buff;
	}

	public final void applyLayoutParams(WindowManager.LayoutParams params) {
	}

	private Bitmap loadAssetBitmap(String name) {
		AssetManager assetManager = this.getContext().getAssets();
		InputStream bitmapStream = null;
		Bitmap bitmap = null;
		try {
			bitmapStream = assetManager.open(name);
			bitmap = BitmapFactory.decodeStream(bitmapStream);
			bitmapStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {

		// Any back key event, press or release, removes the splash, and the event is still passed
		// to the parent.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			AppNavigator.removeSplashView(getContext());
			break;
		}
		return super.dispatchKeyEvent(event);
	}
}
