/*
 * Drives the on-screen playback controls of a player screen, reacting to local broadcasts about
 * player callbacks, user setting changes and network changes by updating the seek bar, time
 * labels, logo, loading, error and tip views. Remote-control keys arrive through
 * onKeyDownForFragment and dispatchKeyEventForFragment: left/right keys only move a preview
 * position on the seek bar, and the real seekTo is issued after the key is released and keys stay
 * idle for SEEK_IDLE_DURATION. All timed work (bar auto-hide, delayed seek, buffering indicator,
 * periodic history save, pause indicator) is posted on one weak handler. onDestroy clears that
 * handler and sets it to null, so every poster checks it first. createView binds the views and
 * casts the host activity, and the player view is fetched from that activity later in
 * onActivityCreated.
 */
package com.youku.tv.player.ui.fragments;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tv.BaseActivity;
import com.tv.BaseApplication;
import com.tv.util.UtTracker;
import com.youku.util.log.Logger;
import com.youku.tv.player.R;
import com.youku.tv.player.control.PlayerAnimations;
import com.youku.tv.player.control.PlayerMediaState;
import com.youku.tv.player.common.handler.DefaultWeakHandler;
import com.youku.tv.player.util.PlayerOptionUtils;
import com.youku.tv.player.util.SpeedFormatter;
import com.youku.tv.player.util.TimeFormatter;
import com.youku.tv.player.util.ViewUtils;
import com.youku.tv.player.mode.PlayEpisodeItem;
import com.youku.tv.player.ui.activitys.AbsPlayerActivity;
import com.youku.tv.player.ui.helper.SeekKeyHelper;
import com.youku.tv.player.ui.fragments.base.AbsFragment;
import com.youku.tv.player.ui.viewsupport.PlayerView;
import com.youku.tv.player.ui.viewsupport.PosSeekBar;
import com.youku.tv.plugin.common.singleton.SingletonManager;

import java.util.ArrayList;

public class PlayerControlFragment extends AbsFragment {
    private static final String TAG = PlayerControlFragment.class.getSimpleName();

    /**
     * Duration thresholds in milliseconds that handleSeekStart uses to pick how far one left/right
     * key press moves the preview position.
     */
    private static final long DURATION_5_MINUTES = 5 * 60 * 1000;
    private static final long DURATION_2_HOURS = 2 * 60 * 60 * 1000;

    /**
     * Idle time after the last seek key release before seekRunnable commits the previewed position
     * to the player.
     */
    private static final long SEEK_IDLE_DURATION = 600;
    /**
     * Idle time without key activity before hideRunnable hides the top and bottom bars.
     */
    private static final long HIDE_IDLE_DURATION = 5000;
    /**
     * Interval between periodic play-history saves by savePlayHistoryRunnable.
     */
    private static final long HISTORY_DURATION = 1 * 60 * 1000;

    /**
     * Direction codes for handleSeekStart; each maps to the matching DPAD key code passed to the
     * seek helper.
     */
    private static final int DIR_SEEK_LEFT = -1;
    private static final int DIR_SEEK_RIGHT = +1;

    /**
     * Single handler for every delayed task in this fragment. onDestroy sets it to null, which is
     * why each use is guarded by a null check.
     */
    private DefaultWeakHandler<PlayerControlFragment> handler = new DefaultWeakHandler<>(this);

    private ImageView imgPlayOrPause;
    private PlayerView videoView;
    private PlayerAnimations animManager;

    private PosSeekBar seekBar;
    private TextView tvCurrTime;
    private TextView tvTotalTime;
    private TextView tvProgressBubble;
    private LinearLayout imgPauseState;

    private View layoutSecondRow;
    private View layoutTopBar;
    private View layoutBottomBar;
    private TextView tvVideoTitle;
    private TextView tvVideoTitleSmall;
    private TextView tvVideoTitleOnBottomBar;
    private TextView tvVideoResolution;
    private TextView tvSerieTip;
    private TextView tvSmallToBigTip;
    private TextView imgPayTip ;
    private TextView tvNetSpeed;
    private TextView tvLoadingNetSpeed;
    private TextView tvPlaySourceProvider;

    private View layoutLogoView;
    private View layoutLogoViewSmall;
    private View layoutLoadingView;

    private View layoutCommonErrorBig;
    private View layoutCommonErrorSmall;
    private TextView tvCommonErrorBig;
    private TextView tvCommonErrorSmall;
    /**
     * Tracks which seek key is held and whether a key seek is in progress; its key-up handling
     * decides when a seek ends. It is set to null in onDestroyView.
     */
    private SeekKeyHelper seekState = new SeekKeyHelper();
    /**
     * Geometry cached by updateProgressBubble to place the bubble. seekBarMax mirrors the max last
     * set through setDuration.
     */
    private int seekBarLeft, seekBarWidth, seekBarMax, bubbleWidth;

    /**
     * Wall-clock time of the latest seek key activity. seekRunnable reschedules itself while this
     * is non-zero and commits the seek once it reads zero.
     */
    private long lastSeekTime = 0;
    /**
     * Wall-clock time of the latest key activity that should postpone auto-hide. hideRunnable uses
     * it the same way seekRunnable uses lastSeekTime.
     */
    private long lastHideTime = 0;
    /**
     * Whether an ad was playing when the network was lost, so the restart on reconnect can resume
     * with the ad.
     */
    private boolean isNoNetworkPlayAd = false;
    private AbsPlayerActivity absPlayerActivity = null;

    /**
     * Set while the network is considered lost. It lets the reconnect branch restart a stalled
     * player even when no error layout is on screen.
     */
    private boolean isNoneNetwork = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        videoView = null;
        seekState = null;
        if (animManager != null) {
            animManager.releaseAnimations();
            animManager = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_player_control;
    }

