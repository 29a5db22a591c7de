/*
 * An abstract player screen that registers itself with the base player as listener for watch
 * history, episodes, payment, favorites and prompts, and answers those callbacks. History and
 * favorite writes are posted to a background handler thread created in onCreate and quit in
 * onDestroy, so they stay off the UI thread. Payment, VIP card, login and web dialogs either
 * resume or pause the player, or restart it through rePlay. onStop records the position and ad
 * state, and the next onResume uses them to start the episode again. Subclasses supply paySuccess
 * and loginSuccess, and getRelatedVideos builds a media list from a related-videos request.
 */
package com.tv;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tv.api.ApiRequest;
import com.tv.api.ServerUrls;
import com.tv.data.PayInfo;
import com.tv.data.PlayData;
import com.tv.database.Favorite;
import com.tv.database.PlayHistory;
import com.tv.http.RequestManager;
import com.tv.service.PlayHistoryService;
import com.tv.service.FavoriteService;
import com.tv.service.login.LoginApi;
import com.tv.service.login.LoginError;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.RelatedVideoList;
import com.tv.ui.widget.ErrorDialogHelper;
import com.tv.ui.widget.LoginDialog;
import com.tv.ui.widget.LoginResultListener;
import com.tv.ui.widget.WeakHandler;
import com.tv.ui.widget.dialog.H5Dialog;
import com.tv.ui.widget.dialog.MessageDialog;
import com.tv.ui.widget.pay.PayDialog;
import com.tv.ui.widget.pay.PayDialogFactory;
import com.tv.ui.widget.pay.VipCardDialog;
import com.tv.util.CommonUtil;
import com.tv.vo.LoginResult;
import com.youku.util.log.Logger;
import com.youku.tv.player.control.PlayerMediaState;
import com.youku.tv.player.mode.PlayEpisodeItem;
import com.youku.tv.player.mode.settings.Settings;
import com.youku.tv.player.ui.activitys.AbsPlayerActivity;
import com.youku.tv.player.ui.listener.PlayerCollectListener;
import com.youku.tv.player.ui.listener.EpisodeChangeListener;
import com.youku.tv.player.ui.listener.PlayerHistoryListener;
import com.youku.tv.player.ui.listener.PlayerPayListener;
import com.youku.tv.player.ui.listener.PlayerPromptListener;
import com.youku.tv.plugin.common.singleton.SingletonManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Concrete subclasses must implement paySuccess and loginSuccess. Every listener interface is
 * implemented here, so the subclass receives player events only through these overrides.
 */
