/*
 * Runs the launch screen, which may show a one-time "no TV" confirmation, then starts analytics,
 * home-data loading, an optional start-page ad and several background prefetches. Two flags gate
 * the exit: isADdone, set by whichever ad path ends first (no ad, failure, timeout or countdown
 * end), and DataManager's responded flag, set when home data answers. Every path that might finish
 * a step calls decideGoHome, which opens home only when both are set. Timed steps (ad timeout,
 * one-second countdown, network rechecks) are messages posted to MessageHandler, and onDestroy
 * drops any still pending.
 */
package com.youku.tv;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mma.mobile.tracking.api.Countly;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tv.BaseActivity;
import com.tv.BaseApplication;
import com.tv.R;
import com.tv.TvApplication;
import com.tv.api.ApiRequest;
import com.tv.api.LoadCallbackManager2;
import com.tv.api.ServerUrls;
import com.tv.config.AppSettings;
import com.tv.database.Favorite;
import com.tv.database.FavoriteList;
import com.tv.fetcher.PlayHistoryFetcher;
import com.tv.http.RequestManager;
import com.tv.multiscreen.DataManager;
import com.tv.service.ConcernService;
import com.tv.service.FavoriteService;
import com.tv.service.PlayHistoryService;
import com.tv.ui.model.ADinfoWrap;
import com.tv.ui.model.ADinfoWrap.ADinfoItem;
import com.tv.ui.model.ADinfoWrap.ShowURLPoint;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.HomeBlock;
import com.tv.ui.widget.LoadingFrameView;
import com.tv.ui.widget.WeakHandler;
import com.tv.ui.widget.dialog.DialogFactory;
import com.tv.ui.widget.dialog.MessageDialog;
import com.tv.util.CommonUtil;
import com.tv.util.FirstLaunch;
import com.umeng.analytics.MobclickAgent;
import com.youku.YKAnTracker.tool.Utils;
import com.youku.util.log.Logger;
import com.youku.tv.rotate.utils.ChannelListDataProvider;

import java.util.List;

import org.json.JSONObject;

/**
 * Each ad and data callback ends in decideGoHome, so call order between network answers does not
 * matter; only the two gating flags do.
 */
public class WelcomeActivity extends BaseActivity {
    
    private static final String TAG = "WelcomeActivity";

    /** 5秒广告快车时间 **/
    private static final long AD_OUT_OF_TIME = 5000;

    /**
     * Message codes for MessageHandler; MSG_INIT has a value far from the others but is handled
     * the same way.
     */
    private static final int MSG_AD_FETCH_OUT_OF_TIME = 1;
    private static final int MSG_AD_END = 2;
    private static final int MSG_CALL_EXPLORE = 3;
    private static final int MSG_CHECK_NETOWRK = 100;
    private static final int MSG_RECYLE_DELAY_CHECKOUT_INTERNET = 101;
    private static final int MSG_AD_BACKWORDS = 102;
    private static final int MSG_INIT=10019;
    
    /**
     * Delays in milliseconds and a retry count for the two network recheck loops in
     * MessageHandler.
     */
    private static final int WIFI_CHECK_INTERNAL = 1000;
    private static final int RETRY_CHECK_NETWORK_TIMES = 5;
    private static final int RECYLE_DELAY_CHECK_TIME = 2000;

    /**
     * Filled by InitDataListener.onSuccess2 and passed to home as the "home_block" extra; stays
     * null when home data fails.
     */
    private HomeBlock<DisplayItem> mHomeBlock;
    private ImageView mLogoView;

    /**
     * True once the ad step is over by any path; decideGoHome will not leave this screen while it
     * is false.
     */
    private boolean isADdone = false;

    /**
     * Set when the ad image is ready; startGetInfos then skips fetching ad info again on a later
     * init.
     */
    private boolean isADStartShow = false;

    /**
     * Length of the ad display in milliseconds, taken from the ad item's AL times 1000.
     */
    private long AD_SHOW_TIME;
    private TextView mADTimeView;
    private ImageView mADImageView;