    @Override
    protected void createView(LayoutInflater inflater, View v, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host is not an AbsPlayerActivity. Every later
        // call into the activity depends on this field.
        absPlayerActivity = (AbsPlayerActivity)activity;
        animManager = new PlayerAnimations();

        layoutSecondRow = v.findViewById(R.id.layout_second_row);
        layoutTopBar = v.findViewById(R.id.layout_top_bar);
        layoutBottomBar = v.findViewById(R.id.layout_bottom_bar);
        layoutLogoView = v.findViewById(R.id.layout_logo_big);
        layoutLogoViewSmall = v.findViewById(R.id.layout_logo_small);
        layoutLoadingView = v.findViewById(R.id.layout_loading);

        layoutCommonErrorBig = v.findViewById(R.id.layout_error_big);
        layoutCommonErrorSmall = v.findViewById(R.id.layout_error_small);
        tvCommonErrorBig = (TextView) v.findViewById(R.id.tv_error_text_big);
        tvCommonErrorSmall = (TextView) v.findViewById(R.id.tv_error_text_small);
        tvSmallToBigTip = (TextView) v.findViewById(R.id.tv_small_to_big_tip);
        imgPayTip = (TextView) v.findViewById(R.id.img_pay);
        tvLoadingNetSpeed = (TextView) v.findViewById(R.id.tx_loading_show_speed);

        tvVideoTitle = (TextView) v.findViewById(R.id.txtLogoTitle);
        tvVideoTitleSmall = (TextView) v.findViewById(R.id.txtLogoTitle_small);
        tvVideoTitleOnBottomBar = (TextView) v.findViewById(R.id.txtVideoTitle);
        tvVideoResolution = (TextView) v.findViewById(R.id.txtVideoResolution);
        tvSerieTip = (TextView) v.findViewById(R.id.player_tips1);
        imgPlayOrPause = (ImageView) v.findViewById(R.id.btn_play);

        seekBar = (PosSeekBar) v.findViewById(R.id.seekBar_progress);
        tvCurrTime = (TextView) v.findViewById(R.id.current_time);
        tvTotalTime = (TextView) v.findViewById(R.id.total_time);
        tvProgressBubble = (TextView) v.findViewById(R.id.txv_progress_bubble);
        imgPauseState = (LinearLayout) v.findViewById(R.id.btn_pause_state);

        tvNetSpeed = (TextView) v.findViewById(R.id.tv_net_speed);
        tvPlaySourceProvider = (TextView) v.findViewById(R.id.tv_play_source_provider);

        // INVISIBLE rather than GONE keeps the bubble laid out, so getWidth still returns its real
        // width when it is positioned before being shown.
        ViewUtils.setVisibilityIfChanged(tvProgressBubble, View.INVISIBLE);
        ViewUtils.setVisibilityIfChanged(layoutLoadingView, View.GONE);

        // Resets the bar and the current-time label. setCurrentProgress also writes this 0 into
        // the shared play-mode item when one exists.
        setCurrentProgress(0);
        setSecondProgress(0);
    }

