/*
 * Hosts the player's DexVideoView inside an AbsPlayerActivity and turns its callbacks and
 * remote-control keys into playback, ad, payment, history and error handling. Playback starts in
 * playVideo. It tears down the old stream, resets the per-video flags, stores the episode in the
 * shared PlayerMediaState singleton, fills the parameter map from preferences, then sets the data
 * source and registers the listener fields. Those listeners update flags (prepared, complete,
 * resolution switch, ad slots, see type) that key routing, history saving and error handling read
 * later, and they forward events through PlayerNotifier. Failures pass through showError, which
 * counts them per video and schedules delayed restarts on the weak handler before giving up. The
 * activity is held only weakly, and destroy() must be called so that pending posts are dropped.
 */
package com.youku.tv.player.ui.viewsupport;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tv.BaseApplication;
import com.tv.database.Favorite;
import com.tv.database.PlayHistory;
import com.tv.ui.model.DisplayItem;
import com.tv.util.UmengStat;
import com.youku.util.log.Logger;
import com.youku.tv.player.R;
import com.youku.tv.player.event.PlayerNotifier;
import com.youku.tv.player.control.PlayerMediaState;
import com.youku.tv.player.common.handler.DefaultWeakHandler;
import com.youku.tv.player.util.PlayStatReporter;
import com.youku.tv.player.util.PlayerOptionUtils;
import com.youku.tv.player.util.TimeFormatter;
import com.youku.tv.player.util.ToastUtils;
import com.youku.tv.player.util.ViewUtils;
import com.youku.tv.player.mode.PlayEpisodeItem;
import com.youku.tv.player.mode.settings.Settings;
import com.youku.tv.player.ui.activitys.AbsPlayerActivity;
import com.youku.tv.player.ui.fragments.PlayerControlFragment;
import com.youku.tv.player.ui.fragments.PlayerSettingFragment;
import com.youku.tv.plugin.common.singleton.SingletonManager;
import com.youku.tv.plugin.managers.cp.callback.SimplePlayerCpInfoListener;
import com.youku.tv.plugin.managers.cp.callback.SimplePlayerPluginListener;
import com.youku.tv.plugin.videoview.DexVideoView;
import com.youku.videoplayer.adverts.IAdvertControl;
import com.youku.videoplayer.media.IMediaPlayer;
import com.youku.videoplayer.videoview.IVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Must be constructed with an AbsPlayerActivity as its context. The activity must already hold the
 * control and settings fragments, because both are looked up once during construction, and
 * layout_video_view must contain dex_video_view.
 */
public class PlayerView extends FrameLayout {

    private static final String TAG = PlayerView.class.getSimpleName();

    /**
     * Weak so the view does not pin the activity. destroy() nulls the reference, after which
     * getActivity() returns null and most UI paths quietly do nothing.
     */
    private WeakReference<? extends AbsPlayerActivity> activityRef;
    /**
     * The process-wide PlayerMediaState from SingletonManager. It holds the current
     * PlayEpisodeItem (the play mode), the series list, the media and the resume-toast flag, all
     * read by other users of the singleton.
     */
    private PlayerMediaState dataManager;

    /**
     * Carries every delayed toast, pay tip and restart. destroy() clears its queue and nulls it,
     * and each poster checks for null, so nothing is posted afterwards.
     */
    private DefaultWeakHandler<PlayerView> handler;

    /**
     * Looked up once in findViews. Nearly every public method null-checks it and falls back to 0,
     * false or null.
     */
    private DexVideoView videoView;

    /**
     * Cached once in initFragments; null if the activity had no fragment with the expected id.
     */
    private PlayerControlFragment controlFragment;
    private PlayerSettingFragment settingFragment;

    private Context appContext;

    /**
     * Set by the first accepted completion and cleared only in resetPlayState. While true, later
     * completions and player errors are ignored and progress updates are not forwarded.
     */
    private boolean videoComplete = false;
    /**
     * Wall-clock times of the last completion and the last error callback, used for five-second
     * debounce windows. Both move forward even when a callback is dropped.
     */
    private long lastCompletionTime = 0;
    private long lastErrorTime = 0;
    /**
     * videoPrepared is set only when the main content prepares, while prepared is set on any
     * prepare, ads included. Key routing to the fragments requires videoPrepared.
     */
    private boolean videoPrepared = false;
    private boolean prepared = false;
    /**
     * Cleared on seek complete and on each new video; it is set true only through the public
     * setter.
     */
    private boolean seeking = false;
    /**
     * Parsed from the isMultiScreen param in playVideo; while true, playNextEpisode returns
     * without doing anything.
     */
    private boolean multiScreen = false;
    /**
     * Type reported by onVideoType. Value 1 triggers the near-end pay check and the pay tip,
     * PLAY_CONTROL codes -207 and -201 force 2, and 0 makes saveHistory use getDuration.
     */
    private int videoSeeType = 0;
    /**
     * Counts showError calls for the current video. It is reset to 0 only when playVideo gets a
     * vid that differs from a stored detail-type item.
     */
    private int errorCount = 0;
    /**
     * Last main ad slot reported by onAdShow (0, 1 or 2) and whether that slot is visible. The
     * slot is passed to sendAdStat for tagging.
     */
    private int adShowType = -1;
    private boolean adShowing = false;
    /**
     * Only type 3 is stored here. handleAdKeyDown reads both fields to route keys while that ad is
     * on screen.
     */
    private int adPromptType = -1;
    private boolean adPromptShowing = false;
    /**
     * True between the resolution change start and end callbacks; while set, the menu key does not
     * toggle settings.
     */
    private boolean switchingResolution = false;
    /**
     * Set just before setDataSource so that onPrepared can log how long loading took.
     */
    private long loadStartTime = 0;


    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Chains through the two-argument constructor to the three-argument one, so init runs once per
     * instance.
     */
    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void init(Context ctx) {
        setId(View.generateViewId());

        // Any non-Activity context throws. An Activity that is not an AbsPlayerActivity passes
        // this check but fails with ClassCastException at the cast below.
        if (!(ctx instanceof Activity)) {
            throw new RuntimeException("ctx must be AbsPlayerActivity");
        }

        AbsPlayerActivity activity = (AbsPlayerActivity) ctx;
        activityRef = new WeakReference<>(activity);

        // Inflation must come before findViews, which searches the inflated layout for
        // dex_video_view.
        View.inflate(ctx, R.layout.layout_video_view, this);
        appContext = ctx.getApplicationContext();
        handler = new DefaultWeakHandler<>(this);
        // Shared instance, so the play mode and flags written here are visible to every other
        // holder of the singleton.
        dataManager = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
        findViews();
        initFragments();
    }

    /**
     * Runs once from init; later code never looks the view up again.
     */
    private void findViews() {
        videoView = findViewById(R.id.dex_video_view);
    }

    /**
     * The settings panel starts hidden. Visibility of the control fragment is left to the activity
     * and to hideControlForEpisodeType.
     */
    private void initFragments() {
        settingFragment = getPlayerSettingFragment();
        controlFragment = getPlayerControlFragment();
        hideSettingFragment();
    }

    /**
     * Looks the fragment up afresh on each call and returns null once the activity is gone.
     * closeTrueViewAdOrLogo uses this, while most code uses the cached controlFragment.
     */
    public PlayerControlFragment getPlayerControlFragment() {
        if (getActivity() != null) {
            return (PlayerControlFragment) getActivity().findFragment(R.id.player_control_fragment);
        }
        return null;
    }

    public PlayerSettingFragment getPlayerSettingFragment() {
        if (getActivity() != null) {
            return (PlayerSettingFragment) getActivity().findFragment(R.id.player_settings_fragment);
        }
        return null;
    }

    /**
     * Forwards to the settings fragment when it is shown, otherwise to the control fragment when
     * it is active. The result is always false, so the caller keeps processing the event.
     */
    public boolean dispatchKeyEventToFragment(KeyEvent event) {
        if (settingFragment != null && AbsPlayerActivity.isFragmentShow(settingFragment)) {
            settingFragment.dispatchKeyEventForFragment(event);
        } else if (controlFragment != null && AbsPlayerActivity.isFragmentActive(controlFragment)) {
            controlFragment.dispatchKeyEventForFragment(event);
        }
        return false;
    }

