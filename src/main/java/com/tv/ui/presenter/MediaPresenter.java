/*
 * Shows the top media block of a detail page and hosts the activity's shared PlayerView inside it.
 * bindItem copies a DisplayItem.Media into a MediaViewHolder: title, rating, fields, description,
 * series list, age label and favorite state. It also stores media and viewHolder in fields that
 * the focus listener, click handlers and startPlay read later. attachItem and detachItem move,
 * start, resume, pause or release the player, keyed on flags kept on DetailActivity (isStart,
 * isFirst, isFullScreen, isAttached). startPlay chooses the video from play history, the selected
 * series item or the media's own videoid. Button clicks toggle favorites, enlarge the player, open
 * the full description, start the pay flow (requestPayVideoInfo, then PayDialog, then
 * resumePlayback) or log in, and each click is reported through trackDetailAction and
 * trackDetailClick.
 */
package com.tv.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.HorizontalGridView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tv.R;
import com.tv.BaseApplication;
import com.tv.DetailActivity;
import com.tv.DetailFullDescActivity;
import com.tv.TvApplication;
import com.tv.api.ApiRequest;
import com.tv.api.ServerUrls;
import com.tv.config.AppSettings;
import com.tv.data.PayInfo;
import com.tv.data.PlayData;
import com.tv.database.Favorite;
import com.tv.database.PlayHistory;
import com.tv.http.RequestManager;
import com.tv.service.ConcernService;
import com.tv.service.FavoriteService;
import com.tv.service.PlayHistoryService;
import com.tv.service.login.LoginApi;
import com.tv.service.login.LoginError;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.view.SeriesLayout;
import com.tv.ui.widget.BrowseRelativeLayout;
import com.tv.ui.widget.LoginDialog;
import com.tv.ui.widget.LoginResultListener;
import com.tv.ui.widget.pay.PayDialog;
import com.tv.ui.widget.pay.PayDialogFactory;
import com.tv.ui.widget.pay.VipCardDialog;
import com.tv.util.AppUtils;
import com.tv.util.UmengStat;
import com.tv.util.UtTracker;
import com.tv.vo.LoginResult;
import com.youku.util.log.Logger;
import com.youku.tv.player.control.PlayerMediaState;
import com.youku.tv.player.mode.PlayEpisodeItem;
import com.youku.tv.player.ui.activitys.AbsPlayerActivity;
import com.youku.tv.player.ui.viewsupport.PlayerView;
import com.youku.tv.plugin.common.singleton.SingletonManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Row presenter for the detail page's media block; both holder factories inflate the same
 * MediaViewHolder, so item and row paths share one layout and one focus listener.
 */
public class MediaPresenter extends BlockBasePresenter {

	public static final String TAG = MediaPresenter.class.getSimpleName();

	/** 详情页默认皮 */
	public int itemBackground = R.drawable.item_bg_default;
    /**
     * Label text of the member button, read from the layout when the holder's views are looked up
     * and later passed to trackDetailClick.
     */
    private String vipDesc; // 会员按钮的描述文字

	/**
	 * Holder from the most recent bindItem; the focus listener, playSerieRunnable and startPlay
	 * all read it, so it must be set before any of them run.
	 */
	MediaViewHolder viewHolder;

	/** 详情页信息 */
	private DisplayItem.Media media;

	/**
	 * Series item picked by the last click in the series grid; playSerieRunnable reads it after
	 * its delay.
	 */
	private DisplayItem.Serie currentSerie;

	/**
	 * Player view taken from DetailActivity in attachVideoView; it stays null until the first
	 * attach, and every player call here checks for that.
	 */
	private PlayerView videoView ;
	
	/**
	 * Source tag read from DetailActivity in the constructor and copied into each PlayEpisodeItem
	 * when non-empty.
	 */
	private String vvFrom;

	/**
	 * Page name for click tracking; trackDetailClick falls back to "Detail" when it is empty.
	 */
	private String pageName;

	/** 付费弹窗 */
	private PayDialog payDialog;

	/** 收藏 */
	private ConcernService favoriteService;
	/**
	 * Created in initServices alongside favoriteService; favorite state itself goes through
	 * favoriteService.
	 */
	private FavoriteService historyService;

	/** 是否是收藏 */
	private boolean isFavorite = false;

	/**
	 * Created lazily on the first login button click and reused for later clicks.
	 */
	private LoginDialog loginDialog;