    /**
     * Public hook for callers outside this fragment to hide the buffering indicator.
     */
    public void LoadingViewHide(){
        ViewUtils.setVisibilityIfChanged(layoutLoadingView, View.GONE);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Depends on absPlayerActivity having been set in createView. Otherwise the view stays
        // null and every player-dependent branch is skipped.
        videoView = getVideoView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns null when the activity has not been cast yet or exposes no player view. All callers
     * of videoView guard against that.
     */
    private PlayerView getVideoView() {
        Log.e(TAG,"ygd, PlayerControlFragment activity is null : " + (activity == null));
        PlayerView videoView = null;
        if (absPlayerActivity != null) {
            videoView = absPlayerActivity.getVideoView();
            Log.e(TAG,"ygd, PlayerControlFragment videoview is null : " + (videoView == null));
        }
        return videoView;
    }

    @Override
    public void onReceiveLocalBroadcast(String action, int type, Bundle bundle) {
        if (action.equals("action_ui_player_control_callback_changed")) {
            handlePlayerCallback(type, bundle);
        } else if(action.equalsIgnoreCase("action_ui_player_user_change_settings")) {
            handlePlayerUserChange(type, bundle);
        } else if (action.equals("action_ui_player_network_changed")) {
            handlePlayerNetworkChange(type, bundle);
        }
    }

    /**
     * Only types -1 and 0 are handled. -1 records the ad state and flags the network as lost, and
     * 0 tries to resume. Any other type is ignored.
     */
    private void handlePlayerNetworkChange(int type, Bundle bundle) {
        Logger.e(TAG, "ygd_network_send_local_receiver: type :" + type);
        if (type == -1) {
            if (videoView != null) {
                // Captured before anything else changes, so the reconnect path knows whether to
                // restart with the ad.
                isNoNetworkPlayAd = videoView.isAdPlaying();
            }
            ViewUtils.setVisibilityIfChanged(layoutLoadingView, View.GONE);
            isNoneNetwork = true;
        } else if (type == 0) {
            // Resumes when the no-network message is in the big error layout, or the small layout
            // is shown with that message, or the network was flagged lost while neither video nor
            // ad is playing. showCommonErrorLayout writes the same text into both error views, so
            // the big view's text reflects whichever layout is visible.
            if (((tvCommonErrorBig.isShown() && getString(R.string.dialog_msg_no_network).equals(tvCommonErrorBig.getText()))
                    || (tvCommonErrorSmall.isShown() && (getString(R.string.dialog_msg_no_network)).equals(tvCommonErrorBig.getText()))
                   || (isNoneNetwork == true && videoView != null && videoView.isPlaying() == false && videoView.isAdPlaying() == false))
                    && videoView != null) {
                // Restarts immediately (zero delay) and passes whether an ad was playing at
                // disconnect, then clears the error and loading overlays.
                videoView.playDelayedWithAd(0, isNoNetworkPlayAd);
                ViewUtils.setVisibilityIfChanged(layoutCommonErrorBig, View.GONE);
                ViewUtils.setVisibilityIfChanged(layoutCommonErrorSmall, View.GONE);
                ViewUtils.setVisibilityIfChanged(layoutLoadingView, View.GONE);
            }
            // If playback already recovered on its own, the stale overlays are still cleared.
            if (videoView != null && videoView.isPlaying()) {
                ViewUtils.setVisibilityIfChanged(layoutCommonErrorBig, View.GONE);
                ViewUtils.setVisibilityIfChanged(layoutCommonErrorSmall, View.GONE);
                ViewUtils.setVisibilityIfChanged(layoutLoadingView, View.GONE);
            }
            // Every type-0 broadcast clears the lost-network flag, whether or not playback was
            // restarted.
            isNoneNetwork = false;
        }

    }

    private void handlePlayerUserChange(final int type, final Bundle bundle) {
        // Only type 30 (resolution change) is acted on; other user-setting types are ignored.
        if (type == 30) {
            handlePlayerResolution(bundle);
        }
    }

    private void handlePlayerResolution(Bundle bundle) {
        // Bundle.getInt yields 0 when the key is missing, which is then passed straight to the
        // name lookup.
        final int resolution = bundle.getInt("resolution");
        if (tvVideoResolution != null) {
            tvVideoResolution.setText(PlayerOptionUtils.getResolutionName(resolution));
        }
    }

    @Override
    protected void setBroadcastFilter(IntentFilter intentFilter) {
        // These actions must stay in sync with the string comparisons in onReceiveLocalBroadcast.
        intentFilter.addAction("action_ui_player_control_callback_changed");
        intentFilter.addAction("action_ui_player_user_change_settings");
        intentFilter.addAction("action_ui_player_network_changed");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public boolean dispatchKeyEventForFragment(KeyEvent event) {
        // The key code is read before handleKeyUp runs, because that call may change the helper's
        // state. The tracking label must reflect the key that was seeking.
        int lastSeekKeyCode = -1;
        if(seekState != null)
            lastSeekKeyCode = seekState.getSeekKeyCode();

        if (seekState != null && seekState.handleKeyUp(event)) {
            // Taken before handleSeekOver so it measures the preview against the player's
            // still-unmoved position. For example, player at 60000 ms and preview at 90000 ms
            // gives 30.
            long step = getSeekStep();
            handleSeekOver();
            String label = null;
            if (KeyEvent.KEYCODE_DPAD_LEFT == lastSeekKeyCode) {
                label = "快退";
            } else if (KeyEvent.KEYCODE_DPAD_RIGHT == lastSeekKeyCode) {
                label = "快进";
            }
            if (!TextUtils.isEmpty(label)) {
                sendSeekEvent(label, step);
            }
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
                hideBottomAndTopBar();
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDownForFragment(int keyCode, KeyEvent event) {
        Log.e(TAG,"ygd  PlayerControlFragment onKeyDown  : ");
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                handleKeyCodeDpadUp();
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                handleKeyCodeDpadLeft();
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                handleKeyCodeDpadRight();
                break;
            }
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                handleKeyEnter();
                break;
            }
            default: {
                ret = false;
                break;
            }
        }
        return ret;
    }

    private void handleKeyEnter() {
        // Toggling is blocked for live or rotate content and while either the key helper or the
        // player reports a seek in progress. A null helper or player counts as not seeking.
        if (!isPlayLiveOrRotateBigModeType() && (seekState == null || (seekState != null && !seekState.isSeeking())) && (videoView == null || (videoView != null && !videoView.isSeeking()))) {
            // Bars are shown first. The play/pause toggle runs 100 ms later, so
            // showBottomAndTopBar's own icon refresh (posted at 30 ms) reads the old state before
            // switchPlayOrPause sets the new icon.
            showBottomAndTopBar();
            if(handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchPlayOrPause();
                    }
                }, 100);
            }
            // Refreshes the idle timestamp so a pending hideRunnable postpones hiding.
            lastHideTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns true only when a play mode exists and is a live or rotate type. Missing state or
     * mode yields false, which leaves seeking and play/pause enabled.
     */
    private boolean isPlayLiveOrRotateBigModeType(){
        PlayerMediaState mMediaState = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
        if(mMediaState != null){
            PlayEpisodeItem  playEpisodeItem = mMediaState.getPlayMode();
            if(playEpisodeItem != null){
              if(PlayEpisodeItem.isLiveType(playEpisodeItem.type) || PlayEpisodeItem.isRotateMode(playEpisodeItem.type))
                  return true;
            }
        }

        return false;
    }

    /**
     * Up only reveals the bars and restarts the idle countdown; it never changes playback.
     */
    private void handleKeyCodeDpadUp() {
        showBottomAndTopBar();
        lastHideTime = System.currentTimeMillis();
    }

    private void handleKeyCodeDpadLeft() {
        if (!isPlayLiveOrRotateBigModeType()) {
            handleSeekStart(DIR_SEEK_LEFT);
            lastHideTime = System.currentTimeMillis();
        }
    }

    private void handleKeyCodeDpadRight() {
        if (!isPlayLiveOrRotateBigModeType()) {
            handleSeekStart(DIR_SEEK_RIGHT);
            lastHideTime = System.currentTimeMillis();
        }
    }

    /**
     * Each key-down moves only the seek bar's preview position; the player is paused, not seeked.
     * Step by duration: under 5 minutes 10000 ms, under 2 hours 30000 ms, otherwise 50000 ms. For
     * example, a 3-minute video at progress 5000 moving left gives 5000 - 10000 = -5000, clamped
     * to 0. Moving right is clamped to the duration.
     */
    private void handleSeekStart(final int direction) {
        if (videoView != null) {
            if (direction == DIR_SEEK_LEFT) {
                seekState.startSeek(KeyEvent.KEYCODE_DPAD_LEFT);
            } else if (direction == DIR_SEEK_RIGHT) {
                seekState.startSeek(KeyEvent.KEYCODE_DPAD_RIGHT);
            }
            showBottomAndTopBar();
            lastSeekTime = System.currentTimeMillis();
            lastHideTime = System.currentTimeMillis();
            int seekPos = 50000;
            final int videoDuration = videoView.getDuration();
            if (videoDuration < DURATION_5_MINUTES) {
                seekPos = 10000;
            } else if (videoDuration < DURATION_2_HOURS) {
                seekPos = 30000;
            }
            final int currentProgress = seekBar.getProgress();
            final int duration = videoView.getDuration();
            int result = 0;
            if (direction == DIR_SEEK_LEFT) {
                result = currentProgress - seekPos;
                if (result < 0) {
                    result = 0;
                }
            } else if (direction == DIR_SEEK_RIGHT) {
                result = currentProgress + seekPos;
                if (result > duration) {
                    result = duration;
                }
            }
            final int forwardedProgress = result;
            // The preview is written into the seek bar, which handleSeekTo later reads as the
            // target. Position updates are ignored meanwhile because seekState reports seeking.
            seekBar.setProgress(forwardedProgress);
            Logger.e(TAG, "updateProgressBubble forwardedProgress : " + forwardedProgress);
            tvCurrTime.setText(TimeFormatter.formatTime(seekBar.getProgress()));
            updateProgressBubbleAndShow(forwardedProgress);
            // Playback is paused during the preview. The pause-request flag is cleared here and
            // set again in handleSeekTo once the seek is issued.
            if (videoView.isPlaying()) {
                videoView.setPauseRequest(false);
                videoView.pauseWithAd();
            }
            // Marks the player as seeking, which also blocks the enter-key toggle until the player
            // clears it.
            videoView.setSeeking(true);
        }
    }

