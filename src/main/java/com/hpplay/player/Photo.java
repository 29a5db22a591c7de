/*
 * Full-screen activity that shows one pushed photo and reacts to playback broadcasts. The
 * launching intent and each later broadcast go through handleIntent. It reads the image URL,
 * source type, session id and caption from the extras, then either starts a decode thread,
 * schedules message 2 on slideHandler, or finishes. The receiver is registered in onResume and
 * unregistered in onPause, and onPause also finishes the activity, so the screen closes as soon as
 * it loses the foreground. The shared PlayerConfig flags isActive and isStarted are true while the
 * screen is shown and are cleared on pause and destroy.
 */
package com.hpplay.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.hpplay.happyplay.AppConfig;
import com.youku.util.log.Logger;
import com.hpplay.happyplay.PlayerConfig;
import com.tencent.stat.StatService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class Photo extends Activity {
	ImageView imageView;
	private TextView captionView;
	private FrameLayout rootLayout;
	/**
	 * Defaults to AIRPLAY, so onBackPressed picks the AirPlay stop action until an intent supplies
	 * TYPE.
	 */
	private String sourceType = "AIRPLAY";
	Bitmap bitmap = null;
	String imageUrl = "";
	private AlphaAnimation fadeAnimation = null;
	private String sessionId = "";
	private IntentFilter intentFilter = null;

	/**
	 * Passes every broadcast it receives to the owning activity; as a nested class it may call
	 * that activity's private handleIntent.
	 */
	public static class PlaybackReceiver extends BroadcastReceiver {
		private Photo photo;

		public PlaybackReceiver(Photo photo) {
			this.photo = photo;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			photo.handleIntent(intent);
		}
	}

	private PlaybackReceiver playbackReceiver = new PlaybackReceiver(
			Photo.this);

	Handler slideHandler = new PhotoUpdateHandler(this);
	private PlayerConfig session;

	/**
	 * Fetches the image twice, first reading only its dimensions and then decoding it with a
	 * power-of-two sample size. Returns null when the URL is malformed or any read fails, because
	 * both exceptions are swallowed.
	 */
	static Bitmap downloadBitmap(String url) {
		Bitmap bitmap1 = null;
		try {
			// First pass only reads the bounds to pick a sample size that fits 1920x1080.
			URL urlObject = new URL(url);
			HttpURLConnection httpURLConnection = (HttpURLConnection) urlObject
					.openConnection();
			httpURLConnection.setReadTimeout(5000);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.connect();
			InputStream inputStream = httpURLConnection.getInputStream();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			httpURLConnection.disconnect();
			// Height is halved until it is at most 1920 and width until it is at most 1080.
			// Example: width 4000, height 3000; shift 0 fails on height, shift 1 gives 2000x1500
			// and fails on width, shift 2 gives 1000x750 and stops, so inSampleSize is 4.
			int sampleSize = 0;
			while ((options.outHeight >> sampleSize) > 1920
					|| (options.outWidth >> sampleSize) > 1080) {
				sampleSize++;
			}
			options.inSampleSize = 1 << sampleSize;
			options.inJustDecodeBounds = false;

			// A second connection is needed because the bounds pass consumed and closed the first
			// stream.
			URL urlObjectTwo = new URL(url);
			HttpURLConnection httpURLConnectionTwo = (HttpURLConnection) urlObjectTwo
					.openConnection();
			httpURLConnectionTwo.setReadTimeout(5000);
			httpURLConnectionTwo.setRequestMethod("GET");
			httpURLConnectionTwo.connect();
			InputStream inputStreamTwo = httpURLConnectionTwo
					.getInputStream();

			bitmap1 = BitmapFactory.decodeStream(inputStreamTwo, null, options);
			inputStreamTwo.close();
			httpURLConnectionTwo.disconnect();
		} catch (MalformedURLException e) {

		} catch (IOException e) {
		}

		return bitmap1;
	}

	final void resetAndFinish() {
		bitmap = null;
		fadeAnimation = null;
		imageView = null;
		finish();
	}

	/**
	 * An intent with no action closes the screen at once. Extras, when present, overwrite the URL,
	 * type, session id and caption before dispatch, so the branches below see the new type.
	 */
	private void handleIntent(Intent i) {
		Bundle b = i.getExtras();
		String action = i.getAction();
		if (action==null) {
			imageView = null;
			finish();
			return;
		}
		if (b != null) {
			imageUrl = b.getString("IMAGE");
			sourceType = b.getString("TYPE");
			sessionId = b.getString("SESSIONID", "");
			String source = b.getString("SOURCE", "");
			captionView.setText(source);
		}
		// On STOP_SLIDER, a DLNA session queues message 2 on slideHandler after 4000 ms instead of
		// closing now; other sources close immediately.
		if (action.equals("com.hpplaysdk.photo.STOP_SLIDER")) {
			if (sourceType.equals("DLNA")) {
				slideHandler.sendEmptyMessageDelayed(2, 4000);
			} else {
				resetAndFinish();
			}
		} else if (sourceType.equals("DLNA")
				&& action.equals("com.hpplaysdk.photo.C_IMAGE")) {
			if (slideHandler.hasMessages(2))
				slideHandler.removeMessages(2);
			if (slideHandler.hasMessages(2))
				slideHandler.removeMessages(2);
			new PhotoDecodeThread(this).start();
		} else if (sourceType.equals("AIRPLAY")) {
			new SampledPhotoDecodeThread(this).start();
		} else {
			resetAndFinish();
		}

	}

	/**
	 * Announces a user stop: the broadcast action follows sourceType, and the extras carry STATUS
	 * stopped, REASON ended and the session id from the last intent. The broadcast goes out before
	 * the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		Intent intent;
		if (sourceType.equals("AIRPLAY")) {
			intent = new Intent("com.hpplaysdk.photo.AIRPLAY_STOP_SLIDER_BY_USER");
		} else {
			intent = new Intent("com.hpplaysdk.photo.DLNA_STOP_SLIDER_BY_USER");
		}

		Bundle extras = new Bundle();
		extras.putString("STATUS", "stopped");
		extras.putString("REASON", "ended");
		extras.putString("SESSIONID", sessionId);
		intent.putExtras(extras);
		sendBroadcast(intent);
		super.onBackPressed();
		imageView = null;
		finish();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Builds the views in code: a black FrameLayout holding a full-size, centred image view and a
	 * white caption at the bottom right. handleIntent runs last, because it writes to captionView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if(AppConfig.channel.equals("letv")){
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		rootLayout = new FrameLayout(this);
		ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setBackgroundColor(Color.BLACK);

		imageView = new ImageView(this);
		LayoutParams imageParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER);
		imageView.setLayoutParams(imageParams);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		imageView.setBackgroundColor(Color.BLACK);
		rootLayout.addView(imageView);

		captionView = new TextView(this);
		LayoutParams captionParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT
				| Gravity.BOTTOM);
		captionView.setLayoutParams(captionParams);
		captionView.setTextColor(Color.WHITE);
		rootLayout.addView(captionView);
		this.setContentView(rootLayout);

		fadeAnimation = new AlphaAnimation(0, 1);
		fadeAnimation.setDuration(500);
		session = PlayerConfig.getInstance();
		session.isActive = true;
		session.isStarted = true;
		Intent i = getIntent();
		handleIntent(i);		
		// Statistics events go out only for the letv and konka channels, here and in the other
		// lifecycle methods.
		if(AppConfig.channel.equals("letv")||AppConfig.channel.equals("konka")){
			Properties properties = new Properties();
			properties.setProperty("start", "PhotoActivitystart");
			StatService.trackCustomKVEvent(this, "photo", properties);
			Properties properties1 = new Properties();
			properties1.setProperty("start", "ServiceLinkStart");
			StatService.trackCustomKVEvent(this, "ServiceLink", properties1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.log("PhotoPlayer", "onDestroy");
		session.isActive = false;
		session.isStarted = false;
	}

	/**
	 * Pausing ends the screen: the flags are cleared, the receiver is unregistered and the
	 * activity finishes, which balances the registration made in each onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Logger.log("PhotoPlayer", "onPause");
		session.isActive = false;
		session.isStarted = false;
		this.unregisterReceiver(playbackReceiver);

		if(AppConfig.channel.equals("letv")||AppConfig.channel.equals("konka")){
			StatService.onPause(this);
		}	
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("PhotoPlayer", "onResume");
		session.isActive = true;
		session.isStarted = true;
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.hpplaysdk.photo.C_IMAGE");
		intentFilter.addAction("com.hpplaysdk.photo.P_IMAGE");
		intentFilter.addAction("com.hpplaysdk.photo.N_IMAGE");
		intentFilter.addAction("com.hpplaysdk.photo.STOP_SLIDER");
		intentFilter.addAction("com.hpplaysdk.happyplay.MIRROR_STOP");
		this.registerReceiver(playbackReceiver, intentFilter);
		
		if(AppConfig.channel.equals("letv")||AppConfig.channel.equals("konka")){
			StatService.onResume(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(AppConfig.channel.equals("letv")||AppConfig.channel.equals("konka")){
			Properties properties = new Properties();
			properties.setProperty("stop", "PhotoActivitystop");
			StatService.trackCustomKVEvent(this, "photo", properties);
			StatService.onStop(this);
		}
		Logger.log("PhotoPlayer", "onStop");
	}
}
