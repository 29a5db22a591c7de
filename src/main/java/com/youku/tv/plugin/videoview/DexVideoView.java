/*
 * Picks a cloud player plugin for a video and hosts that plugin's own video view inside this
 * frame. setDataSource asks the server for candidate cp infos, the first entry with a cpid becomes
 * mCpInfo, and the plugin manager is asked to check that plugin. When the manager reports the
 * plugin ready, onPlayerPluginReadyIMP fetches the plugin's IVideoView, playRealVideo adds it as a
 * child, and setRealDataSource runs again, this time initializing, wiring listeners, setting the
 * source and starting the inner view. Listeners and playback calls given to this view are stored
 * or forwarded to mVideoView, with zero, false or null returned while it is absent.
 */
package com.youku.tv.plugin.videoview;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import com.talvilin.okhttpplus.callback.AbsCallback;
import com.youku.tv.plugin.common.gson.GsonPlus;
import com.youku.tv.plugin.common.singleton.SingletonManager;
import com.youku.tv.plugin.exceptions.PlayerCpInfoException;
import com.youku.tv.plugin.managers.cp.ExternalPackageManager;
import com.youku.tv.plugin.managers.cp.ExternalPluginInfoStore;
import com.youku.tv.plugin.managers.cp.PlayerPluginManager;
import com.youku.tv.plugin.managers.cp.callback.OnPlayerCpInfoListener;
import com.youku.tv.plugin.managers.cp.callback.OnPlayerPluginListener;
import com.youku.tv.plugin.managers.cp.callback.WeakPlayerPluginListener;
import com.youku.tv.plugin.mode.cp.PlayerCpInfo;
import com.youku.tv.plugin.mode.cp.PlayerPluginInfo;
import com.youku.tv.plugin.serverapi.ServiceApi;
import com.youku.tv.plugin.utils.PLog;
import com.youku.videoplayer.adverts.IAdvertControl;
import com.youku.videoplayer.media.IMediaPlayer;
import com.youku.videoplayer.videoview.IVideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State moves from server lookup to plugin readiness to inner playback, and mCpInfo ties those
 * steps together.
 */
public class DexVideoView extends AbsDexVideoView implements IPluginVideoView  {
	private static final String TAG = DexVideoView.class.getSimpleName();
	
	/**
	 * Key under which the chosen cp info's playsource is put into dataSourceParams before the
	 * inner view's setDataSource.
	 */
	private static final String PLAYER_CP_INFO_PLAYSOURCE = "cp_playsource";
	
	/**
	 * Parameters for the inner view's setDataSource; rebuilt by setDataSource and
	 * switchCpPlaySource, then extended with initParams, playsource and the plugin's id, url and
	 * version entries.
	 */
	private Map<Object, Object> dataSourceParams = new HashMap<Object, Object>();
	/**
	 * Parameters for the inner view's initialize; setPlayerIsSmall writes into it while no inner
	 * view exists, so the value is applied once the view is created.
	 */
	private Map<Object, Object> initParams = new HashMap<Object, Object>();
	
	/**
	 * Video id from the latest setDataSource, reused for retries and for the inner view's data
	 * source, including after switchCpPlaySource.
	 */
	private String dataSourceVideo;
	
	/**
	 * Last successful server list, cleared on any lookup error; getPlayerCpInfos hands out this
	 * same list object.
	 */
	private ArrayList<PlayerCpInfo> playerCpInfos = new ArrayList<PlayerCpInfo>();
	
	//一个检索到的云播放器内核
	private PlayerCpInfo mCpInfo;
	
	//内容端一个实际的内容播放View
	private IVideoView mVideoView;
	
	/**
	 * Outside listeners told when the plugin is ready or failed, and when the cp info lookup
	 * finally fails.
	 */
	private OnPlayerPluginListener mExPlayerPluginListener;
	private OnPlayerCpInfoListener mExPlayerCpInfoListener;
	
	/**
	 * Outside player listeners are kept here so they can be attached when the inner view appears
	 * later; each setter also attaches at once if the view already exists.
	 */
	private IMediaPlayer.OnPreparedListener mExPreparedListener;
	private IMediaPlayer.OnCompletionListener mExCompletionListener;
	private IMediaPlayer.OnErrorListener mExErrorListener;
	private IMediaPlayer.OnSeekCompleteListener mExSeekCompleteListener;
	private IMediaPlayer.OnInfoListener mExInfoListener;
	private IMediaPlayer.OnBufferingUpdateListener mExBufferingUpdateListener;
	private IMediaPlayer.OnVideoSizeChangedListener mExVideoSizeChangedListener;
	