    /**
     * Commits the previewed position with clamping. A target at or past the end becomes duration -
     * 6000, so 600000 of 600000 seeks to 594000. A target at or below 0 becomes 1000.
     */
    private void handleSeekTo() {

        if (seekBar != null && videoView != null) {
            int targetPositionMs = seekBar.getProgress();
            if (targetPositionMs >= videoView.getDuration()) {
                targetPositionMs = videoView.getDuration() - 6000;
            } else if (targetPositionMs <= 0) {
                targetPositionMs = 1000;
            }
            videoView.seekTo(targetPositionMs);
            videoView.setPauseRequest(true);
        }


    }

    /**
     * Runs on release of a seek key. It restarts the debounce by removing and reposting
     * seekRunnable with fresh timestamps, and hides the bubble.
     */
    private void handleSeekOver() {
        lastHideTime = System.currentTimeMillis();
        lastSeekTime = System.currentTimeMillis();
        if(handler != null) {
            handler.removeCallbacks(seekRunnable);
            handler.postDelayed(seekRunnable, SEEK_IDLE_DURATION);
        }
        ViewUtils.setVisibilityIfChanged(tvProgressBubble, View.INVISIBLE);
    }

    /**
     * Two-pass debounce. A non-zero lastSeekTime means activity happened since posting, so it
     * reposts for the remaining idle time and zeroes the stamp; a later pass that still sees zero
     * commits via handleSeekTo. For example, release at t=0 and a run at 600 ms gives remaining 0,
     * then the next pass seeks. A new key-down at 500 ms would push the commit to about 1100 ms. A
     * negative remainder just runs at once.
     */
    final Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            if (lastSeekTime != 0 && handler != null) {
                long progress = System.currentTimeMillis() - lastSeekTime;
                handler.postDelayed(this, SEEK_IDLE_DURATION - progress);
                lastSeekTime = 0;
            } else {
                handleSeekTo();
            }
        }
    };
    /**
     * Same two-pass pattern as seekRunnable, using HIDE_IDLE_DURATION. For example, the bars are
     * shown at 0 and a seek key is released at 4000 ms. The run at 5000 ms sees 1000 ms elapsed,
     * reposts for 4000 ms, zeroes the stamp, and hides at about 9000 ms.
     */
    final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {
                if (lastHideTime != 0){
                    long progress = System.currentTimeMillis() - lastHideTime;
                    handler.postDelayed(this, HIDE_IDLE_DURATION - progress);
                    lastHideTime = 0;
                }else {
                    hideBottomAndTopBar();
                    handler.removeCallbacks(hideRunnable);
                }
            }
        }
    };
    /**
     * Toggles from the player's current state and updates the icon: play while paused, pause while
     * playing. It also sends a tracking event with a label for each direction.
     */
    private void switchPlayOrPause() {
        if (videoView != null) {
            Log.e(TAG, "ygd switchPlayOrPause : 1111111111111");
            if (videoView.isPlaying()) {
                // When the player reports video see type 1 and a pay listener exists, the listener
                // is told the current video id before pausing. This reads the shared media state
                // without a null check.
                if(videoView.getVideoSeeType() == 1 && absPlayerActivity != null
                        && absPlayerActivity.getPlayerVideoLoginPayListener() != null){
                    PlayerMediaState mMediaState = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
                    if(mMediaState.getPlayMode() != null) {
                         String videoId = mMediaState.getPlayMode().videoId;
                         absPlayerActivity.getPlayerVideoLoginPayListener().onNeedPayVideo(videoId, videoView.getVideoSeeType(), false);
                    }
                }
                videoView.pauseWithAd();
                sendWidgetEvent("暂停");
                Log.e(TAG, "ygd switchPlayOrPause : 222222222222222");
                imgPlayOrPause.setImageResource(R.drawable.button_controller_play);
            } else {
                videoView.start();
                sendWidgetEvent("播放");
                Log.e(TAG, "ygd switchPlayOrPause : 333333333333");
                imgPlayOrPause.setImageResource(R.drawable.button_controller_pause);
            }
        }
    }

    /**
     * Refreshes the icon from the player's state 30 ms after the call rather than immediately: the
     * pause image while playing, the play image otherwise.
     */
    private void showPlayOrPause() {
        if (videoView != null && handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoView.isPlaying()) {
                        imgPlayOrPause.setImageResource(R.drawable.button_controller_pause);
                    } else {
                        imgPlayOrPause.setImageResource(R.drawable.button_controller_play);
                    }
                }
            }, 30);
        }
    }

    /**
     * Centers the bubble over the progress point: x = progress / max * barWidth + barScreenLeft -
     * bubbleWidth / 2. For example, max 600000, progress 150000, width 1200, left 100 and bubble
     * 80 give 300 + 100 - 40 = 360. It is also called on every position update, with the bubble
     * hidden.
     */
    private void updateProgressBubble(final int progress) {
        Log.d(TAG, "updateProgressBubble progress:" + progress);
        if (tvProgressBubble != null && seekBar != null) {
            tvProgressBubble.setText(TimeFormatter.formatTime(progress));
            seekBarWidth = seekBar.getWidth();
            final int[] location = new int[2];
            seekBar.getLocationOnScreen(location);
            seekBarLeft = location[0];
            bubbleWidth = tvProgressBubble.getWidth();
            Log.d(TAG, "updateProgressBubble  seekbarWidth:" + seekBarWidth + " bubbleWidth:" + bubbleWidth + " seekBarMax : " +seekBarMax + "  seekBarLeft: " + seekBarLeft);
            // center the bubble over the current progress position
            int leftMargin = (int) ((float) progress / seekBarMax * seekBarWidth) + seekBarLeft - bubbleWidth / 2;
            tvProgressBubble.setX(leftMargin);
            int bubbleParentWidth = ((ViewGroup)tvProgressBubble.getParent()).getWidth();
            Log.d(TAG, "updateProgressBubble leftMargin:" + leftMargin  + " bubbleParentWidth " + bubbleParentWidth);
        }
    }

    /**
     * Positions first and shows second, so the bubble never appears at its previous spot.
     */
    private void updateProgressBubbleAndShow(int progress) {
        updateProgressBubble(progress);
        ViewUtils.setVisibilityIfChanged(tvProgressBubble, View.VISIBLE);
    }

    /**
     * Keeps seekBarMax equal to the bar's max so the bubble math uses the same scale as the bar.
     */
    private void setDuration(int duration) {
        if (seekBar != null) {
            seekBar.setMax(duration);
            tvTotalTime.setText(TimeFormatter.formatTime(duration));
            seekBarMax = duration;
        }
    }

    private void setProgressAndDuration(int progress, int secProgress, int duration) {
        // Duration is applied before progress because a ProgressBar clamps progress to its current
        // max. Setting progress against an older, smaller max would cut it short.
        setDuration(duration);
        setCurrentProgress(progress);
        setSecondProgress(secProgress);
        seekBar.setEnabled(true);
    }

    /**
     * Negative values leave the bar, label and shared state untouched, but the bubble is still
     * repositioned. It also stores the position in the shared play-mode item. Any Exception or
     * Error is logged and swallowed, so a failure here never reaches the broadcast caller.
     */
    private void setCurrentProgress(int currentProgress) {
        try {
            if (seekBar != null && currentProgress >= 0) {
                seekBar.setProgress(currentProgress);
                tvCurrTime.setText(TimeFormatter.formatTime(currentProgress));
                PlayerMediaState mediaState = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
                if (mediaState != null) {
                    PlayEpisodeItem playModel = mediaState.getPlayMode();
                    if (playModel != null) {
                        playModel.progress = currentProgress;
                    }
                }
            }
            updateProgressBubble(currentProgress);
        }catch (Exception e){
            Logger.error("setCurrentProgress Exception: " + e);
        }catch (Error e){
            Logger.error("setCurrentProgress Error: " + e);
        }
    }

    private void setSecondProgress(int secondProgress) {
        // Negative buffered positions are ignored.
        if (seekBar != null && secondProgress >= 0) {
            seekBar.setSecondaryProgress(secondProgress);
        }
    }

    /**
     * Every call restarts the auto-hide countdown by removing and reposting hideRunnable, so
     * repeated key presses keep the bars up.
     */
    private void showBottomAndTopBar() {
        Logger.e("ygd", " *********************  showBottomAndTopBar");
        showBottomBar();
        showTopBar();
        showPlayOrPause();
        if(handler != null) {
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, HIDE_IDLE_DURATION);
        }

    }

    public void hideBottomAndTopBar() {
        hideBottomBar();
        hideTopBar();
    }

    public boolean isBottomBarShow(){
          return layoutBottomBar != null && layoutBottomBar.isShown();
    }

    /**
     * Also hides the pause indicator, which hiding the bars alone can bring back after 150 ms.
     */
    public void hideAllControlView(){
        hideBottomAndTopBar();
        hidePauseState();
    }

    /**
     * After the bar is hidden, a task 150 ms later shows the pause indicator if the player is
     * paused and the screen is in big mode.
     */
    private void hideBottomBar() {
        setVisibleWithAnim(layoutBottomBar, View.INVISIBLE);
        if (handler != null) {
            // show the pause state shortly after the control bar is hidden
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoView != null && !videoView.isPlaying()) {
                        if(absPlayerActivity != null){
                            if(absPlayerActivity.isPlayerScreenInBigMode()) {
                                showPauseState();
                            }
                        }
                        Log.e(TAG, "ygd hideBottomBar........................");
                    }
                }
            }, 150);
        }
    }

    private void showPauseState() {
        // The indicator appears only for a prepared, non-playing video.
        if (videoView != null && !videoView.isPlaying() && videoView.isVideoPrepared()) {
            ViewUtils.setVisibilityIfChanged(imgPauseState, View.VISIBLE);
        }
    }

    public void hidePauseState() {
        ViewUtils.setVisibilityIfChanged(imgPauseState, View.INVISIBLE);
    }

    /**
     * Requires a player view. Showing the bar also adjusts the second row for live content and
     * hides the pause indicator, which would otherwise overlap it.
     */
    private void showBottomBar() {
        if (videoView != null) {
            setVisibleWithAnim(layoutBottomBar, View.VISIBLE);
            hideSomeUiForLive();
            hidePauseState();
        }
    }

    /**
     * Hides the second row for live types and shows it for normal mode. Other types keep their
     * current visibility, as does missing state.
     */
    private void hideSomeUiForLive(){
        PlayerMediaState mMediaState  = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
        if(mMediaState != null){
            PlayEpisodeItem episodeItem  = mMediaState.getPlayMode();
            if(episodeItem != null){
               if(PlayEpisodeItem.isLiveType(episodeItem.type)){
                   ViewUtils.setVisibilityIfChanged(layoutSecondRow, View.INVISIBLE);
               }else if(PlayEpisodeItem.isNormalMode(episodeItem.type)){
                   ViewUtils.setVisibilityIfChanged(layoutSecondRow, View.VISIBLE);
               }
            }
        }
    }

    private void hideTopBar() {
        setVisibleWithAnim(layoutTopBar, View.INVISIBLE);
    }

    private void showTopBar() {
        setVisibleWithAnim(layoutTopBar, View.VISIBLE);
    }

    public void showPayTip() {
        ViewUtils.setVisibilityIfChanged(imgPayTip, View.VISIBLE);
    }

    public void hidePayTip() {
        ViewUtils.setVisibilityIfChanged(imgPayTip, View.GONE);
    }

    /**
     * The text is the same in both modes; only the top and right margins change (px10 in the small
     * window, px20 otherwise). The existing layout params object is modified in place.
     */
    public void switchPayTip(boolean isSmallWindow) {
        if(getActivity() != null && imgPayTip != null) {
            if (isSmallWindow) {
                imgPayTip.setText(ViewUtils.buildTrySeeTips(getActivity().getApplicationContext()));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgPayTip.getLayoutParams();
                layoutParams.topMargin = ViewUtils.getDimensionPixelSize(getActivity().getApplicationContext(), R.dimen.px10);
                layoutParams.rightMargin = ViewUtils.getDimensionPixelSize(getActivity().getApplicationContext(), R.dimen.px10);
            } else {
                imgPayTip.setText(ViewUtils.buildTrySeeTips(getActivity().getApplicationContext()));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgPayTip.getLayoutParams();
                layoutParams.topMargin = ViewUtils.getDimensionPixelSize(getActivity().getApplicationContext(), R.dimen.px20);
                layoutParams.rightMargin = ViewUtils.getDimensionPixelSize(getActivity().getApplicationContext(), R.dimen.px20);
            }
        }
    }

    /**
     * Sets the visibility directly, without animation. Returns true only when the value actually
     * changed; startAnimation is not called from here.
     */
    private boolean setVisibleWithAnim(final View view, int visibility) {
        final boolean isVisibility = visibility == View.VISIBLE ;
        Logger.debug("ygd", "********************* visibility : " + (visibility == view.getVisibility()) + "  isVisibility : " + isVisibility);
        if (view != null && visibility != view.getVisibility()) {
            view.setVisibility(visibility);
            return true;
        }
        return false;
    }

    /**
     * Picks the show or hide animation only for the top and bottom bars. Any other view, or a
     * released animation manager, gets none.
     */
    protected void startAnimation(View v, int visibility) {
        if(v != null && animManager != null) {
            switch (visibility) {
                case View.VISIBLE:
                    if (v == layoutTopBar) {
                        v.startAnimation(animManager.getTitlebarShowAnim());
                    } else if (v == layoutBottomBar) {
                        v.startAnimation(animManager.getRelatedShowAnim());
                    }
                    break;
                case View.INVISIBLE:
                case View.GONE:
                    if (v == layoutTopBar) {
                        v.startAnimation(animManager.getTitlebarHideAnim());
                    } else if (v == layoutBottomBar) {
                        v.startAnimation(animManager.getRelatedHideAnim());
                    }
                    break;
            }
        }
    }

    /**
     * Shows the logo variant for the current screen mode, only if it is not already on screen, and
     * hides the other variant. Big mode also fills in the provider text. A mode that is neither
     * big nor small changes nothing.
     */
    public void showLogoLayout() {
        if (absPlayerActivity != null) {
            if(absPlayerActivity.isPlayerScreenInBigMode()) {
                if (layoutLogoView != null && !layoutLogoView.isShown()) {
                    layoutLogoView.setVisibility(View.VISIBLE);
                    layoutLogoViewSmall.setVisibility(View.GONE);
                    showPlaySourceText();
                }
            }else if(absPlayerActivity.isPlayerScreenInSmallMode()){
                if (layoutLogoViewSmall != null && !layoutLogoViewSmall.isShown()) {
                    layoutLogoViewSmall.setVisibility(View.VISIBLE);
                    layoutLogoView.setVisibility(View.GONE);
                }
            }

        }
    }

    public void showPlaySourceText() {
        // Uses the provider name from shared media state when it is non-empty, otherwise a default
        // string resource.
        PlayerMediaState  mediaState = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
        String  provider = mediaState.getProvider();
        if(!TextUtils.isEmpty(provider) && tvPlaySourceProvider != null){
            tvPlaySourceProvider.setText(provider);
        }else {
            tvPlaySourceProvider.setText(getString(R.string.player_youku_provider));
        }
    }

    public void hideLogoLayout() {
        if (layoutLogoView != null) {
            layoutLogoView.setVisibility(View.GONE);
        }
        if (layoutLogoViewSmall != null) {
            layoutLogoViewSmall.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike switchCommonErrorLayout, this always makes one variant visible, even if no logo was
     * shown before.
     */
    public void switchLogoLayout(boolean isSmallWindow) {
        if (layoutLogoView != null && layoutLogoViewSmall != null) {
            if (isSmallWindow) {
                layoutLogoView.setVisibility(View.GONE);
                layoutLogoViewSmall.setVisibility(View.VISIBLE);
            } else {
                layoutLogoViewSmall.setVisibility(View.GONE);
                layoutLogoView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses getVisibility rather than isShown, so a layout counts as shown even when an ancestor is
     * hidden.
     */
    public boolean isCommonErrorShown() {
        return (layoutCommonErrorBig != null && layoutCommonErrorBig.getVisibility() == View.VISIBLE)
                || (layoutCommonErrorSmall != null && layoutCommonErrorSmall.getVisibility() == View.VISIBLE);
    }

    /**
     * Shows the error layout for the current screen mode and hides the other. The message goes
     * into both text views so a later mode switch shows the same text; the no-network reconnect
     * check relies on that.
     */
    public void showCommonErrorLayout(String msg) {

        if(absPlayerActivity != null) {
            if(absPlayerActivity.isPlayerScreenInBigMode()) {
                if (layoutCommonErrorBig != null) {
                    ViewUtils.setVisibilityIfChanged(layoutCommonErrorBig, View.VISIBLE);
                    ViewUtils.setVisibilityIfChanged(layoutCommonErrorSmall, View.GONE);
                    if (tvCommonErrorBig != null && tvCommonErrorSmall != null) {
                        tvCommonErrorBig.setText(msg);
                        tvCommonErrorSmall.setText(msg);
                    }
                }
            }else if(absPlayerActivity.isPlayerScreenInSmallMode()) {
                if (layoutCommonErrorSmall != null) {
                    ViewUtils.setVisibilityIfChanged(layoutCommonErrorSmall, View.VISIBLE);
                    ViewUtils.setVisibilityIfChanged(layoutCommonErrorBig, View.GONE);
                    if (tvCommonErrorBig != null && tvCommonErrorSmall != null) {
                        tvCommonErrorBig.setText(msg);
                        tvCommonErrorSmall.setText(msg);
                    }
                }
            }
        }
    }

    public void hideCommonErrorLayout() {
        if (layoutCommonErrorBig != null) {
            layoutCommonErrorBig.setVisibility(View.GONE);
        }
        if (layoutCommonErrorSmall != null) {
            layoutCommonErrorSmall.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps only while an error is actually on screen, so a mode change never brings up an error
     * that was hidden.
     */
    public void switchCommonErrorLayout(boolean isSmallWindow) {
        if (layoutCommonErrorBig != null && layoutCommonErrorSmall != null) {
            if(layoutCommonErrorBig.isShown() || layoutCommonErrorSmall.isShown()) {
                if (isSmallWindow) {
                    layoutCommonErrorBig.setVisibility(View.GONE);
                    layoutCommonErrorSmall.setVisibility(View.VISIBLE);
                } else {
                    layoutCommonErrorSmall.setVisibility(View.GONE);
                    layoutCommonErrorBig.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showSerieTip() {
        ViewUtils.setVisibilityIfChanged(tvSerieTip, View.VISIBLE);
    }

    private void hideSerieTip() {
        PlayerMediaState mediaState = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
        // hide the series tip when there is at most one episode
        if(mediaState.getSeriesList() != null && mediaState.getSeriesList().size() <= 1){
            ViewUtils.setVisibilityIfChanged(tvSerieTip, View.INVISIBLE);
        }
    }

    private void showSmallToBigTip() {
        // The tip only appears in small-screen mode. countDownTimer hides it when it finishes.
        if (absPlayerActivity != null && absPlayerActivity.isPlayerScreenInSmallMode()) {
            String tip  = getResources().getString(R.string.player_small_to_big_tip);
             ViewUtils.setVisibilityIfChanged(tvSmallToBigTip,View.VISIBLE );
            tvSmallToBigTip.setText(tip);
        }
    }

    public void hideSmallToBigTip() {
        ViewUtils.setVisibilityIfChanged(tvSmallToBigTip, View.GONE);
    }

    private void handlePlayerOnBufferUpdateLoading() {
        // The loading indicator is delayed by one second so short stalls never show it. The loaded
        // callback cancels it.
        if (handler != null) {
            handler.postDelayed(bufferUpdateLoadingRunnable, 1000);
        }
    }

    final Runnable bufferUpdateLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            // Loading is shown only when neither logo variant nor an error layout is visible;
            // otherwise it is forced hidden.
            if (layoutLogoView != null && layoutLogoViewSmall != null) {
                if(!layoutLogoView.isShown() && !layoutLogoViewSmall.isShown() && !isCommonErrorShown()) {
                    ViewUtils.setVisibilityIfChanged(layoutLoadingView, View.VISIBLE);
                }else {
                    ViewUtils.setVisibilityIfChanged(layoutLoadingView, View.GONE);
                }
            }
        }
    };

    private void handlePlayerOnBufferUpdateLoaded() {
        // Cancels a pending loading display before hiding the indicator, so a stall that ends
        // within the second never flashes it.
        if (handler != null) {
            handler.removeCallbacks(bufferUpdateLoadingRunnable);
        }
        ViewUtils.setVisibilityIfChanged(layoutLoadingView, View.GONE);
    }

    private void handlePlayerCallback(int type, Bundle bundle) {
        // Player callback types are integer codes. Type 8 resets the overlay for a new playback:
        // tips, loading, bars, pay tip and errors are cleared, the speed text is reset and the
        // logo is shown.
        if (type == 8) {
            showSerieTip();
            ViewUtils.setVisibilityIfChanged(layoutLoadingView, View.GONE);
            hideAllControlView();
            hidePayTip();
            hideCommonErrorLayout();
            tvNetSpeed.setText(getString(R.string.player_net_loading));
            showLogoLayout();
            showSmallToBigTip();
            // Records whether the network is down at this point so handlePlayerNetworkChange can
            // restart playback on reconnect.
            isNoneNetwork = !BaseApplication.isNetworkAvailable();
        }else if (type == 7) {
            Logger.e(TAG, "ygd  player  onPrepared ...........................");
            handlePlayerOnPrepared();
        }else if (type == 10) {
            handlePlayerOnPositionDuration(bundle);
        }else if (type == 18) {
            handlePlayerOnBufferUpdateLoading();
        } else if (type == 21) {
            handlePlayerOnBufferUpdateLoaded();
        } else if (type == 14) {
            // Copies the activity's title into all three title views, and only when it is
            // non-empty.
            if(absPlayerActivity != null) {
                String videoTitle = absPlayerActivity.getVideoTitle();
                if(!TextUtils.isEmpty(videoTitle)){
                    if(tvVideoTitle != null)
                       tvVideoTitle.setText(videoTitle);
                    if(tvVideoTitleSmall != null)
                        tvVideoTitleSmall.setText(videoTitle);
                    if (tvVideoTitleOnBottomBar != null)
                      tvVideoTitleOnBottomBar.setText(videoTitle);
                }
            }
        } else if (type == 15 || type == 13) {
            // nothing to update for these callbacks
        }else if (type == 19) { //netspeed
            // getInt is widened to long before multiplying by 1024, so the product cannot overflow
            // int. For example, 512 becomes 524288 before formatting. Zero or negative values
            // leave the text unchanged.
            long netSpeed = bundle.getInt("net_speed");
            if(netSpeed > 0) {
                String speedText = SpeedFormatter.formatSpeed(netSpeed * 1024);
                String netspeed = getString(R.string.player_net_speed) + " "+ speedText;
                tvNetSpeed.setText(netspeed);
                tvLoadingNetSpeed.setText(speedText);
            }
        } else if (type == 20){
            // Hides loading and refreshes the play/pause icon from the player's state.
            ViewUtils.setVisibilityIfChanged(layoutLoadingView, View.GONE);
            showPlayOrPause();
        } else if(type == 35){
            // Replaces the logo with the no-network error layout for the current screen mode.
            hideLogoLayout();
            showCommonErrorLayout(getResources().getString(R.string.dialog_msg_no_network));
        }
    }

    private void handlePlayerOnPrepared() {
        // Resets the bar to zero, starts the periodic history chain and saves position 0 at once.
        if (videoView != null) {
            hideLogoLayout();
            hideSerieTip();
            setProgressAndDuration(0, 0, 0);
            startSavePlayHistory();
            videoView.saveHistory(0);
            if (tvVideoResolution != null) {
                int resolution = videoView.getCurrentResolution();
                // The resolution label is hidden when the player reports no positive resolution.
                if (resolution > 0) {
                    String resolutionName = PlayerOptionUtils.getResolutionName(PlayerOptionUtils.normalizeFormat(resolution));
                    tvVideoResolution.setText(resolutionName);
                    tvVideoResolution.setVisibility(View.VISIBLE);
                } else {
                    tvVideoResolution.setVisibility(View.GONE);
                }
            }
            //add mid_advert paint pos on seekbar
            if (seekBar != null) {
                final ArrayList<Float> midPointsInfo = videoView.getMidPointsInfo();
                ArrayList<Integer> points = new ArrayList<Integer>();
                int len = midPointsInfo != null ? midPointsInfo.size() : 0;
                for (int i = 0; i < len; i++) {
                    Float midPoint = midPointsInfo.get(i);
                    Logger.e(TAG, "ygd  player  onPrepared mid_advert info(" + i + ") " + midPoint);
                    // Mid-ad points are multiplied by 1000 and truncated to ints to match the seek
                    // bar's millisecond scale, for example 12.5 becomes 12500. A null list yields
                    // no points.
                    points.add((int) (midPoint * 1000.0f));
                }

                seekBar.setPoints(points);
                boolean isShow =  !TextUtils.isEmpty(BaseApplication.getPrefStringOrEmpty("adm"));
                boolean isPlayerLog = BaseApplication.getPrefBoolean("player_log", false);
                Logger.e(TAG, "ygd  player  onPrepared mid_advert isShow : " + isShow);
                // Markers are painted only when the "adm" preference is non-empty or the
                // "player_log" flag is on.
                seekBar.setPaintPos(isShow || isPlayerLog);
            }
        }
    }

    private void handlePlayerOnPositionDuration(Bundle bundle) {
        // A position update means playback is running, so the logo, pause indicator and loading
        // overlays are cleared.
        hideLogoLayout();
        hidePauseState();
        ViewUtils.setVisibilityIfChanged(layoutLoadingView, View.GONE);
        int progress = bundle.getInt("progress");
        int secondProgress = bundle.getInt("second_progress");
        int duration = bundle.getInt("duration");
        // Updates are dropped while a key seek is in progress so they cannot overwrite the preview
        // position on the bar.
        if (seekState != null && !seekState.isSeeking()) {
            setProgressAndDuration(progress, secondProgress, duration);
        }
    }

    final Runnable savePlayHistoryRunnable = new Runnable() {
        @Override
        public void run() {
            // Saves the current position and reposts itself every minute. The chain stops when the
            // position is not positive, the player view is gone, or the handler is null.
            if (videoView != null && videoView.getCurrentPosition() > 0) {
                if (handler != null) {
                    videoView.saveHistory(videoView.getCurrentPosition());
                    handler.postDelayed(savePlayHistoryRunnable, HISTORY_DURATION);
                }
            }
        }
    };

    private void startSavePlayHistory() {
        if(handler != null) {
            // Removing first guarantees only one save chain runs, even if prepare fires more than
            // once.
            handler.removeCallbacks(savePlayHistoryRunnable);
            handler.postDelayed(savePlayHistoryRunnable, HISTORY_DURATION);
        }
    }

    /**
     * Ten-second countdown whose only effect is hiding the small-to-big tip when it finishes.
     * onDestroy cancels it.
     */
    final CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            hideSmallToBigTip();
        }
    };

    /**
     * Seconds between the seek bar's preview and the player's actual position. Integer division
     * truncates toward zero: 30500 ms gives 30 and -9999 ms gives -9.
     */
    private long getSeekStep() {
        int currentPosition = videoView != null? videoView.getCurrentPosition() : 0;
        int newPosition = seekBar != null ? seekBar.getProgress() : 0;
        return (newPosition - currentPosition) / 1000;
    }

    private void sendSeekEvent(String itemName, long step) {
        final UtTracker.TrackParams trackParams = new UtTracker.TrackParams();
        trackParams.objectTitle = itemName;
        trackParams.objectNum = "0";
        trackParams.objectType = "button";
        // Only the magnitude is reported; the direction is carried by the label.
        trackParams.objectValue = String.valueOf(Math.abs(step));
        // Show and video ids are attached only when an episode item is available.
        final PlayEpisodeItem episodeItem = getPlayEpisodeItem();
        if (episodeItem != null) {
            trackParams.objectId = episodeItem.showId;
            trackParams.rObjectId = episodeItem.videoId;
        }
        UtTracker.sendWidgetClickUt(getPageName(), trackParams);
    }

    private void sendWidgetEvent(String itemName) {
        final UtTracker.TrackParams trackParams = new UtTracker.TrackParams();
        trackParams.objectTitle = itemName;
        trackParams.objectNum = "0";
        trackParams.objectType = "button";
        final PlayEpisodeItem episodeItem = getPlayEpisodeItem();
        if (episodeItem != null) {
            trackParams.objectId = episodeItem.showId;
            trackParams.rObjectId = episodeItem.videoId;
        }
        UtTracker.sendWidgetClickUt(getPageName(), trackParams);
    }

    /**
     * Prefers the page name defined by BaseActivity, falls back to the activity's simple class
     * name, and returns null when detached.
     */
    private String getPageName() {
        if (getActivity() != null) {
            if (getActivity() instanceof BaseActivity) {
                return ((BaseActivity) getActivity()).getPageName();
            }
            return getActivity().getClass().getSimpleName();
        }
        return null;
    }

    private PlayEpisodeItem getPlayEpisodeItem(){
        PlayEpisodeItem  episodeItem = null;
        // Returns the current play-mode item only when a login/pay listener is present; otherwise
        // returns null even if shared state has one.
        if(absPlayerActivity != null && absPlayerActivity.getPlayerVideoLoginPayListener() != null) {
            PlayerMediaState mMediaState = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
            if (mMediaState.getPlayMode() != null) {
                episodeItem = mMediaState.getPlayMode();
            }
        }
        return episodeItem;
    }
}
