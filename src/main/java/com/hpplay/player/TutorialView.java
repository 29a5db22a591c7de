/*
 * Full-screen, two-page tutorial. It opens on jiaocheng1.png; Enter or the centre key turns to
 * jiaocheng2.png and then closes the view and reports completion to AppNavigator, while back steps
 * to page one or, from page one, removes the view. The step field carries the page between key
 * events. Like SplashView, it stores the screen size in static fields and offers static helpers to
 * fetch the service's reply text and download a file. player is the shared PlayerConfig that
 * TutorialGameTask writes into.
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

import com.hpplay.happyplay.AppConfig;
import com.hpplay.happyplay.AppNavigator;
import com.hpplay.happyplay.PlayerConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public final class TutorialView extends LinearLayout {

	PlayerConfig player = PlayerConfig.getInstance();
	public static int screenWidth;
	public static int screenHeight;
	private ImageView tutorialImage;
	private LinearLayout.LayoutParams imageParams;
	private WindowManager windowManager;
	/**
	 * 1 while the first image is shown, 2 while the second is.
	 */
	private int step = 1;

	public TutorialView(Context context) {
		super(context);

		// Both tasks are created here but never started.
		Thread t = new Thread(new TutorialUrlTask(this));
		Thread tt = new Thread(new TutorialGameTask(this));
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		int w = windowManager.getDefaultDisplay().getWidth();
		int h = windowManager.getDefaultDisplay().getHeight();
		this.setOrientation(VERTICAL);

		screenWidth = w;
		screenHeight = h;

		tutorialImage = new ImageView(context);
		tutorialImage.setImageBitmap(this.loadAssetBitmap("jiaocheng1.png"));
		imageParams = new LinearLayout.LayoutParams(screenWidth,
				screenHeight / 4, 49);
		imageParams.topMargin = screenHeight / 10;

		this.addView(tutorialImage, new LinearLayout.LayoutParams(screenWidth,
				screenHeight));
	}

	Handler handler = new TutorialHandler(this);

	byte[] content;

	/**
	 * Same request and failure rules as SplashView's helper, but the body is read into a 4 KiB
	 * buffer and only the bytes read are decoded, with the platform default charset.
	 */
	public static String getNetworkUrl() {
		String url1 = "";
		String url = "";
		
		if(AppConfig.buildType.equals("debuge")) {
			url1 = AppConfig.host("happyplay_host_network", "http://api.castservice.example:8088") + "/?c=tv&a=tv_network&type=1";
		} else {
			url1 = AppConfig.host("happyplay_host_network", "http://api.castservice.example") + "/?c=tv&a=tv_network&type=1";
		}		
				
		byte[] buff = new byte[1024 * 4];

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
					byte[] b = new byte[1024 * 4];
					int temp = 0;
					int size = 0;
					while ((temp = inStream.read(b)) > 0) {
						System.arraycopy(b, 0, buff, size, temp);
						size += temp;
					}
					url = new String(buff, 0, size);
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
	 * Grows the buffer instead of capping it and returns the whole array, so trailing unused bytes
	 * are zero and the body length is not returned.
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
					while ((temp = inStream.read(b)) > 0) {
						// Doubles the capacity, or grows to the exact need if that is larger: with
						// 1,048,000 bytes stored and a 4096-byte read, 1,052,096 exceeds
						// 1,048,576, so the array grows to 2,097,152.
						if (size + temp > buff.length) {
							buff = Arrays.copyOf(buff, Math.max(buff.length * 2, size + temp));
						}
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

	public final void applyLayoutParams(WindowManager.LayoutParams params) {
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {

		// Only events that are not releases count, so a press acts on its down event, and key
		// repeats act again.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event
				.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				&& event.getAction() != KeyEvent.ACTION_UP) {
			// From page one, the key shows page two and the event falls through to the parent.
			// From page two, it resets step, closes the view, reports completion and consumes the
			// event.
			if (step == 1) {
				step = 2;
				tutorialImage.setImageBitmap(this.loadAssetBitmap("jiaocheng2.png"));
			} else if (step == 2) {
				step = 1;
				AppNavigator.removeTutorialView(getContext());
				AppNavigator.onTutorialFinished(getContext());
				return true;
			}
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) {
			// Back from page two returns to page one; back from page one removes the view without
			// the completion call. Either way the event goes on to the parent.
			if (step == 2) {
				step = 1;
				tutorialImage.setImageBitmap(this.loadAssetBitmap("jiaocheng1.png"));
			} else if (step == 1) {
				AppNavigator.removeTutorialView(getContext());
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