	private IVideoView.OnVideoLoadingListener mExVideoLoadingListener;
	private IVideoView.OnVideoNetSpeedListener mExVideoNetSpeedListener;
	private IVideoView.OnVideoProgressChangeListener mExVideoProgressChangeListener;
	private IVideoView.OnVideoResolutionChangeListener mExVideoResolutionChangeListener;
	private IVideoView.OnVideoSkipListener mExVideoSkipListener;
	private IVideoView.OnVideoExtraInfoListener mExVideoExtraInfoListener;
	private IVideoView.OnVideoTypeListener mExVideoTypeListener;
	private IVideoView.OnPlayerActionListener mExPlayerActionListener;
	private IAdvertControl.OnAdShowListener mExAdShowListener;
	
	/**
	 * Inner view obtained when the plugin is ready; the same object becomes mVideoView through
	 * playRealVideo.
	 */
	private IVideoView mPluginVideoView;
	
	public DexVideoView(Context context) {
		this(context, null);
	}

	public DexVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DexVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter intentFilter) {
		
	}

	@Override
	public View asView() {
		return this;
	}

	public void setPlayerPluginListener(OnPlayerPluginListener listener) {
		this.mExPlayerPluginListener = listener;
	}
	
	public void setPlayerCpInfoListener(OnPlayerCpInfoListener listener) {
		this.mExPlayerCpInfoListener = listener;
	}

	/**
	 * A null map leaves the previous initParams in place; a non-null map is kept by reference, not
	 * copied.
	 */
	@Override
	public void initialize(Map<Object, Object> params) {
		if(params != null){
			this.initParams = params;
		}
	}
	
	/**
	 * Counts failed lookups with code 100 since the last setDataSource; one retry is allowed
	 * before the error is reported.
	 */
	private int retryRequestPlayCpInfoCount = 0;
	private void setCpInfo(PlayerCpInfo cpInfo) {
		mCpInfo = cpInfo;
	}
	
	/**
	 * Issues the cp info request and routes its outcomes: parsing goes to
	 * handleCpInfoParseNetworkResponse, a parsed list to handleCpInfoOnResponse, and a failure to
	 * handleCpInfoOnError.
	 */
	public void requestCpInfoFromServer(String vid, String appType, String multiScreen) {
		AbsCallback<List<PlayerCpInfo>> playinfoCallback = new AbsCallback<List<PlayerCpInfo>>() {

			@Override
			public List<PlayerCpInfo> parseNetworkResponse(Response response) throws IOException {
				PLog.e(TAG, "ygd_requestCpInfoFromServer_parseNetworkResponse");
				return handleCpInfoParseNetworkResponse(response);
			}

			@Override
			public void onResponse(List<PlayerCpInfo> infos, Request request, Response response) {
				PLog.e(TAG, "ygd_requestCpInfoFromServer_onResponse");
				handleCpInfoOnResponse(infos);
			}
			
			@Override
			public void onError(Call call, Response response, Exception e) {
				// A PlayerCpInfoException keeps the code chosen while parsing, 100 or 110; any
				// other exception maps to -1, which is reported without retry.
				super.onError(call, response, e);
				//服务请求失败
				if(e instanceof PlayerCpInfoException){
					int code = ((PlayerCpInfoException) e).getCode();
					handleCpInfoOnError(code, e);
				} else {
					handleCpInfoOnError(-1, e);
				}
			}
			
		};
		// With TAG "DexVideoView" and vid "abc" the key is "DexVideoViewabc", so requests are
		// keyed per video; if ServiceApi reports that key as already executed, this call sends
		// nothing and the callback is never used, which also applies to a retry for the same vid.
		String requestKey = TAG + vid;
		boolean isRequestExecuted = ServiceApi.isRequestExecuted(requestKey);
		if(!isRequestExecuted){
			ServiceApi.requestPlayerCpInfos(vid, appType, multiScreen, playinfoCallback, requestKey);				
		}
	}

    /**
     * Turns the HTTP response into a non-empty list or throws PlayerCpInfoException: code 100 for
     * a non-200 status, an empty body or a status other than "success", and code 110 for empty
     * results or a list that parses to nothing.
     */
    private List<PlayerCpInfo> handleCpInfoParseNetworkResponse(Response response) throws IOException {
        // Only HTTP 200 counts; a null response or any other code, other 2xx codes included, falls
        // to the else branch.
        boolean success = response != null && response.code() == 200;
        PLog.e(TAG, "ygd_requestCpInfoFromServer_parseNetworkResponse response code : " + success);

        if(success){
            // A response body can be read only once, so json is the single copy used for both
            // fields below.
            String json = response.body().string();
            PLog.e(TAG, "ygd_requestCpInfoFromServer_parseNetworkResponse json content : " + json);

            if(TextUtils.isEmpty(json)){
                PLog.e(TAG, "ygd_requestCpInfoFromServer_ server response body is empty exception");
                throw new PlayerCpInfoException(100, "server response body is empty.");
            }

            try {
                final String status = GsonPlus.getString(json, "status");
                PLog.e(TAG, "ygd_requestCpInfoFromServer_parseNetworkResponse json status : " + status);

                // An empty or null status fails here, as does any value other than exactly
                // "success".
                if(TextUtils.isEmpty(status) || !status.equals("success")){
                    PLog.e(TAG, "ygd_requestCpInfoFromServer_ server response status is failed exception");
                    throw new PlayerCpInfoException(100, "player cpInfo, server response status is failed.");
                }

                final String results = GsonPlus.getString(json, "results");
                PLog.e(TAG, "ygd_requestCpInfoFromServer_parseNetworkResponse json results : " + results);

                if(TextUtils.isEmpty(results)){
                    PLog.e(TAG, "ygd_requestCpInfoFromServer_ server response results is empty or null exception");
                    throw new PlayerCpInfoException(110, "player cpInfo, server response results is empty or null");
                }

                List<PlayerCpInfo> infos = GsonPlus.toList(results, PlayerCpInfo.class);
                PLog.e(TAG, "ygd_requestCpInfoFromServer_parseNetworkResponse infos content : " + json);

                if(infos == null || infos.size() == 0){
                    PLog.e(TAG, "ygd_requestCpInfoFromServer_parse json exception");
                    throw new PlayerCpInfoException(110, "player cpInfo  json string parse exception");
                }

                return infos;
            } catch (Exception e) {
                PLog.e(TAG, "ygd_requestCpInfoFromServer_ exception : " + e.getMessage());
                throw e;
            }
        } else {
            // A null response is logged as "-1"; either way the thrown code is 100, which allows a
            // retry.
            final String reponseCode = response != null ? String.valueOf(response.code()) : "-1";
            PLog.e(TAG, "ygd_requestCpInfoFromServer_ server response error code exception " + reponseCode);
            throw new PlayerCpInfoException(100, "server response error code : " + reponseCode);
        }
    }
	
	//云播放器 CpInfo 列表
	private void handleCpInfoOnResponse(List<PlayerCpInfo> infos) {
		// A null or empty list changes nothing and notifies no one. The first non-null entry with
		// a non-empty cpid is chosen: for [null, {cpid:""}, {cpid:"x"}] the third is used. If no
		// entry has a cpid nothing is played, yet the list below is still stored.
		if(infos != null && infos.size() > 0){
			for (PlayerCpInfo info : infos) {
				if(info != null && !TextUtils.isEmpty(info.cpid)){
					//默认设置第一个
					setRealDataSource(info);
					break;
				}
			}
			// The stored list is replaced after the choice is made and keeps every entry the
			// server sent, including ones without a cpid.
			if(playerCpInfos != null){//获取检索列表
				playerCpInfos.clear();
				playerCpInfos.addAll(infos);
			}
		}
	}
	
	/**
	 * Clears the current choice and the stored list before deciding whether to retry.
	 */
	private void handleCpInfoOnError(int errorCode, Exception e) {
		this.setCpInfo(null);
		if(playerCpInfos != null){
			playerCpInfos.clear();
		}
		// Trace: the first code-100 failure sets the count to 1, and 1 < 2, so the request is sent
		// again; a second failure sets it to 2 and the error goes to the listener. Codes 110 and
		// -1 go to the listener at once.
		if(errorCode == 100){
			retryRequestPlayCpInfoCount++;
			if(retryRequestPlayCpInfoCount < 2){
				//重试
				String appType = (String) dataSourceParams.get("main_app_type");
		    	String multiScreen = (String) dataSourceParams.get("is_multi_screen");
				requestCpInfoFromServer(dataSourceVideo, appType, multiScreen);
			} else {
				if(mExPlayerCpInfoListener != null){
					mExPlayerCpInfoListener.onPlayerCpInfoError(e);
				}
			}
		} else {
			if(mExPlayerCpInfoListener != null){
				mExPlayerCpInfoListener.onPlayerCpInfoError(e);
			}
		}
	}
	
	//实际内核播放 接口
	public void switchCpPlaySource(PlayerCpInfo playerCpInfo, Map<Object, Object> initParams, Map<Object, Object> dataSourceParams) {
		// Both caller maps are kept by reference and initParams is merged into dataSourceParams,
		// so the caller's dataSourceParams map is changed; the video id stays the one from the
		// last setDataSource.
		this.initParams = initParams;
		this.dataSourceParams = dataSourceParams;
		this.dataSourceParams.putAll(initParams);
		// If this info equals the current one and an inner view exists, playback restarts at once
		// on it; otherwise the plugin is checked again as for a new choice.
		setRealDataSource(playerCpInfo);
	}
	
	@Override
	public void setDataSource(String vid, Map<Object, Object> params) {
		PLog.d(TAG, "setDataSource start. video : " + vid);
		
		this.dataSourceVideo = vid;
		// initParams are merged last, so they win on shared keys: params {"main_app_type":"a"}
		// with initParams {"main_app_type":"b"} gives "b". A non-null params map is written into
		// directly.
		this.dataSourceParams = params != null ? params : new HashMap<Object, Object>();
		this.dataSourceParams.putAll(initParams);
		// A new video gets a fresh retry allowance.
		retryRequestPlayCpInfoCount = 0;
		String appType = (String) dataSourceParams.get("main_app_type");
    	String multiScreen = (String) dataSourceParams.get("is_multi_screen");
    	PLog.d(TAG, "setDataSource mainAppType : " + appType);
    	PLog.d(TAG, "setDataSource isMultiScreen : " + multiScreen);
		
    	requestCpInfoFromServer(vid, appType, multiScreen);
    	PLog.d(TAG, "setDataSource end.");
	}
	
	/**
	 * Two paths: without an inner view, or with a different cp info, it records the choice,
	 * signals loading start and asks the plugin manager to check the plugin, ending there; the
	 * ready callback later calls back in with mCpInfo, which then takes the playback path.
	 */
	private void setRealDataSource(final PlayerCpInfo playerCpInfo) {
		// equals decides whether this is a switch; the ready path passes mCpInfo itself, so there
		// the comparison is with the same object.
		if(mVideoView == null || playerCpInfo == null || !playerCpInfo.equals(mCpInfo)){
			this.setCpInfo(playerCpInfo);//赋值一下
			if(mExVideoLoadingListener != null){
				mExVideoLoadingListener.onVideoLoadingStart();
			}
			PLog.d(TAG, "setRealDataSource mVideoView is null.");
			try {
				PlayerPluginManager pluginManager = SingletonManager.getInstance().getSingleton(PlayerPluginManager.class);
				// The ready listener bound to this view is installed before the check, so a result
				// raised by the check can reach it.
				pluginManager.setOnPlayerPluginReady(new onPlayerPluginReadyIMP(this));
				pluginManager.checkPluginInfo(playerCpInfo.cpid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			//播放器 预初始化
			this.setCpInfo(playerCpInfo);//赋值一下
			// Order matters: initialize with initParams first, then attach stored listeners, then
			// add playsource and plugin details so the inner setDataSource sees them, and only
			// then start.
			mVideoView.initialize(initParams);
			this.setListeners();
			String playsource = playerCpInfo.playsource;
			dataSourceParams.put(PLAYER_CP_INFO_PLAYSOURCE, playsource);
			// Adds the plugin's id, url, version and version_name from the local plugin store when
			// it knows the cpid.
			transformPluginInfo(playerCpInfo.cpid);
			mVideoView.setDataSource(dataSourceVideo, dataSourceParams);
			PLog.d(TAG, "setRealDataSource mVideoView has value. dataSourceParams : " + dataSourceParams + " vid : " +dataSourceVideo);
			mVideoView.start();
			PLog.d(TAG, "setRealDataSource start play.");
		}
	}
	
	/**
	 * Returns without change if the package manager, its store or the plugin entry is missing.
	 * "id" is written whenever an entry is found; url, version and version_name only when
	 * non-empty, so earlier values under those keys otherwise stay.
	 */
	private void transformPluginInfo(String cpid) {
		ExternalPackageManager packageManager = SingletonManager.getInstance().getSingleton(ExternalPackageManager.class);
		if(packageManager == null){
			return;
		}
		ExternalPluginInfoStore infoStore = packageManager.getEpInfoStore();
		if(infoStore == null){
			return;
		}
		PlayerPluginInfo info = infoStore.getPlayerPluginInfo(cpid);
		if(info != null && dataSourceParams != null){
			String url = info.url;
			String version = info.version;
			String versionName = info.version_name;
			
			dataSourceParams.put("id", cpid);
			if(!TextUtils.isEmpty(url)){
				dataSourceParams.put("url", url);
			}
			if(!TextUtils.isEmpty(version)){
				dataSourceParams.put("version", version);
			}
			if(!TextUtils.isEmpty(versionName)){
				dataSourceParams.put("version_name", versionName);
			}
		}
	}
	
	@Override
	public void setDataSource(String vid) {
		setDataSource(vid, null);
	}

	/**
	 * A null view is ignored. Otherwise the view is kept as mVideoView and added at index 0,
	 * filling this frame and centered, so it sits beneath any other children, and playback
	 * proceeds through setRealDataSource.
	 */
	private void playRealVideo(IVideoView videoViewImpl) {
		PLog.d(TAG, "playRealVideo start.");
		if(videoViewImpl != null){
			mVideoView = videoViewImpl;
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
	                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        layoutParams.gravity = Gravity.CENTER;
	        addView(mVideoView.asView(), 0, layoutParams);
			
	        PLog.d(TAG, "playRealVideo. setRealDataSource : " + dataSourceParams);
	        // When mCpInfo is non-null it equals itself, so with mVideoView now set this call
	        // takes the playback branch.
	        setRealDataSource(mCpInfo);
		}
	}
	
	/**
	 * Replays each of the sixteen stored player and ad listeners onto the inner view, null ones
	 * included, so listeners set before the view existed still take effect.
	 */
	private void setListeners() {
		if(mVideoView != null){
			mVideoView.setOnPreparedListener(mExPreparedListener);
			mVideoView.setOnBufferingUpdateListener(mExBufferingUpdateListener);
			mVideoView.setOnCompletionListener(mExCompletionListener);
			mVideoView.setOnErrorListener(mExErrorListener);
			mVideoView.setOnSeekCompleteListener(mExSeekCompleteListener);
			mVideoView.setOnInfoListener(mExInfoListener);
			mVideoView.setOnVideoSizeChangedListener(mExVideoSizeChangedListener);
			mVideoView.setOnVideoLoadingListener(mExVideoLoadingListener);
			mVideoView.setOnVideoNetSpeedListener(mExVideoNetSpeedListener);
			mVideoView.setOnVideoProgressChangeListener(mExVideoProgressChangeListener);
			mVideoView.setOnVideoResolutionChangeListener(mExVideoResolutionChangeListener);
			mVideoView.setOnVideoSkipListener(mExVideoSkipListener);
			mVideoView.setOnVideoExtraInfoListener(mExVideoExtraInfoListener);
			mVideoView.setOnVideoTypeListener(mExVideoTypeListener);
			mVideoView.setOnAdShowListener(mExAdShowListener);
			mVideoView.setOnPlayerActionListener(mExPlayerActionListener);
		}
	}

	/**
	 * Asks the shared PlayerPluginManager for the video view of the given plugin.
	 */
	private IVideoView getVideoView(PlayerPluginInfo pluginInfo) {
		return SingletonManager.getInstance().getSingleton(PlayerPluginManager.class).getVideoView(pluginInfo);
	}

	public PlayerCpInfo getPlayerCpInfo() {
		return mCpInfo;
	}

	/**
	 * Returns the live field, not a copy; it is cleared on lookup errors and refilled on each
	 * successful response.
	 */
	public List<PlayerCpInfo> getPlayerCpInfos() {
		return playerCpInfos;
	}

	/**
	 * Fixed at 0 whatever the inner view reports; getVideoHeight below does the same.
	 */
	@Override
	public int getVideoWidth() {
		return 0;
	}

	@Override
	public int getVideoHeight() {
		return 0;
	}

	@Override
	public void setSkipVideoHeader(boolean isSkip) {
		PLog.d(TAG, "setSkipVideoHeader.");
		if(mVideoView != null){
			mVideoView.setSkipVideoHeader(isSkip);
		}
	}

	@Override
	public void setSkipVideoTail(boolean isSkip) {
		PLog.d(TAG, "setSkipVideoTail.");
		if(mVideoView != null){
			mVideoView.setSkipVideoTail(isSkip);
		}
	}

	@Override
	public void setResolution(int resolution) {
		PLog.d(TAG, "setResolution.");
		if(mVideoView != null){
			mVideoView.setResolution(resolution);
		}
	}

	@Override
	public int getCurrentResolution() {
		PLog.d(TAG, "getCurrentResolution.");
		if(mVideoView != null){
			return mVideoView.getCurrentResolution();
		}
		return 0;
	}

	/**
	 * Without an inner view this returns null, while getCurrentLanguage returns an empty map.
	 */
	@Override
	public List<Integer> getSupportedResolutions() {
		PLog.d(TAG, "getSupportedResolutions.");
		if(mVideoView != null){
			return mVideoView.getSupportedResolutions();
		}
		return null;
	}

	@Override
	public void setIgnoreDistory(boolean isIgnore) {
		if(mVideoView != null){
			mVideoView.setIgnoreDistory(isIgnore);
		}
	}

	@Override
	public Map<String, String> getCurrentLanguage() {
		PLog.d(TAG, "getCurrentLanguage");
		if(mVideoView != null){
			return mVideoView.getCurrentLanguage();
		}
		return new HashMap<String, String>();
	}

	/**
	 * Before the inner view exists the value is stored inverted: isSmall false stores true under
	 * "yk_player_event_pre_fullscreen" in initParams, applied later by initialize.
	 */
	@Override
	public void setPlayerIsSmall(boolean isSmall) {
		if(mVideoView != null){
			PLog.d(TAG, "setPlayerIsSmall : " + isSmall);
			mVideoView.setPlayerIsSmall(isSmall);
		} else {
			PLog.d(TAG, "mVideoView is null. setPlayerIsSmall : " + !isSmall);
			initParams.put("yk_player_event_pre_fullscreen", !isSmall);
		}
	}

	@Override
	public Map<String, String> getLanguages() {
		PLog.d(TAG, "getLanguages.");
		if(mVideoView != null){
			return mVideoView.getLanguages();
		}
		return null;
	}

	@Override
	public void changeLanguage(String lang) {
		PLog.d(TAG, "changeLanguage.");
		if(mVideoView != null){
			mVideoView.changeLanguage(lang);
		}
	}

	@Override
	public void setPlayerScreenPercent(int x, int y, int width, int height) {
		PLog.d(TAG, "setPlayerScreenPercent.");
		if(mVideoView != null){
			mVideoView.setPlayerScreenPercent(x, y, width, height);
		}
	}

	@Override
	public void setOnCpPluginInstallListener(IPluginVideoView.OnCpPluginInstallListener listener) {
		PLog.d(TAG, "setOnCpPluginInstallListener : ");
	}

	@Override
	public ArrayList<Float> getMidPointsInfo() {
		PLog.d(TAG, "getMidPointsInfo");
		if(mVideoView != null){
			return mVideoView.getMidPointsInfo();
		}
		return null;
	}

	@Override
	public void setPreloadNextInfo(String nextVid) {
		PLog.d(TAG, "setPreloadNextInfo.");
		if(mVideoView != null){
			mVideoView.setPreloadNextInfo(nextVid);
		}
	}

	@Override
	public void driftVrVideoOrientation(int x, float y) {
		PLog.d(TAG, "driftVrVideoOrientation.");
		if(mVideoView != null){
			mVideoView.driftVrVideoOrientation(x, y);
		}
	}

	@Override
	public boolean isVrReseted() {
		PLog.d(TAG, "isVrReseted.");
		if(mVideoView != null){
			return mVideoView.isVrReseted();
		}
		return false;
	}

	@Override
	public void resetVrVideoPosition() {
		PLog.d(TAG, "resetVrVideoPosition.");
		if(mVideoView != null){
			mVideoView.resetVrVideoPosition();
		}
	}

	@Override
	public boolean isVrVideo() {
		PLog.d(TAG, "isVrVideo.");
		if(mVideoView != null){
			return mVideoView.isVrVideo();
		}
		return false;
	}

	/**
	 * Stored so setListeners can attach it later, and attached at once if the inner view already
	 * exists.
	 */
	@Override
	public void setOnAdShowListener(IAdvertControl.OnAdShowListener listener) {
		mExAdShowListener = listener;
		if(mVideoView != null){
			mVideoView.setOnAdShowListener(mExAdShowListener);
		}
	}

	@Override
	public boolean isTrueViewAdvert() {
		PLog.d(TAG, "isTrueViewAdvert.");
		if(mVideoView != null){
			return mVideoView.isTrueViewAdvert();
		}
		return false;
	}

	@Override
	public void setPauseAdShow(boolean isShow) {
		PLog.d(TAG, "setPauseAdShow isShow  : " + isShow);
		if(mVideoView != null){
			mVideoView.setPauseAdShow(isShow);
		}
	}
	
	@Override
	public boolean isAdPlaying() {
		PLog.d(TAG, "isAdPlaying.");
		if(mVideoView != null){
			return mVideoView.isAdPlaying();
		}
		return false;
	}

	@Override
	public boolean canCloseTrueViewAdvert() {
		PLog.d(TAG, "canCloseTrueViewAdvert.");
		if(mVideoView != null){
			return mVideoView.canCloseTrueViewAdvert();
		}
		return false;
	}

	@Override
	public boolean closeTrueViewAdvert() {
		PLog.d(TAG, "closeTrueViewAdvert.");
		if(mVideoView != null){
			return mVideoView.closeTrueViewAdvert();
		}
		return false;
	}

	@Override
	public void setPauseAdParams(Map<String, String> params) {
		PLog.d(TAG, "setPauseAdParams");
		if(mVideoView != null){
			mVideoView.setPauseAdParams(params);
		}
	}

	@Override
	public void setAdvertAction(String action, Map<Object, Object> params) {
		PLog.d(TAG, "setAdvertAction action : " + action);
		if(mVideoView != null){
			mVideoView.setAdvertAction(action, params);
		}
	}

	@Override
	public Map<Object, Object> getAdvertAction(String action, Map<Object, Object> params) {
		PLog.d(TAG, "getAdvertAction action :" + action);
		if(mVideoView != null){
			return mVideoView.getAdvertAction(action, params);
		}
		return null;
	}

	@Override
	public void setPlayerAction(String action, Map<Object, Object> params) {
		PLog.d(TAG, "setPlayerAction action : " + action);
		if(mVideoView != null){
			mVideoView.setPlayerAction(action, params);
		}
	}

	@Override
	public Map<Object, Object> getPlayerAction(String action, Map<Object, Object> params) {
		PLog.d(TAG, "getPlayerAction action : " + action);
		if(mVideoView != null){
			return mVideoView.getPlayerAction(action, params);
		}
		return null;
	}

	@Override
	public int getVideoHeaderTime() {
		PLog.d(TAG, "getVideoHeaderTime.");
		if(mVideoView != null){
			return mVideoView.getVideoHeaderTime();
		}
		return 0;
	}

	@Override
	public int getVideoTailTime() {
		PLog.d(TAG, "getVideoTailTime");
		if(mVideoView != null){
			return mVideoView.getVideoTailTime();
		}
		return 0;
	}

	@Override
	public void setOnPlayerActionListener(final IVideoView.OnPlayerActionListener listener) {
		mExPlayerActionListener = listener;
		if(mVideoView != null){
			mVideoView.setOnPlayerActionListener(mExPlayerActionListener);
		}
	}

	/**
	 * Lifecycle calls are forwarded, and any Throwable from the inner view is caught and ignored.
	 */
	@Override
	public void onActivityCreate() {
		try {
			if(mVideoView != null){
				mVideoView.onActivityCreate();
			}
		} catch (Throwable throwable) {
		}
	}

	@Override
	public void onActivityResume(Activity activity) {
		try {
			if(mVideoView != null){
				mVideoView.onActivityResume(activity);
			}
		} catch (Throwable throwable) {
		}
	}

	@Override
	public void onActivityPause(Activity activity) {
		try {
			if(mVideoView != null){
				mVideoView.onActivityPause(activity);
			}
		} catch (Throwable throwable) {
		}
	}

	@Override
	public void onActivityDestroy() {
		try {
			if(mVideoView != null){
				mVideoView.onActivityDestroy();
			}
		} catch (Throwable throwable) {}
		
	}

	@Override
	public void start() {
		PLog.d(TAG, "start");
		if(mVideoView != null){
			mVideoView.start();
		}
	}

	@Override
	public void pause() {
		PLog.d(TAG, "pause");
		if(mVideoView != null){
			mVideoView.pause();
		}
	}

	/**
	 * Returns 0 when there is no inner view or its call throws.
	 */
	@Override
	public int getDuration() {
		PLog.d(TAG, "getDuration.");
		try {
			if(mVideoView != null){
				return mVideoView.getDuration();
			}
		} catch (Throwable throwable) {
		}
		return 0;
	}

	@Override
	public void seekTo(int msec) {
		PLog.d(TAG, "seekTo position : " + msec);
		try {
			if(mVideoView != null){
				mVideoView.seekTo(msec);
			}
		} catch (Throwable throwable) {
		}
	}

	@Override
	public void stop() {
		PLog.d(TAG, "stop.");
		if(mVideoView != null){
			mVideoView.stop();
		}
	}

	/**
	 * Releases the inner view first, then clears the manager's ready listener that
	 * setRealDataSource installed.
	 */
	@Override
	public void release() {
		PLog.d(TAG, "release.");
		if(mVideoView != null){
			mVideoView.release();
		}
		innerReleaseSource();
	}
	
	public void innerReleaseSource(){
		PlayerPluginManager pluginManager = SingletonManager.getInstance().getSingleton(PlayerPluginManager.class);
		pluginManager.setOnPlayerPluginReady(null);
	}

	@Override
	public boolean isPlaying() {
		try {
			if(mVideoView != null){
				return mVideoView.isPlaying();
			}
		} catch (Throwable throwable) {
		}
		return false;
	}

	@Override
	public int getCurrentPosition() {
		try {
			if(mVideoView != null){
				return mVideoView.getCurrentPosition();
			}
		} catch (Throwable throwable) {
		}
		return 0;
	}

	@Override
	public Uri getUri() {
		return null;
	}

	/**
	 * Each setter below follows the same rule: keep the listener for setListeners and attach it
	 * now if the inner view exists.
	 */
	@Override
	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
		mExPreparedListener = listener;
		if(mVideoView != null){
			mVideoView.setOnPreparedListener(mExPreparedListener);
		}
	}

	@Override
	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
		mExCompletionListener = listener;
		if(mVideoView != null){
			mVideoView.setOnCompletionListener(mExCompletionListener);
		}
	}

	@Override
	public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
		mExErrorListener = listener;
		if(mVideoView != null){
			mVideoView.setOnErrorListener(mExErrorListener);
		}
	}

	@Override
	public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
		mExSeekCompleteListener = listener;
		if(mVideoView != null){
			mVideoView.setOnSeekCompleteListener(mExSeekCompleteListener);
		}
	}

	@Override
	public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
		mExInfoListener = listener;
		if(mVideoView != null){
			mVideoView.setOnInfoListener(mExInfoListener);
		}
	}

	@Override
	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
		mExBufferingUpdateListener = listener;
		if(mVideoView != null){
			mVideoView.setOnBufferingUpdateListener(mExBufferingUpdateListener);
		}
	}

	@Override
	public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
		mExVideoSizeChangedListener = listener;
		if(mVideoView != null){
			mVideoView.setOnVideoSizeChangedListener(mExVideoSizeChangedListener);
		}
	}

	@Override
	public void setOnVideoLoadingListener(IVideoView.OnVideoLoadingListener listener) {
		mExVideoLoadingListener = listener;
		if(mVideoView != null){
			mVideoView.setOnVideoLoadingListener(mExVideoLoadingListener);
		}
	}

	@Override
	public void setOnVideoProgressChangeListener(IVideoView.OnVideoProgressChangeListener listener) {
		mExVideoProgressChangeListener = listener;
		if(mVideoView != null){
			mVideoView.setOnVideoProgressChangeListener(mExVideoProgressChangeListener);
		}
	}

	@Override
	public void setOnVideoSkipListener(IVideoView.OnVideoSkipListener listener) {
		mExVideoSkipListener = listener;
		if(mVideoView != null){
			mVideoView.setOnVideoSkipListener(mExVideoSkipListener);
		}
	}

	@Override
	public void setOnVideoResolutionChangeListener(IVideoView.OnVideoResolutionChangeListener listener) {
		mExVideoResolutionChangeListener = listener;
		if(mVideoView != null){
			mVideoView.setOnVideoResolutionChangeListener(mExVideoResolutionChangeListener);
		}
	}

	@Override
	public void setOnVideoExtraInfoListener(IVideoView.OnVideoExtraInfoListener listener) {
		mExVideoExtraInfoListener = listener;
		if(mVideoView != null){
			mVideoView.setOnVideoExtraInfoListener(mExVideoExtraInfoListener);
		}
	}

	@Override
	public void setOnVideoTypeListener(IVideoView.OnVideoTypeListener listener) {
		mExVideoTypeListener = listener;
		if(mVideoView != null){
			mVideoView.setOnVideoTypeListener(mExVideoTypeListener);
		}
	}

	@Override
	public void setOnVideoNetSpeedListener(IVideoView.OnVideoNetSpeedListener listener) {
		mExVideoNetSpeedListener = listener;
		if(mVideoView != null){
			mVideoView.setOnVideoNetSpeedListener(mExVideoNetSpeedListener);
		}
	}
	
	/**
	 * Receives plugin manager results for a DexVideoView held through WeakPlayerPluginListener;
	 * the referenced view can arrive as null, and both callbacks check for that.
	 */
	public static class onPlayerPluginReadyIMP extends WeakPlayerPluginListener<DexVideoView> {

		public onPlayerPluginReadyIMP(DexVideoView referencedObject) {
			super(referencedObject);
		}

		@Override
		protected void onPlayerPluginReady(DexVideoView referencedObject, PlayerPluginInfo info) {
			if(referencedObject != null){
				PLog.e(TAG, "ygd onPlayerPluginReady ..... mCpInfo : " + String.valueOf(referencedObject.mCpInfo) + " pluginInfo.id : " + info.id);

				// Only a plugin whose id equals the current cpid is used; a ready result for an
				// earlier choice is ignored and the outside listener is not told.
				if(referencedObject.mCpInfo != null && !TextUtils.isEmpty(referencedObject.mCpInfo.cpid) && referencedObject.mCpInfo.cpid.equals(info.id)){
					// The plugin view is fetched, placed and started before the outside listener
					// is told the plugin is ready.
					referencedObject.mPluginVideoView = referencedObject.getVideoView(info);
					referencedObject.playRealVideo(referencedObject.mPluginVideoView);
					PLog.e(TAG, "ygd onPlayerPluginReady ..... callback ok");
					if(referencedObject.mExPlayerPluginListener != null){
						referencedObject.mExPlayerPluginListener.onPlayerPluginReady(info);
					}
				}
			}
		}

		@Override
		protected void onPlayerPluginError(DexVideoView referencedObject, Exception e) {
			PLog.e(TAG, "ygd onPlayerPluginError ..... " + e.getMessage());
			if(referencedObject != null && referencedObject.mExPlayerPluginListener != null){
				referencedObject.mExPlayerPluginListener.onPlayerPluginError(e);
			}
		}
		
	}
}