	/**
	 * Custom D-pad routing between the player background, the side buttons and the two series
	 * grids; returning null leaves the choice to the layout's own focus search.
	 */
	private BrowseFrameLayout.OnFocusSearchListener focusSearchListener=new BrowseFrameLayout.OnFocusSearchListener(){
        @Override
        public View onFocusSearch(View view, int direction) {
            View target = null;
			Logger.d(TAG, "onFocusSearch:" + view + "--"+direction);
			// Moving right from the player prefers the login button, then the member button, then
			// the favorite button, taking the first that is visible.
			if(viewHolder.contentBg.hasFocus()&&direction==View.FOCUS_RIGHT){
				if (viewHolder.loginLayout !=null &&viewHolder.loginLayout.getVisibility()==View.VISIBLE) {
					target=viewHolder.loginLayout;
				}else if(viewHolder.vipLayout.getVisibility()==View.VISIBLE){
					target=viewHolder.vipLayout;
				}else if(viewHolder.storeLayout.getVisibility()==View.VISIBLE){
					target=viewHolder.storeLayout;
				}
			}else if(viewHolder.contentBg.hasFocus()&&direction==View.FOCUS_DOWN){
				// Grids are only targeted when they have children, so an empty series list never
				// receives focus.
				if(viewHolder.seriesContentGrid.getChildCount()>0){
					target=viewHolder.seriesContentGrid;
				}
			}else if(viewHolder.seriesContentGrid.hasFocus()&&direction==View.FOCUS_DOWN){
				if(viewHolder.seriesTitleGrid.getChildCount()>0){
					target=viewHolder.seriesTitleGrid;
				}
			}else if(viewHolder.seriesTitleGrid.hasFocus()&&direction==View.FOCUS_UP){
				if(viewHolder.seriesContentGrid.getChildCount()>0){
					target= viewHolder.seriesContentGrid;
				}
			}else if(viewHolder.commentLayout.hasFocus()&&direction==View.FOCUS_DOWN){
				if(viewHolder.seriesContentGrid.getChildCount()>0){
					target= viewHolder.seriesContentGrid;
				}
			}else if(viewHolder.seriesContentGrid.hasFocus()&&direction==View.FOCUS_UP){
				target=viewHolder.contentBg;
			}else if((viewHolder.storeLayout.hasFocus()||viewHolder.vipLayout.hasFocus()||viewHolder.fullDescLayout.hasFocus())&&direction==View.FOCUS_DOWN){
				if(viewHolder.seriesContentGrid.getChildCount()>0){
					target=viewHolder.seriesContentGrid;
				}else if(viewHolder.seriesTitleGrid.getChildCount()>0){
					target=viewHolder.seriesTitleGrid;
				}
			}

			// Null when no rule above matched the focused view and direction.
			return target;
        }
    };
	@Override
	protected BlockBasePresenter.ItemViewHolder createItemViewHolder(ViewGroup parent) {
		return inflateMediaHolder(parent);
	}
	@Override
	protected RowViewHolder createRowViewHolder(ViewGroup parent) {
		return inflateMediaHolder(parent);
	}
	/**
	 * Reads vvFrom and pageName only from a DetailActivity; with any other activity both stay
	 * null.
	 */
	public MediaPresenter(Activity context) {
		super(context);
		initServices(context);
		if(context instanceof DetailActivity){
			vvFrom=((DetailActivity)context).getVVFrom();
			pageName=((DetailActivity)context).getPageName();
		}
	}

	/**
	 * Services use the application context, so they do not hold on to the activity.
	 */
	private void initServices(Activity context){
		if(favoriteService == null){
			favoriteService = new ConcernService(context.getApplicationContext());
		}
		if(historyService == null){
			historyService = new FavoriteService(context.getApplicationContext());
		}
	}

	/**
	 * Chooses the item background per build flavour, then inflates the block and installs the
	 * custom focus routing on its root.
	 */
	protected MediaViewHolder inflateMediaHolder(ViewGroup parent) {

		if(AppSettings.isCibnBuild()){
			itemBackground = R.drawable.cibn_it_bg;
		}else{
			itemBackground = R.drawable.youku_it_bg;
		}

		View view = LayoutInflater.from(activity).inflate(R.layout.detail_media_piece_play_layout, parent, false);
		BrowseRelativeLayout layout=(BrowseRelativeLayout)view;
		layout.setOnFocusSearchListener(focusSearchListener);
		return new MediaViewHolder(view);
	}

