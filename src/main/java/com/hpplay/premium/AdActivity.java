/*
 * A landscape full-screen activity that plays a preroll native ad, then hands off to video
 * playback. onCreate reads the session, URL, start time, type and client name from intent extras.
 * SDK callbacks then build the ad view (onAdLoaded), track skip state (onVideoProgress) and, when
 * the ad ends, fails or is skipped, send message 100 to AdMessageHandler, which starts playback
 * and finishes the activity. The private detachSdk and package attachSdk here are separate from
 * BaseActivity's private methods of the same names, which still run through the super lifecycle
 * calls.
 */
package com.hpplay.premium;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hpplay.happyplay.AppConfig;
import com.hpplay.happyplay.PlayerConfig;
import com.hpplay.happyplay.iControl;
import com.hpplay.lelink.FloatWindowManager;
import com.hpplay.lelink.ReportManager;
import com.torrobex.sdk.NativeAd;
import com.torrobex.sdk.AppAd;
import com.torrobex.sdk.AppAdError;
import com.torrobex.sdk.AppNativeAdListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AdActivity extends BaseActivity implements AppNativeAdListener {
	/**
	 * onAdLoaded acts only on callbacks for this instance, so loads of an ad that attachSdk has
	 * since replaced are ignored.
	 */
	private NativeAd nativeAd =  null;
	private NativeAd.CardView  nativeAdView = null;
	
	private DisplayScale adLayoutHelper=null;
	
    private RelativeLayout adContainer = null;
    /**
     * These defaults are overwritten in onCreate; AdMessageHandler passes them to the player when
     * the ad ends.
     */
    String sessionId = ""; 
    String playUrl = "";
  	float startTime = 0.f;
  	String type = "";
  	String clientName = "";
  	PlayerConfig config;
  	iControl playerControl;
  	
  
  	/**
  	 * -1 means no earlier press, so the first unskippable back press always shows the toast.
  	 */
  	private long lastBackPressTime = -1l;
	/**
	 * Marks the ad as over (ended, failed or skipped) so onPause does not report it again;
	 * onResume clears it.
	 */
	private boolean adEnded=false;
	/**
	 * Latest duration and position from onVideoProgress; every reportAdvertise call sends them.
	 */
	private int totalDuration=0;
	private int currentPosition=0;
	/**
	 * When set, the next progress callback shows the skip overlay once and clears the flag.
	 */
	boolean pendingSkipEnable=false;
	/**
	 * Recomputed on every progress callback; it gates the one-press back skip and onBackPressed.
	 */
	private boolean skippable=false;
	private Handler messageHandler=new AdMessageHandler(this);
	
	/**
	 * When set, the next onError reloads the ad once after 500 ms instead of moving on to
	 * playback.
	 */
	boolean retryPending=false;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.adLayoutHelper=DisplayScale.getInstance(this);
		
		adContainer = new RelativeLayout(this);
		adContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));//创建布局
		setContentView(adContainer);
		
		config = PlayerConfig.getInstance();
		playerControl = config.controlHandler;
		// A missing extra comes back as null and replaces the empty-string default.
		sessionId=getIntent().getStringExtra("SESSIONID");
		playUrl=getIntent().getStringExtra("playurl");
		startTime = getIntent().getFloatExtra("starttime", 0.f);
		type=getIntent().getStringExtra("TYPE");
		clientName=getIntent().getStringExtra("ClientName");
		
		Log.e("AdActivity", "oncreat");
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("AdActivity", "onDestroy" );
		this.detachSdk();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only non-up actions are handled, and the method never calls super and always returns
		// true, so every key event is consumed here.
		if (event.getAction() != KeyEvent.ACTION_UP) {
			int keycode = event.getKeyCode();
			Log.e("test jdoe", "*****************dispatchKeyEvent=" + keycode);
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: {
				// Skip path: hide the countdown overlay, release the view and report with argument
				// 2, the value onPause also uses (onVideoEnd passes 1), then start playback
				// through message 100.
				if (skippable) {
					try {
						FloatWindowManager
								.hideSkipView(getApplicationContext());
					} catch (Exception e) {
					}
					detachSdk();
					// Analytics events are skipped for the letv and konka channels, as in onPause,
					// onResume and onVideoEnd.
					if (!AppConfig.channel.equals("letv")
							&& !(AppConfig.channel.equals("konka"))) {
						HashMap<String, String> map = new HashMap<String, String>();
						// AD_TIME is the current epoch second minus config.timeoutMillis, the same
						// formula onVideoEnd uses.
						map.put("AD_TIME", (System.currentTimeMillis() / 1000 - config.timeoutMillis) + "");
						map.put("PLAY_URL", playUrl);
						map.put("CHANNEL", AppConfig.channel);
						map.put("VERSION", AppConfig.versionName);
						MobclickAgent.onEvent(getApplicationContext(), "AD_PLAY",map);
						Log.e(this.getClass().getSimpleName(),"AD START RESPORTED!!!!!");
					}
					Log.e("AdActivity",
							"******************is end 2*********************");
					adEnded = true;
					ReportManager.getInstance().reportAdvertise(nativeAd.getTitle(), 1, totalDuration, 1, type, playUrl, 2, currentPosition);
					messageHandler.sendEmptyMessage(100);
					return true;
				} else {
					// Unskippable: a second press within 2000 ms of the last one finishes without
					// message 100, so no playback starts. Otherwise a toast asks for another press
					// and the time is recorded.
					if (System.currentTimeMillis() - lastBackPressTime < 2000) {
						Log.e("AdActivity",
								"******************is end 21*********************");
						if (!AppConfig.channel.equals("letv")
								&& !(AppConfig.channel.equals("konka"))) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("AD_TIME", (System.currentTimeMillis() / 1000 - config.timeoutMillis) + "");
							map.put("PLAY_URL", playUrl);
							map.put("CHANNEL", AppConfig.channel);
							map.put("VERSION", AppConfig.versionName);
							MobclickAgent.onEvent(getApplicationContext(), "AD_PLAY", map);
							Log.e(this.getClass().getSimpleName(),"AD START RESPORTED!!!!!");
						}
						adEnded = true;
						// Two presses can come before the ad is loaded, when there is no ad to report.
						if (nativeAd != null) {
							ReportManager.getInstance().reportAdvertise(
									nativeAd.getTitle(), 1, totalDuration, 1, type,
									playUrl, 2, currentPosition);
						}
						// adEnded was set just above, so the onPause that follows finish skips its
						// own report.
						this.finish();						
						return true;
					} else {
						Toast.makeText(this, "按两次返回键退出播放", Toast.LENGTH_SHORT).show();
						lastBackPressTime = System.currentTimeMillis();
						return true;
					}
				}

			}
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		Log.e("AdActivity", "onPause");
		super.onPause();
		// Reports the ad as cut short only if nothing else already marked it ended and an ad
		// exists.
		if(!adEnded)
		{
			if(nativeAd != null)
			{
				ReportManager.getInstance().reportAdvertise(nativeAd.getTitle(), 1, totalDuration, 1, type, playUrl, 2, currentPosition);
			}
		}
		if (!AppConfig.channel.equals("letv")
				&& !(AppConfig.channel.equals("konka"))) {
			MobclickAgent.onPause(this);
		}
		detachSdk();
		try{FloatWindowManager.hideSkipView(this);}catch(Exception e){}
		// Finishing on every pause means this activity never comes back from the background.
		this.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resets adEnded so the next pause reports, then runs DelayedResumeTask 2000 ms later.
		adEnded = false;
		sendBroadcast(new Intent(
				"com.hpplay.happyplay.aw.STOP_BEFORE_MIRROR_START"));
		new Handler().postDelayed(new DelayedResumeTask(this), 2000);
		if (!AppConfig.channel.equals("letv")
				&& !(AppConfig.channel.equals("konka"))) {
			MobclickAgent.onResume(this);
		}
		Log.e("AdActivity", "onResume");
	}

	@Override
	public void onBackPressed() {
		// Default back handling runs only once the ad is skippable.
		if(skippable)
		{
			Log.e("AdActivity", "**********onBackPressed*************");
			super.onBackPressed();
		}
	}

	@Override
	public void onAdClicked(AppAd arg0) {
		Log.e("AdActivity", "onAdClicked");
		if(arg0 != nativeAd)
		{
		}
	}

	@Override
	public void onAdImpression(AppAd arg0) {
	}

	@Override
	public void onAdLoaded(AppAd arg0) {
		Log.e("AdActivity", "Ad onAdLoaded");
		if(arg0 == nativeAd){
			Log.e("AdActivity", "Ad loaded");
			// Releases any earlier card view before clearing the container, so a reload does not
			// leave the old player running.
			if (nativeAdView != null) {
				nativeAdView.release();
			}
		
			adContainer.removeAllViews();
			
			int adMargin = adLayoutHelper.getDimen(AdPosition.AD_MARGIN);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			nativeAdView = new NativeAd.CardView(this);
			nativeAdView.setLayoutParams(params);
			// The card view is built, bound to nativeAd, given focus and set to autoplay, then
			// added to the container.
			nativeAd.setEnabled(true);
			nativeAdView.setNativeAd(nativeAd);
			
			 nativeAdView.setClickable(true);
			 nativeAdView.setDuplicateParentStateEnabled(true);
			 nativeAdView.requestFocus();
			
				nativeAdView.setAutoplay(true);
				nativeAdView.play();
			
			int id = 100;
			nativeAdView.setId(id);
			adContainer.addView(nativeAdView);
			int height = nativeAdView.getChildAt(0).getLayoutParams().height;
			
		}
		
	}

	@Override
	public void onAdMute(AppAd arg0) {
		Log.e("AdActivity", "Ad onAdMute");
	}

	@Override
	public void onAdUnmute(AppAd arg0) {
		Log.e("AdActivity", "Ad onAdUnmute");
	}

	@Override
	public void onError(AppAd arg0, AppAdError arg1) {
		Log.e("AdActivity", "Ad onError="+arg1.getMessage());
		// Any error counts as the ad being over, so onPause will not report it.
		adEnded = true;
		// With retryPending set, this blocks the callback's thread for 500 ms and then loads a
		// fresh ad. Without it, playback starts through message 100.
		if(retryPending){
			retryPending=false;
			try {
				Thread.sleep(500);
				attachSdk();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}else{
			messageHandler.sendEmptyMessage(100);
			if(arg0 != nativeAd){
			}
		}
	}

	@Override
	public void onVideoEnd(AppAd arg0) {
		Log.e("AdActivity", "onVideoEnd");
		// Normal completion: cleanup and analytics match the skip path, but reportAdvertise gets 1
		// instead of 2.
		try{FloatWindowManager.hideSkipView(this);}catch(Exception e){e.printStackTrace();}
		detachSdk();
		if (!AppConfig.channel.equals("letv")
				&& !(AppConfig.channel.equals("konka"))) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("AD_TIME", (System.currentTimeMillis() / 1000 - config.timeoutMillis) + "");
			map.put("PLAY_URL", playUrl);
			map.put("CHANNEL", AppConfig.channel);
			map.put("VERSION", AppConfig.versionName);
			MobclickAgent.onEvent(getApplicationContext(), "AD_PLAY",map);
			Log.e(this.getClass().getSimpleName(), "AD START RESPORTED!!!!!");
		}
		Log.e("AdActivity", "******************is end*********************");
		adEnded=true;
		ReportManager.getInstance().reportAdvertise(nativeAd.getTitle(), 1, totalDuration, 1, type, playUrl, 1, currentPosition);
		messageHandler.sendEmptyMessage(100);
	}

	@Override
	public void onVideoProgress(AppAd arg0, int arg1, int arg2) {
		Log.e("AdActivity", "Ad onVideoProgress"+arg1+"**"+arg2);
		// Updates where the position is past the duration are ignored. The skip threshold in
		// seconds is looked up by duration bucket: up to 15000 uses "15", below 30000 "30", below
		// 60000 "60", otherwise "90". For example, a 20000 ad whose "30" value is 5 becomes
		// skippable once the position passes 5000.
		if(arg2 <= arg1)
		{
			totalDuration = arg1;
			currentPosition = arg2;
			int jumpTime=0;
			String now=null;
			if(totalDuration <= 15000)
			{
				now=config.findValue("15");
				if(now != null && !now.equals(""))
				{
					jumpTime = Integer.parseInt(now);
				}
			}else if(totalDuration < 30000){
				now=config.findValue("30");
				if(now != null && !now.equals(""))
				{
					jumpTime = Integer.parseInt(now);
				}
			}
			else if(totalDuration < 60000)
			{
				now=config.findValue("60");
				if(now != null && !now.equals(""))
				{
					jumpTime = Integer.parseInt(now);
				}
			}else{
				now=config.findValue("90");
				if(now != null && !now.equals(""))
				{
					jumpTime = Integer.parseInt(now);
				}
			}
			
			if(pendingSkipEnable){
				FloatWindowManager.showSkipView(getApplicationContext());
				pendingSkipEnable=false;
			}
			// Whole seconds left, truncated: a total of 20000 at position 12500 gives 7.
			int count = (totalDuration - arg2) / 1000;
			
			boolean isjump = false;
			// Reset on every callback; a missing or empty threshold leaves jumpTime at 0, which
			// never allows skipping.
			skippable=false;
			if(arg2 > jumpTime * 1000 && jumpTime>0 )
			{
				isjump = true;
				skippable=true;
			}
			Log.e("AdActivity", "***********jumptime="+jumpTime+"isjump="+isjump);
			try{getApplicationContext(); FloatWindowManager.setSkipCountdown(count, isjump);}catch(Exception e){}
			
		}
	}

	@Override
	public void onVideoStart(AppAd arg0) {
		Log.e("AdActivity", "onVideoStart");
		
	}
	/**
	 * Called on destroy, pause, skip and video end; nativeAdView stays set after release.
	 */
	private void detachSdk(){
		if(nativeAdView != null)
		{
			nativeAdView.pause();
			nativeAdView.release();
		}
	}
	/**
	 * Drops the old ad and gives the container a translucent white background (alpha 60 of 255).
	 * It then creates a new PREROLL_AD NativeAd with this activity as listener and starts the
	 * load; onAdLoaded builds the view.
	 */
	void attachSdk(){
		Log.e("AdActivity", "LoadAd clicked");

		// Make sure to dereference the old native ad
		if (nativeAd != null) {
			nativeAd = null;
		}

		adContainer.setBackgroundColor(Color.WHITE);
		adContainer.getBackground().setAlpha(60);
		if(nativeAd == null)
		{
			nativeAd = new NativeAd(this, "PREROLL_AD");
		}
		nativeAd.setListener(this);
		nativeAd.load(0L);
	}
}
