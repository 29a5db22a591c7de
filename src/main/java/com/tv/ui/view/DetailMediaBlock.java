/*
 * Shows the top block of a TV detail page for one media item and drives its embedded player.
 * setMedia fills the poster, title, rating, grade, description and favorite state, hands the
 * series list to SeriesLayout with a click listener, and attaches the activity's PlayerView into
 * videoContainer, either at once in full screen or after a delay. All playback goes through
 * startPlay, which merges the requested episode with saved play history into a PlayEpisodeItem.
 * Series clicks, pay success, VIP card activation and login all end there, via playRunnable or
 * dismissAndPlay. Buttons scale on focus, a custom focus search links the player area, buttons and
 * the two series grids, and each button click is sent to two statistics trackers.
 */
package com.tv.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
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
import com.tv.ui.model.DisplayItem.Serie;
import com.tv.ui.presenter.CardPresenter;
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
 * 播放界面
 *
 */
public class DetailMediaBlock extends BrowseFrameLayout implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Log tag used by every Logger call here, including those inside the anonymous callbacks.
     */
    public static final String TAG = DetailMediaBlock.class.getSimpleName();

    /**
     * The hosting context cast to Activity in initView; most features also check whether it is a
     * DetailActivity and do nothing when it is not.
     */
    protected Activity activity;

    BrowseRelativeLayout detailLayout;

    FrameLayout videoContainer;
    TextView titleView;
    TextView rateView;
    TextView seriesNowView;//最近更新等
    TextView fieldsView;//所属领域
    TextView descView;
    LinearLayout vipLayout;
    LinearLayout loginLayout;
    TextView vipDescView;
    LinearLayout storeLayout;
    LinearLayout commentLayout;
    SeriesLayout seriesLayout;
    HorizontalGridView seriesTitleGrid;
    HorizontalGridView seriesContentGrid;
    ImageView contentBgView;
    TextView directorView;
    TextView actorView;
    ImageView storeImageView;
    TextView storeTextView;
    TextView gradeView;
    LinearLayout fullDescLayout;
    TextView numberView;
    TextView providerView;

    /**
     * Player view shared with the DetailActivity. It gets a first value from getViewLayout and is
     * replaced in attachPlayer by getVideoView. It stays null when the host is not a
     * DetailActivity, so every use is guarded.
     */
    private PlayerView videoView;

    public int itemBackground = R.drawable.item_bg_default;

    private ImageView posterView;

    /**
     * Media bound by setMedia. The click handlers, startPlay and reportAction read it without null
     * checks, so setMedia must run before any of them.
     */
    private DisplayItem.Media media;
    /**
     * Last dialog built by showPayDialog; dismissAndPlay closes it before restarting playback.
     */
    private PayDialog payDialog;
    /**
     * Episode picked in the series grid, read by playRunnable once its delay has passed.
     */
    private Serie selectedSerie;
    /**
     * Default label of the VIP description view, copied once in initView before any binding can
     * change it.
     */
    private String vipDescText;
    private FavoriteService dataService;
    /**
     * Cached favorite state; setMedia and every favorite click read it again from favoriteService
     * instead of relying on the old value.
     */
    private boolean isFavorite = false;
    /**
     * Store of favorites for storeLayout: it is queried with isConcerned and changed with
     * addConcern and removeConcern.
     */
    private ConcernService favoriteService;
    private String pageName;
    /**
     * When non-empty, it is copied into each PlayEpisodeItem that startPlay builds.
     */
    private String vvFrom;

    public DetailMediaBlock(Context context) {
        super(context);
        initView();
    }

    /**
     * Runs once from the constructor: it inflates the layout, looks up every child, wires click
     * and focus listeners and creates the services. The Context must be an Activity, or the first
     * cast throws.
     */
    private void initView() {
        activity = (Activity) getContext();
        if(activity instanceof DetailActivity){
            // Gives videoView an early value; attachPlayer later replaces it with getVideoView.
            videoView = ((DetailActivity) activity).getViewLayout();
        }
        if (AppSettings.isCibnBuild()) {
            itemBackground = R.drawable.cibn_it_bg;
        } else {
            itemBackground = R.drawable.cibn_it_bg;
        }

        // With attachToRoot true, inflate returns this block itself, so the padding and clipping
        // below apply to this view.
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.detail_media_piece_play_layout, this, true);

        // Only the left padding is set, to the px115 dimension; top, right and bottom keep their
        // current values.
        int padding = getResources().getDimensionPixelOffset(R.dimen.px115);
        view.setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());

        // With clipping off, children scaled to 1.1 on focus can draw past the block's bounds and
        // into its padding.
        view.setClipChildren(false);
        view.setClipToPadding(false);

        detailLayout = (BrowseRelativeLayout) view.findViewById(R.id.detail_layout);
        // Sends focus searches inside detailLayout through focusSearchListener; when it returns
        // null, the normal focus search takes over.
        detailLayout.setOnFocusSearchListener(focusSearchListener);

        posterView = (ImageView) view.findViewById(R.id.detail_poster);

        videoContainer = (FrameLayout) view.findViewById(R.id.video_view);

        titleView = (TextView) view.findViewById(R.id.detail_title);
        rateView = (TextView) view.findViewById(R.id.detail_rate);
        seriesNowView = (TextView) view.findViewById(R.id.detail_seriesnow);
        fieldsView = (TextView) view.findViewById(R.id.detail_fields);
        descView = (TextView) view.findViewById(R.id.detail_desc);
        vipLayout = (LinearLayout) view.findViewById(R.id.detail_vip);
        loginLayout = (LinearLayout) view.findViewById(R.id.detail_login);
        vipDescView = (TextView) vipLayout.findViewById(R.id.detail_vip_desc);
        // Copies the layout's default label before anything changes it; reportAction reads this
        // copy.
        if(vipDescView != null){
            vipDescText = vipDescView.getText().toString();
        }
        storeLayout = (LinearLayout) view.findViewById(R.id.detail_store);
        commentLayout = (LinearLayout) view.findViewById(R.id.detail_comment);
        seriesLayout = (SeriesLayout) view.findViewById(R.id.detail_series);
        seriesTitleGrid = (HorizontalGridView) seriesLayout.findViewById(R.id.detail_series_title);
        if(seriesTitleGrid != null){
        }
        seriesContentGrid = (HorizontalGridView) seriesLayout.findViewById(R.id.detail_series_content);
        if(seriesContentGrid != null){
        }
        contentBgView = (ImageView) view.findViewById(R.id.detail_content_bg);
        directorView = (TextView) view.findViewById(R.id.detail_director);
        actorView = (TextView) view.findViewById(R.id.detail_actor);
        storeImageView = (ImageView) view.findViewById(R.id.detail_store_img);
        storeTextView = (TextView) view.findViewById(R.id.detail_store_tx);
        gradeView = (TextView) view.findViewById(R.id.detail_grade);
        fullDescLayout = (LinearLayout) view.findViewById(R.id.detail_fullDesc);
        numberView = (TextView) view.findViewById(R.id.detail_number);
        providerView = (TextView) view.findViewById(R.id.detail_provider);

        // Only these five views use this class as click listener; series items get theirs through
        // seriesClickListener.
        contentBgView.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        storeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        fullDescLayout.setOnClickListener(this);

        // contentBgView gets no focus listener, so it is never scaled.
        vipLayout.setOnFocusChangeListener(this);
        commentLayout.setOnFocusChangeListener(this);
        storeLayout.setOnFocusChangeListener(this);
        fullDescLayout.setOnFocusChangeListener(this);

        initServices(activity);
    }

    private void initServices(Activity context) {
        favoriteService = new ConcernService(context.getApplicationContext());
        dataService = new FavoriteService(context.getApplicationContext());
    }

    /**
     * Each branch may set actionName. A non-empty name is then sent by buildActionParams with no
     * series position and by reportAction. A click that sets no name, such as the player area
     * while it is already in mode 1, reports nothing.
     */
    @Override
    public void onClick(View v) {
        String actionName = "";
        String boxText = "";
        if (v == storeLayout) {
            actionName = "详情页_收藏";
            // The state is read again from the store before toggling, so a change made elsewhere
            // since setMedia is respected.
            isFavorite = favoriteService.isConcerned(media.showid);
            // A full Favorite is built from the media on every click, because both removeConcern
            // and addConcern take the whole object.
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
            // Read before the label flips, so the report carries the label the user clicked: 收藏
            // when adding, 已收藏 when removing.
            boxText = storeTextView.getText().toString();
            // A stored show is removed and the button switches to the unstored icon and label;
            // otherwise the show is added and the button shows the stored ones.
            if (isFavorite) {
                storeImageView.setBackgroundResource(R.drawable.detail_store_img);
                storeTextView.setText("收藏");
                favoriteService.removeConcern(favorite);
            } else {
                storeImageView.setBackgroundResource(R.drawable.detail_stored_img);
                storeTextView.setText("已收藏");
                favoriteService.addConcern(favorite);
            }
        } else if (v == contentBgView) {
            if (getContext() instanceof DetailActivity){
                DetailActivity detailActivity = (DetailActivity) getContext();
                // Only a mode other than 1 switches the player to mode 1; in mode 1 the click does
                // nothing and is not reported.
                final int currentMode = detailActivity.getPlayerScreenMode();
                if(currentMode != 1){
                    actionName = "详情页_播放窗放大";
                    detailActivity.switchPlayerScreenSize(1);
                }
            }
        } else if (v == fullDescLayout) {
            //全文
            actionName = "详情页_全文";
            Intent intent = new Intent(getContext(), DetailFullDescActivity.class);
            intent.putExtra("desc", media.desc);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);

        } else if (v == vipLayout) {
            //详情页_购买(会员)
            actionName = "详情页_购买(会员)";
            // The pay flow needs the player's video_info map to contain pk_odshow, which is saved
            // in the static PlayData.pk_odshow before the request starts. Without a player or that
            // key no dialog opens, but actionName is already set, so the click is still reported.
            if (videoView!=null) {
                Map<Object, Object> map = videoView.getPlayerAction("video_info");
                if (map != null && map.get("pk_odshow") != null) {
                    PlayData.pk_odshow = (String) map.get("pk_odshow");
                    String pkOdShow = PlayData.pk_odshow;
                    Logger.d(DetailMediaBlock.TAG, "pkOdShow :" + pkOdShow);
                    // The dismiss listener passed here is empty; showPayDialog attaches it to the
                    // pay dialog and to any VIP card dialog.
                    showPayDialog(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                }
            }
        }

        if (!TextUtils.isEmpty(actionName)) {
            buildActionParams(actionName, -1);
        }
        if (!TextUtils.isEmpty(actionName)) {
            reportAction(actionName, boxText);
        }
    }

    /**
     * Scales a focused button to 1.1 and back to 1.0 when it loses focus. Clipping is off (see
     * initView), so the enlarged view is not cut at the block edges.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            AppUtils.animateScale(v, 1.1f);
        } else {
            AppUtils.animateScale(v, 1.0f);
        }
    }

    /**
     * 显示付费对话框，并处理相关逻辑
     */
    public void showPayDialog(final DialogInterface.OnDismissListener listener) {

        String url;

        // Asks the server for pay info on the video now in the player and opens a pay dialog when
        // the parsed code is not -1. Everything after the request runs in Volley callbacks, so the
        // dialog appears only once the response arrives, and listener goes to whichever dialog is
        // then shown.
        PlayerMediaState mediaState = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
        String vid = null;

        // With no play mode, vid stays null and the URL is built with null.
        if(mediaState.getPlayMode() != null) {
            vid = mediaState.getPlayMode().videoId;
        }
        url = ServerUrls.getVideoPayInfoUrl(vid);
        ApiRequest request = new ApiRequest(Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                Logger.d(TAG, "response=" + response);
                Logger.d(TAG, "PayPayVideo onSuccess " + response.toString());
                // The parsed result goes into the static PayInfo.payVideoInfo, which other readers
                // of PayInfo share.
                PayInfo.payVideoInfo = JSON.parseObject(response.toString(), PayInfo.PayVideo.class);
                // A null parse result or code -1 opens no dialog and shows no message.
                if (PayInfo.payVideoInfo != null && PayInfo.payVideoInfo.code != -1) {
                    //需要付费或者需要开通会员才能看
                    payDialog = PayDialogFactory.create(activity, 515);
                    if (payDialog != null) {
                        payDialog.setOwnerActivity(activity);
                        payDialog.setOnDismissListener(listener);
                        payDialog.setCallback(new PayDialog.PayResultCallback() {
                            @Override
                            public void onPaySuccess() {
                                if (activity != null) {
                                    dismissAndPlay();
                                }
                            }

                            @Override
                            public void onActivateVipCard() {
                                // A logged-in user goes straight to the VIP card dialog. Otherwise
                                // a login dialog opens, and a successful login restarts playback
                                // at once without showing the card dialog.
                                if (BaseApplication.isLogined) {
                                    showPromptDialog(listener);//如果登录则直接调出对话框
                                } else {
                                    LoginDialog loginDialog = new LoginDialog(activity, R.style.YoukuTVDialogWithAnim);
                                    loginDialog.setResultListener(new LoginResultListener() {
                                        @Override
                                        public void onSuccess() {
                                            dismissAndPlay();
                                        }

                                        @Override
                                        public void onFailed() {
                                            Logger.d(DetailMediaBlock.TAG, "login onFailed!!!");
                                        }
                                    });
                                    loginDialog.show();
                                }

                            }

                            @Override
                            public void onPayFailed(String errorMsg) {
                                if (activity != null) {
                                    Toast.makeText(activity.getApplicationContext(), errorMsg,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // After a login made inside the pay dialog, show pricing is fetched again,
                        // and success of that request ends in dismissAndPlay.
                        payDialog.setLoginCallback(new LoginApi.LoginCallback() {
                            @Override
                            public void onSuccess() {
                                requestPayShowInfo();
                            }

                            @Override
                            public void onError(LoginError e) {
                                Logger.d(DetailMediaBlock.TAG, "login onFailed e=" + e);
                            }

                            @Override
                            public void onResult(LoginResult result) {

                            }
                        });
                        // Dialog.show throws when the owner window is no longer valid, which can
                        // happen after a network round trip; the exception is only printed.
                        try {
                            payDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Error " + error.getMessage());
                Logger.d(TAG, "PayShowInfo onFailed " + error);
                // On failure only PayInfo.payShowInfo is cleared, and no dialog is shown.
                PayInfo.payShowInfo = null;
            }
        });

        // Volley tags let every request sharing a tag be cancelled together; here the tag is the
        // player pid.
        request.setTag(TvApplication.playerPid);
        RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
    }

    /**
     * Fetches pricing for the current show into the static PayInfo.payShowInfo; an empty showid
     * skips the request and clears that value. On success, playback restarts through
     * dismissAndPlay.
     */
    private void requestPayShowInfo() {
        if (TextUtils.isEmpty(media.showid)) {
            Logger.d(TAG, "requestPayShowInfo showid is empty!!");
            PayInfo.payShowInfo = null;
        } else {
            String url = ServerUrls.getShowPriceUrl(media.showid);
            Logger.d(TAG, "requestPayShowInfo url=" + url);

            ApiRequest request = new ApiRequest(Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }

                public void handleResponse(JSONObject response) {
                    Logger.d(TAG, "response=" + response);
                    Logger.d(TAG, "PayShowInfo onSuccess " + response.toString());
                    PayInfo.payShowInfo = JSON.parseObject(response.toString(), PayInfo.PayShow.class);

                    if (!PayInfo.isTrial() && TvApplication.isVip) {
                        dismissAndPlay();
                    } else {
                        dismissAndPlay();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e(TAG, "Error " + error.getMessage());
                    Logger.d(TAG, "PayShowInfo onFailed " + error);
                    PayInfo.payShowInfo = null;
                }
            });
            request.setTag(TvApplication.playerPid);
            RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
        }

    }

    /**
     * Closes the pay dialog, finds the media.series entry the player holds, then stops, releases
     * and restarts the player. Example: with the player on the third entry's videoid, position is
     * 2. With no play mode or no match, serie stays null and position 0, so startPlay falls back
     * to history or media.videoid.
     */
    private void dismissAndPlay() {
        if (payDialog != null) {
            payDialog.dismiss();
        }
        PlayerMediaState mediaState = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
        String videoId = null;
        Serie serie = null;
        int position = 0;

        if(mediaState.getPlayMode() != null) {
            videoId = mediaState.getPlayMode().videoId;
        }
        // media.series must be non-null; the loop stops at the first entry whose videoid matches.
        for (int i = 0; i < media.series.size(); ++i) {
            final Serie item = media.series.get(i);
            if (videoId != null && videoId.equals(item.videoid)){
                serie = item;
                position = i;
                break;
            }
        }
        if(videoView!=null) {
            videoView.stopPlayer();
            videoView.releasePlayer();
        }
        // Playback restarts only under an AbsPlayerActivity host; under any other host the player
        // stays released.
        if(activity instanceof AbsPlayerActivity) {
            startPlay((DetailActivity) activity, serie, position);
        }
    }

    /**
     * Opens the VIP card dialog. Its finished callback restarts playback through dismissAndPlay,
     * and listener is attached as its ordinary dismiss listener.
     */
    public void showPromptDialog(DialogInterface.OnDismissListener listener) {
        VipCardDialog dialog = new VipCardDialog(activity);
        //线卡来源
        dialog.setSource(101);
        dialog.setOnDismissListener(listener);
        dialog.setDismissListener(new VipCardDialog.OnFinishedListener() {
            @Override
            public void onFinished() {
                dismissAndPlay();
            }
        });
        dialog.show();
    }

    /**
     * 过滤一个字符串中的所有空白字符 (空格、回车、换行、制表符)
     *
     * @param string
     * @return 移除空格后的字符串
     */
    public String removeWhitespace(String string) {
        if (string != null) {
            // The \s* branch already covers tabs, returns and newlines, and it also matches empty
            // strings, which replaceAll turns into nothing. For example, "a b\nc" becomes "abc",
            // and null input gives "", so callers can pass media.desc as it is.
            Matcher m = Pattern.compile("\\s*|\t|\r|\n").matcher(string);
            return m.replaceAll("");
        }
        return "";
    }

    /**
     * D-pad routing for detailLayout; the first matching branch wins, and null leaves the move to
     * normal focus search. From the player area, right goes to the VIP button (or the favorite
     * button if VIP is hidden) and down goes to the episode grid. From the episode grid, down goes
     * to the title grid and up goes back to the player area. From the buttons, down goes to the
     * episode grid, or to the title grid when the episode grid is empty.
     */
    private BrowseFrameLayout.OnFocusSearchListener focusSearchListener = new BrowseFrameLayout.OnFocusSearchListener() {
        @Override
        public View onFocusSearch(final View focused, final int direction) {

            Logger.d(TAG, "onFocusSearch:" + focused + "--" + direction);

            View nextFocus = null;
            if (contentBgView.hasFocus() && direction == View.FOCUS_RIGHT) {
                if (vipLayout.getVisibility() == View.VISIBLE) {
                    nextFocus = vipLayout;
                } else if (storeLayout.getVisibility() == View.VISIBLE) {
                    nextFocus = storeLayout;
                }

            } else if (contentBgView.hasFocus() && direction == View.FOCUS_DOWN) {
                // A grid is a target only when it has children, so an empty series list never
                // takes focus.
                if (seriesContentGrid.getChildCount() > 0) {
                    nextFocus = seriesContentGrid;
                }
            } else if (seriesContentGrid.hasFocus() && direction == View.FOCUS_DOWN) {
                if (seriesTitleGrid.getChildCount() > 0) {
                    nextFocus = seriesTitleGrid;
                }
            } else if (seriesTitleGrid.hasFocus() && direction == View.FOCUS_UP) {
                if (seriesContentGrid.getChildCount() > 0) {
                    nextFocus = seriesContentGrid;
                }
            } else if (commentLayout.hasFocus() && direction == View.FOCUS_DOWN) {
                if (seriesContentGrid.getChildCount() > 0) {
                    nextFocus = seriesContentGrid;
                }
            } else if (seriesContentGrid.hasFocus() && direction == View.FOCUS_UP) {
                nextFocus = contentBgView;
            } else if ((storeLayout.hasFocus() || vipLayout.hasFocus() || fullDescLayout.hasFocus()) && direction == View.FOCUS_DOWN) {
                if (seriesContentGrid.getChildCount() > 0) {
                    nextFocus = seriesContentGrid;
                } else if (seriesTitleGrid.getChildCount() > 0) {
                    nextFocus = seriesTitleGrid;
                }
            }
            return nextFocus;
        }
    };

    /**
     * 点击事件监听
     */
    private final ItemBridgeAdapter.AdapterListener seriesClickListener = new ItemBridgeAdapter.AdapterListener() {
        @Override
        public void onBind(ItemBridgeAdapter.ViewHolder itemViewHolder) {
            // Runs on every bind and sets the presenter's click listener for that holder,
            // capturing the adapter position at bind time. Clicking the item at
            // DetailActivity.isPlaying does nothing; any other click stores the Serie from the
            // view tag and reschedules playRunnable.
            final CardPresenter presenter = (CardPresenter) itemViewHolder.getPresenter();
            final int adaptposition = itemViewHolder.getAdapterPosition();
            presenter.setOnClickListener(itemViewHolder.getViewHolder(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Serie series = (Serie) v.getTag(R.id.series_conten_item);
                    int isPlaying = -1;
                    if(activity instanceof DetailActivity){
                        isPlaying = ((DetailActivity) activity).isPlaying;
                    }
                    if (isPlaying != adaptposition) {
                        selectedSerie = series;
                        if(activity instanceof DetailActivity){
                            final DetailActivity detailActivity = (DetailActivity) activity;
                            // Removing before posting means only the last click within 200 ms
                            // plays; three quick presses start one episode.
                            detailActivity.handler.removeCallbacks(playRunnable);
                            detailActivity.handler.postDelayed(playRunnable, 200l);
                        }
                    }
                }
            });
        }
    };

    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // Plays selectedSerie at its index in SeriesLayout's real list, or in media.series
            // when that list is null. An unmatched videoid gives index 0, and the same index is
            // reported as the selection position.
            if (activity instanceof DetailActivity){
                DetailActivity detailActivity = (DetailActivity) activity;
                Map<String, String> stringSerializableHashMap = new HashMap<>();
                stringSerializableHashMap.put("title", selectedSerie.title);
                int episodeIndex = 0;
                List<Serie> series = seriesLayout.getRealSeries();
                if(series == null){
                    series = media.series;
                }
                for (int i = 0; i < series.size(); i++) {
                    final Serie item = series.get(i);
                    // selectedSerie.videoid must be non-null, since equals is called on it.
                    if(selectedSerie.videoid.equals(item.videoid)){
                        episodeIndex = i;
                        break;
                    }
                }
                startPlay(detailActivity, selectedSerie, episodeIndex);
                buildActionParams("详情页_选集", episodeIndex);
            }
        }
    };

    /**
     * 动态绑定详情页信息
     *
     * @param media
     */
    public void setMedia(DisplayItem.Media media) {
        // Stored first because attachPlayer and startPlay, which may run right below, read
        // this.media.
        this.media = media;

        if(activity instanceof DetailActivity) {
            final DetailActivity detailActivity = (DetailActivity) activity;
            detailActivity.handler.removeCallbacks(null);
            // In full screen the player is attached at once; otherwise it is attached after 600 ms
            // on the activity handler. isAttached becomes true only when the attach actually
            // happens.
            if(detailActivity.isFullScreen){
                detailActivity.isAttached = true;
                attachPlayer(detailActivity);
            }else{
                detailActivity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        detailActivity.isAttached = true;
                        attachPlayer(detailActivity);
                    }
                }, 600l);
            }
        }

        if (!TextUtils.isEmpty(media.posterurl)) {
            Glide.with(this.getContext()).load(media.posterurl).centerCrop().into(posterView);
        }
        if (getContext() instanceof DetailActivity) {
            // isNeedBug shows the VIP button and hides the login row; otherwise only the VIP
            // button is hidden. Hosts that are not a DetailActivity skip this step.
            if (((DetailActivity) activity).isNeedBug) {
                vipLayout.setVisibility(VISIBLE);
                if (loginLayout != null) {
                    loginLayout.setVisibility(GONE);
                }
            } else {
                vipLayout.setVisibility(View.GONE);
            }
        }
        titleView.setText(media.title);
        // Keeps one digit after the point and draws the whole-number part larger. Example: 8.56
        // gives "8.5", with "8" at px54 and ".5" at px36.
        String rstring = String.valueOf(media.rating);
        int position = rstring.indexOf(".");
        String rfs = rstring.substring(0, position + 2);
        SpannableString msp = new SpannableString(rfs);

        float fsize = rateView.getResources().getDimension(R.dimen.px54);
        float ssize = rateView.getResources().getDimension(R.dimen.px36);

        msp.setSpan(new AbsoluteSizeSpan((int) fsize), 0, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan((int) ssize), position, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rateView.setText(msp);
        // The update strip appears only for media with more than one episode and a non-empty
        // stripe_bottom.
        if (media.series.size() <= 1) {
            seriesNowView.setVisibility(GONE);
        } else {
            if (!TextUtils.isEmpty(media.stripe_bottom)) {
                seriesNowView.setVisibility(VISIBLE);
                seriesNowView.setText(media.stripe_bottom);
            } else {
                seriesNowView.setVisibility(GONE);
            }
        }
        // Fields are joined with " | ", so {"A","B","C"} gives "A | B | C"; display_fields must be
        // non-null.
        String[] display_fields = media.display_fields;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < display_fields.length; i++) {
            builder.append(display_fields[i]);
            if (i != display_fields.length - 1) {
                builder.append(" | ");
            }
        }
        numberView.setText(" | 播放: "+media.total_vv);
        fieldsView.setText(builder.toString());
        // The description gets three lines when the update strip is hidden and two when it is
        // shown.
        int maxLine = seriesNowView.getVisibility() == View.GONE ? 3 : 2;
        setClampedText(removeWhitespace(media.desc), descView, maxLine);
        // Passes seriesClickListener to SeriesLayout; episode clicks reach playRunnable only
        // through it.
        seriesLayout.bindMedia(this.media, seriesClickListener);
        // Grade colors are chosen by exact label match; any other label is still shown, in the
        // view's current color.
        if (TextUtils.isEmpty(media.audience_ages)) {
            gradeView.setVisibility(View.GONE);
        } else {
            gradeView.setVisibility(View.VISIBLE);
            if("限制级".equals(media.audience_ages)){
                gradeView.setTextColor(Color.parseColor("#fa351a"));
            }else if ("辅导级".equals(media.audience_ages)) {
                gradeView.setTextColor(Color.parseColor("#ca10bb"));
            } else if ("保护级".equals(media.audience_ages)) {
                gradeView.setTextColor(Color.parseColor("#f99800"));
            } else if ("辅助级".equals(media.audience_ages)) {
                gradeView.setTextColor(Color.parseColor("#059fe7"));
            } else if ("普通级".equals(media.audience_ages)) {
                gradeView.setTextColor(Color.parseColor("#79d21a"));
            }
            gradeView.setText(media.audience_ages);
        }

        // The first favorite button state comes from the store, the same check the favorite click
        // repeats.
        isFavorite = favoriteService.isConcerned(media.showid);
        if (isFavorite) {
            storeImageView.setBackgroundResource(R.drawable.detail_stored_img);
            storeTextView.setText("已收藏");
        } else {
            storeImageView.setBackgroundResource(R.drawable.detail_store_img);
            storeTextView.setText("收藏");

        }
        Logger.d(TAG, "isFavorite:" + isFavorite);

        // An empty provider leaves providerView with whatever text it already had.
        if(!TextUtils.isEmpty(media.provider)){
            String provider = media.provider;
            providerView.setText("本视频由" + provider + "提供");
        }
    }

    /**
     * Moves the activity's PlayerView into videoContainer, then starts or resumes playback. Two
     * children counts as already attached, so the view is added only once. A View that has a
     * parent must be removed from it first, or addView throws. Adding at index 0 places it beneath
     * the container's other children.
     */
    protected void attachPlayer(final DetailActivity detailActivity) {
        if(videoContainer.getChildCount() != 2){
            videoView = detailActivity.getVideoView();
            final ViewParent parent = videoView.getParent();
            if(parent != null){
                ((ViewGroup)parent).removeView(videoView);
            }
            Logger.d(TAG, "onRowViewAttachedToWindow add videoView");
            videoContainer.addView(videoView, 0);
            // In full screen, the player switches to mode 1 right after insertion.
            if(detailActivity.isFullScreen){
                detailActivity.switchPlayerScreenSize(1);
            }
        }
        Logger.d(TAG, "onRowViewAttachedToWindow setDataSource isStart: " + detailActivity.isStart + " ,isFirst : " + detailActivity.isFirst);
        // With isStart false nothing has played yet: the first call picks an episode and later
        // calls replay mPlayEpisodeItem. With isStart true the existing player resumes. Either way
        // isStart is true on exit.
        if (!detailActivity.isStart){
            if (detailActivity.isFirst) {
                // With a requested vid, the matching episode plays; with no match, series is null
                // and position 0, so startPlay uses history or media.videoid. With an empty series
                // list nothing starts.
                if(!TextUtils.isEmpty(detailActivity.vid)) {
                    Serie series = null;
                    int position = 0;
                    if (media.series.size() > 0) {
                        for ( int i = 0; i < media.series.size(); ++i) {
                            final Serie item = media.series.get(i);
                            if(detailActivity.vid.equals(item.videoid)){
                                series = item;
                                position = i;
                                break;
                            }
                        }
                        startPlay(detailActivity, series, position);
                    }
                }else{
                    //大图视频播放控制逻辑
                    Serie nextItem = null;
                    int adaptposition = 0;
                    if(media.series.size() > 0){
                        nextItem = media.series.get(0);
                    }
                    if(nextItem!=null){
                        adaptposition = nextItem.position;
                    }
                    startPlay(detailActivity, nextItem, adaptposition);
                }
                // Cleared only after startPlay has returned, so startPlay still sees isFirst true
                // and can load play history.
                detailActivity.isFirst = false;
            } else {
                // A Serie is rebuilt from the saved episode item, with only title and videoid
                // filled.
                PlayEpisodeItem episodeItem = detailActivity.mPlayEpisodeItem;
                if(episodeItem!=null) {
                    String title = episodeItem.title;
                    String videoId = episodeItem.videoId;
                    final int adaptposition = episodeItem.index;
                    final Serie item = new Serie();
                    item.title = title;
                    item.videoid = videoId;
                    startPlay(detailActivity, item, adaptposition);
                }
            }
        }else{
            Logger.d(TAG, "onRowViewAttachedToWindow start");
            // The player was already started, so it resumes with its current source instead of
            // receiving a new one.
            videoView.setPauseRequest(true);
            videoView.setIgnoreDistory(false);
            videoView.start();
        }
        detailActivity.isStart = true;
    }

    /**
     * Chooses the video id, title, index and start point, then hands them to the player as a
     * PlayEpisodeItem. Saved history is read only while isFirst is true, and it wins over the
     * requested episode unless isFinish is set and the history names another video. For media with
     * episodes the history video is checked against the list; without episodes it plays as is, at
     * index 0.
     */
    private void startPlay( final DetailActivity detailActivity, Serie series, int adaptposition) {
        Logger.d(TAG, "DetailMediaBlock startPlay enter.");

        int playPoint = 0;
        String vid = "";
        String vtitle = "";
        // With neither a media video nor a requested episode nothing can play, so only a toast is
        // shown.
        if(TextUtils.isEmpty(media.videoid) && series == null) {
            detailActivity.showToast("此节目暂时无法播放。", Toast.LENGTH_SHORT);
        } else {
            PlayHistory playHistory=null;
            if(detailActivity.isFirst && !TextUtils.isEmpty(media.showid)) {
                PlayHistoryService dataService = new PlayHistoryService(TvApplication.getInstance().getApplicationContext());
                playHistory = dataService.getHistoryByShowId(media.showid);
            }
            // series.videoid must be non-null whenever both history and series are present.
            if(detailActivity.isFinish == true && playHistory!=null && series != null && !series.videoid.equals(playHistory.getVideoid())){
                playHistory = null;
            }
            if (media.series.size() > 0) {
                if (playHistory != null) {
                    vid = playHistory.getVideoid();
                    boolean isin = false;
                    playPoint = 0;
                    // Scans the list until the history video; items collects the 正片 entries passed
                    // along the way. Example: for [trailer, ep1, ep2] with history on ep2, index
                    // is 2 and play starts at the saved point. With history on an unknown id the
                    // whole list is scanned and ep1 plays at index 1 from the start.
                    ArrayList<Serie> items = new ArrayList<>();
                    List<Serie> series1 = seriesLayout.getRealSeries();
                    if(series1 == null){
                        series1 = media.series;
                    }
                    for (int i = 0; i < series1.size(); i++) {
                        final Serie item = series1.get(i);
                        if("正片".equals(item.show_videotype)){
                            items.add(item);
                        }
                        if (vid.equals(item.videoid)) {
                            isin = true;
                            adaptposition = i;
                            break;
                        }
                    }
                    if (!isin) {
                        if(items.size()>0) {
                            series = items.get(0);
                            // indexOf finds the item because it came from series1 itself.
                            adaptposition = series1.indexOf(series);
                        }else{
                            series = media.series.get(0);
                            adaptposition = 0;
                        }
                        vid = series.videoid;
                        vtitle = series.title;
                    } else {
                        playPoint = playHistory.getPoint();
                        vtitle = playHistory.getTitle();
                    }
                } else {
                    // Without history, the requested episode plays; if none was given,
                    // media.videoid plays under the media title.
                    if(series != null){
                        vid = series.videoid;
                        vtitle = series.title;
                    }else{
                        if(!TextUtils.isEmpty(media.videoid)) {
                            vid = media.videoid;
                            vtitle = media.title;
                        } else {
                            adaptposition = 0;
                        }
                    }
                }
                // Only a player that is playing is stopped and released before the new source is
                // set.
                if(videoView!=null && videoView.isPlaying()) {
                    videoView.stopPlayer();
                    videoView.releasePlayer();
                }
                Logger.d(DetailMediaBlock.TAG, "DetailMediaBlock series setDataSource start.");
                Map<Object, Object> stringSerializableHashMap = new HashMap<>();
                PlayEpisodeItem episodeItem  = new PlayEpisodeItem();
                episodeItem.title = vtitle;
                // The history point is multiplied by 1000 before going into the episode item, so
                // 95 becomes 95000.
                episodeItem.position = playPoint*1000;
                episodeItem.index = adaptposition;
                episodeItem.videoId = vid;
                episodeItem.pid = TvApplication.playerPid;
                episodeItem.ctype = TvApplication.playerCtype;
                episodeItem.showId = media.showid;
                episodeItem.imgUrl = media.img_v;
                Logger.d(DetailMediaBlock.TAG , "==>>>vvFrom : " + vvFrom);
                if(!TextUtils.isEmpty(vvFrom)){
                    episodeItem.vvFrom = vvFrom;
                }
                // The player reads the episode from the play_episode_item key.
                stringSerializableHashMap.put("play_episode_item", episodeItem);
                if(videoView!=null)
                    videoView.playVideo(vid, stringSerializableHashMap);
            } else {
                // For media without episodes, history is used directly at index 0, with no check
                // against a list.
                if (playHistory != null) {
                    vid = playHistory.getVideoid();
                    playPoint = playHistory.getPoint();
                    vtitle = playHistory.getTitle();
                    adaptposition = 0;
                } else {
                    if(series != null){
                        vid = series.videoid;
                        vtitle = series.title;
                    }else{
                        if(!TextUtils.isEmpty(media.videoid)) {
                            vid = media.videoid;
                            vtitle = media.title;
                        } else {
                            adaptposition = 0;
                        }
                    }
                }
                if(videoView!=null && videoView.isPlaying()) {
                    videoView.stopPlayer();
                    videoView.releasePlayer();
                }
                Logger.d(DetailMediaBlock.TAG, "DetailMediaBlock setDataSource start.");
                final Map<Object, Object> stringSerializableHashMap = new HashMap<>();
                PlayEpisodeItem episodeItem  = new PlayEpisodeItem();
                episodeItem.title = vtitle;
                episodeItem.position = playPoint*1000;
                episodeItem.index = adaptposition;
                episodeItem.videoId = vid;
                episodeItem.pid = TvApplication.playerPid;
                episodeItem.ctype = TvApplication.playerCtype;
                episodeItem.showId = media.showid;
                episodeItem.imgUrl = media.img_v;
                Logger.d(DetailMediaBlock.TAG , "==>>>vvFrom : " + vvFrom);
                if(!TextUtils.isEmpty(vvFrom)){
                    episodeItem.vvFrom = vvFrom;
                }

                stringSerializableHashMap.put("play_episode_item", episodeItem);
                if(videoView!=null)
                    videoView.playVideo(vid, stringSerializableHashMap);
            }
        }
    }

    /**
     * Sets the text with maxLine as the limit, then after the next layout cuts it by hand and adds
     * "..." when it runs past maxLine lines. The listener removes itself first, so its own setText
     * does not trigger it again.
     */
    private void setClampedText(final String desc, final TextView textView, final int maxLine) {
        textView.setMaxLines(maxLine);
        textView.setText(desc);
        ViewTreeObserver observer = textView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                int count = textView.getText().length();
                int lines = textView.getLineCount();
                String text = textView.getText().toString();
                // Example: maxLine 3, a 200-character text laid out in 5 lines, and the third line
                // ending at 120. If that line fills 60% of the width the offset is 5, so the first
                // 115 characters plus "..." are kept.
                if (lines > maxLine) {
                    int lineEnd = textView.getLayout().getLineEnd(maxLine - 1);

                    if (lineEnd < text.length()) {

                        int offSet = computeEllipsisOffset(textView, maxLine, 2);

                        text = textView.getText().subSequence(0, lineEnd - offSet).toString() + "...";
                    }
                }
                textView.setText(text);
            }

            // Decides how many characters to drop before the ellipsis from the width of the last
            // kept line: under half width gives 2, under three quarters gives 5, and anything
            // wider keeps the default i. When lines is 1, the default is returned without
            // measuring.
            private int computeEllipsisOffset(final TextView textView, final int lines, int i) {
                int offset = i;
                if (lines - 1 > 0) {
                    int lineEnd = textView.getLayout().getLineEnd(lines - 1);
                    int lineStart = textView.getLayout().getLineStart(lines - 1);

                    Rect bounds = new Rect();
                    textView.getPaint().getTextBounds(textView.getText().toString(), lineStart, lineEnd, bounds);
                    // The width is compared with the whole TextView width, padding included.
                    float ratio = (float) (bounds.right - bounds.left) / textView.getWidth();
                    if (ratio < 0.5) {
                        offset = 2;
                    } else if (ratio < 0.75) {
                        offset = 5;
                    }
                }
                return offset;
            }
        });
    }
    /**
     * 进行数据打点统计
     *
     * @param action        统计的操作类型
     * @param adaptposition 选集位置，小于0时不上报
     */
    public Map<String, String> buildActionParams(String action, int adaptposition) {
        // Fills show name, category and action type only when media is set, and adds the series
        // position only when it is zero or more; button clicks pass -1. The map is sent as the
        // detail_action event; any exception is printed and the map is still returned.
        Map<String, String> customized = new HashMap<>();
        try {
            if (media != null) {
                customized.put("showname", media.title);
                customized.put("category", media.category);
                customized.put("type", action);
            }
            if (adaptposition >= 0) {
                customized.put("selection_position", Integer.toString(adaptposition));
            }
            UmengStat.sendStatMap(activity, "detail_action", customized);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customized;
    }

    public void reportAction(String text, String boxText) {
        // The page name falls back to Detail when pageName is empty. For 详情页_收藏 the object title
        // is the label the button had before the click, or the action name if that label was
        // empty; otherwise it is the action text. Nothing is sent when the final title is empty.
        String page = pageName;
        if (TextUtils.isEmpty(page)) {
            page = "Detail";
        }

        UtTracker.TrackParams trackParams = new UtTracker.TrackParams();
        trackParams.rObjectId = media.videoid;
        trackParams.rObjectTitle = media.title;
        trackParams.objectType = "button";
        if("详情页_购买(会员)".equals(text)) {
            trackParams.objectTitle = vipDescText;
        }
        if("详情页_收藏".equals(text)){
            trackParams.objectId = media.showid;
            if(!TextUtils.isEmpty(boxText)){
                trackParams.objectTitle = boxText;
            }else{
                trackParams.objectTitle = "详情页_收藏";
            }
        }else{
            trackParams.objectTitle = text;
        }

        if (!TextUtils.isEmpty(trackParams.objectTitle)){
            UtTracker.sendWidgetClickUt(page, trackParams);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the children drops the shared PlayerView from this block, so it has no parent
        // here and a later attachPlayer can add it again.
        videoContainer.removeAllViews();
        super.onDetachedFromWindow();
    }
}
