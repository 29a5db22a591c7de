package com.hpplay.premium;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.hpplay.happyplay.AppConfig;
import com.torrobex.sdk.AdLifecycle;
import com.torrobex.sdk.SplashAd;

/**
 * Ties each activity's lifetime to the ad SDK through AdLifecycle.attach and AdLifecycle.detach, whatever the debug flag is.
 */
public class BaseActivity extends Activity { 
	private SplashAd interstitialAd = null;
	private boolean started = false;
	private boolean paused = false;
	private boolean interstitialShown = false;

	static final private String KEY_HAS_INTERSTITIAL_AD = "KEY_HAS_INTERSTITIAL_AD";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The exact string "debuge" is the only value that turns debug mode on.
		if(AppConfig.buildType.equals("debuge")){
			AdLifecycle.init(this,true);//is debuge mode
		}else{
			AdLifecycle.init(this,false);
		}
		Context context = getApplicationContext();

		if(savedInstanceState != null){
			if(savedInstanceState.containsKey(KEY_HAS_INTERSTITIAL_AD)){
				// The saved flag is read and removed but not used.
				savedInstanceState.getBoolean(KEY_HAS_INTERSTITIAL_AD);
				savedInstanceState.remove(KEY_HAS_INTERSTITIAL_AD);
			}
		}

		SharedPreferences sharedPref = getSharedPreferences("appdemo_preferences", Context.MODE_PRIVATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		detachSdk();
	}

	@Override
	protected void onResume() {
		super.onResume();
		attachSdk();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		boolean downloaded = false;

		// Always stores false.
		outState.putBoolean(KEY_HAS_INTERSTITIAL_AD, downloaded);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// attachSdk is called from both onStart and onResume; the started flag stops AdLifecycle.attach from
		// running twice.
		attachSdk();
	}

	@Override
	protected void onStop() {
		super.onStop();
		detachSdk();
	}

	/**
	 * Attach the current activity to SDK
	 */
	private void attachSdk() {
		if(!started) {
			started = true;
			AdLifecycle.attach(this);
		}
		paused = false;
	}

	/**
	 * Detach the current activity from SDK
	 */
	private void detachSdk() {
		if(!paused) {
			paused = true;
			AdLifecycle.detach(this);
		}
		started = false;
	}
}