	/// 请求付费节目播放信息
	public void requestPayVideoInfo(final DialogInterface.OnDismissListener listener) {
		PlayerMediaState mediaState = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
		// vid stays null when the player has no play mode, and the URL is still built from it.
		String vid=null;
		if (mediaState.getPlayMode() != null) {
			vid = mediaState.getPlayMode().videoId;
			PlayData.setVid(vid);
		}
		String url = ServerUrls.getVideoPayInfoUrl(vid);
		ApiRequest req = new ApiRequest(Request.Method.GET, url, null, 
			new Response.Listener() {
				@Override
				public void onResponse(Object response) {
					parseResponse((JSONObject) response);
				}
				/**解析结果*/
				public void parseResponse(JSONObject response) {
					Logger.d(TAG, "response="+response);
					Logger.d(TAG, "PayPayVideo onSuccess " + response.toString());
					// The parsed result is stored in the static PayInfo.payVideoInfo, which other
					// code can read after this callback.
					PayInfo.payVideoInfo = JSON.parseObject(response.toString(), PayInfo.PayVideo.class);
					if (PayInfo.payVideoInfo != null) {
						if (PayInfo.payVideoInfo.code != -1) {
							payDialog = PayDialogFactory.create(activity, 515);
							if (payDialog != null) {
								// Playback is paused before the dialog opens;
								// setPauseRequest(false) comes first, as in detachItem.
								if (videoView != null) {
									videoView.setPauseRequest(false);
									videoView.pauseWithAd();
								}
								payDialog.setOwnerActivity(activity);
								payDialog.setOnDismissListener(listener);
								payDialog.setCallback(new PayDialog.PayResultCallback() {
										@Override
										public void onPaySuccess() {
											if(activity != null) {
												resumePlayback();
											}
										}

										@Override
										public void onActivateVipCard() {
											// When already logged in, the VIP card dialog is shown;
											// otherwise the login dialog comes first.
											if(BaseApplication.isLogined) {
												showLoginDialog(listener);
											} else {
												LoginDialog loginDialog = new LoginDialog(activity,R.style.YoukuTVDialogWithAnim);
												loginDialog.setResultListener(new LoginResultListener() {
													@Override
													public void onSuccess() {
														resumePlayback();
													}
													@Override
													public void onFailed() {
														Logger.d(TAG, "login onFailed!!!");
													}
												});
												loginDialog.setButtonListener(new LoginDialog.LoginButtonListener() {
													@Override
													public void onLoginButtonClick() {
													}

													@Override
													public void onCancelButtonClick() {
														if(videoView != null) {
															videoView.start();
														}
													}
												});
												loginDialog.show();
											}
										}
										
										@Override
										public void onPayFailed(String err) {
											if(activity != null) {
												Toast.makeText(activity.getApplicationContext(), err, Toast.LENGTH_SHORT).show();
											}
										}
									});
								// A login done from inside the pay dialog leads to
								// requestPayShowInfo, which decides whether to resume playback.
								payDialog.setLoginCallback(new
										LoginApi.LoginCallback(){
											@Override
											public void onSuccess() {
												requestPayShowInfo();
											}
											@Override
											public void onResult(LoginResult result) {
											}

											@Override
											public void onError(LoginError error) {
												Logger.d(TAG, "login onFailed e=" + error);
											}
										});
								// An exception thrown by show, for example when the activity is
								// already gone, is printed rather than passed up to the Volley
								// callback.
								try {
									payDialog.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.e(TAG, "Error " + error.getMessage());
					Logger.d(TAG, "PayShowInfo onFailed " + error);
					PayInfo.payShowInfo = null;
				}
		});
		
		// Tagged with the application tag and added to the shared request queue, the same way as
		// in requestPayShowInfo.
		req.setTag(TvApplication.appTag);
		RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(req);
	}
	
	/// 请求付费节目所属会员信息
	private void requestPayShowInfo() {
		if (TextUtils.isEmpty(media.showid)) {
			Logger.d(TAG, "requestPayShowInfo showid is empty!!");
			PayInfo.payShowInfo = null;
			if(TvApplication.isVip) 
				resumePlayback();

			return;
		}

		String url = ServerUrls.getShowPriceUrl(media.showid);
		Logger.d(TAG, "requestPayShowInfo url=" + url);
		ApiRequest req = new ApiRequest(Request.Method.GET, url, null, 
			new Response.Listener() {

				@Override
				public void onResponse(Object response) {
					parseResponse((JSONObject) response);
				}
				
				/**解析结果*/
				public void parseResponse(JSONObject response) {
					Logger.d(TAG, "response="+response);
					Logger.d(TAG, "PayShowInfo onSuccess " + response.toString());
					PayInfo.payShowInfo = JSON.parseObject(response.toString(), PayInfo.PayShow.class);
					// Trial or non-VIP: nothing happens here, so the pay dialog stays open.
					if(PayInfo.isTrial() || !TvApplication.isVip) {
					} else {
						resumePlayback();	
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.e(TAG, "Error " + error.getMessage());
					Logger.d(TAG, "PayShowInfo onFailed " + error);
					PayInfo.payShowInfo = null;
				}
		});
		req.setTag(TvApplication.appTag);
		RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(req);
	}
	
	/**
	 * Closes the pay dialog, fully stops and releases the player, and starts the currently playing
	 * video again from the top of startPlay, so that newly granted rights take effect.
	 */
	private void resumePlayback() {
		if(payDialog != null) {
			payDialog.dismiss();
		}

		PlayerMediaState mediaState = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
		
		String vid = null;
		if (mediaState.getPlayMode() != null) {
			vid = mediaState.getPlayMode().videoId;
		}

		// This local shadows the currentSerie field, so a pending series click is not overwritten.
		DisplayItem.Serie currentSerie = null;
		int count = 0;
		// Finds the index of the playing video in media.series. If none matches, currentSerie
		// stays null and count 0, and startPlay falls back to media.videoid. A null vid matches
		// nothing.
		for(int index = 0; index < media.series.size(); index++) {
			DisplayItem.Serie tmp = media.series.get(index);
			if(vid != null && vid.equals(tmp.videoid)) {
				currentSerie = tmp;
				count = index;
				break;
			}
		}
		if(videoView != null) {
			videoView.stopPlayer();
			videoView.releasePlayer();
		}

		// The check is against AbsPlayerActivity but the cast is to DetailActivity.
		if(activity instanceof AbsPlayerActivity) {
			startPlay((DetailActivity)activity, currentSerie, count);
		}
	}

	/**
	 * Shows the VIP card dialog with source 101. When it finishes, playback is restarted through
	 * resumePlayback. The given listener is attached as its dismiss listener as well.
	 */
	public void showLoginDialog(final DialogInterface.OnDismissListener listener) {
		VipCardDialog vipCardDialog = new VipCardDialog(activity);
		vipCardDialog.setSource(101);

        vipCardDialog.setOnDismissListener(listener);
		vipCardDialog.setDismissListener(new VipCardDialog.OnFinishedListener() {
			@Override
			public void onFinished() {
				resumePlayback();
			}
		});
		vipCardDialog.show();
	}

	/**
	 * 去除空白字符
	 */
	public String stripWhitespace(String str) {
		// Removes every whitespace character; for example "a b\nc" becomes "abc". Null input gives
		// an empty string, so callers can pass media.desc directly.
		if(str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			return m.replaceAll("");
		}else{
			return "";
		}
	}
	@Override
	protected void unbindItem(RowViewHolder viewHolder) {
		Logger.d(TAG, "DetailMedia onUnbindRowViewHolder");
		super.unbindItem(viewHolder);
	}
	@Override
	protected void bindItem(RowViewHolder viewHolder, Object item) {
		Logger.d(TAG, "DetailMedia onBindRowViewHolder");
		media = (DisplayItem.Media) item;
		this.viewHolder=(MediaViewHolder) viewHolder;
		if (activity instanceof DetailActivity) {
			DetailActivity activity = (DetailActivity) this.activity;
			// With isNeedBug set, the member button shows and the login button hides. Otherwise
			// the login button is only made visible for 1080P content when the user is not logged
			// in.
			if (activity.isNeedBug) {
				this.viewHolder.vipLayout.setVisibility(View.VISIBLE);
				this.viewHolder.loginLayout.setVisibility(View.GONE);
			} else {
				this.viewHolder.vipLayout.setVisibility(View.GONE);
				if( this.viewHolder.loginLayout!= null && activity.has1080P && !TvApplication.isLogined ) {
					this.viewHolder.loginLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		this.viewHolder.titleView.setText(media.title);

		final String ratingStr = String.valueOf(media.rating);
		// Keeps one digit after the decimal point without rounding: "8.56" becomes "8.5".
		final String retVal = ratingStr.substring(0, ratingStr.indexOf(".") + 2);
		SpannableString sp = new SpannableString(retVal);
		// Digits before the point use the px54 size, and the point and the decimal use px36, so
		// "8.5" shows a large 8 and a smaller ".5".
		sp.setSpan(new AbsoluteSizeSpan((int) this.viewHolder.rateView.getResources().getDimension(R.dimen.px54)), 0, retVal.indexOf("."), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		sp.setSpan(new AbsoluteSizeSpan((int) this.viewHolder.rateView.getResources().getDimension(R.dimen.px36)), retVal.indexOf("."), sp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		this.viewHolder.rateView.setText(sp);

		// The episode stripe shows only for multi-episode media that has stripe text.
		if (media.series.size() > 1 && !TextUtils.isEmpty(media.stripe_bottom)) {
			this.viewHolder.seriesNowView.setVisibility(View.VISIBLE);
			this.viewHolder.seriesNowView.setText(media.stripe_bottom);
		} else {
			this.viewHolder.seriesNowView.setVisibility(View.GONE);
		}

		String[] displayFields = media.display_fields;
		StringBuilder sb = new StringBuilder();
		// Joins display_fields with " | ", for example {"2019","Drama"} gives "2019 | Drama"; an
		// empty array leaves the text empty.
		for (int i = 0; i < displayFields.length; i++) {
			sb.append(displayFields[i]);
			if (i != displayFields.length - 1) {
				sb.append(" | ");
			}
		}

		this.viewHolder.numberView.setText(" | " + "播放: " + media.total_vv);

		this.viewHolder.fieldsView.setText(sb.toString());

		// One extra description line is allowed when the stripe is hidden, so the block keeps
		// about the same height.
		int maxLines=this.viewHolder.seriesNowView.getVisibility()==View.GONE?4:3;
		setEllipsizedText(stripWhitespace(media.desc), this.viewHolder.descView, maxLines);

		// The series layout gets seriesClickListener so that its card clicks reach
		// playSerieRunnable.
		this.viewHolder.seriesLayout.bindMedia(media,seriesClickListener);

		if (TextUtils.isEmpty(media.audience_ages)) {
			this.viewHolder.gradeView.setVisibility(View.GONE);
		} else {
			this.viewHolder.gradeView.setVisibility(View.VISIBLE);
			// Each known age label gets its own color; any other non-empty label is shown with
			// whatever color the view already has.
			if ("限制级".equals(media.audience_ages)) {
				this.viewHolder.gradeView.setTextColor(Color.parseColor("#fa351a"));
			} else if ("辅导级".equals(media.audience_ages)) {
				this.viewHolder.gradeView.setTextColor(Color.parseColor("#ca10bb"));
			} else if ("保护级".equals(media.audience_ages)) {
				this.viewHolder.gradeView.setTextColor(Color.parseColor("#f99800"));
			} else if ("辅助级".equals(media.audience_ages)) {
				this.viewHolder.gradeView.setTextColor(Color.parseColor("#059fe7"));
			} else if ("普通级".equals(media.audience_ages)) {
				this.viewHolder.gradeView.setTextColor(Color.parseColor("#79d21a"));
			}
			this.viewHolder.gradeView.setText(media.audience_ages);
		}

		//is favorite?
		isFavorite = favoriteService.isConcerned(media.showid);
		if (isFavorite) {
			this.viewHolder.storeImg.setBackgroundResource(R.drawable.detail_stored_img);
			this.viewHolder.storeText.setText("已收藏");
		} else {
			this.viewHolder.storeImg.setBackgroundResource(R.drawable.detail_store_img);
			this.viewHolder.storeText.setText("收藏");
		}

		Logger.d(TAG, "isFavorite:" + isFavorite);

		// Provider text is only set when present; otherwise the view keeps its previous text.
		if(!TextUtils.isEmpty(media.provider)) {
			String providerStr = media.provider;
			this.viewHolder.providerView.setText("本视频由" + providerStr + "提供");
		}
	}

	@Override
	protected void detachItem(RowViewHolder viewHolder) {
		Logger.d(TAG, "DetailMedia onRowViewDetachedFromWindow");
		DetailActivity activity = (DetailActivity) this.activity;
		activity.isAttached = false;

		if(activity.handler != null) {
			activity.handler.removeCallbacksAndMessages(null);
		}

		// player
		PlayerView videoView = activity.getVideoView();

		// A prepared player is paused so it can resume on reattach. When the "sdk_player_type"
		// preference is "true", setIgnoreDistory(true) is set first. An unprepared player is
		// released and isStart cleared, so the next attach starts playback from scratch.
		if (activity.isPrepared()) {
			Logger.d(TAG, "pause" + "--isPrepared:" + activity.isPrepared());
			videoView.setPauseRequest(false);
			if(TextUtils.equals("true", BaseApplication.getPrefStringOrEmpty("sdk_player_type"))) {
				videoView.setIgnoreDistory(true);
			}
			videoView.pauseWithAd();
		} else {
			Logger.d(TAG, "release");
			videoView.releasePlayer();
			activity.isStart = false;
		}
		Logger.d(TAG, "isVideoPrepared:" + activity.isPrepared());
		super.detachItem(viewHolder);
	}
	

	@Override
	protected void attachItem(RowViewHolder viewHolder) {
		Logger.d(TAG, "DetailMedia onRowViewAttachedToWindow");
		if(activity instanceof DetailActivity) {
			final DetailActivity activity = (DetailActivity) this.activity;
			activity.handler.removeCallbacks(null);
			if (activity.isFullScreen) {
				activity.isAttached = true;
				attachVideoView(activity);
			} else {
				activity.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.isAttached = true;
						attachVideoView(activity);
					}
				}, 600);
			}
		}
		super.attachItem(viewHolder);
	}
	

	
	/**
	 * Moves the shared PlayerView into this block's container, then either starts the right video
	 * or resumes the paused one, and finally marks the activity as started.
	 */
	protected void attachVideoView(DetailActivity activity)
	{
		// 当video不在MediaBlock上时需要将video放在MediaBlock上
		if (viewHolder.videoContainer.getChildCount() != 2) {
			videoView = activity.getVideoView();
			ViewParent videoParent = videoView.getParent();
			if (videoParent != null) {
				ViewGroup parent = (ViewGroup) videoParent;
				parent.removeView(videoView);
			}
			Logger.d(TAG, "onRowViewAttachedToWindow add videoView");
			viewHolder.videoContainer.addView(videoView);
			
			if (activity.isFullScreen) {
				activity.switchPlayerScreenSize(1);
			}
		}
		Logger.d(TAG, "onRowViewAttachedToWindow setDataSource isStart: " + activity.isStart + " ,isFirst : " + activity.isFirst);
		if (!activity.isStart) {
			// On the first start, a vid passed to the activity picks the matching series index.
			// The loop resets currentSerie on each miss, so no match gives null and index 0.
			// Without a vid the first series item and its own position are used.
			if (activity.isFirst) {
				DisplayItem.Serie currentSerie = null;
				int count = 0;
				if (!TextUtils.isEmpty(activity.vid)) {
					if (media.series.size() > 0) {
						for (int i = 0; i < media.series.size(); i++) {
							currentSerie = media.series.get(i);
							if (activity.vid.equals(currentSerie.videoid)) {
								count = i;
								break;
							} else {
								currentSerie = null;
							}
						}
					}
					startPlay(activity, currentSerie, count);
				} else {
					if (media.series.size() > 0) {
						currentSerie = media.series.get(0);
					}
					if (currentSerie != null) {
						count = currentSerie.position;
					} else {
						count = 0;
					}
					startPlay(activity, currentSerie, count);
				}
				activity.isFirst = false;
			}else{
				// On later starts, playback rebuilds a Serie from the activity's last
				// PlayEpisodeItem and plays it at that item's index.
				PlayEpisodeItem item = activity.mPlayEpisodeItem;
				if(item != null){
					String title = item.title;
					String id = item.videoId;
					int seekTime = item.position;
					int position = item.index;
					
					DisplayItem.Serie currentSerie = new DisplayItem.Serie();
					currentSerie.title = title;
					currentSerie.videoid = id;
					startPlay(activity, currentSerie, position);
				}
			}
		} else {
			Logger.d(TAG, "onRowViewAttachedToWindow start");
			// Already started: only resumes the existing player, undoing the pause settings made
			// in detachItem.
			videoView.setPauseRequest(true);
			videoView.setIgnoreDistory(false);
			videoView.start();
		}
		activity.isStart = true;
	}

	/**
	 * Attaches a click handler to each series card. A click on the card at the index the activity
	 * reports as playing does nothing. Any other click stores the serie and schedules
	 * playSerieRunnable 200 ms later, cancelling an earlier pending run, so quick repeated clicks
	 * play only the last pick.
	 */
	private final androidx.leanback.widget.ItemBridgeAdapter.AdapterListener seriesClickListener = new androidx.leanback.widget.ItemBridgeAdapter.AdapterListener() {

		@Override
		public void onBind(final androidx.leanback.widget.ItemBridgeAdapter.ViewHolder ivh) {
			
			final CardPresenter cardPresenter = (CardPresenter) ivh.getPresenter();
			final int position = ivh.getAdapterPosition();
			
			cardPresenter.setOnClickListener(ivh.getViewHolder(), new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					DisplayItem.Serie serie = (DisplayItem.Serie) v.getTag(R.id.series_conten_item);
					int nowIndex = -1;
					if (activity instanceof DetailActivity) {
						nowIndex = ((DetailActivity)activity).isPlaying ;
					}
					if(nowIndex != position){
						currentSerie = serie;
						
						if (activity instanceof DetailActivity) {
							DetailActivity activity = (DetailActivity) MediaPresenter.this.activity;
							activity.handler.removeCallbacks(playSerieRunnable);
							activity.handler.postDelayed(playSerieRunnable, 200);
						}
					}
				}
				
			});
		}

	};
	
	/**
	 * Finds the index of currentSerie by videoid in the series layout's real list, or in
	 * media.series if that is null. It defaults to 0 when there is no match, then plays it and
	 * logs the selection.
	 */
	private Runnable playSerieRunnable=new Runnable(){

		@Override
		public void run() {
			if (activity instanceof DetailActivity) {
				DetailActivity activity=(DetailActivity)MediaPresenter.this.activity;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("title", currentSerie.title);
				List<DisplayItem.Serie> series = viewHolder.seriesLayout.getRealSeries();
				if (series == null) {
					series = media.series;
				}
				int position = 0;
				for (int i = 0; i < series.size(); i++) {
					if (currentSerie.videoid.equals(series.get(i).videoid)) {
						position = i;
						break;
					}
				}
				startPlay(activity, currentSerie, position);
				trackDetailAction("详情页_选集", position);
			}			
		}
	};

	/**
	 * Chooses a video, title, index and resume point, then hands them to the player. Priority is
	 * play history, then the given serie, then media.videoid. The method returns with a toast when
	 * there is neither a media videoid nor a serie.
	 */
	private void startPlay(DetailActivity activity, DisplayItem.Serie currentSerie, int position) {
		Logger.d(TAG, "DetailMediaBlock startPlay enter.");

		if (TextUtils.isEmpty(media.videoid) && currentSerie == null) {
			activity.showToast("此节目暂时无法播放。", Toast.LENGTH_SHORT);
			return;
		}

		PlayHistory playHistory = null;
		// History is only looked up on the first play and only when the media has a showid.
		if (activity.isFirst && !TextUtils.isEmpty(media.showid)) {
			PlayHistoryService playHistoryService = new PlayHistoryService(TvApplication.getInstance().getApplicationContext());
			playHistory = playHistoryService.getHistoryByShowId(media.showid);
		}

		// When the activity's isFinish is set, history is discarded if it points at a different
		// video than the requested serie.
		if(activity.isFinish){
			if(playHistory!=null){
				if(currentSerie!=null){
					if(currentSerie.videoid.equals(playHistory.getVideoid())){
						
					}else{
						playHistory = null;
					}
				}
			}
		}

		String videoid = "";
		String videoTitle = "";
		int lastPoint, now = 0;
		if (media.series.size() > 0) {
			if (playHistory != null) {
				videoid = playHistory.getVideoid();
				int count = 0;
				// Collects the "正片" entries seen before the history video is found. When nothing
				// matches, this covers the whole list and supplies the fallback.
				List<DisplayItem.Serie> series = new ArrayList<DisplayItem.Serie>();
				SeriesLayout seriesLayout = viewHolder.seriesLayout;
				List<DisplayItem.Serie> realSeries = seriesLayout.getRealSeries();
				if (realSeries == null) {
					realSeries = media.series;
				}
				for (int i = 0; i < realSeries.size(); i++) {
					DisplayItem.Serie serie = realSeries.get(i);
					if ("正片".equals(serie.show_videotype)) {
						series.add(serie);
					}
					if (videoid.equals(serie.videoid)) {
						count++;
						position = i;
						break;
					}
				}
				// History video not in the list: play the first "正片" entry at its real index, or
				// media.series[0] at 0, with no resume point.
				if (count == 0) {
					DisplayItem.Serie serie;
					if (series.size() > 0) {
						serie = series.get(0);
						position = realSeries.indexOf(serie);
					}else{
						serie = media.series.get(0);
						position = 0;
					}

					videoid = serie.videoid;
					videoTitle = serie.title;
				} else {
					// History video found: resume from its saved point, and position becomes that
					// video's index in the real list.
					lastPoint = playHistory.getPoint();
					now = lastPoint;
					videoTitle = playHistory.getTitle();
				}
			} else {
				if (currentSerie != null) {
					videoid = currentSerie.videoid;
					videoTitle = currentSerie.title;
				} else {
					if (!TextUtils.isEmpty(media.videoid)) {
						videoid = media.videoid;
						videoTitle = media.title;
					} else {
						// No history, no serie and no media videoid: videoid stays empty and the
						// index is 0.
						position = 0;
					}
				}
			}
			// A playing player is stopped and released before the new source is set.
			if (videoView != null && videoView.isPlaying()) {
				videoView.stopPlayer();
				videoView.releasePlayer();
			}
			Logger.d(TAG, "DetailMediaBlock series setDataSource start.");
			Map<Object, Object> playInfomap = new HashMap<Object, Object>();

			PlayEpisodeItem playEpisodeItem = new PlayEpisodeItem();
			playEpisodeItem.title = videoTitle;
			// The stored point is scaled by 1000, for example 95 becomes 95000.
			playEpisodeItem.position = now * 1000;
			playEpisodeItem.index = position;
			playEpisodeItem.videoId = videoid;
			playEpisodeItem.pid = TvApplication.appTag;
			playEpisodeItem.ctype = TvApplication.appParam;
			playEpisodeItem.showId = media.showid;
			playEpisodeItem.imgUrl = media.img_v;
			Logger.d(TAG,"==>>>vvFrom : " + vvFrom);
			if(!TextUtils.isEmpty(vvFrom)){
				playEpisodeItem.vvFrom = vvFrom;
			}
			playInfomap.put("play_episode_item", playEpisodeItem);
			if (videoView != null) {
				videoView.playVideo(videoid, playInfomap);
			}
		} else {
			// Single-video media: history supplies video, title and resume point, with the index
			// fixed at 0.
			if (playHistory != null) {
				videoid = playHistory.getVideoid();
				lastPoint = playHistory.getPoint();
				now = lastPoint;
				videoTitle = playHistory.getTitle();
				position = 0;
			} else {
				if (currentSerie != null) {
					videoid = currentSerie.videoid;
					videoTitle = currentSerie.title;
				} else {
					if (!TextUtils.isEmpty(media.videoid)) {
						videoid = media.videoid;
						videoTitle = media.title;
					} else {
						position = 0;
					}
				}
			}

			if (videoView != null && videoView.isPlaying()) {
				videoView.stopPlayer();
				videoView.releasePlayer();
			}
			Logger.d(TAG, "DetailMediaBlock setDataSource start.");
			Map<Object, Object> playInfomap = new HashMap<Object, Object>();
			PlayEpisodeItem playEpisodeItem = new PlayEpisodeItem();
			playEpisodeItem.title = videoTitle;
			playEpisodeItem.position = now * 1000;
			playEpisodeItem.index = position;
			playEpisodeItem.videoId = videoid;
			playEpisodeItem.pid = TvApplication.appTag;
			playEpisodeItem.ctype = TvApplication.appParam;
			playEpisodeItem.showId = media.showid;
			playEpisodeItem.imgUrl = media.img_v;
			
			Logger.d(TAG,"==>>>vvFrom : " + vvFrom);
			if(!TextUtils.isEmpty(vvFrom)){
				playEpisodeItem.vvFrom = vvFrom;
			}

			playInfomap.put("play_episode_item", playEpisodeItem);

			if (videoView != null) {
				videoView.playVideo(videoid, playInfomap);
			}
		}
	}

	/**
	 * Holds the block's views and handles clicks and focus scaling for its buttons.
	 */
	public class MediaViewHolder extends BlockBasePresenter.ItemViewHolder implements View.OnFocusChangeListener{
		BrowseRelativeLayout layout;
		FrameLayout videoContainer;
		TextView titleView;
		TextView rateView;
		TextView seriesNowView;
		TextView fieldsView;
		TextView descView;
		TextView directorView;
		TextView actorView;
		ImageView contentBg;
		ImageView storeImg;
		TextView storeText;
		TextView gradeView;
		TextView numberView;
		LinearLayout vipLayout;
		LinearLayout storeLayout;
		LinearLayout commentLayout;
		SeriesLayout seriesLayout;
		HorizontalGridView seriesTitleGrid;
		HorizontalGridView seriesContentGrid;
		LinearLayout loginLayout;
		TextView vipDescView; // 付费按钮文字描述
		LinearLayout fullDescLayout;
		TextView providerView;

		/**
		 * The views are looked up and listeners attached inside onItemClicked, called here from
		 * the constructor.
		 */
		public MediaViewHolder(View v) {
			super(v); 
			onItemClicked(v);
		}

		@Override
		public void onClick(View view) {
			String btnName="";
			String param="";
				// Toggles the favorite using state read fresh from the service. param keeps the
				// label from before the toggle, so "已收藏" is reported when a favorite is being
				// removed.
				if(view == storeLayout){
					btnName="详情页_收藏";
					isFavorite = favoriteService.isConcerned(media.showid);
					Favorite favorite = new Favorite();
					favorite.category = media.category;
					favorite.completed = media.completed;
					favorite.duration = String.valueOf(media.duration);
					favorite.show_vthumburl = media.img_v;
					favorite.middle_stripe = media.stripe_bottom;
					favorite.showid = media.showid;
					favorite.showname = media.showname;
					favorite.pk_odshow = media.pk_odshow;
					favorite.show_thumburl_hd = media.img_h;
					favorite.title = media.title;
					param=viewHolder.storeText.getText().toString();
					if (isFavorite) {
						
						viewHolder.storeImg.setBackgroundResource(R.drawable.detail_store_img);
						viewHolder.storeText.setText("收藏");
						favoriteService.removeConcern(favorite);
					} else {
						viewHolder.storeImg.setBackgroundResource(R.drawable.detail_stored_img);
						viewHolder.storeText.setText("已收藏");
						favoriteService.addConcern(favorite);
						
					}
				}else if(view==contentBg){
					if (activity instanceof DetailActivity) {
						DetailActivity activity = (DetailActivity) MediaPresenter.this.activity;
						int mode = activity.getPlayerScreenMode();
						// Enlarges the player only when it is not already in mode 1. Otherwise
						// btnName stays empty and nothing is tracked.
						if (mode != 1) {
							btnName="详情页_播放窗放大";
							activity.switchPlayerScreenSize(1);
						}
					}
				}else if(view==fullDescLayout){
					btnName="详情页_全文";
					Intent intent = new Intent(MediaPresenter.this.activity, DetailFullDescActivity.class);
					intent.putExtra("desc", media.desc);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MediaPresenter.this.activity.startActivity(intent);		
				}else if (view == vipLayout) {
					btnName="详情页_购买(会员)";
					if (videoView != null) {
						Map<Object, Object> mp = videoView.getPlayerAction("video_info");
						if (mp != null) {
							Object object = mp.get("pk_odshow");
							if (object != null) {
								String str = (String) object;
								PlayData.pk_odshow = str;
								Logger.d(TAG, "pkOdShow :" + str);
								
								DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
			                           @Override
			                           public void onDismiss(DialogInterface dialog) {
			                               if(videoView != null)
			                                   videoView.start();
			                           }
			                       };
			                       
								requestPayVideoInfo(listener);
							}
						}
					}
				}
				else if(view==loginLayout){
					btnName="详情页_登录";
					if (loginDialog == null) {
						loginDialog =new LoginDialog(activity, R.style.YoukuTVDialogWithAnim);
						loginDialog.setResultListener(new LoginResultListener() {
							@Override
							public void onSuccess() {
								if(videoView != null)
									videoView.start();
								loginLayout.setVisibility(View.GONE);
							} 
							@Override
							public void onFailed() {
							} 
						}); 
						loginDialog.setButtonListener(new LoginDialog.LoginButtonListener() { 
							@Override
							public void onLoginButtonClick() {
							} 
							@Override
							public void onCancelButtonClick() {
								if(videoView != null)
									videoView.start();
							} 
						});
					} 
					// Shows the dialog only if it is not already showing and the activity is
					// alive. The video is paused first, and nothing is shown while there is no
					// player view.
					if (loginDialog!=null && !loginDialog.isShowing() && activity != null && !activity.isFinishing()
							&& !activity.isDestroyed()) { 
						if(videoView != null) {
							videoView.pauseWithAd();
							loginDialog.show();
						}
					}
				}

				// Both trackers run only for clicks that set a button name, so unhandled views and
				// the already-enlarged player produce no events.
				if (!TextUtils.isEmpty(btnName)) {
					trackDetailAction(btnName, -1);
				}
				if (!TextUtils.isEmpty(btnName)) {
					trackDetailClick(btnName, param);
				}
			}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focused buttons grow to 110% and return to normal size when focus leaves.
			if (hasFocus) {
				AppUtils.animateScale(v, 1.1f);
			} else {
				AppUtils.animateScale(v, 1.0f);
			}
		}

		@Override
		protected void onItemClicked(View v) {
			layout=(BrowseRelativeLayout) v.findViewById(R.id.detail_layout);
			videoContainer = (FrameLayout) v.findViewById(R.id.video_view);
			titleView = (TextView) v.findViewById(R.id.detail_title);
			rateView = (TextView) v.findViewById(R.id.detail_rate);
			
			seriesNowView = (TextView) v.findViewById(R.id.detail_seriesnow);
			
			fieldsView = (TextView) v.findViewById(R.id.detail_fields);
			
			descView = (TextView) v.findViewById(R.id.detail_desc);
			
			vipLayout = (LinearLayout) v.findViewById(R.id.detail_vip);
			vipDescView = (TextView)vipLayout.findViewById(R.id.detail_vip_desc);
            if(vipDescView != null) {
                vipDesc = vipDescView.getText().toString();
            }
            
			storeLayout = (LinearLayout) v.findViewById(R.id.detail_store);
			loginLayout = (LinearLayout) v.findViewById(R.id.detail_login);

			// The login button starts hidden when the user is already logged in.
			if(loginLayout != null && TvApplication.isLogined) {
				loginLayout.setVisibility(View.GONE);
			}
			
			commentLayout = (LinearLayout) v.findViewById(R.id.detail_comment);
			
			seriesLayout = (SeriesLayout) v.findViewById(R.id.detail_series);
			seriesTitleGrid=(HorizontalGridView)seriesLayout.findViewById(R.id.detail_series_title);
			if(seriesTitleGrid!=null){
			}
			seriesContentGrid = (HorizontalGridView)seriesLayout.findViewById(R.id.detail_series_content);
			if(seriesContentGrid!=null){
			}
			contentBg = (ImageView) v.findViewById(R.id.detail_content_bg);
			
			directorView = (TextView) v.findViewById(R.id.detail_director);
			actorView = (TextView) v.findViewById(R.id.detail_actor);
			
			storeImg = (ImageView) v.findViewById(R.id.detail_store_img);
			storeText = (TextView) v.findViewById(R.id.detail_store_tx);
			gradeView = (TextView) v.findViewById(R.id.detail_grade);
			fullDescLayout=(LinearLayout)v.findViewById(R.id.detail_fullDesc);
			numberView = (TextView) v.findViewById(R.id.detail_number);
			
			providerView = (TextView)v.findViewById(R.id.detail_provider);
			
			// Click and focus listeners are attached for the side buttons and the player
			// background.
			contentBg.setOnClickListener(this);
			vipLayout.setOnClickListener(this);
			loginLayout.setOnClickListener(this);
			storeLayout.setOnClickListener(this);
			commentLayout.setOnClickListener(this);
			fullDescLayout.setOnClickListener(this);
			
			vipLayout.setOnFocusChangeListener(this);
			commentLayout.setOnFocusChangeListener(this);
			storeLayout.setOnFocusChangeListener(this);
			fullDescLayout.setOnFocusChangeListener(this);
			loginLayout.setOnFocusChangeListener(this);
		}

	}
	/** 设置文本，超出最大行数时截断并补上省略号 */
	private void setEllipsizedText(String string, final TextView textView, final int maxLines) {
		textView.setMaxLines(maxLines);
		textView.setText(string);
		textView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					try{
						// The listener removes itself first, so the setText below does not trigger
						// another pass.
						textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int linesLength=0;
						linesLength=textView.getText().length();
						int lineCount = textView.getLineCount();
						String newText = textView.getText().toString();
						if (lineCount > maxLines) {
							// Worked case: maxLines 3, third line ending at index 120 and an
							// offset of 5 keeps characters 0 to 114 and then "...".
							int endPosition = textView.getLayout().getLineEnd(maxLines - 1);
							if (endPosition < newText.length()) {
								int triOffset=computeTrimOffset(textView,maxLines,2);
								String end = textView.getText().subSequence(0, endPosition - triOffset).toString() + "...";
								newText=end;
							}
						}
						textView.setText(newText);
					}catch (Throwable e){
						e.printStackTrace();
					}
				}

				// Measures the last allowed line as a share of the view's width. Below 0.5 it
				// trims 2 characters and below 0.75 it trims 5; otherwise it trims defaultOffset.
				// For example, a 300 px line in a 500 px view gives 0.6 and a trim of 5. With
				// maxLines 1 it returns defaultOffset.
				private int computeTrimOffset(TextView textView,int maxLines,int defaultOffset){
					int triOffset=defaultOffset;
					if(maxLines-1>0){
						final int endPosition=textView.getLayout().getLineEnd(maxLines-1);
						final int lineStartPosition=textView.getLayout().getLineStart(maxLines-1);
						Rect r = new Rect();
						textView.getPaint().getTextBounds(textView.getText().toString(), lineStartPosition, endPosition, r);
						float lastWidth=r.right-r.left;
						float weight=lastWidth/textView.getWidth();
						if(weight<0.5){
							triOffset=2;
						}else if(weight<0.75){
							triOffset=5;
						}
					}
					return triOffset;
				}

			}
		);
	}