public abstract class YKAbsPlayerActivity extends AbsPlayerActivity implements
        PlayerCollectListener, EpisodeChangeListener, PlayerHistoryListener,
        PlayerPayListener, PlayerPromptListener {

    /**
     * Message codes for the background handler's switch. They must stay distinct, because
     * handleMessage routes on them and onPlayerVideoHistory removes pending messages by code.
     */
    private static final int SVAEHISTORY = 20512897;
    private static final int SAVECOLLECT = 20512898;
    private static final int REMOVECOLLECT = 20512899;

    /**
     * The episode that onResume and rePlay hand back to the player. rePlay creates an empty one
     * when it is null, while onResume skips the restart in that case.
     */
    public PlayEpisodeItem mPlayEpisodeItem;
    protected LoginDialog loginDialog;
    protected PayDialog dialogPay;
    /**
     * Created and started in onCreate and quit in onDestroy. Every message sent through the
     * handler runs on this thread.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    protected PlayHistoryService playHistoryService;
    protected FavoriteService userFavoriteService;
    protected Dialog dialogRequestDataFailed;
    /**
     * Updated only in onStop, and only when the player reports a position above zero; otherwise
     * the previous value is kept.
     */
    protected int currentPosition = 0;
    /** 从其他界面再次返回时，是否需要重新唤起播放操作 */
    protected boolean isFirstStop = true;
    /**
     * Defaults to true, so if onStop never captured a state, onResume leaves the episode's own
     * position alone and reports an ad as playing.
     */
    protected boolean isAdPlayingOnStop = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both services are built from the application context rather than the activity, and they
        // are used from the background handler as well as from the UI thread.
        playHistoryService = new PlayHistoryService(getApplicationContext());
        userFavoriteService = new FavoriteService(getApplicationContext());
        handlerThread = new HandlerThread("SaveHistory");
        // The thread must be started before getLooper is called, because a HandlerThread that is
        // not alive has no looper to give.
        handlerThread.start();
        // handleMessage runs on the SaveHistory thread, so the database-backed save and remove
        // calls never block the UI thread.
        handler = new WeakHandler(handlerThread.getLooper(), this) {
            @Override
            public void handleMessage(Object object, Message msg) {
                switch (msg.what) {
                case SVAEHISTORY: {
                    PlayHistory history = (PlayHistory) msg.obj;
                    // A history entry with an empty show id is dropped rather than saved.
                    if (!TextUtils.isEmpty(history.getShowid())) {
                        playHistoryService.saveHistory(history);
                    }
                }
                    break;
                case SAVECOLLECT: {
                    Favorite favorite = (Favorite) msg.obj;
                    userFavoriteService.addFavorite(favorite);
                }
                    break;
                case REMOVECOLLECT:
                    Favorite favorite = (Favorite) msg.obj;
                    if (favorite != null) {
                        // Removal needs only the favorite's videoid; a null favorite is ignored.
                        userFavoriteService.removeFavorite(favorite.videoid);
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        // The listeners are registered again on each resume, before super.onResume, because onStop
        // sets four of them to null.
        setPlayerVideoHistoryListener(this);
        setPlayerVideoEpisodeListener(this);
        setPlayerVideoPayListener(this);
        setPlayerVideoCollectListener(this);
        setPlayerVideoPromptListener(this);
        super.onResume();
        // The restart happens only after an onStop has cleared isFirstStop, and only when both the
        // view and an episode exist. A first launch, or a resume after onNewIntent, does not
        // restart playback here.
        if (isFirstStop == false && videoView != null
                && mPlayEpisodeItem != null) {
            Logger.info(TAG, "!isFirstStop current position : "
                    + currentPosition + "; isAdPlaying: " + isAdPlayingOnStop);
            // Resetting the flag here means a second onResume with no stop in between does not
            // restart playback twice.
            isFirstStop = true;
            HashMap<Object, Object> hashMap = new HashMap();
            // The saved position is applied only when main content was playing at stop time. For
            // example, stopping at 90000 outside an ad makes the restart seek to 90000. Stopping
            // during an ad keeps the episode's earlier position.
            if (!isAdPlayingOnStop) {
                mPlayEpisodeItem.position = currentPosition;
            }
            hashMap.put("play_episode_item", mPlayEpisodeItem);
            // 是否处于广告播放状态
            hashMap.put("yk_player_event_ad_pre_play",
                    String.valueOf(isAdPlayingOnStop));
            videoView.playVideo(mPlayEpisodeItem.videoId, hashMap);
        }
    }

    /**
     * @param vid
     *            视频vid
     */
    protected void showPayDialog(final DialogInterface.OnDismissListener dismissListener,
            final String vid) {
        // The vid is stored in PlayData before the request is sent, and the pay dialog is created
        // only in the response callback.
        PlayData.setVid(vid);
        String url = ServerUrls.getVideoPayInfoUrl(vid);
        ApiRequest request = new ApiRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.info(TAG, "response=" + response);
                        Logger.info(TAG, "PayVideo onSuccess "
                                + response.toString());
                        // The parsed result is written to the static PayInfo.payVideoInfo, so it
                        // is shared beyond this activity and replaced on each response.
                        PayInfo.payVideoInfo = JSON.parseObject(
                                response.toString(), PayInfo.PayVideo.class);
                        // A null parse result or a code of -1 ends the flow silently: no dialog,
                        // and the dismiss listener never runs.
                        if (PayInfo.payVideoInfo != null
                                && PayInfo.payVideoInfo.code != -1) {
                            // The factory may return null, and in that case nothing is shown.
                            dialogPay = PayDialogFactory
                                    .create(YKAbsPlayerActivity.this, 515);
                            if (dialogPay != null) {
                                if (dialogPay != null && dialogPay.isShowing()) {
                                    dialogPay.dismiss();
                                }
                                dialogPay.setOwnerActivity(YKAbsPlayerActivity.this);
                                dialogPay
                                        .setOnDismissListener(dismissListener);
                                // A final copy of the caller's dismiss listener, so the VIP card
                                // dialog opened from the callback dismisses with the same
                                // behaviour as the pay dialog.
                                final DialogInterface.OnDismissListener listener = dismissListener;
                                dialogPay
                                        .setCallback(new PayDialog.PayResultCallback() {
                                            @Override
                                            public void onPaySuccess() {
                                                paySuccess();
                                            }

                                            @Override
                                            public void onActivateVipCard() {
                                                // A logged-in user goes straight to VIP card entry.
                                                // Otherwise a login dialog is shown, and its success
                                                // restarts playback through rePlay instead of
                                                // reopening the card dialog.
                                                if (TvApplication.isLogined) {
                                                    showVipCardPwdDialog(listener);
                                                } else {
                                                    LoginDialog dialog = new LoginDialog(
                                                            YKAbsPlayerActivity.this,
                                                            R.style.YoukuTVDialogWithAnim);
                                                    dialog.setResultListener(new LoginResultListener() {
                                                        @Override
                                                        public void onSuccess() {
                                                            rePlay();
                                                        }

                                                        @Override
                                                        public void onFailed() {
                                                            Logger.info(
                                                                    TAG,
                                                                    "login onFailed!!!");
                                                        }
                                                    });
                                                    dialog.setButtonListener(new LoginDialog.LoginButtonListener() {
                                                        @Override
                                                        public void onLoginButtonClick() {

                                                        }

                                                        @Override
                                                        public void onCancelButtonClick() {
                                                            // Cancelling the login pauses the player along with
                                                            // any ad.
                                                            if (videoView != null) {
                                                                videoView.pauseWithAd();
                                                            }
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                            }

                                            @Override
                                            public void onPayFailed(String payMsg) {
                                                Toast.makeText(
                                                        getApplicationContext(),
                                                        payMsg,
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }

                                        });
                                // A login completed inside the pay dialog is handed to the
                                // subclass through loginSuccess. Errors are only logged.
                                dialogPay
                                        .setLoginCallback(new LoginApi.LoginCallback() {
                                            @Override
                                            public void onSuccess() {
                                                loginSuccess();
                                            }

                                            @Override
                                            public void onError(LoginError e) {
                                                Logger.info(TAG,
                                                        "login onFailed e="
                                                                + e);
                                            }

                                            @Override
                                            public void onResult(
                                                    LoginResult loginResult) {

                                            }
                                        });
                                // show() can throw, for example when the activity window is no
                                // longer valid. The exception is printed and the flow ends without
                                // a dialog.
                                try {
                                    dialogPay.show();
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error(TAG, "Error " + error.getMessage());
                        Logger.info(TAG, "PayShowInfo onFailed " + error);
                        // On a failed request only payShowInfo is cleared and no dialog is shown.
                        PayInfo.payShowInfo = null;
                    }
                });
        // The source tag groups the request in the Volley queue, where requests can be cancelled
        // together by tag.
        request.setTag(TvApplication.DEFAULT_SOURCE);
        RequestManager.getInstance(
                TvApplication.getInstance().getApplicationContext()).getQueueHelper()
                .addRequest(request);
    }

    /**
     * Called when payment succeeds in the pay dialog from showPayDialog, and when the VIP card
     * dialog finishes.
     */
    protected abstract void paySuccess();

    /**
     * Called when a login is completed from the pay dialog opened by showPayDialog.
     */
    protected abstract void loginSuccess();

    /**
     * Restarts the current video from its present position with the default source and play type.
     * Login success, VIP login and the pay flows all use it. videoView must be non-null here,
     * because it is used without a check.
     */
    protected void rePlay() {
        Logger.error(TAG, "rePlay ");
        if (dialogPay != null) {
            dialogPay.dismiss();
        }
        // A new empty episode lacks a videoId, so playVideo then receives whatever default
        // PlayEpisodeItem holds.
        if (mPlayEpisodeItem == null) {
            mPlayEpisodeItem = new PlayEpisodeItem();
        }
        mPlayEpisodeItem.source = TvApplication.DEFAULT_SOURCE;
        mPlayEpisodeItem.type = TvApplication.DEFAULT_PLAY_TYPE;
        // The position is read before stop and release, since those clear the player state.
        mPlayEpisodeItem.position = videoView.getCurrentPosition();
        // The player is stopped and released before playVideo, so playback starts on a fresh
        // player with the saved position.
        videoView.stopPlayer();
        videoView.releasePlayer();
        HashMap<Object, Object> hashMap = new HashMap();
        hashMap.put("play_episode_item", mPlayEpisodeItem);
        videoView.playVideo(mPlayEpisodeItem.videoId, hashMap);
    }

    /**
     * Two different listeners are set. The standard dismiss listener gets the caller's behaviour,
     * and the dialog's own OnFinishedListener reports a completed activation through paySuccess.
     */
    private void showVipCardPwdDialog(final DialogInterface.OnDismissListener dismissListener) {
        final VipCardDialog vipDialog = new VipCardDialog(this);
        vipDialog.setSource(101);
        vipDialog.setOnDismissListener(dismissListener);
        vipDialog
                .setDismissListener(new VipCardDialog.OnFinishedListener() {
                    @Override
                    public void onFinished() {
                        paySuccess();
                    }
                });
        vipDialog.show();
    }

    /**
     * Shows a login dialog. On success it applies the pending setting option to the shared series
     * helper and, when the see type is nonzero, restarts playback.
     */
    protected void showLoginDialog(final Settings.SettingOption option) {
        // Any login dialog still showing is dismissed first, so only one is on screen and the
        // field points to the newest one.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
            loginDialog = null;
        }
        loginDialog = new LoginDialog(this,
                R.style.YoukuTVDialogWithAnim);
        loginDialog.setResultListener(new LoginResultListener() {
            @Override
            public void onSuccess() {
                Logger.info(
                        TAG,
                        "loginDialog onSuccess seeType : "
                                + (YKAbsPlayerActivity.this.videoView != null ? YKAbsPlayerActivity.this.videoView
                                        .getVideoSeeType()
                                        : "videoView is null."));
                // PlayerMediaState is a process-wide singleton, so the option set here is visible
                // to the rest of the player.
                PlayerMediaState state = SingletonManager.getInstance()
                        .getSingleton(PlayerMediaState.class);
                if (state.getSeriesHelper() != null && option != null) {
                    state.getSeriesHelper().setSettingOption(option);
                }
                // With see type 0, or no view, login success changes no playback; any other value
                // triggers rePlay.
                if (YKAbsPlayerActivity.this.videoView != null
                        && YKAbsPlayerActivity.this.videoView.getVideoSeeType() != 0) {
                    rePlay();
                }
            }

            @Override
            public void onFailed() {
                Logger.info(TAG, "loginDialog onFailed");
            }
        });
        loginDialog.setButtonListener(new LoginDialog.LoginButtonListener() {
            @Override
            public void onLoginButtonClick() {
                Logger.info(TAG, "loginDialog onLoginButtonClick");
            }

            @Override
            public void onCancelButtonClick() {
                Logger.info(TAG, "loginDialog onCancelButtonClick");
                if (videoView != null) {
                    videoView.pauseWithAd();
                }
                // On cancel, the quality setting label goes back to the player_setting_quality
                // string, so the option that required login is not shown as chosen.
                if (getPlayerSettingFragment() != null) {
                    getPlayerSettingFragment().resetLoginResolution(
                            getString(R.string.player_setting_quality));
                }
            }
        });
        loginDialog.show();
    }

    @Override
    public void onUserLogin(Settings.SettingOption paramSettingOption) {
        Logger.info(TAG, "---onUserLogin option:" + paramSettingOption);
        // The toast and the login dialog appear together; the setting option is applied only after
        // a login succeeds.
        showToast(getResources().getString(R.string.player_tip_need_to_login),
                Toast.LENGTH_SHORT);
        showLoginDialog(paramSettingOption);
    }

    @Override
    public void onNeedPayVideo(String vid, final int payMode,
            final boolean resumePlay) {
        Logger.info(TAG, "onNeedPayVideo vid:" + vid);
        // pk_odshow is read from the player's video_info map and stored in PlayData even when vid
        // is empty. videoView must be non-null here.
        String pkOdShow = (String) videoView.getPlayerAction("video_info").get(
                "pk_odshow");
        PlayData.pk_odshow = pkOdShow;
        Logger.info(TAG, "pkOdShow :" + pkOdShow);
        // With an empty vid, no pay dialog is requested and the detail views are left as they are.
        if (!TextUtils.isEmpty(vid)) {
            showPayDialog(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only payMode 1 changes playback on dismiss. With resumePlay true the player
                    // starts; with false it pauses unless it is already playing. Any other mode
                    // leaves the player untouched.
                    if (payMode == 1 && videoView != null) {
                        if (resumePlay) {
                            videoView.start();
                        } else {
                            if (!videoView.isPlaying()) {
                                videoView.pauseWithAd();
                            }
                        }
                    }
                }
            }, vid);

            // The detail views are switched right away: buy is shown and login is hidden, without
            // waiting for the pay response. A view is changed only when its visibility differs.
            View buyView = findViewById(R.id.detail_vip);
            View loginView = findViewById(R.id.detail_login);
            if (buyView != null && buyView.getVisibility() != View.VISIBLE) {
                buyView.setVisibility(View.VISIBLE);
            }
            if (loginView != null && loginView.getVisibility() != View.GONE) {
                loginView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPlayerVideoHistory(PlayHistory history) {
        Logger.info(TAG, "onPlayerVideoHistory:title:" + history.getTitle()
                + "--Percent:" + history.getPlayPercent());
        // Play time comes from CommonUtil, and lastupdate is in whole seconds. For example,
        // 1700000000123 ms becomes 1700000000.
        history.setPlaytime(CommonUtil.currentDateTime());
        history.setLastupdate(System.currentTimeMillis() / 1000L);
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = SVAEHISTORY;
            message.obj = history;
            // Any history save still queued is discarded, so under rapid updates only the latest
            // entry is written. The same object is passed, so later changes to it before the save
            // are included.
            handler.removeMessages(SVAEHISTORY);
            handler.sendMessage(message);
        }
    }

    @Override
    public boolean isSingleVideoCollected(String id) {
        // The favorite lookup runs on the caller's thread, not on the background handler.
        return userFavoriteService.isFavorite(id);
    }

    /**
     * Adds and removes both go through the single background looper, so they run in the order the
     * player reports them. The handler is used without the null check that history saving has.
     */
    @Override
    public void onPlayerVideoCollect(boolean isCollected, Favorite favorite) {
        if (isCollected) {
            Message message = handler.obtainMessage();
            message.what = SAVECOLLECT;
            message.obj = favorite;
            handler.sendMessage(message);
        } else {
            Message message = handler.obtainMessage();
            message.what = REMOVECOLLECT;
            message.obj = favorite;
            handler.sendMessage(message);
        }
    }

    @Override
    public void innerH5Detail(String playUrl, final int mode) {
        // Shows a web page in a dialog. On dismiss the player is paused with a pause request
        // flagged, unless the mode is 3.
        H5Dialog h5Dialog = new H5Dialog(this,
                R.style.YoukuTVDialog);
        h5Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (videoView != null && mode != 3) {
                    // The pause request flag is set before pausing, and onNeedPayVip clears it
                    // before starting again.
                    videoView.setPauseRequest(true);
                    videoView.pauseWithAd();
                }
            }
        });
        h5Dialog.setUrl(playUrl);
        h5Dialog.show();
    }

    /**
     * The replay runs only once TvApplication reports VIP status; otherwise payment or login
     * success here does nothing visible.
     */
    private void loginSuccess4PayVip() {
        if (TvApplication.isVip) {
            showToast(getString(R.string.pay_dialog_login_success),
                    Toast.LENGTH_SHORT);
            rePlay();
        }
    }

    @Override
    public void onNeedPayVip() {
        Logger.info(TAG, "onNeedPayVip");
        if (videoView != null) {
            // Playback is resumed with the pause request cleared before the VIP pay dialog opens;
            // dismissing the dialog pauses it again through mPayDismissListener.
            videoView.setPauseRequest(false);
            videoView.start();
        }
        // An open pay dialog is dismissed and dropped, so the field holds only the VIP dialog
        // created next.
        if (dialogPay != null && dialogPay.isShowing()) {
            dialogPay.dismiss();
            dialogPay = null;
        }
        dialogPay = PayDialogFactory.create(YKAbsPlayerActivity.this, 258);
        if (dialogPay != null) {
            dialogPay.setOwnerActivity(this);
            dialogPay.setCallback(new PayDialog.PayResultCallback() {
                @Override
                public void onPaySuccess() {
                    loginSuccess4PayVip();
                }

                @Override
                public void onActivateVipCard() {
                    if (TvApplication.isLogined) {
                        // The VIP card dialog shares the listener that pauses the player on
                        // dismiss.
                        showVipCardPwdDialog(mPayDismissListener);
                    } else {
                        final LoginDialog dialog = new LoginDialog(
                                YKAbsPlayerActivity.this,
                                R.style.YoukuTVDialogWithAnim);
                        dialog.setResultListener(new LoginResultListener() {
                            @Override
                            public void onSuccess() {
                                rePlay();
                            }

                            @Override
                            public void onFailed() {
                                Logger.info(TAG, "login onFailed!!!");
                            }
                        });
                        dialog.show();
                        dialog.setButtonListener(new LoginDialog.LoginButtonListener() {
                            @Override
                            public void onLoginButtonClick() {

                            }

                            @Override
                            public void onCancelButtonClick() {
                                if (videoView != null) {
                                    videoView.pauseWithAd();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onPayFailed(String payMsg) {
                    Toast.makeText(getApplicationContext(), payMsg,
                            Toast.LENGTH_SHORT).show();
                }

            });

            dialogPay.setLoginCallback(new LoginApi.LoginCallback() {
                @Override
                public void onSuccess() {
                    loginSuccess4PayVip();
                }

                @Override
                public void onError(LoginError e) {
                    Logger.info(TAG, "login onFailed e=" + e);
                }

                @Override
                public void onResult(LoginResult loginResult) {

                }
            });
            // Any dismissal, whether by payment, cancel or back, pauses the player along with any
            // ad.
            dialogPay.setOnDismissListener(mPayDismissListener);
            try {
                dialogPay.show();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Shared by the VIP pay dialog and the VIP card dialog opened from it: each dismissal pauses
     * the player.
     */
    private DialogInterface.OnDismissListener mPayDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (videoView != null) {
                videoView.pauseWithAd();
            }
        }
    };

    @Override
    public void onPrompt(int type, String reason, String link) {
        Logger.info(TAG, "onPrompt, type:" + type + "; reason:" + reason
                + "; link:" + link);
        // Nothing is created when both reason and link are empty, or when the activity is
        // finishing or destroyed.
        if (!TextUtils.isEmpty(reason) || !TextUtils.isEmpty(link)) {
            if (!isDestroyed() && !isFinishing()) {
                // The dialog is kept in a field so onPromptAdEnd can dismiss it later. Its button
                // callback takes no action for any button.
                dialogRequestDataFailed = ErrorDialogHelper.createMessageDialog(
                this, reason, link, true, new MessageDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int action) {
                        switch (action) {
                        default:
                            break;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPromptAdEnd() {
        // The prompt dialog is dismissed only while it is showing and the activity is alive.
        if (dialogRequestDataFailed != null
                && dialogRequestDataFailed.isShowing() && !isDestroyed()
                && !isFinishing()) {
            dialogRequestDataFailed.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Setting the flag means the next onResume does not replay the previous episode at its
        // saved stop position.
        isFirstStop = true;
    }

    /**
     * On stop.
     */
    @Override
    protected void onStop() {
        // Set the listener to null.
        setPlayerVideoHistoryListener(null);
        // The listeners are cleared so player callbacks do not reach this activity while it is
        // stopped; onResume sets them again.
        setPlayerVideoEpisodeListener(null);
        setPlayerVideoPayListener(null);
        setPlayerVideoCollectListener(null);
        // A position of zero leaves both saved values unchanged, so they may come from an earlier
        // stop.
        if (videoView != null && videoView.getCurrentPosition() > 0) {
            currentPosition = videoView.getCurrentPosition();
            isAdPlayingOnStop = videoView.isAdPlaying();
        }
        Logger.info(TAG, "onStop " + currentPosition + " -- "
                + isAdPlayingOnStop);

        // Clearing the flag tells the next onResume to restart playback from the values just
        // saved.
        isFirstStop = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handlerThread != null) {
            // HandlerThread.quit ends the looper without processing messages still queued, so a
            // history or favorite write not yet handled is not performed.
            handlerThread.quit();
        }
    }

    /**
     * 获取该视频的关联视频列表
     * 
     * @param videoId
     */
    protected void getRelatedVideos(final String videoId, final String title) {
        // Fetches related videos for videoId and, on success, passes a UGC Media whose series list
        // starts with the current video to setMedia.
        String url = ServerUrls.getRelatedShowsUrl(videoId, 20);
        Logger.info(TAG, "relatedUrl:" + url);
        final ApiRequest request = new ApiRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.info(TAG, "getRelatedVideo:"
                                + response.toString());
                        RelatedVideoList relatedVideoList = JSON.parseObject(
                                response.toString(), RelatedVideoList.class);

                        if (relatedVideoList != null) {
                            ArrayList<DisplayItem.Serie> ugcSeries = new ArrayList<DisplayItem.Serie>();
                            // The current video goes first. With 3 related results the list has 4
                            // series, with the current video at index 0 and the rest in response
                            // order.
                            DisplayItem.Serie selfSerie = new DisplayItem.Serie();
                            selfSerie.videoid = videoId;
                            selfSerie.title = title;
                            selfSerie.category = "UGC";
                            ugcSeries.add(selfSerie);
                            for (int i = 0; i < relatedVideoList.results.size(); i++) {
                                RelatedVideoList.result result = relatedVideoList.results
                                        .get(i);
                                DisplayItem.Serie serie = new DisplayItem.Serie();
                                serie.videoid = result.videoid;
                                serie.title = result.title;
                                serie.category = "UGC";
                                ugcSeries.add(serie);
                            }
                            DisplayItem.Media ugcMedia = new DisplayItem.Media();
                            // The Media is built with completed set to 1 and category UGC, like
                            // each of its series.
                            ugcMedia.completed = 1;
                            ugcMedia.series = ugcSeries;
                            ugcMedia.category = "UGC";
                            setMedia(ugcMedia);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the error is only logged and no media is set.
                        Logger.error(TAG, "getRelatedVideo error:" + error);
                    }
                });

        // This request is queued without a tag, unlike the pay info request.
        RequestManager.getInstance(
                TvApplication.getInstance().getApplicationContext()).getQueueHelper()
                .addRequest(request);
    }
}