    /**
     * @return true if the key event was consumed
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Order matters. Repeats of menu, enter and center are swallowed first, then ad keys are
        // handled, then every key is swallowed until the activity reports prepared. Only after
        // that are menu, down and the visible fragments considered. Fragments receive keys only
        // once the main video is prepared; before that the method returns false so the activity
        // can fall back.
        Logger.d(TAG, "defineOnKeyDown keyCode : " + keyCode + " ,event : " + event);
        if (event.getRepeatCount() > 0) {
            switch (keyCode) {
                // menuKeyCode : 82
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    return true; // consume repeats, only respond to a single key down
            }
        }

        // Ad handling runs before the prepared check, so ad keys work while the main content is
        // still loading.
        if (handleAdKeyDown(keyCode, event)) {
            return true;
        } else if (!getActivity().isPrepared()) {
            return true;
        }

        // During a resolution switch, menu skips the toggle and is routed to a visible fragment
        // like any other key.
        if (keyCode == KeyEvent.KEYCODE_MENU && !isSwitchingResolution()) {
            return toggleSettingsFragment();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return toggleEpisodeFragment();
        } else if (settingFragment != null && AbsPlayerActivity.isFragmentShow(settingFragment)) {
            if (isVideoPrepared()) {
                return settingFragment.onKeyDownForFragment(keyCode, event);
            } else {
                return false;
            }
        } else if (controlFragment != null && AbsPlayerActivity.isFragmentActive(controlFragment)) {
            if (isVideoPrepared()) {
                return controlFragment.onKeyDownForFragment(keyCode, event);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true when the key was taken by an ad. While an ad plays, down, enter, center, right,
     * up, left and menu are all consumed whether or not they had any effect, and other keys return
     * false. When the type 3 ad is showing, only down and up are consumed.
     */
    private boolean handleAdKeyDown(int keyCode, KeyEvent event) {
        Logger.d(TAG, "adOnKeyDown keyCode : " + keyCode + " ,event : " + event);
        if ((videoView != null && videoView.isAdPlaying())) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Closes the ad only if it is a closable TrueView ad, then restores the logo. The
                // close stat is recorded for adShowType even when nothing could be closed.
                closeTrueViewAdOrLogo();
                sendAdStat("广告_关闭广告", adShowType);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // The detail URL comes from the advert side. With an empty URL or no activity, the
                // key is still consumed with no effect.
                Map<Object, Object> actionVals = getAdvertAction("yk_player_event_ad_detail");
                String detailUrl = (String)actionVals.get("yk_player_event_ad_detail");
                if (!TextUtils.isEmpty(detailUrl) && getActivity() != null) {
                    // Sends pause_play false to the advert side before pausing, hides the loading
                    // view, then opens the detail page in the app with source 0.
                    setPauseRequest(false);

                    videoView.pause();
                    if (controlFragment != null) {
                        controlFragment.LoadingViewHide();
                    }

                    sendAdStat("广告_查看详情", adShowType);
                    getActivity().innerH5Detail(detailUrl, 0);
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                Map<Object, Object> actionVals = getAdvertAction("yk_player_event_ad_is_vip");
                // The advert side must return a Boolean under this key, because it is unboxed
                // directly. A non-VIP user is paused with the pause-ad size, a VIP stat is sent,
                // and the pay-VIP flow starts.
                boolean isVip = (Boolean)actionVals.get("yk_player_event_ad_is_vip");
                if (!isVip && getActivity() != null && getActivity().getPlayerVideoLoginPayListener() != null) {
                    pauseWithAd();
                    sendVipAction();
                    getActivity().getPlayerVideoLoginPayListener().onNeedPayVip();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyCode == KeyEvent.KEYCODE_MENU) {
                // consume
                return true;
            }
        } else if (videoView != null && adPromptType == 3 && adPromptShowing) {
            // Down closes the type 3 ad through the close action and records a stat tagged with
            // slot 3.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                closeAdPause();
                sendAdStat("广告_关闭广告", 3);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Up first hides the settings panel and the control bars, then opens the detail
                // page with source 3 if a URL is present.
                if (getActivity() != null) {
                    if (AbsPlayerActivity.isFragmentShow(settingFragment)) {
                        hideSettingFragment();
                    }
                    if (AbsPlayerActivity.isFragmentShow(controlFragment)) {
                        controlFragment.hideBottomAndTopBar();
                    }
                }

                Map<Object, Object> actionVals = getAdvertAction("yk_player_event_ad_pause_detail");
                String detailUrl = (String)actionVals.get("yk_player_event_ad_pause_detail");
                if (!TextUtils.isEmpty(detailUrl) && getActivity() != null) {
                    sendAdStat("广告_查看详情", 3);
                    getActivity().innerH5Detail(detailUrl, 3);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Hides the settings panel if it is shown, otherwise opens it at animation index 0. The key is
     * always reported as consumed.
     */
    private boolean toggleSettingsFragment() {
        if (AbsPlayerActivity.isFragmentShow(settingFragment)) {
            hideSettingFragment();
        } else {
            settingFragment.setAnimIndex(0);
            showSettingFragment();
        }
        return true;
    }

    /**
     * Returns false while the settings panel is shown. Otherwise it opens the panel at animation
     * index 1, but only when the series has more than one entry, and consumes the key either way.
     * With a null or single-entry series the key vanishes with no visible effect.
     */
    private boolean toggleEpisodeFragment() {
        if (AbsPlayerActivity.isFragmentShow(settingFragment)) {
            return false;
        } else {
            List<DisplayItem.Serie> seriesList = dataManager.getSeriesList();
            if (seriesList != null && seriesList.size() > 1) {
                // 系列视频数量大于1
                settingFragment.setAnimIndex(1);
                showSettingFragment();
            }
            return true;
        }
    }

    /**
     * Hiding allows state loss, so it can run after the activity has saved its state. Both show
     * and hide use the bottom slide animations.
     */
    public void hideSettingFragment() {
        if (getActivity() != null) {
            getActivity().hideFragmentAllowingStateLoss(settingFragment, R.anim.fragment_slide_in_from_bottom
                    , R.anim.fragment_slide_out_to_bottom);
        }
    }

    /**
     * A no-op once the activity reference is gone.
     */
    public void showSettingFragment() {
        if (getActivity() != null) {
            getActivity().showFragment(settingFragment, R.anim.fragment_slide_in_from_bottom
                    , R.anim.fragment_slide_out_to_bottom);
        }
    }

    /**
     * Null after destroy() or after the activity has been collected; callers check for null before
     * using the activity.
     */
    public AbsPlayerActivity getActivity() {
        return activityRef != null && activityRef.get() != null ? activityRef.get() : null;
    }

    /**
     * Passes the map straight to DexVideoView.initialize, or does nothing without a video view.
     */
    public void setPlayerParams(Map<Object, Object> params) {
        if (videoView != null) {
            videoView.initialize(params);
        }
    }

    /**
     * Compares the incoming vid with the play mode still stored from the previous video, so it
     * must run before setCurrentPlayEpisodeItem. The count resets only for detail-type items. A
     * retry of the same vid keeps its count, which is how showError escalates.
     */
    private void resetErrorIfVideoChanged(String vid) {
        PlayEpisodeItem episodeItem = dataManager.getPlayMode();
        if (episodeItem != null && PlayEpisodeItem.isDetailType(episodeItem.type) && episodeItem != null) {
            String curVid = episodeItem.videoId;
            if (vid != null && !vid.equals(curVid)) {
                // video changed, reset error count
                errorCount = 0;
            }
        }
    }

    /**
     * Resets the ad slots to -1, which matches none of the types onAdShow reports, so old ad state
     * cannot steer key handling for the new video.
     */
    private void resetAdState() {
        adShowType = -1;
        adShowing = false;
        adPromptType = -1;
        adPromptShowing = false;
    }

    /**
     * Clears the per-video flags and zeroes both debounce timestamps, so the new video's first
     * completion or error falls outside the five-second windows.
     */
    private void resetPlayState() {
        setVideoPrepared(false);
        setSwitchingResolution(false);
        setSeeking(false);
        setPrepared(false);
        setVideoComplete(false);
        multiScreen = false;
        lastCompletionTime = 0;
        lastErrorTime = 0;
        videoSeeType = 0;
    }

    /**
     * Starts playback of vid. An empty vid or a null params shows a toast and returns. params must
     * also hold a PlayEpisodeItem under play_episode_item. The caller's map is modified in place:
     * the item entry is removed and the player keys are added before the map goes to
     * setDataSource. Nothing happens if the video view or the activity is gone.
     */
    public void playVideo(String vid, Map<Object, Object> params) {
        if(TextUtils.isEmpty(vid)) {
            Logger.e(TAG, "setDataSource video is null.");
            showToast(getResources().getString(R.string.player_video_id_error), 0);
            return;
        }
        if (params == null) {
            Logger.e(TAG, "setDataSource params is null");
            showToast(getResources().getString(R.string.player_video_param_error), 0);
            return;
        }

        if (videoView != null && getActivity() != null) {
            Logger.e(TAG, "player_detail_loading_time : setDataSource start..........");
            // Tears down any previous stream first, since this is reached from retries, episode
            // changes and live redirects alike.
            stopPlayer();
            releasePlayer();
            // Start of the load-time measurement that onPrepared logs.
            loadStartTime = System.currentTimeMillis();
            // Forwarding is disabled here and re-enabled only in onPrepared for the main content.
            PlayerNotifier.notifyCallbackDisabled();
            // Closes the settings panel so the new video starts without it.
            hideSettingFragment();

            // reset error/video changed
            resetErrorIfVideoChanged(vid);

            // reset advertisement state
            resetAdState();

            // reset status
            resetPlayState();

            // The stored play mode is PlayEpisodeItem.copyOf of the item; everything below reads
            // the caller's item directly.
            PlayEpisodeItem playEpisodeItem = (PlayEpisodeItem) params.get("play_episode_item");
            setCurrentPlayEpisodeItem(PlayEpisodeItem.copyOf(playEpisodeItem));

            // A missing value parses as false. A non-String value throws ClassCastException, which
            // is caught and also gives false.
            try {
                String isMultiScreenStr = (String) params.get("isMultiScreen");
                this.multiScreen = Boolean.parseBoolean(isMultiScreenStr);
            } catch (Exception e) {
                multiScreen = false;
            }
            Logger.e(TAG, "ygd  playEpisodeItem : " + playEpisodeItem.toString());
            // Positions are in milliseconds and the player takes whole seconds, so 125400 becomes
            // 125.
            int startPosition = playEpisodeItem.position / 1000;
            // A saved position arms the series flag, which makes the progress listener show a
            // resume toast once.
            if (playEpisodeItem.position > 0) {
                // need show toast last play point.
                setNeedToastSeriePoint(true);
            }

            String cookie = playEpisodeItem.cookie;

            // The item is not handed to the player; only the string values derived from it are.
            params.remove("play_episode_item");
            params.put("yk_player_event_video_start_position", String.valueOf(startPosition));
            params.put("yk_player_event_user_cookie", cookie);
            params.put("userid", playEpisodeItem.uid);
            params.put("yk_player_event_pre_fullscreen", String.valueOf(getActivity().isPlayerScreenInBigMode()));
            // cookie and uid are copied as they are, so a null in the item becomes a null map
            // value.
            params.put("vvFrom", String.valueOf(playEpisodeItem.vvFrom));

            // Pre-roll ads default to on unless the caller set this key, as playDelayedWithAd
            // does.
            if (!params.containsKey("yk_player_event_ad_pre_play")) {
                params.put("yk_player_event_ad_pre_play", true);
            }
            // Live items are flagged with the string true.
            if (PlayEpisodeItem.isLiveType(playEpisodeItem.type)) {
                params.put("yk_player_event_is_live_video", "true");
            }

            // pt is set to 1 whenever the caller gave no rotate-video key.
            if (!params.containsKey("yk_player_event_is_rotate_video")) {
                params.put("pt", "1");
            }

            // Stored preferences for aspect ratio, quality, language, skipping and the extra keys
            // are added after the per-call keys.
            setSettingsParams(params);

            if (TextUtils.isEmpty(vid)) {
                vid = "XNzgyODExNDY4";
            }

            // Runs after the new play mode was stored, so it sees the new item's type.
            hideControlForEpisodeType();
            videoView.setDataSource(vid, params);
            // Listeners are registered after setDataSource on every call, reusing the same
            // listener objects each time.
            setPlayerCallbacks();
            // Tells the activity which episode is now playing, passing the caller's item.
            if (getActivity() != null && getActivity().getPlayerVideoEpisodeListener() != null) {
                getActivity().getPlayerVideoEpisodeListener().onEpisodeChanged(playEpisodeItem);
            }
            Logger.e(TAG, "ygd VideoView*********************11111111  vid :  " + vid);
        }

        Logger.e(TAG, "ygd VideoView*********************222222222  vid :  " + vid);
    }

    // Hides the control fragment for episode types that play without it.
    private void hideControlForEpisodeType() {
        // Reads the play mode just stored by playVideo; only control-hidden types change anything
        // here.
        if (dataManager != null && dataManager.getPlayMode() != null) {
            PlayEpisodeItem itemEpisode = dataManager.getPlayMode();
            if (PlayEpisodeItem.isControlHiddenType(itemEpisode.type)) {
                if(getActivity() != null) {
                    getActivity().hideFragmentAllowingStateLoss(controlFragment);
                }
            } else if (PlayEpisodeItem.isLiveType(itemEpisode.type)) {
            }
        }
    }

    private void setCurrentPlayEpisodeItem(PlayEpisodeItem episodeItem) {
        dataManager.setPlayMode(episodeItem);
    }

    private void setNeedToastSeriePoint(boolean need) {
        dataManager.setSeriesFlag(need);
    }

    public int getVideoSeeType() {
        return videoSeeType;
    }

    /**
     * Fills the pre_ keys from preferences. The stored quality, which defaults to
     * player_default_quality or else the HD option string, is parsed to a level. A logged-out user
     * with level 4 or more is sent 3, and the stored setting is rewritten to FORMAT_HD2. Example:
     * level 5 with no login sends 3, and later calls read the rewritten value.
     */
    private void setSettingsParams(Map<Object, Object> params) {
        int viewMode = PlayerOptionUtils.parseAspectRatio(BaseApplication.getPrefString(Settings.aspectRatio,
                Settings.SettingOption.ASPECT_RATIO_ORIGINAL.getValue()));//ViewMode
        // Only the first slot carries the aspect mode; the other three are -1.
        params.put("yk_player_event_pre_screen_percent", new int[]{viewMode, -1, -1, -1});
        String defaultQuality = BaseApplication.getPrefString("player_default_quality"
                , ViewUtils.getStringSafe(appContext, R.string.lib_option_value_format_hd));
        int definitionStream = PlayerOptionUtils.parseResolution(BaseApplication
                .getPrefString(Settings.quality, defaultQuality));//definition
        if (definitionStream >= 4 && !BaseApplication.isLogined) {
            definitionStream = 3;
            BaseApplication.putPrefString(Settings.quality, Settings.SettingOption.FORMAT_HD2.getValue());
        }
        params.put("yk_player_event_pre_definition", String.valueOf(definitionStream));

        String language = BaseApplication.getPrefString(Settings.language, Settings.SettingOption.LANGUAGE_CH.getValue());//language
        // A code from the series data wins. parseLanguageCode on the stored name is the fallback
        // when the helper finds none.
        String lang = dataManager.getSeriesHelper().findLanguageCode(language);
        if (lang == null) {
            lang = PlayerOptionUtils.parseLanguageCode(language);
        }
        params.put("yk_player_event_pre_language", lang);

        // A single switch drives both header and tail skipping, and it defaults to on.
        boolean isSkip = PlayerOptionUtils.isSwitchOn(BaseApplication.
                getPrefString(Settings.skipHeadAndTail, ViewUtils.getStringSafe(appContext, R.string.lib_option_value_on)));//skipHeadTail
        params.put("yk_player_event_pre_jump_header", String.valueOf(isSkip));
        params.put("yk_player_event_pre_jump_tail", String.valueOf(isSkip));

        params.put("yk_player_event_is_from_record", "false");
        Logger.e(TAG, "adf:::  " + BaseApplication.getPrefStringOrEmpty("adf"));
        // Copies three stored strings, empty when unset, into numbered extra keys.
        params.put("extra_10000", BaseApplication.getPrefStringOrEmpty("adf"));
        params.put("extra_10001", BaseApplication.getPrefStringOrEmpty("adp"));
        params.put("extra_10002", BaseApplication.getPrefStringOrEmpty("adm"));
    }

    /**
     * Binds the listener fields below to the video view; playVideo calls this after each
     * setDataSource.
     */
    private void setPlayerCallbacks() {
        if (videoView != null) {
            videoView.setOnBufferingUpdateListener(bufferingListener);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnErrorListener(errorListener);
            videoView.setOnSeekCompleteListener(seekCompleteListener);
            videoView.setOnInfoListener(infoListener);
            videoView.setOnVideoSizeChangedListener(videoSizeListener);
            videoView.setOnVideoLoadingListener(loadingListener);
            videoView.setOnVideoProgressChangeListener(progressListener);
            videoView.setOnVideoSkipListener(skipListener);
            videoView.setOnVideoResolutionChangeListener(resolutionListener);
            videoView.setOnVideoExtraInfoListener(extraInfoListener);
            videoView.setOnAdShowListener(adShowListener);
            videoView.setOnVideoTypeListener(videoTypeListener);
            videoView.setOnVideoNetSpeedListener(netSpeedListener);
            videoView.setOnPlayerActionListener(playerActionListener);
            videoView.setPlayerPluginListener(pluginListener);
        }

        Logger.e(TAG, "ygd" + " setPlayerCallbacks dexVideoView == null : " + (videoView == null));
    }

    // 播放下一个视频
    public void playNextEpisode() {
        // Skipped in multi-screen mode. The current index is found by videoId; if the current
        // video is not in the list, the index stays 0 and playback moves to entry 1. Example:
        // series [A, B, C] while B plays gives index 1 and plays C. When the current entry is
        // last, the all-played path below runs. With no series at all, the current item replays
        // from the start after one second.
        if (multiScreen || getActivity() == null || dataManager == null) {
            return;
        }

        PlayEpisodeItem playMode = dataManager.getPlayMode();
        if (playMode == null) {
            return;
        }

        String currentVideoId = playMode.videoId;
        List<DisplayItem.Serie> seriesList = dataManager.getSeriesList();
        if (seriesList != null && seriesList.size() > 0) {
            int index = 0;
            for (int i = 0; i < seriesList.size(); ++i) {
                DisplayItem.Serie serie = seriesList.get(i);
                if (serie != null && currentVideoId != null && currentVideoId.equals(serie.videoid)) {
                    index = i;
                    break;

                }
            }

            if (index + 1 < seriesList.size()) {
                int nextEpisode = index + 1;
                // Takes the first later entry with a non-empty videoId. nextEpisode starts at
                // index + 1, so if no later entry has one, that entry is used anyway.
                for (int i = index + 1; i < seriesList.size(); ++i) {
                    DisplayItem.Serie nextSerie = seriesList.get(i);
                    if (nextSerie != null && !TextUtils.isEmpty(nextSerie.videoid)) {
                        nextEpisode = i;
                        break;
                    }
                }

                DisplayItem.Serie nextSerie = seriesList.get(nextEpisode);
                DisplayItem.Media media = dataManager.getMedia();
                if (media != null && nextSerie != null) {
                    // Built as type 10 at position 0, with cookie and uid taken from the app-wide
                    // login fields.
                    PlayEpisodeItem nextPlayMode = new PlayEpisodeItem();
                    nextPlayMode.videoId = nextSerie.videoid;
                    nextPlayMode.showId = media.showid;
                    nextPlayMode.position = 0;
                    nextPlayMode.title = nextSerie.title;
                    nextPlayMode.index = nextEpisode;
                    nextPlayMode.imgUrl = media.img_v;
                    nextPlayMode.type = 10;
                    nextPlayMode.cookie = BaseApplication.cookie;
                    nextPlayMode.uid = BaseApplication.uid;
                    nextPlayMode.vvFrom = getActivity().getVVFrom();

                    // play next
                    playEpisode(nextPlayMode);
                }
                // Returns here even when media or the entry is null, so the all-played path below
                // does not run for those cases.
                return;
            }
        }

        // Last entry reached: shows the all-played toast for the item's type, stops the stream and
        // shrinks a big-mode screen before restarting the series.
        if (getActivity() != null && dataManager.getPlayMode() != null) {
            showToastWithType(dataManager.getPlayMode().type, getResources().getString(R.string.player_selected_episodes_all_played), 0);
            stopPlayer();
            releasePlayer();
            // Size mode 2 is requested only when the player is in big mode.
            if (getActivity().isPlayerScreenInBigMode()) {
                getActivity().switchPlayerScreenSize(2);
            }
            if (seriesList != null && seriesList.size() > 0) {
                // Defaults to entry 0 if no entry has a videoId.
                int nextEpisode = 0;
                for (int i = 0; i < seriesList.size(); ++i) {
                    DisplayItem.Serie nextSerie = seriesList.get(i);
                    if (nextSerie != null && !TextUtils.isEmpty(nextSerie.videoid)) {
                        nextEpisode = i;
                        break;
                    }
                }

                DisplayItem.Serie nextSerie = seriesList.get(nextEpisode);
                DisplayItem.Media media = dataManager.getMedia();
                if (nextSerie != null && media != null) {
                    PlayEpisodeItem nextPlayMode = new PlayEpisodeItem();
                    nextPlayMode.videoId = nextSerie.videoid;
                    nextPlayMode.showId = media.showid;
                    nextPlayMode.position = 0;
                    nextPlayMode.title = nextSerie.title;
                    nextPlayMode.index = nextEpisode;
                    nextPlayMode.imgUrl = media.img_v;
                    nextPlayMode.type = 10;
                    nextPlayMode.cookie = BaseApplication.cookie;
                    nextPlayMode.uid = BaseApplication.uid;
                    nextPlayMode.vvFrom = getActivity().getVVFrom();

                    playEpisode(nextPlayMode);
                }
                return;
            }

            // Reached only with a null or empty series list; replays the stored item from position
            // 0.
            replayDelayed(1000);

        }
    }

    /**
     * Stops a playing stream, then hands the item to playVideo in a fresh map, so no
     * caller-supplied player keys are carried over.
     */
    public void playEpisode(final PlayEpisodeItem episodeItem) {
        if (isPlaying()) {
            stopPlayer();
            releasePlayer();
        }
        final HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("play_episode_item", episodeItem);
        playVideo(episodeItem.videoId, params);
    }

    /**
     * Stops any playing stream now. After the delay it plays the stored play mode again with
     * pre-roll ads set to enableAd, keeping the item's saved position, unlike replayDelayed.
     * Nothing is scheduled once destroy() has nulled the handler.
     */
    public void playDelayedWithAd(int delay, final boolean enableAd) {

        if (isPlaying()) {
            stopPlayer();
            releasePlayer();
        }

        if (handler == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The play mode is read when the runnable runs, so an item stored in the meantime
                // is the one played.
                PlayEpisodeItem playEpisodeItem = dataManager.getPlayMode();
                if (playEpisodeItem != null) {
                    HashMap<Object, Object> params = new HashMap<>();
                    params.put("yk_player_event_ad_pre_play", enableAd);
                    params.put("play_episode_item", playEpisodeItem);
                    playVideo(playEpisodeItem.videoId, params);
                }
            }
        }, delay);
    }

    public void playDelayed(int delay) {
        playDelayedWithAd(delay, true);
    }

    /**
     * Same delayed restart as playDelayed, but it rewinds to position 0 and leaves the ad key to
     * playVideo's default.
     */
    public void replayDelayed(int delay) {
        if (isPlaying()) {
            stopPlayer();
            releasePlayer();
        }
        if (handler == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayEpisodeItem playEpisodeItem = dataManager.getPlayMode();
                if (playEpisodeItem != null) {
                    // Mutates the stored play mode itself, so the rewind sticks, and playVideo
                    // does not arm the resume toast.
                    playEpisodeItem.position = 0;
                    HashMap<Object, Object> params = new HashMap<>();
                    params.put("play_episode_item", playEpisodeItem);
                    playVideo(playEpisodeItem.videoId, params);
                }
            }
        }, delay);
    }

    /**
     * Each of these getters asks the player for video_info and reads one key. A missing map gives
     * the empty default, and a map without the key gives null.
     */
    private String getShowIdFromSDK() {
        String showId = "";
        Map<Object, Object> map = getPlayerAction("video_info");
        if (map != null) {
            showId = (String) map.get("showid");
        }
        Logger.d(TAG, " getShowIdFromSDK showId : " + showId);
        return showId;
    }

    /**
     * Defaults to 0 when the map or the key is missing; a present value must be an Integer.
     */
    private Integer getTryVideoTotalSecondFromSDK() {
        Integer totalSeconds = 0;
        Map<Object, Object> map = getPlayerAction("video_info");
        if (map != null && map.get("totalseconds") != null) {
            totalSeconds = (Integer) map.get("totalseconds");
        }

        Logger.d(TAG, " getTryVideoTotalSecondFromSDK totalseconds : " + totalSeconds);
        return totalSeconds;
    }

    private String getPostUrlFromSDK() {
        String postUrl = "";
        Map<Object, Object> map = getPlayerAction("video_info");
        if (map != null) {
            postUrl = (String) map.get("show_vthumburl");
        }

        Logger.d(TAG, " getPostUrlFromSDK show_vthumburl : " + postUrl);
        return postUrl;
    }

    private String getImgHDFromSDK() {
        String imgHD = "";
        Map<Object, Object> map = getPlayerAction("video_info");
        if (map != null) {
            imgHD = (String) map.get("img_hd");
        }

        Logger.d(TAG, " getImgHDFromSDK img_hd : " + imgHD);
        return imgHD;
    }

    /**
     * Read by onAdShow and the -206 error path to build the activity prompt.
     */
    private String getPromptReason() {
        String reason = "";
        Map<Object, Object> map = getPlayerAction("video_info");
        if (map != null) {
            reason = (String) map.get("prompt_reason");
        }

        Logger.d(TAG, " getPromptReason prompt_reason : " + reason);
        return reason;
    }

    private String getPromptLink() {
        String link = "";
        Map<Object, Object> map = getPlayerAction("video_info");
        if (map != null) {
            link = (String) map.get("prompt_link");
        }

        Logger.d(TAG, " getPromptReason prompt_link : " + link);
        return link;
    }

    // 播放历史保存
    public void saveHistory(int duration) {
        // Sends a PlayHistory for the current item at the given position in milliseconds.
        // Control-hidden and live items are never saved, and nothing is saved while an ad plays or
        // without an activity.
        PlayEpisodeItem episodeItem = dataManager.getPlayMode();
        if (episodeItem != null && (PlayEpisodeItem.isControlHiddenType(episodeItem.type)
                || PlayEpisodeItem.isLiveType(episodeItem.type))) {
            return;
        }

        // 广告播放时不保存历史
        if (isAdPlaying()) {
            Logger.d(TAG, " ad is Playing, not save History.");
            return;
        }

        if (getActivity() == null) {
            return;
        }

        PlayHistory playHistory = new PlayHistory();
        if (dataManager.getPlayMode() != null) {
            String showid = dataManager.getPlayMode().showId;
            // For showId the item's value wins and the player's is the fallback; for the poster
            // the order is reversed.
            if (TextUtils.isEmpty(showid)) {
                showid = getShowIdFromSDK();
            }

            String post = getPostUrlFromSDK();
            if (TextUtils.isEmpty(post)) {
                post = dataManager.getPlayMode().imgUrl;
            }

            String videoId = dataManager.getPlayMode().videoId;
            String title = dataManager.getPlayMode().title;
            Logger.e(TAG, "playHistory" + "  :  " + title);
            // Any see type other than 0 uses the total from video_info instead of getDuration.
            int videoDuration = videoSeeType == 0 ? getDuration() : getTryVideoTotalSecondFromSDK();

            playHistory.setVideoid(videoId);
            playHistory.setTitle(title);
            playHistory.setImg(post);
            playHistory.setShowid(showid);
            // Both values are stored divided by 1000, so a position of 125400 gives point 125.
            playHistory.setPoint(duration / 1000);
            playHistory.setDuration(videoDuration / 1000);
            if (dataManager.getMedia() != null) {
                playHistory.setCats(dataManager.getMedia().category);
            }

            // Nothing is saved here; the activity's history listener receives the record, and
            // without a listener it is dropped.
            if (getActivity().getPlayerVideoHistoryListener()
                    != null) {
                Logger.e(TAG, "playHistory" + "  :  " + playHistory.toString());
                getActivity().getPlayerVideoHistoryListener()
                        .onPlayerVideoHistory(playHistory);
            }
        }
    }

    // 收藏操作
    public void collectVideo(boolean collect) {
        // Builds a Favorite for the current item and hands it, with collect, to the activity's
        // listener. The stat is reported even when no listener is set. Image priority: img_hd from
        // video_info, then the matching series entry's img, then the item's imgUrl.
        PlayEpisodeItem playEpisodeItem = dataManager.getPlayMode();
        if (playEpisodeItem != null && getActivity() != null) {
            Favorite favorite = new Favorite();
            favorite.videoid = playEpisodeItem.videoId;
            favorite.title = playEpisodeItem.title;
            // The duration is the raw player value as a string, not divided by 1000 as in
            // saveHistory.
            favorite.duration = String
                    .valueOf(getDuration());
            String hd = getImgHDFromSDK();
            if (!TextUtils.isEmpty(hd)) {
                favorite.img_hd = hd;
            }
            if (TextUtils.isEmpty(favorite.img_hd)) {
                if (dataManager.getSerieByVideoId(playEpisodeItem.videoId) != null) {
                    favorite.img_hd = dataManager.getSerieByVideoId(
                            playEpisodeItem.videoId).img;
                } else {
                    favorite.img_hd = playEpisodeItem.imgUrl;
                }
            }
            favorite.state = 3;
            if (getActivity().getPlayerVideoCollectListener()
                    != null) {
                getActivity().getPlayerVideoCollectListener()
                        .onPlayerVideoCollect(collect, favorite);
            }

            PlayStatReporter.reportPlayAction("收藏");
        }
    }

    /**
     * Both lookups pass a null argument map and return null when there is no video view.
     */
    public Map<Object, Object> getPlayerAction(String key) {
        return videoView != null ? videoView.getPlayerAction(key, null) : null;
    }

    public Map<Object, Object> getAdvertAction(String key) {
        return videoView != null ? videoView.getAdvertAction(key, null) : null;
    }

    public void setAdvertAction(String key, Map<Object, Object> params) {
        if (videoView != null) {
            videoView.setAdvertAction(key, params);
        }
    }

    /**
     * Sends the flag under pause_play, with the action key and the map key sharing the same name.
     */
    public void setPauseRequest(boolean pauseAd) {
        HashMap<Object, Object> pauseAdParams = new HashMap<>();
        pauseAdParams.put("yk_player_event_ad_pause_play"
                , pauseAd);
        setAdvertAction("yk_player_event_ad_pause_play", pauseAdParams);
    }

    public boolean isVideoPrepared() {
        return videoPrepared;
    }

    public void setVideoPrepared(boolean videoPrepared) {
        this.videoPrepared = videoPrepared;
    }

    public boolean isSwitchingResolution() {
        return switchingResolution;
    }

    public void setSwitchingResolution(boolean switchingResolution) {
        this.switchingResolution = switchingResolution;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    /**
     * Set on any prepare, ads included; isVideoPrepared covers only the main content.
     */
    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public boolean isVideoComplete() {
        return videoComplete;
    }

    public void setVideoComplete(boolean videoComplete) {
        this.videoComplete = videoComplete;
    }

    public void setSkipVideoHeader(boolean isSkip) {
        if (videoView != null) {
            videoView.setSkipVideoHeader(isSkip);
        }
    }

    public void setSkipVideoTail(boolean isSkip) {
        if (videoView != null) {
            videoView.setSkipVideoTail(isSkip);
        }
    }

    public void setPauseAdShow(boolean isShow) {
        if (videoView != null) {
            videoView.setPauseAdShow(isShow);
        }
    }

    // 切换码率
    public void setResolution(int resolution) {
        // The stat is reported only when a video view exists.
        if (videoView != null) {
            videoView.setResolution(resolution);
            PlayStatReporter.reportPlayAction("切换清晰度");
        }
    }

    /**
     * Returns 0 when there is no video view.
     */
    public int getCurrentResolution() {
        if (videoView != null) {
            return videoView.getCurrentResolution();
        } else {
            return 0;
        }
    }

    public boolean isAdPlaying() {
        return videoView != null ? videoView.isAdPlaying() : false;
    }

    public List<Integer> getSupportedResolutions() {
        return videoView != null ? videoView.getSupportedResolutions() : null;
    }

    // 当前语言
    public Map<String, String> getCurrentLanguage() {
        return videoView != null ? videoView.getCurrentLanguage() : null;
    }

    // 语言对应的语言Id
    public Map<String, String> getLanguages() {
        return videoView != null ? videoView.getLanguages() : null;
    }

    public void setIgnoreDistory(boolean isIgnoreDistoy) {
        if (videoView != null) {
            videoView.setIgnoreDistory(isIgnoreDistoy);
        }
    }

    public void setPlayerIsSmall(boolean isSmall) {
        Logger.e(TAG, "setPlayerIsSmall isSmall :::" + isSmall);
        if (videoView != null) {
            videoView.setPlayerIsSmall(isSmall);
        }
    }

    // 改变语言
    public void changeLanguage(String language) {
        if (videoView != null) {
            videoView.changeLanguage(language);
            PlayStatReporter.reportPlayAction("切换语言");
        }
    }

    public void setScreenPercent(int left, int top, int right, int bottom) {
        if (videoView != null) {
            videoView.setPlayerScreenPercent(left, top, right, bottom);
            PlayStatReporter.reportPlayAction("画面比例");
        }
    }

    public ArrayList<Float> getMidPointsInfo() {
        return videoView != null ? videoView.getMidPointsInfo() : null;
    }

    public void setPreloadNextInfo(String showId) {
        if (videoView != null) {
            videoView.setPreloadNextInfo(showId);
        }
    }

    public boolean isTrueViewAdvert() {
        return videoView != null ? videoView.isTrueViewAdvert() : false;
    }

    public boolean canCloseTrueViewAdvert() {
        return videoView != null ? videoView.canCloseTrueViewAdvert() : false;
    }

    public boolean closeTrueViewAdvert() {
        return videoView != null ? videoView.closeTrueViewAdvert() : false;
    }

    /**
     * Acts only on a closable TrueView ad, then shows the logo on a freshly looked-up control
     * fragment.
     */
    public void closeTrueViewAdOrLogo() {
        if (isTrueViewAdvert() && canCloseTrueViewAdvert()) {
            closeTrueViewAdvert();
            if (getPlayerControlFragment() != null) {
                getPlayerControlFragment().showLogoLayout();
            }
        }
    }

    /**
     * The close flag is sent as the string true, not as a Boolean.
     */
    public void closeAdPause() {
        HashMap<Object, Object> pauseAdParams = new HashMap<>();
        pauseAdParams.put("yk_player_event_ad_pause_close", String.valueOf(true));
        setAdvertAction("yk_player_event_ad_pause_close", pauseAdParams);
    }

    public int getVideoHeaderTime() {
        return videoView != null ? videoView.getVideoHeaderTime() : 0;
    }

    public int getVideoTailTime() {
        return videoView != null ? videoView.getVideoTailTime() : 0;
    }

    // onActivityResume
    public void onActivityResume(Activity activity) {
        // Any Throwable from the video view is swallowed.
        try {
            if (videoView != null) {
                videoView.onActivityResume(activity);
            }
        } catch (Throwable e) {
        }
    }

    // onActivityPause
    public void onActivityPause(Activity activity) {
        // Saves history for the main content before the video view is paused; ads and position 0
        // are skipped. Any Throwable is swallowed.
        try {
            if (videoView != null) {
                if (!videoView.isAdPlaying()) {
                    int position = videoView.getCurrentPosition();
                    if (position > 0) {
                        saveHistory(position);
                    }
                }
                videoView.onActivityPause(activity);
            }
        } catch (Throwable e) {
        }
    }

    public void onIdle() {
    }

    /**
     * The play stat is reported only when a video view exists.
     */
    public void start() {
        if (videoView != null) {
            videoView.start();
            PlayStatReporter.reportPlayAction("播放");
        }
    }

    /**
     * Hands the pause-ad pixel size to the video view before calling pause().
     */
    public void pauseWithAd() {
        if (videoView != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("yk_player_event_pause_ad_width", String.valueOf(getPauseAdWidth()));
            params.put("yk_player_event_pause_ad_height", String.valueOf(getPauseAdHeight()));
            videoView.setPauseAdParams(params);

            videoView.pause(); // 暂停
            PlayStatReporter.reportPlayAction("暂停");
        }
    }

    /**
     * Player failures read as 0; isPlaying and getCurrentPosition below follow the same pattern.
     */
    public int getDuration() {
        try {
            if (videoView != null) {
                return videoView.getDuration();
            } else {
                return 0;
            }
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * The stat is sent only after seekTo returns without throwing.
     */
    public void seekTo(int position) {
        try {
            if (videoView != null) {
                videoView.seekTo(position);
                // 上报
                PlayStatReporter.reportPlayAction("seek");
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Throughout this class, stop and release are called as a pair, stop first.
     */
    public void stopPlayer() {
        if (videoView != null) {
            videoView.stop();
        }
    }

    public void releasePlayer() {
        if (videoView != null) {
            videoView.release();
        }
    }

    /**
     * Drops pending toasts, tips and delayed restarts, then clears the references. The video view
     * is neither stopped nor released here.
     */
    public void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        activityRef = null;
        appContext = null;
        handler = null;
    }

    public boolean isPlaying() {
        try {
            if (videoView != null) {
                return videoView.isPlaying();
            }
            return false;
        } catch (Throwable e) {
        }
        return false;
    }

    public int getCurrentPosition() {
        try {
            if (videoView != null) {
                return videoView.getCurrentPosition();
            } else {
                return 0;
            }
        } catch (Throwable e) {
        }
        return 0;
    }

    final SimplePlayerCpInfoListener cpInfoListener = new SimplePlayerCpInfoListener() {

        @Override
        public void onPlayerCpInfoError(Exception exception) {
        }
    };

    /**
     * Shows a toast, then shows the error layout with the exception message if the control
     * fragment is active.
     */
    final SimplePlayerPluginListener pluginListener = new SimplePlayerPluginListener() {

        @Override
        public void onPlayerPluginError(Exception exception) {
            showToast(getResources().getString(R.string.player_plugin_error), 0);
            if (getActivity() != null && AbsPlayerActivity.isFragmentActive(controlFragment) && exception != null) {
                controlFragment.showCommonErrorLayout(getResources().getString(R.string.player_plugin_error)
                        + "  " + exception.getMessage());
            }
        }
    };

    /**
     * Types 0 to 2 update adShowType and adShowing; type 3 updates only the prompt fields.
     */
    final IAdvertControl.OnAdShowListener adShowListener = new IAdvertControl.OnAdShowListener() {

        @Override
        public void onMidAdWillPlay() {
            // Warns before a mid-roll ad; the toast passes through the episode-type filter.
            PlayEpisodeItem episodeItem = dataManager.getPlayMode();
            if (episodeItem != null) {
                showToastWithType(episodeItem.type, getResources().getString(R.string.player_tip_middle_ad_show), 0);
            }
        }

        @Override
        public void onAdShow(int type, boolean isShow) {
            Logger.d(TAG, "onAdShow type : " + type + " ,isShow : " + isShow);
            // Type 0: when it ends, the logo returns if the control fragment is shown and the
            // activity gets onPromptAdEnd. When it starts, the settings panel, bars and pay tip
            // are hidden, and a kind 1 prompt is raised if video_info has a reason or a link.
            if (type == 0) {
                adShowType = type;
                adShowing = isShow;
                if (!isShow) {
                    if (getActivity() != null && AbsPlayerActivity.isFragmentShow(controlFragment)) {
                        controlFragment.showLogoLayout();
                    }
                    if (getActivity() != null && getActivity().getPlayerVideoPromptListener()
                            != null) {
                        getActivity().getPlayerVideoPromptListener().onPromptAdEnd();
                    }

                } else if (isShow) {
                    if (getActivity() != null && AbsPlayerActivity.isFragmentShow(settingFragment)) {
                        hideSettingFragment();
                    }
                    if (getActivity() != null && AbsPlayerActivity.isFragmentShow(controlFragment)) {
                        controlFragment.hideBottomAndTopBar();
                        controlFragment.hidePayTip();
                    }

                    String promptReason = getPromptReason();
                    String promptLink = getPromptLink();
                    if ((!TextUtils.isEmpty(promptLink) || !TextUtils.isEmpty(promptReason))
                            && getActivity() != null && getActivity().getPlayerVideoPromptListener() != null) {
                        getActivity().getPlayerVideoPromptListener().onPrompt(1, promptReason, promptLink);
                    }
                }
            } else if (type == 1) {
                // Type 1 hides the UI only when it starts; nothing is restored when it ends.
                adShowType = type;
                adShowing = isShow;
                if (isShow && getActivity() != null && AbsPlayerActivity.isFragmentShow(settingFragment)) {
                    hideSettingFragment();
                }
                if (isShow && getActivity() != null && AbsPlayerActivity.isFragmentShow(controlFragment)) {
                    controlFragment.hideBottomAndTopBar();
                    controlFragment.hidePayTip();
                }
            } else if (type == 2) {
                // Type 2 only records its state.
                adShowType = type;
                adShowing = isShow;
            } else if (type == 3) {
                // Leaves the main slot untouched, so a pause ad does not change adShowType.
                adPromptType = type;
                adPromptShowing = isShow;
            }
        }

        @Override
        public void onAdAciton(int type, Map<String, Object> actionVals) {
        }
    };

    final IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int state, int percent) {
            // The two notifications use separate conditions and can both fire for one update.
            // State 0 at 100 percent sends both, and state 1 at 50 percent sends neither.
            if (percent < 20 || state == 0) {
                PlayerNotifier.notifyBufferProgress(state, percent);
            }

            if (percent == 100 || state == 2) {
                PlayerNotifier.notifyBufferUpdate(state, percent);
            }
        }
    };

    final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {

            // Measured from loadStartTime set in playVideo; an ad's prepare logs it too.
            long loadingTime = System.currentTimeMillis() - loadStartTime;
            Logger.e(TAG, "player_detail_loading_time:  prepared: " + loadingTime);

            setPrepared(true);
            // An ad's prepare leaves videoPrepared false, so keys still do not reach the fragments
            // and event forwarding stays disabled.
            if (isAdPlaying()) {
                Logger.e(TAG, "ygd ==!!!  ad prepared ....");
            } else {
                setVideoPrepared(true);
                PlayerNotifier.notifyCallbackEnabled();
                // For see type 1, the pay tip appears 1.5 s later, sized for the small or large
                // screen. It is scheduled only if the control fragment was shown at prepare time.
                if (videoSeeType == 1 && getActivity() != null) {
                    if (AbsPlayerActivity.isFragmentShow(controlFragment) && handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    controlFragment.showPayTip();
                                    controlFragment.switchPayTip(getActivity().isPlayerScreenInSmallMode());
                                }
                            }
                        }, 1500);
                    }
                }
            }
            // Version info is saved on every prepare, ads included.
            saveSdkVersionInfo();
            Logger.e(TAG, "ygd" + " player onPrepared.....");
        }
    };

    final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {

            // A completion is dropped if one was already accepted for this video or if it comes
            // within 5 s of the previous one. The timestamp moves forward either way. Example:
            // after a reset, completions at 0 s and 3 s accept the first and drop the second, and
            // the flag then blocks all others until playVideo resets it.
            long now = System.currentTimeMillis();
            if (isVideoComplete() || (now - lastCompletionTime) < 5000) {
                lastCompletionTime = System.currentTimeMillis();
                return;
            }
            setVideoComplete(true);
            lastCompletionTime = System.currentTimeMillis();
            // Reports the completion stat with code 0 before notifying listeners.
            PlayStatReporter.reportPlayStats(PlayerView.this, String.valueOf(0));
            PlayerNotifier.notifyCompletion();
        }
    };

    final IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            PlayerNotifier.notifySeekComplete();
            setSeeking(false);
        }
    };

    /**
     * Returns false, leaving info events unhandled here.
     */
    final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            return false;
        }
    };

    final IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
        }
    };

    /**
     * Start and success are forwarded as they are; failures go to handleLoadingFail.
     */
    final IVideoView.OnVideoLoadingListener loadingListener = new IVideoView.OnVideoLoadingListener() {
        @Override
        public void onVideoLoadingStart() {
            Log.e(TAG, "ygd onVideoLoadingStart");
            PlayerNotifier.notifyLoadingStart();
        }

        @Override
        public void onVideoLoadingSuccess() {
            Log.e(TAG, "ygd onVideoLoadingSuccess");
            PlayerNotifier.notifyLoadingSuccess();
        }

        @Override
        public void onVideoLoadingFail(String errorCode, Map<String, Object> errorVals) {
            Log.e(TAG, "ygd onVideoLoadingFail :  what : " + errorCode + "    extraParams : " + errorVals);
            handleLoadingFail(errorCode, errorVals);
        }
    };

    final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            Log.e(TAG, "ygd onError what : " + framework_err + " extra : " + impl_err);
            // Returns false regardless of how onPlayerError handled the error.
            onPlayerError(framework_err, impl_err);
            return false;
        }
    };

    /**
     * Nothing is forwarded before position 1 or after completion.
     */
    final IVideoView.OnVideoProgressChangeListener progressListener = new IVideoView.OnVideoProgressChangeListener() {
        @Override
        public void onVideoProgressChange(int currentPosition, int secondaryProgress, int totalDuration) {
            if (!isVideoComplete() && currentPosition >= 1) {
                int lastTime = 0;
                PlayEpisodeItem episodeItem = dataManager.getPlayMode();
                if (episodeItem != null) {
                    int history = dataManager.getPlayMode().position;
                    // Resume toast: shown once, 600 ms later, when the item has a saved position,
                    // the series flag is still armed and the main video is prepared. The flag is
                    // then cleared. The time shown is the larger of the saved and current
                    // positions.
                    if (history > 0 && dataManager.isSeriesFlag() && isVideoPrepared()) {
                        lastTime = Math.max(history, currentPosition);
                        if (lastTime > 0) {
                            showToastWithType(episodeItem.type, getResources().getString(R.string.player_tip_last_time)
                                    + TimeFormatter.formatTime(lastTime) + getResources().getString(R.string.player_tip_continue_to_play), 600);
                            dataManager.setSeriesFlag(false);
                        }
                    }
                }
                // trial video close to its end: pause and ask for payment
                if (getVideoSeeType() == 1) {
                    // Within the last 6 s of a see type 1 video, it pauses with the pause-ad size,
                    // asks the activity for payment and saves history. Example: a total of 180000
                    // gives a threshold of 174000. The check runs again on each progress update
                    // inside that window.
                    if (currentPosition >= (totalDuration - 6 * 1000)) {
                        AbsPlayerActivity activity = getActivity();
                        if ((activity != null) && (activity.getPlayerVideoLoginPayListener() != null)) {
                            if (dataManager.getPlayMode() != null) {
                                String videoId = dataManager.getPlayMode().videoId;
                                pauseWithAd();
                                activity.getPlayerVideoLoginPayListener().onNeedPayVideo(videoId, videoSeeType, true);
                                saveHistory(currentPosition);
                            }
                        }
                    }
                }
                PlayerNotifier.notifyProgress(currentPosition, secondaryProgress, totalDuration);
            }
        }

    };

    final IVideoView.OnVideoSkipListener skipListener = new IVideoView.OnVideoSkipListener() {

        @Override
        public void onSkipHeader() {
            // Header-skip toast after 1 s and tail-skip toast after 200 ms, each filtered by
            // episode type. The notifier fires even without a play mode.
            PlayEpisodeItem playEpisodeItem = dataManager.getPlayMode();
            if (playEpisodeItem != null) {
                showToastWithType(playEpisodeItem.type, getResources().getString(R.string.player_tip_skip_head), 1000);
            }
            PlayerNotifier.notifySkipHeader();
        }

        @Override
        public void onSkipTail() {
            PlayEpisodeItem playEpisodeItem = dataManager.getPlayMode();
            if (playEpisodeItem != null) {
                showToastWithType(playEpisodeItem.type, getResources().getString(R.string.player_tip_skip_tail), 200);
            }
            PlayerNotifier.notifySkipTail();
        }
    };

    final IVideoView.OnVideoResolutionChangeListener resolutionListener = new IVideoView.OnVideoResolutionChangeListener() {

        @Override
        public void onVideoResolutionChangeStart() {
            // The flag is raised before the toast, so the menu toggle is blocked for the whole
            // switch.
            setSwitchingResolution(true);
            ToastUtils.showToast(getActivity(), getResources().getString(R.string.player_converting_resolution), 0);
            Logger.e(TAG, "curQuality: callbackStart " + getCurrentResolution());
        }

        @Override
        public void onVideoResolutionChangeEnd() {
            // The success toast is shown before the flag is cleared.
            ToastUtils.showToast(getActivity(), getResources().getString(R.string.player_convert_resolution_success), 0);
            setSwitchingResolution(false);
            Logger.e(TAG, "curQuality: callbackEnd " + getCurrentResolution());
        }
    };

    final IVideoView.OnVideoExtraInfoListener extraInfoListener = new IVideoView.OnVideoExtraInfoListener() {

        @Override
        public void onNextVideo(String nextVid) {
        }

        @Override
        public void onWatermark(boolean flag) {
        }
    };

    final IVideoView.OnVideoTypeListener videoTypeListener = new IVideoView.OnVideoTypeListener() {

        @Override
        public void onVideoType(int type) {
            // Stored first; the activity's pay listener then gets the same value.
            videoSeeType = type;
            if (getActivity() != null && getActivity().getPlayerVideoLoginPayListener() != null) {
                getActivity().getPlayerVideoLoginPayListener()
                        .onPayVideoTypeChange(videoSeeType);
            }
            Logger.e(TAG, "ygd :  onVideoType : " + videoSeeType);
        }
    };

    IVideoView.OnVideoNetSpeedListener netSpeedListener = new IVideoView.OnVideoNetSpeedListener() {
        @Override
        public void onVideoNetSpeed(int netSpeed) {
            Logger.e(TAG, "ygd" + "  video net speed : " + netSpeed);
            // Forwards each speed reading unchanged.
            PlayerNotifier.notifyNetSpeed(netSpeed);
        }
    };

    IVideoView.OnPlayerActionListener playerActionListener = new IVideoView.OnPlayerActionListener() {

        @Override
        public void onPlayerAciton(String what, Map<String, String> map) {
            Logger.e(TAG, "ygd" + "  onPlayerAciton : " + what + " ,map : " + map);
            // Calls with an empty action or a null map are ignored.
            if ((TextUtils.isEmpty(what)) || (map == null)) {
                Logger.e(TAG, "ygd  onPlayerAciton params is invalid. ");
                return;
            }
            try {
                // Five action names, matched ignoring case, map to lowercase stat events; other
                // actions are ignored. Errors from sending are printed, not rethrown.
                if ("vvEnd".equalsIgnoreCase(what)) {
                    UmengStat.sendStatMap(getActivity(), "vvend", map);
                    Logger.d(TAG, "vvend : " + map);
                } else if ("vvBegin".equalsIgnoreCase(what)) {
                    UmengStat.sendStatMap(getActivity(), "vvbegin", map);
                    Logger.d(TAG, "vvBegin : " + map);
                } else if ("adStart".equalsIgnoreCase(what)) {
                    UmengStat.sendStatMap(getActivity(), "adstart", map);
                    Logger.d(TAG, "adStart : " + map);
                } else if ("adEnd".equalsIgnoreCase(what)) {
                    UmengStat.sendStatMap(getActivity(), "adend", map);
                    Logger.d(TAG, "adEnd : " + map);
                } else if ("onError".equalsIgnoreCase(what)) {
                    UmengStat.sendStatMap(getActivity(), "onerror", map);
                    Logger.d(TAG, "onError : " + map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Handles a loading failure reported by the video view.
    private void handleLoadingFail(String errorCode, Map<String, Object> extraParams) {
        // Every failure is reported first with its code string, which must be non-null. Some
        // branches check connectivity: when offline, a network toast and notifyNetworkError
        // replace showError, so no retry is counted.
        PlayStatReporter.reportPlayStats(PlayerView.this, errorCode);
        // UNREACHED and MOBILE_LIMIT go straight to showError and count toward the retry limit.
        if (errorCode.equals("UNREACHED")) {
            final StringBuilder builder = new StringBuilder();
            builder.append(getResources().getString(R.string.player_loading_error));
            builder.append(" errorCode: ").append(getResources().getString(R.string.player_error_40000_3_0));
            showError(builder.toString());
        } else if (errorCode.equals("MOBILE_LIMIT")) {
            final StringBuilder builder = new StringBuilder();
            builder.append(getResources().getString(R.string.player_loading_error));
            builder.append(" errorCode: ").append(getResources().getString(R.string.player_error_40000_1_0));
            showError(builder.toString());
        } else if (errorCode.equals("NETWORK_FAILED")) {
            // NETWORK_FAILED and IP_LIMIT differ only in the code shown when a network is present.
            boolean isNetworkAvaliable = BaseApplication.isNetworkAvailable();
            if (!isNetworkAvaliable) {
                showToast(getResources().getString(R.string.player_network_error), 0);
                PlayerNotifier.notifyNetworkError();
            } else {
                final StringBuilder builder = new StringBuilder();
                builder.append(getResources().getString(R.string.player_loading_error));
                builder.append(" errorCode: ").append(getResources().getString(R.string.player_error_40000_2_0));
                showError(builder.toString());
            }
        } else if (errorCode.equals("IP_LIMIT")) {
            boolean isNetworkAvaliable = BaseApplication.isNetworkAvailable();
            if (!isNetworkAvaliable) {
                showToast(getResources().getString(R.string.player_network_error), 0);
                PlayerNotifier.notifyNetworkError();
            } else {
                final StringBuilder builder = new StringBuilder();
                builder.append(getResources().getString(R.string.player_loading_error));
                builder.append(" errorCode: ").append(getResources().getString(R.string.player_error_40000_0_0));
                showError(builder.toString());
            }
        } else if (errorCode.equals("PLAY_CONTROL")) {
            // extraParams must be non-null and hold an Integer under the PLAY_CONTROL key, because
            // the switch unboxes it.
            Integer liveVideoErrorCode = (Integer) extraParams.get(errorCode);
            Logger.e(TAG, "live video : error code : " + liveVideoErrorCode);
            // Most negative codes only show a message in the control fragment through
            // showAdErrorLayout. They neither stop playback nor count a retry.
            switch (liveVideoErrorCode) {
            case -208:
                showAdErrorLayout(R.string.player_error_f208, getResources().getString(R.string.player_error_40000_4_f208));
                break;
            case -207:
            case -201:

                // -207 and -201 force see type 2, tell the activity the new type and that payment
                // is needed (with a false flag). If the control fragment was active, they show the
                // no-trial message 1.2 s later.
                if (getActivity() != null && getActivity().getPlayerVideoLoginPayListener() != null) {
                    videoSeeType = 2;
                    if (dataManager.getPlayMode() != null) {
                        final String videoId = dataManager.getPlayMode().videoId;
                        getActivity().getPlayerVideoLoginPayListener().onPayVideoTypeChange(videoSeeType);
                        getActivity().getPlayerVideoLoginPayListener().onNeedPayVideo(videoId, videoSeeType, false);
                        if ((getActivity() != null) && (AbsPlayerActivity.isFragmentActive(controlFragment)) && (handler != null)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    controlFragment.showCommonErrorLayout(getResources().getString(R.string.player_no_try_see));
                                }
                            }, 1200);
                        }
                    }
                }

                break;
            case -204:
                showAdErrorLayout(R.string.player_error_f100, getResources().getString(R.string.player_error_40000_4_f204));
                // falls through to the -206 handling
            case -206:
                // After -204's own layout, the f206 layout is shown next, along with a kind 2
                // prompt and a toast.
                if (getActivity() != null && getActivity().getPlayerVideoPromptListener() != null) {
                    getActivity().getPlayerVideoPromptListener().onPrompt(2,
                            getPromptReason(), getPromptLink());
                }

                showToast(getResources().getString(R.string.player_error_f206), 0);
                showAdErrorLayout(R.string.player_error_f206, getResources().getString(R.string.player_error_40000_4_f206));
                break;
            case -106:
                showToast(getResources().getString(R.string.player_error_f106), 0);
                showAdErrorLayout(R.string.player_error_f106, getResources().getString(R.string.player_error_40000_4_f106));
                break;
            case -104:
                showToast(getResources().getString(R.string.player_error_f104), 0);
                showAdErrorLayout(R.string.player_error_f104, getResources().getString(R.string.player_error_40000_4_f104));
                break;
            case -102:
                showAdErrorLayout(R.string.player_error_f102, getResources().getString(R.string.player_error_40000_4_f102));
                break;
            case -101:
                showToast(getResources().getString(R.string.player_error_f101), 0);
                showAdErrorLayout(R.string.player_error_f101, getResources().getString(R.string.player_error_40000_4_f101));
                break;
            case -100:
                showToast(getResources().getString(R.string.player_error_f100), 0);
                showAdErrorLayout(R.string.player_error_f100, getResources().getString(R.string.player_error_40000_4_f100));
                break;
            case 2:
            case 3:
                // Codes 2 and 3 act only for live items. The stream is stopped and played again as
                // a type 11 item whose videoId is the URL under PLAY_CONTROL_LIVE, starting at 0.
                if (getActivity() != null && dataManager != null) {
                    PlayEpisodeItem playEpisodeItem =  dataManager.getPlayMode();
                    if ((playEpisodeItem != null) && (extraParams != null)) {
                        if (PlayEpisodeItem.isLiveType(playEpisodeItem.type)) {
                            stopPlayer();
                            releasePlayer();
                            Logger.e(TAG, "live video : extraParams : " + extraParams.toString());
                            String liveUrl = (String) extraParams.get("PLAY_CONTROL_LIVE");

                            PlayEpisodeItem newEpisodeItem = new PlayEpisodeItem();
                            newEpisodeItem.type = 11;
                            newEpisodeItem.videoId = liveUrl;
                            newEpisodeItem.title = playEpisodeItem.title;
                            newEpisodeItem.position = 0;
                            newEpisodeItem.index = 0;

                            HashMap<Object, Object> params = new HashMap<>();
                            params.put("play_episode_item", newEpisodeItem);
                            playVideo(liveUrl, params);
                        }
                    }
                }

                break;
            default:
                // Unknown PLAY_CONTROL codes show a network toast when offline, otherwise they go
                // to showError with the f100 code.
                boolean isNetworkAvaliable = BaseApplication.isNetworkAvailable();
                if (!isNetworkAvaliable) {
                    showToast(getResources().getString(R.string.player_network_error), 0);
                    PlayerNotifier.notifyNetworkError();
                } else {
                    final StringBuilder builder = new StringBuilder();
                    builder.append(getResources().getString(R.string.player_loading_error));
                    builder.append(" errorCode: ").append(getResources().getString(R.string.player_error_40000_4_f100));
                    showError(builder.toString());
                }

                break;
            }
        } else {
            // Any other error code uses the same connectivity check with the 7_0 code.
            boolean isNetworkAvaliable = BaseApplication.isNetworkAvailable();
            if (!isNetworkAvaliable) {
                showToast(getResources().getString(R.string.player_network_error), 0);
                PlayerNotifier.notifyNetworkError();
            } else {
                final StringBuilder builder = new StringBuilder();
                builder.append(getResources().getString(R.string.player_loading_error));
                builder.append(" errorCode: ").append(getResources().getString(R.string.player_error_40000_7_0));
                showError(builder.toString());
            }
        }
    }

    /**
     * Builds the loading-error text, then the title resource, then the code, and shows it only
     * when the control fragment is active.
     */
    private void showAdErrorLayout(int errorTitleResId, String errorCodeStr) {
        if (getActivity() != null && AbsPlayerActivity.isFragmentActive(controlFragment)) {
            StringBuilder sb = new StringBuilder();
            sb.append(getResources().getString(R.string.player_loading_error));
            sb.append(getResources().getString(errorTitleResId));
            sb.append(" errorCode: ").append(errorCodeStr);
            controlFragment.showCommonErrorLayout(sb.toString());
        }
    }

    // Handles an error reported by the media player.
    private void onPlayerError(int what, int extra) {
        // Stats are sent for every error, including dropped ones. An error within 5 s of the
        // previous one is dropped and extends the window, and errors after completion are ignored.
        // Otherwise a network check chooses between a toast and handlePlayError.
        PlayStatReporter.reportPlayStats(PlayerView.this, String.valueOf(what));
        long now = System.currentTimeMillis();
        if ((now - lastErrorTime) < 5000) {
            lastErrorTime = System.currentTimeMillis();
            Log.e(TAG, " is canceled");
        } else {
            lastErrorTime = System.currentTimeMillis();
            if (!isVideoComplete()) {
                Logger.e(TAG, "play video error : " + what + "  extra : " + extra);
                boolean isNetworkAvaliable = BaseApplication.isNetworkAvailable();
                if (!isNetworkAvaliable) {
                    showToast(getResources().getString(R.string.player_network_error), 0);
                    PlayerNotifier.notifyNetworkError();
                } else {
                    handlePlayError(what, extra);
                }
            }
        }
    }

    /**
     * Live and standalone items close the activity; detail items switch to size mode 2.
     */
    private void switchScreenAfterEnd(PlayEpisodeItem endItem) {
        if (endItem != null && getActivity() != null) {
            if (PlayEpisodeItem.isLiveType(endItem.type) || PlayEpisodeItem.isStandaloneType(endItem.type)) {
                getActivity().finish();
            } else if (PlayEpisodeItem.isDetailType(endItem.type)) {
                getActivity().switchPlayerScreenSize(2);
            }
        }
    }

    /**
     * Counts a failure for the current video and escalates. At count 1 the stored item plays again
     * after 5 s from its saved position with ads enabled. At count 2 it replays after 5 s from 0.
     * At 3 or more, the final toast, switchScreenAfterEnd and the error layout follow. errorMsg is
     * shown only at the last step. Example: three failures in one video lead to playDelayed, then
     * replayDelayed, then the layout.
     */
    private void showError(final String errorMsg) {
        // The stream is torn down at every step, not only the last.
        stopPlayer();
        releasePlayer();
        errorCount++;
        // retry up to two times, then give up and show the error
        if (errorCount >= 3) {
            showToast(getResources().getString(R.string.player_final_error), 0);
            stopPlayer();
            releasePlayer();
            if (dataManager != null) {
                switchScreenAfterEnd(dataManager.getPlayMode());
            }
            if ((getActivity() != null) && (AbsPlayerActivity.isFragmentShow(controlFragment))) {
                controlFragment.showCommonErrorLayout(errorMsg);
            }
        }
        // Checked after the final branch, so counts 1 and 2 each schedule exactly one restart.
        if (errorCount == 2) {
            replayDelayed(5000);
        }
        if (errorCount == 1) {
            playDelayed(5000);
        }
    }

    /**
     * Posts even with delay 0, so the toast runs on a later turn of the handler. The type goes to
     * ToastUtils.showToastIfAllowed. Nothing is posted after destroy().
     */
    private void showToastWithType(final int type, final String tipInfo, long delaymillis) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ToastUtils.showToastIfAllowed(type, getActivity(), tipInfo, Toast.LENGTH_LONG);
                    }
                }
            }, delaymillis);
        }
    }

    /**
     * Short toast through the handler, dropped if the activity is gone when it runs.
     */
    private void showToast(final String msg, long delaymillis) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ToastUtils.showToast(getActivity(), msg, Toast.LENGTH_SHORT);
                    }
                }
            }, delaymillis);
        }
    }

    /**
     * Pixel sizes from dimension resources, or 0 without an activity.
     */
    public int getPauseAdWidth() {
        return getActivity() == null ? 0
                : getActivity().getResources()
                .getDimensionPixelSize(R.dimen.px836);
    }

    // 暂停广告弹窗高度
    public int getPauseAdHeight() {
        return getActivity() == null ? 0
                : getActivity().getResources()
                .getDimensionPixelSize(R.dimen.px600);
    }

    /**
     * Copies three version strings from the player into preferences. Any exception, such as a
     * non-String value, is swallowed.
     */
    public void saveSdkVersionInfo() {
        try {
            Map<Object, Object> versionMap = getPlayerAction("version_info");
            Logger.d(TAG, "savePluginWithSDKInfo map : " + (versionMap != null ? versionMap : "default"));
            if (versionMap != null) {
                BaseApplication.savePrefString("player_plugin_version", (String) versionMap.get("player_plugin_version"));
                BaseApplication.savePrefString("sdk_version_info", (String) versionMap.get("sdk_version_info"));
                BaseApplication.savePrefString("sdk_player_type", (String) versionMap.get("sdk_player_type"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Records an ad action tagged for slot 0 to 3; any other slot gets an empty tag. Skipped for
     * an empty type or a missing activity. The current title is added when a play mode exists.
     */
    public void sendAdStat(String type, int adType) {
        try {
            if (!(TextUtils.isEmpty(type) || getActivity() == null)) {
                Map<String, String> mapAd = new HashMap<>();
                mapAd.put("type", type);
                String typeTag = "";
                Logger.d(TAG, "sendPlayerADUmengStat->>adType : " + adType);
                switch (adType) {
                case 0:
                    typeTag = "YK_PLAYER_EVENT_AD_PRE";
                    break;
                case 1:
                    typeTag = "YK_PLAYER_EVENT_AD_MID";
                    break;
                case 2:
                    typeTag = "YK_PLAYER_EVENT_AD_BACK";
                    break;
                case 3:
                    typeTag = "YK_PLAYER_EVENT_AD_PAUSE";
                    break;
                default:
                    break;
                }
                mapAd.put("ad_type", typeTag);

                PlayEpisodeItem playEpisodeItem = dataManager.getPlayMode();
                if (playEpisodeItem != null) {
                    mapAd.put("ad_playvideo_name", playEpisodeItem.title);
                }

                UmengStat.sendStatMap(getActivity(), "player_ad_action", mapAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent only when a play mode exists, carrying its title.
     */
    public void sendVipAction() {
        try {
            if (getActivity() != null) {
                Map<String, String> vipAd = new HashMap<>();
                PlayEpisodeItem playEpisodeItem = dataManager.getPlayMode();
                if (playEpisodeItem != null) {
                    vipAd.put("name", playEpisodeItem.title);
                    UmengStat.sendStatMap(getActivity(), "player_vip_action", vipAd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same save as in onActivityPause, but without pausing the video view.
     */
    public void saveHistoryIfNeeded() {
        try {
            if (videoView != null) {
                if (!videoView.isAdPlaying()) {
                    int position = videoView.getCurrentPosition();
                    if (position > 0) {
                        saveHistory(position);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Maps the what and extra pair to a message and passes it to showError. For what 2, extras 2
     * to 22 each have their own message, and any other extra shows nothing and counts no retry.
     * For what 3, extras 24 to 28 all use the 3_24 code and other extras use 3_0. what 4 uses 4_2,
     * and unknown what values reuse 0_0.
     */
    private void handlePlayError(int what, int extra) {
        switch (what) {
        case 0:
            final StringBuilder builder = new StringBuilder();
            builder.append(getResources().getString(R.string.player_play_error))
                    .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_0_0));
            showError(builder.toString());
            break;
        case 1:
            StringBuilder serverBuilder = new StringBuilder();
            serverBuilder.append(getResources().getString(R.string.player_play_error))
                    .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_1_1));
            showError(serverBuilder.toString());
            break;
        case 2:
            if (extra == 2) {
                StringBuilder ioTimeOutBuilder = new StringBuilder();
                ioTimeOutBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_2));
                showError(ioTimeOutBuilder.toString());
            } else if (extra == 3) {
                StringBuilder ioFileFormatBuilder = new StringBuilder();
                ioFileFormatBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_3));
                showError(ioFileFormatBuilder.toString());
            } else if (extra == 4) {
                StringBuilder ioConnectTimeoutBuilder = new StringBuilder();
                ioConnectTimeoutBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_4));
                showError(ioConnectTimeoutBuilder.toString());
            } else if (extra == 5) {
                StringBuilder ioFileNotFoundBuilder = new StringBuilder();
                ioFileNotFoundBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_5));
                showError(ioFileNotFoundBuilder.toString());
            } else if (extra == 6) {
                StringBuilder ioTcpRstReceivedBuilder = new StringBuilder();
                ioTcpRstReceivedBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_6));
                showError(ioTcpRstReceivedBuilder.toString());
            } else if (extra == 7) {
                StringBuilder ioCacheFileFailedBuilder = new StringBuilder();
                ioCacheFileFailedBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_7));
                showError(ioCacheFileFailedBuilder.toString());
            } else if (extra == 8) {
                StringBuilder ioCacheReadFailedBuilder = new StringBuilder();
                ioCacheReadFailedBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_8));
                showError(ioCacheReadFailedBuilder.toString());
            } else if (extra == 9) {
                StringBuilder ioCacheWriteFailedBuilder = new StringBuilder();
                ioCacheWriteFailedBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_9));
                showError(ioCacheWriteFailedBuilder.toString());
            } else if (extra == 10) {
                StringBuilder ioHttpErrUnknownBuilder = new StringBuilder();
                ioHttpErrUnknownBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_10));
                showError(ioHttpErrUnknownBuilder.toString());
            } else if (extra == 11) {
                StringBuilder ioProxyServerErrorBuilder = new StringBuilder();
                ioProxyServerErrorBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_11));
                showError(ioProxyServerErrorBuilder.toString());
            } else if (extra == 12) {
                StringBuilder ioProxyAuthErrorBuilder = new StringBuilder();
                ioProxyAuthErrorBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_12));
                showError(ioProxyAuthErrorBuilder.toString());
            } else if (extra == 13) {
                StringBuilder ioDataReceiveFailBuilder = new StringBuilder();
                ioDataReceiveFailBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_13));
                showError(ioDataReceiveFailBuilder.toString());
            } else if (extra == 14) {
                StringBuilder ioTcpFinReceivedBuilder = new StringBuilder();
                ioTcpFinReceivedBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_14));
                showError(ioTcpFinReceivedBuilder.toString());
            } else if (extra == 15) {
                StringBuilder ioEagainBuilder = new StringBuilder();
                ioEagainBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_15));
                showError(ioEagainBuilder.toString());
            } else if (extra == 16) {
                StringBuilder ioReqDeallocBuilder = new StringBuilder();
                ioReqDeallocBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_16));
                showError(ioReqDeallocBuilder.toString());
            } else if (extra == 17) {
                StringBuilder ioNoDataBuilder = new StringBuilder();
                ioNoDataBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_17));
                showError(ioNoDataBuilder.toString());
            } else if (extra == 18) {
                StringBuilder ioAllocFailedBuilder = new StringBuilder();
                ioAllocFailedBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_18));
                showError(ioAllocFailedBuilder.toString());
            } else if (extra == 19) {
                StringBuilder ioHttpErrBaseBuilder = new StringBuilder();
                ioHttpErrBaseBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_19));
                showError(ioHttpErrBaseBuilder.toString());
            } else if (extra == 20) {
                StringBuilder ioHttpContinueBuilder = new StringBuilder();
                ioHttpContinueBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_20));
                showError(ioHttpContinueBuilder.toString());
            } else if (extra == 21) {
                StringBuilder ioHttpParseFailedBuilder = new StringBuilder();
                ioHttpParseFailedBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_21));
                showError(ioHttpParseFailedBuilder.toString());
            } else if (extra == 22) {
                StringBuilder ioHttpMovedPermBuilder = new StringBuilder();
                ioHttpMovedPermBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_2_22));
                showError(ioHttpMovedPermBuilder.toString());
            }
            break;
        // Unlike what 2, every extra here ends in showError, so each one counts toward the retry
        // limit.
        case 3:
            if (extra == 24) {
                StringBuilder demuxMkvDemuxErrorBuilder = new StringBuilder();
                demuxMkvDemuxErrorBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_3_24));
                showError(demuxMkvDemuxErrorBuilder.toString());
            } else if (extra == 25) {
                StringBuilder demuxMkvReadBySeekFailedBuilder = new StringBuilder();
                demuxMkvReadBySeekFailedBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_3_24));
                showError(demuxMkvReadBySeekFailedBuilder.toString());
            } else if (extra == 26) {
                StringBuilder demuxPlayUrlConvertMkvBuilder = new StringBuilder();
                demuxPlayUrlConvertMkvBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_3_24));
                showError(demuxPlayUrlConvertMkvBuilder.toString());
            } else if (extra == 27) {
                StringBuilder demuxCmdExitBuilder = new StringBuilder();
                demuxCmdExitBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_3_24));
                showError(demuxCmdExitBuilder.toString());
            } else if (extra == 28) {
                StringBuilder demuxMkvCacheWriteFailBuilder = new StringBuilder();
                demuxMkvCacheWriteFailBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_3_24));
                showError(demuxMkvCacheWriteFailBuilder.toString());
            } else {
                StringBuilder demuxBuilder = new StringBuilder();
                demuxBuilder.append(getResources().getString(R.string.player_play_error))
                        .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_3_0));
                showError(demuxBuilder.toString());
            }
            break;
        case 4:
            StringBuilder decodeBuilder = new StringBuilder();
            decodeBuilder.append(getResources().getString(R.string.player_play_error))
                    .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_4_2));
            showError(decodeBuilder.toString());
            break;
        default:
            StringBuilder defaultBuilder = new StringBuilder();
            defaultBuilder.append(getResources().getString(R.string.player_play_error))
                    .append(" errorCode: ").append(getResources().getString(R.string.player_error_40001_0_0));
            showError(defaultBuilder.toString());
            break;
        }
    }

}