	/**控制横向间隔*/
	@Override
	protected int getPaddingLeft( Context context)
	{
        // Left inset of the block uses the px115 dimension, and the right inset uses px0.
        return context.getResources().getDimensionPixelOffset(R.dimen.px115);

    }
    @Override
    protected int getPaddingVertical(Context context) {
        return super.getPaddingVertical(context);
    }
    /**控制横向间隔*/
    @Override
	protected int getPaddingRight( Context context)
	{
        return context.getResources().getDimensionPixelOffset(R.dimen.px0);

    }
	/**
	 * Sends a "detail_action" stat with showname, category and type when media is bound. A
	 * selection index is added only when position is 0 or more; button clicks pass -1. The map is
	 * returned even if sending throws.
	 */
	public Map<String, String> trackDetailAction(String type, int position)
	{
		Map<String, String> pars = new HashMap<>();
		try
		{
			if(media != null)
			{
				pars.put("showname", media.title);
				pars.put("category", media.category);
				pars.put("type", type);
			}

			if(position >= 0)
				pars.put("selection_position", Integer.toString(position));

			UmengStat.sendStatMap(activity, "detail_action", pars);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return pars;
	}

	/** 详情页按钮点击埋点 */
	public void trackDetailClick(String target, String param) {
		String page = pageName;
		if (TextUtils.isEmpty(page)) {
			page = "Detail";
		}
		UtTracker.TrackParams params = new UtTracker.TrackParams();
		params.rObjectId = media.videoid;
		params.rObjectTitle = media.title;

		params.objectType = "button";
		if("详情页_购买(会员)".equals(target)){
			params.objectTitle = vipDesc;
		}
		if("详情页_收藏".equals(target)){
			params.objectId = media.showid;
			if (!TextUtils.isEmpty(param)) {
				params.objectTitle = param;
			} else {
				params.objectTitle = "详情页_收藏";
			}
		}else{
			params.objectTitle = target;
		}
		if(!TextUtils.isEmpty(params.objectTitle))
			UtTracker.sendWidgetClickUt(page, params);
	}

	
}