    /**
     * Kept so onResponse can read the response headers and so clearGetADinfo and onDestroy can
     * cancel it.
     */
    private ApiRequest mAdInfoRequest;
    /**
     * Counts rechecks for MSG_RECYLE_DELAY_CHECKOUT_INTERNET; compared against
     * RETRY_CHECK_NETWORK_TIMES.
     */
    private int retry_check_network_times = 0;
    
    private PlayHistoryFetcher historyFetcher;

    private LoadingFrameView loadingFrameView;
    
    private Dialog  dialogNoneTV;
    
    /**
     * Read from the "show_tv_dialog" preference in onCreate, default false; when true, onResume
     * shows the dialog before init.
     */
    private boolean mShowTVDialog=true;
    
    @Override
    protected void setOnBackgroundListener() {
    }
    
    private boolean hasShownNoneTVDialog=false;//是否在tv dialog中点击过确认

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowTVDialog=BaseApplication.getPrefBoolean("show_tv_dialog",false);
        //set no title 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        Logger.debug(TAG,"!!==!! isManifestDebug:"+((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
        // Created here so it exists before onResume, where the dialog's positive button posts
        // MSG_INIT to it.
        handler = new MessageHandler(this);
    }
    
    @Override
    protected void initBackGroundHelper() {       
    }

    @Override
    public void initLoadCallbackManage() {
        mLoadCallbackManager = new LoadCallbackManager2(getLoaderManager());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed and dropped on pause; because hasShownNoneTVDialog is still
        // false, the next onResume shows a fresh one.
        if (dialogNoneTV != null && dialogNoneTV.isShowing()) {
            Logger.debug(TAG,"onPause dialogNoneTV is Showing");
            dialogNoneTV.dismiss();
            dialogNoneTV=null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
       // Until the positive button is pressed, each resume shows the dialog instead of init; once
       // pressed, or when the preference is off, each resume calls init directly.
       if(mShowTVDialog&&!hasShownNoneTVDialog){//第一次
            showNoneTVDialog();
       }else{
           init();
       }
    }
        
    
    /**
     * 显示无电视提示对话框
     */
    void showNoneTVDialog() {
        Logger.debug(TAG,"!!==!! showNoneTVDialog");
        // Negative finishes the activity without starting anything; positive records the choice
        // and posts MSG_INIT so init runs from the handler after the callback returns.
        dialogNoneTV = DialogFactory.showCancelableSelectDialogWithLayout(this,
                R.string.none_tv, R.string.ok_text, R.string.btn_cancel, 0,
                false,-1,R.layout.dialog_no_tv,new MessageDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int buttonId) {
                        switch(buttonId){
                        case DialogInterface.BUTTON_NEGATIVE:
                            Logger.debug(TAG,"!!==!! showNoneTVDialog, BUTTON_NEGATIVE");
                            finish();
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            Logger.debug(TAG,"!!==!! showNoneTVDialog, BUTTON_POSITIVE");
                            hasShownNoneTVDialog=true;
                            handler.sendEmptyMessage(MSG_INIT);
                            break;
                        }
                    }
        });
    }

    /**
     * Handles every timed step of the launch flow on the handler's thread, acting through the
     * activity passed to handleMessage rather than an outer reference.
     */
    private static class MessageHandler extends WeakHandler<WelcomeActivity> {

        final String tagName = MessageHandler.class.getSimpleName();
                
        public MessageHandler(WelcomeActivity owner) {
            super(owner);

        }

        @Override
        public void handleMessage(WelcomeActivity activity, Message msg) {
            switch (msg.what) {
            
            case MSG_INIT:
                activity.init();
                break;

            // The ad info did not arrive within AD_OUT_OF_TIME; the pending request is cancelled
            // so a late answer cannot start an ad after home is opened.
            case MSG_AD_FETCH_OUT_OF_TIME:
                activity.isADdone = true;
                activity.clearGetADinfo();
                activity.decideGoHome();
                break;

            // The countdown reached zero: the home step is tried first, then the item's SUE
            // reports are sent if it has any.
            case MSG_AD_END:
                activity.isADdone = true;
                activity.decideGoHome();
                ADinfoItem adItem = (ADinfoItem) msg.obj;
                if (adItem != null) {
                    if (adItem.SUE != null && adItem.SUE.length > 0) {
                        Logger.debug(tagName, "send ADInfo!!!");
                        activity.sendShowURL(adItem.SUE);
                    }

                }
                break;
            // Opens a fixed address with ACTION_VIEW, then finishes the activity whether or not
            // that start succeeded.
            case MSG_CALL_EXPLORE:
                try {
                    Uri uri = Uri.parse("http://mobile.example/");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Youku.finishActivity(activity);
                break;
            // Reposts itself every WIFI_CHECK_INTERNAL ms while there is no network, with no retry
            // limit, and stops once a check succeeds.
            case MSG_CHECK_NETOWRK:

                if (!activity.isHasNetwork()) {
                    sendEmptyMessageDelayed(MSG_CHECK_NETOWRK, WIFI_CHECK_INTERNAL);
                }

                break;
            // Bounded variant: with the counter starting at 0, the check reposts itself five times
            // 2000 ms apart, and the sixth failed check shows the exit dialog; a successful check
            // just stops the loop.
            case MSG_RECYLE_DELAY_CHECKOUT_INTERNET:
                Logger.debug(tagName, "msg : recyle checkout internet...");
                if (!activity.isHasNetwork()) {
                    if (activity.retry_check_network_times < RETRY_CHECK_NETWORK_TIMES) {
                        Logger.debug(tagName, "retry check network time : "
                                + activity.retry_check_network_times);
                        activity.retry_check_network_times++;
                        sendEmptyMessageDelayed(MSG_RECYLE_DELAY_CHECKOUT_INTERNET,
                                RECYLE_DELAY_CHECK_TIME);
                    } else {
                        activity.showNoNetworkCancelDialog();
                    }
                }
                break;
            // One countdown tick: shows msg.arg1 in the tip text and either schedules the next
            // tick or ends the ad, carrying the ad item along in obj.
            case MSG_AD_BACKWORDS:
                Logger.debug(tagName, "Msg ad backwords time is : " + msg.arg1);
                activity.mADTimeView.setText(String.format(activity.getString(R.string.ad_backwords_tip),
                        String.valueOf(msg.arg1)));
                // With AL = 5, ticks show 5, 4, 3, 2, 1 and 0 one second apart, and the tick
                // showing 0 posts MSG_AD_END at once.
                if (msg.arg1 > 0) {
                    Message message = Message.obtain();
                    message.arg1 = msg.arg1 - 1;
                    message.what = MSG_AD_BACKWORDS;
                    message.obj = msg.obj;
                    sendMessageDelayed(message, 1000);
                } else {
                    Message message = new Message();
                    message.what = MSG_AD_END;
                    message.obj = msg.obj;
                    sendMessage(message);
                }
                break;
            default:
                break;
            }
        }
    }

    private MessageHandler handler ;

    private ConcernService userConcernService;

    private FavoriteService userFavoriteService;
    
    
    /**
     * Requires the views from initView, since the ad and image callbacks touch them; Countly is
     * initialised before startGetInfos, because ad reports with SDK == 1 go through it.
     */
    private void init(){
        initView();

        Countly.sharedInstance().init(this.getApplicationContext(), ServerUrls.getSdkConfigUrl());
        Countly.sharedInstance().setLogState(Youku.isDebug);

        updateGuid();
        startGetInfos();
        initUmeng();

        getHistoryAndFavoriteDatas();
        updateRotateChannels();

        // Heap limit in megabytes, used only for the log line; stays 0 if reading it throws.
        long maxMem = 0;
        try{
            maxMem = Runtime.getRuntime().maxMemory() / 1024L / 1024L;
        } catch (Exception e){
            e.printStackTrace();
        } catch (Error e){
            e.printStackTrace();
        }
        Logger.debug(TAG, "maxMem: "+maxMem + " MB");
    }

    @Override
    protected void onDestroy() {
        // Clearing all messages stops a pending timeout or countdown from acting on a destroyed
        // activity, and the nulled handler makes the callbacks' null checks skip any further
        // posting.
        super.onDestroy();
        mLogoView = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        } 
        if (mLoadCallbackManager != null) {
            mLoadCallbackManager = null;
        } 
        if(mAdInfoRequest != null) {
            mAdInfoRequest.cancel();
            mAdInfoRequest = null;
        }
    }
    

     @Override
     public void onBackPressed() {
     super.onBackPressed();
     finish();

    }

    /**
     * Uses an implicit ACTION_VIEW intent whose scheme is AppSettings.productName and path is
     * tv/home; the home block may be null. Finishing removes this screen from the back stack.
     */
    private void goHome() {
        Logger.debug(TAG, "!!==!! goHome mHomeBlock:" + mHomeBlock);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppSettings.productName + "://tv/home"));
        intent.putExtra("home_block", mHomeBlock);
        startActivity(intent);
        finish();
    }
    
    /**
     * The chosen layout must contain every id looked up below, because the ad callbacks use
     * mADImageView and mADTimeView without null checks.
     */
    public void initView() {
    	Logger.debug(TAG, "!!==!! initView");
        Youku.cacheScreenSize(this);
        if(AppSettings.cibnBuild){
            setContentView(R.layout.welcome);
        } else {
            setContentView(R.layout.welcome_xl);
        }
        
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        
        TextView view = (TextView) findViewById(R.id.txt_version);
        String versionInfo = "V " + Youku.versionName;
        // Debug builds add screen width, height, density, dpi and the values_dir string on a
        // second line after the version.
        if (Youku.isDebug) {
			String screenInfo = "\r\n "
					+ metric.widthPixels + "px " + metric.heightPixels + "px "
					+ metric.density + " " + metric.densityDpi + " "
					+ getString(R.string.values_dir);
			versionInfo += screenInfo;
		} 
        view.setText(versionInfo);
        
        // 输出配置项
        if(AppSettings.cibnBuild){
            System.out.println( "!!==!! Config pid:" + getResources().getString(R.string.tv_pid)
                    + " isConfigTerminalActivate:"
                    + getResources().getBoolean(R.bool.isConfigTerminalActivate)
                    + " isConfigTerminalActivateWithStaic:"
                    + getResources().getBoolean(R.bool.isConfigTerminalActivateWithStaic)
                    + " isOpenMutilServiceModule:"
                    + getResources().getBoolean(R.bool.isOpenMutilServiceModule)
                    + " log:"
                    + getResources().getBoolean(R.bool.log)
                    + " testInterface:"
                    + getResources().getBoolean(R.bool.testInterface));
        }else{
            System.out.println("!!==!! Config pid:" + getResources().getString(R.string.tv_pid)
                    + " isOpenMutilServiceModule:"
                    + getResources().getBoolean(R.bool.isOpenMutilServiceModule)
                    + " log:"
                    + getResources().getBoolean(R.bool.log)
                    + " testInterface:"
                    + getResources().getBoolean(R.bool.testInterface));
        }
        
        mLogoView = (ImageView) findViewById(R.id.ivLogo);
        mADImageView = (ImageView) findViewById(R.id.img_ad);
        mADTimeView = (TextView) findViewById(R.id.ad_timeview);
        loadingFrameView = (LoadingFrameView) findViewById(R.id.welcome_loading);

    }


    /**
     * The guid is cleared only when both there is no network and the MAC is empty; if the network
     * check throws, haveNet stays true and nothing is cleared.
     */
    private void updateGuid() {
        // 确认无网络且取不到 MAC 地址时清除 guid
        boolean haveNet = true;
        Logger.debug(TAG, "!!==!! updateGuid");

        try {
            haveNet = CommonUtil.isNetworkAvailable(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        if (!(haveNet) && TextUtils.isEmpty(Utils.getMac(this.getApplicationContext()))) {
            Utils.clearGuid(this.getApplicationContext());
        }

    }

    /**
     * Home data is fetched on every path. On first launch no ad is requested and isADdone is set
     * at once, so decideGoHome waits only for data; otherwise ad info is requested unless an ad
     * has already started showing.
     */
    private void startGetInfos() {
    	Logger.debug(TAG, "startGetInfos, isFirstLaunch:" + FirstLaunch.isFirstLaunch());
        InitDataListener callback = new InitDataListener();
        if (FirstLaunch.isFirstLaunch()) {
        	Logger.debug(TAG, "startGetInfos, isFirstLaunch, fetchData");

            DataManager.getInstance(getApplication()).fetchHomeData(callback);
            /* if no AD info, this value will be check and go back to home directly */
            isADdone = true;
        } else {
        	Logger.debug(TAG, "startGetInfos, notFirstLaunch, fetchData");
            DataManager.getInstance(getApplication()).fetchHomeData(callback);
            if (!isADStartShow) {
            	Logger.debug(TAG, "startGetInfos, notFirstLaunch, startGetADinfo");
                startGetADinfo();
            }
        }
    }

    /**
     * 获取INT广告信息
     */
    private void startGetADinfo() {
        // Cancels any earlier request, so only one ad info request is active and its callbacks are
        // the ones that read mAdInfoRequest.
        clearGetADinfo();

        String url = ServerUrls.getStartPageUrl();
        mAdInfoRequest = new ApiRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject adInfoWrap) { 
                    	Logger.debug(TAG, "adInfoWrap="+adInfoWrap);

                        try {
							// A Set-Cookie header from the ad server is stored and appended to the
							// cookie of later ad requests.
							NetworkResponse response = mAdInfoRequest.getNetworkResponse();
							if (response != null) {
								String adCookie = response.headers
										.get("Set-Cookie");
								Logger.debug(TAG, "adCookie:" + adCookie);
								if (adCookie != null) {
									TvApplication.setAdCookie(adCookie);
								}
							}

							ADinfoWrap adInfo = JSON.parseObject(
                                    adInfoWrap.toString(), ADinfoWrap.class);
							// Reads only the first entry of VAL; a missing adv_page or an empty
							// VAL throws and is handled like a failure by the catch below.
							ADinfoItem adinfoItem = adInfo.adv_page.VAL[0];
							
							// No usable image: end the ad step now and drop the timeout so it
							// cannot call decideGoHome a second time.
							if (adinfoItem == null
									|| TextUtils.isEmpty(adinfoItem.RS)) {
                                isADdone = true;
                                if (handler != null) {
                                    handler.removeMessages(MSG_AD_FETCH_OUT_OF_TIME);
                                }
                                decideGoHome();
                            } else {

								// The SUS reports go out as soon as the ad info is parsed, before
								// the image has loaded.
								if (adinfoItem.SUS != null
										&& adinfoItem.SUS.length > 0) {
									sendShowURL(adinfoItem.SUS);
								}
								Logger.debug(TAG,
										"AD image show time is : "
												+ adinfoItem.AL);
								// For example AL = 5 gives 5000 ms, and the countdown later starts
								// at 5000 / 1000 = 5.
								AD_SHOW_TIME = adinfoItem.AL * 1000L;
								startGetADPic(adinfoItem);
                            }
                        } catch (Exception e) {
                            isADdone = true;
                            if (handler != null) {
                                handler.removeMessages(MSG_AD_FETCH_OUT_OF_TIME);
                            }
                            decideGoHome();
                            e.printStackTrace();
                            Logger.debug(TAG, "startGetADinfo : Exception" + e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isADdone = true;
                        if (handler != null) {
                            handler.removeMessages(MSG_AD_FETCH_OUT_OF_TIME);
                        }
                        decideGoHome();
                        Logger.error(TAG, "startGetADinfo Error "+ error.getMessage());
                    }
                }
                );

		// Joins the app cookie (or "" when empty) with the stored ad cookie, and sets it on the
		// request only when the result is non-empty.
		String cookie = TextUtils.isEmpty(TvApplication.cookie) ? "" : TvApplication.cookie;
		cookie += TvApplication.getAdCookie();

		Logger.debug(TAG, "cookie==" + cookie);
		if (!TextUtils.isEmpty(cookie)) {
			mAdInfoRequest.setCookie(cookie);
		}

        RequestManager.getInstance(getApplicationContext()).getQueueHelper().addRequest(mAdInfoRequest);
        /*
         * 如果X秒内没有得到int广告信息，则跳到正常流程
         */
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_AD_FETCH_OUT_OF_TIME, AD_OUT_OF_TIME);
        }
    }

    /**
     * 获取INT广告图片
     * @param adinfoItem
     */
    private void startGetADPic(final ADinfoItem adinfoItem) {
        // Makes the ad view visible before loading, and hides the logo and loading views only once
        // the image is ready.
        mADImageView.setVisibility(View.VISIBLE);

        RequestListener<String, GlideDrawable> target = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model,
                    Target<GlideDrawable> target, boolean isFirstResource) {
                Logger.debug(TAG, "onException, e:" + e);
                isADdone = true;
                if (handler != null) {
                    handler.removeMessages(MSG_AD_FETCH_OUT_OF_TIME);
                }
                decideGoHome();
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model,
                    Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Logger.debug(TAG, "onResourceReady, resource:" + resource);
                if (resource == null) {
                    isADdone = true;
                    if (handler != null) {
                        handler.removeMessages(MSG_AD_FETCH_OUT_OF_TIME);
                    }
                    decideGoHome();
                } else {
                    // The image arrived, so the timeout is dropped but isADdone stays false; home
                    // now waits for the countdown's MSG_AD_END.
                    if (handler != null) {
                        handler.removeMessages(MSG_AD_FETCH_OUT_OF_TIME);
                    }

                    isADStartShow = true;
                    
                    if(loadingFrameView != null) {
                        loadingFrameView.setVisibility(View.GONE);
                    }
                    
                    if (mLogoView != null) {
                        mLogoView.setVisibility(View.GONE);
                    }
                    
                    mADTimeView.setVisibility(View.VISIBLE);
                    Message message = Message.obtain();
                    // The tick count is the whole number of seconds in AD_SHOW_TIME; the item
                    // rides along so MSG_AD_END can send its SUE reports.
                    message.arg1 = (int) (AD_SHOW_TIME / 1000);
                    message.obj = adinfoItem;
                    message.what = MSG_AD_BACKWORDS;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                }

                return false;
            }
        };

        // Both listener methods return false, so Glide still handles the result itself, setting
        // the image into mADImageView on success.
        Glide.with(this).load(adinfoItem.RS).listener(target).into(mADImageView);
    }

    /**
     * 清除一切广告获取相关请求
     */
    private void clearGetADinfo() {
        // The field is nulled even when there was nothing to cancel, so later cancels do nothing.
        if (mAdInfoRequest != null) {
            mAdInfoRequest.cancel();
        }
        mAdInfoRequest = null;
    }

    /**
     * Both outcomes call decideGoHome; whether home opens depends on DataManager.isResponded, not
     * on which callback ran, and on failure mHomeBlock stays null.
     */
    private class InitDataListener implements DataManager.HomeDataCallback {

        @Override
        public void onFailure() {
            decideGoHome();
        }

        @Override
        public void onSuccess2(HomeBlock<DisplayItem> block) {
        	Logger.debug(TAG, "InitDataListener, onExecuteSuccess, block = " + block);
        	mHomeBlock = block;
        	decideGoHome();
        }
    }

    /**
     * 判断是否直接进入首页
     */
    private void decideGoHome() {
        // Needs both a finished ad step and a home-data response, while the user is still on this
        // screen. Resetting the responded flag afterwards makes a later call do nothing, so home
        // opens once.
        if (!isFinishing() && isADdone && DataManager.getInstance(getApplication()).isResponded()) {
            goHome();
            DataManager.getInstance(getApplication()).setResponded(false);
        }
    }
    /**
     * 发送广告曝光监测包
     * 
     * @param url
     */
    private void sendShowURL(String url) {
        // Sends a GET with no listeners; the reply and any error are ignored.
        ApiRequest apiRequest = new ApiRequest(Request.Method.GET, url, null, null, null);
        RequestManager.getInstance(getApplicationContext()).getQueueHelper().addRequest(apiRequest);
    }

    /**
     * 发送广告列表
     * 
     * @param showURLPoints
     */
    private void sendShowURL(ShowURLPoint[] showURLPoints) {
        // Points with SDK == 1 are passed to Countly.onExpose and every other SDK value to a plain
        // GET; null points and empty U values are skipped.
        if (showURLPoints != null && showURLPoints.length > 0) {
            for (int i = 0; i < showURLPoints.length; i++) {
                ShowURLPoint point = showURLPoints[i];
                if (point != null) {
                    if (!TextUtils.isEmpty(point.U)) {
                        if (point.SDK == 1) {
                            Countly.sharedInstance().onExpose(point.U);
                        } else {
                            sendShowURL(point.U);
                        }

                    }
                }
            }
        }
    }

    /**
     * 检查网络是否可用
     * 
     * @return
     */
    private boolean isHasNetwork() {
        // Any exception or error during the check counts as no network.
        boolean connected = false;
        try {
            connected = CommonUtil.isNetworkAvailable(WelcomeActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return connected;
    }
    
    /**
     * 显示无网络提示对话框，确认后退出应用
     */
    public void showNoNetworkCancelDialog(){
        // The only button given exits the activity; dismissing the dialog any other way leaves the
        // screen open.
        DialogFactory.showSelectDialog(WelcomeActivity.this, R.string.dialog_msg_no_network,
                R.string.lib_ensure, 0, 0,
                new MessageDialog.ButtonCallback() {

                    public void onButtonClick(int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Youku.finishActivity(WelcomeActivity.this);
                                break;
                        }
                    }
                });
    }

    /**
     * Sets a 300000 ms (five-minute) session continuation and the OEM scenario type; any exception
     * is only printed.
     */
    private void initUmeng() {
        try {
            MobclickAgent.setDebugMode(false);
            MobclickAgent.setSessionContinueMillis(300000);

            MobclickAgent.setScenarioType(this.getApplicationContext(),
                    MobclickAgent.EScenarioType.E_UM_ANALYTICS_OEM);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * 提前获取播放历史和用户关注数据
     */
    private void getHistoryAndFavoriteDatas() {
        // Services and the fetcher are built once and reused when init runs again on a later
        // resume.
        if (userConcernService == null) {
            userConcernService = new ConcernService(this.getApplicationContext());
        }
        if (userFavoriteService == null) {
            userFavoriteService = new FavoriteService(this.getApplicationContext());
        }
        if (historyFetcher == null) {
            historyFetcher = new PlayHistoryFetcher(new PlayHistoryService(this.getApplicationContext()));
        }

        // Results of both loads and of the history fetch are only logged or ignored here; none of
        // them feeds decideGoHome.
        userConcernService.loadConcerns(1, 50, new ConcernService.ConcernListener() {

            @Override
            public void onError(String errorMessage) {

            }

            @Override
            public void onLoaded(FavoriteList favoriteList, List<Favorite> details) {
                if(details != null){
                    Logger.debug(TAG,"===getUserConcerns sucess, details.size:"+details.size());
                }
            }
        });
        userFavoriteService.loadFavorites(1, 50, new FavoriteService.FavoriteListener() {

            @Override
            public void onError() {

            }

            @Override
            public void onLoaded(FavoriteList favoriteList, List<Favorite> details) {
                if(details != null){
                    Logger.debug(TAG,"===getUserFavorite sucess, details.size:"+details.size());
                }
            }
        });

        historyFetcher.fetchHistory(1, this.getApplicationContext());
    }

    /**
     * Refreshes the rotate channel data in the background; success and failure are only logged and
     * do not affect the launch flow.
     */
    private void updateRotateChannels() {
        ChannelListDataProvider.instance().updateSourceData(new ChannelListDataProvider.SourceRequestListener() {
            @Override
            public void onSuccess() {
                Logger.debug(TAG,"updateRotateChannels @onSuccess");
            }

            @Override
            public void onFailed(String message) {
                Logger.debug(TAG,"updateRotateChannels @onFailed");
            }
        });
    }
}
