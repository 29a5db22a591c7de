/*
 * Base activity for screens that host one PlayerView. onCreate builds the view from an option map
 * read out of app preferences and, when a subclass opts in through registerReceiver, attaches this
 * activity to the player notifier as its broadcast callback. The lifecycle callbacks pass pause
 * and resume to the view and stop playback on stop. On destroy they report stats, tear the player
 * down, unregister and clear the shared PlayerMediaState. switchPlayerScreenSize moves the view
 * between its embedded container and the window root. A big-mode switch has to run first, because
 * only that branch records the container a small-mode switch puts the view back into.
 */
package com.youku.tv.player.ui.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tv.BaseActivity;
import com.tv.BaseApplication;
import com.tv.config.AppSettings;
import com.tv.ui.model.DisplayItem;
import com.youku.util.log.Logger;
import com.youku.tv.player.R;
import com.youku.tv.player.broadcast.PlayerManager;
import com.youku.tv.player.common.broadcast.BroadcastHelper;
import com.youku.tv.player.control.PlayerMediaState;
import com.youku.tv.player.mode.settings.Settings;
import com.youku.tv.player.ui.fragments.PlayerControlFragment;
import com.youku.tv.player.ui.fragments.PlayerSettingFragment;
import com.youku.tv.player.ui.listener.EpisodeChangeListener;
import com.youku.tv.player.ui.listener.PlayerCollectListener;
import com.youku.tv.player.ui.listener.PlayerHistoryListener;
import com.youku.tv.player.ui.listener.PlayerPayListener;
import com.youku.tv.player.ui.listener.PlayerPromptListener;
import com.youku.tv.player.ui.viewsupport.PlayerView;
import com.youku.tv.player.util.PlayStatReporter;
import com.youku.tv.player.util.PlayerOptionUtils;
import com.youku.tv.player.util.ViewUtils;
import com.youku.tv.plugin.common.singleton.SingletonManager;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public abstract class AbsPlayerActivity extends BaseActivity implements BroadcastHelper.ReceiverCallback {

    public static final String YK_CP = "cp_youku";

    protected static final String TAG = AbsPlayerActivity.class.getSimpleName();

    /**
     * Created in onCreate and set to null at the end of onDestroy. Every method that touches it
     * checks for null first, so calls made after destroy do nothing, and getVideoView returns
     * null.
     */
    protected PlayerView videoView;
    /**
     * The container that held the view before the last switch to big mode. Only the big branch of
     * switchPlayerScreenSize writes it, and the small branch reads it to put the view back.
     * Nothing ever resets it.
     */
    private ViewGroup videoViewParent;

    /**
     * Starts in small mode and changes only through setPlayerScreenMode. switchPlayerScreenSize
     * acts only on 1 or 2. Any other value is stored, but neither branch runs.
     */
    private int currPlayerScreenMode = PLAYER_SCREEN_SMALL_MODE;

    /**
     * switchPlayerScreenSize checks this first. When it is false the requested mode is not even
     * recorded.
     */
    protected boolean isEnableSwitchPlayerScreenMode = true;

    /**
     * Created only when registerReceiver() returns true. onDestroy calls registerReceiver() again
     * to decide whether to unregister, so a subclass must return the same answer both times.
     */
    private BroadcastReceiver receiver;
    protected String mVVFrom;
    protected PlayerPromptListener playerVideoPromptListener;
    protected PlayerCollectListener playerVideoCollectListener;
    protected PlayerHistoryListener playerVideoHistoryListener;
    protected EpisodeChangeListener playerVideoEpisodeListener;
    protected PlayerPayListener playerVideoPayListener;

    public AbsPlayerActivity() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Modules are set up before super.onCreate, so BaseActivity's own onCreate already runs
        // with them in place.
        BaseApplication.getInstance().initModules();
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        createVideoView();
        // The receiver is built with this activity as its ReceiverCallback, so matching broadcasts
        // arrive in onReceive. setBroadcastFilter is handed an empty filter that the subclass must
        // fill with actions.
        if (registerReceiver()) {
            receiver = getDataBroadcast().createReceiver(this);
            IntentFilter filter = new IntentFilter();
            setBroadcastFilter(filter);
            getDataBroadcast().register(receiver, filter);
        }
        Logger.e(TAG, "xkm createVideoView  completed.........");
    }

    public PlayerView getVideoView() {
        return videoView;
    }

    public String getVVFrom() {
        return mVVFrom;
    }

    /**
     * Builds the option map handed once to videoView.setPlayerParams. Every value is put as a String, so
     * booleans and ints go through String.valueOf. The player type comes from one of two sources,
     * and exactly one of them writes "yk_player_event_player_type".
     */
    private void createVideoView() {
        videoView = new PlayerView(this);
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put("yk_player_event_pid", BaseApplication.getChannelName());
        map.put("yk_player_event_cibn_domain", String.valueOf(AppSettings.isCibnBuild()));
        map.put("yk_player_event_debug", String.valueOf(BaseApplication.getPrefBoolean("player_log", false)));
        // True only when the configured domain type is exactly "dev".
        map.put("yk_player_event_test_host", String.valueOf(AppSettings.getDomainType(getApplicationContext()).equals("dev")));
        map.put("yk_player_event_app_name", AppSettings.cibnBuild ? "cibn" : "youku");
        map.put("yk_player_event_ad_detail_vip_is_show", String.valueOf(true));

        map.put("FROM_YOUKU_CIBN_UA", BaseApplication.userAgent);
        map.put("UT_APP_KEY", BaseApplication.appKey);
        map.put("UT_APP_SECRET", BaseApplication.appSecret);
        // This preference picks the player-type source. When it is true, the raw "player_type"
        // preference string is passed through unchanged, defaulting to "-1". Otherwise the
        // Settings.playerType label is turned into a decode number.
        boolean isDebugSetting = BaseApplication.getPrefBoolean("switch_player_type", false);
        if (isDebugSetting) {
            Logger.debug(TAG, "used debug player_type setting. ");
            // If reading the preference throws, the exception is dropped and the map goes to the
            // player with no player-type entry.
            try {
                map.put("yk_player_event_player_type", String.valueOf(BaseApplication.getPrefString("player_type", "-1")));
            } catch (Exception e) {
            }
        } else {
            // The default is the hardware label, so a preference that was never set resolves to
            // -1.
            String playerTypeSetting = BaseApplication.getPrefString(Settings.playerType,
                    ViewUtils.getStringSafe(this, R.string.lib_option_value_player_type_hardware));
            // Mapping: the hardware label gives -1, compatible gives 5 and system gives 0. An
            // empty or unmatched label keeps -1. For example, a stored label equal to the
            // compatible resource string puts "5" into the map.
            int playerDecodeType = -1;
            if (!TextUtils.isEmpty(playerTypeSetting)) {
                if (playerTypeSetting.equals(
                        ViewUtils.getStringSafe(this, R.string.lib_option_value_player_type_hardware))) {
                    playerDecodeType = -1;
                } else if (playerTypeSetting.equals(
                        ViewUtils.getStringSafe(this, R.string.lib_option_value_player_type_compatible))) {
                    playerDecodeType = 5;
                } else if (playerTypeSetting.equals(
                        ViewUtils.getStringSafe(this, R.string.lib_option_value_player_type_system))) {
                    playerDecodeType = 0;
                }
            }
            Logger.debug(TAG, "used setting. playerDecodeType :  " + playerDecodeType);
            map.put("yk_player_event_player_type", String.valueOf(playerDecodeType));
        }

        map.put("FROM_YOUKU_CIBN", "true");
        map.put("FROM_YOUKU_CIBN_ALI_UA_STATIC", String.valueOf(!AppSettings.isSpecialUser()));
        // These options are applied once, at creation. Per-video options go through setDataSource
        // instead.
        videoView.setPlayerParams(map);
        Logger.e(TAG, "xkm  crateVideoView......................");
    }

    public void innerH5Detail(String id, int position) {

    }

    /**
     * Default hook that reports nothing as collected; subclasses override it.
     */
    public boolean isSingleVideoCollected(String showId) {
        return false;
    }

    /**
     * Empty default. Subclasses that return true from registerReceiver override this to handle the
     * actions they put in the filter.
     */
    @Override
    public void onReceive(String action, int what, Bundle data) {

    }

    public boolean isEnableSwitchPlayerScreenMode() {
        return isEnableSwitchPlayerScreenMode;
    }

    public void setEnableSwitchPlayerScreenMode(boolean enableSwitchPlayerScreenMode) {
        isEnableSwitchPlayerScreenMode = enableSwitchPlayerScreenMode;
    }

    public static final int PLAYER_SCREEN_BIG_MODE = 1;
    public static final int PLAYER_SCREEN_SMALL_MODE = 2;

    /**
     * Both this method and isPlayerScreenInSmallMode return false when the mode holds a value
     * other than the two constants.
     */
    public boolean isPlayerScreenInBigMode() {
        return this.currPlayerScreenMode == PLAYER_SCREEN_BIG_MODE;
    }

    public boolean isPlayerScreenInSmallMode() {
        return this.currPlayerScreenMode == PLAYER_SCREEN_SMALL_MODE;
    }

    public PlayerPromptListener getPlayerVideoPromptListener() {
        return playerVideoPromptListener;
    }

    public void setPlayerVideoPromptListener(PlayerPromptListener playerVideoPromptListener) {
        this.playerVideoPromptListener = playerVideoPromptListener;
    }

    public PlayerCollectListener getPlayerVideoCollectListener() {
        return this.playerVideoCollectListener;
    }

    public void setPlayerVideoCollectListener(PlayerCollectListener playerVideoCollectListener) {
        this.playerVideoCollectListener = playerVideoCollectListener;
    }

    public void setPlayerVideoHistoryListener(PlayerHistoryListener playerVideoHistoryListener) {
        this.playerVideoHistoryListener = playerVideoHistoryListener;
    }

    public PlayerHistoryListener getPlayerVideoHistoryListener() {
        return playerVideoHistoryListener;
    }

    public void setPlayerVideoEpisodeListener(EpisodeChangeListener playerVideoEpisodeListener) {
        this.playerVideoEpisodeListener = playerVideoEpisodeListener;
    }

    public EpisodeChangeListener getPlayerVideoEpisodeListener() {
        return playerVideoEpisodeListener;
    }

    /**
     * Returns the same field that setPlayerVideoPayListener writes.
     */
    public PlayerPayListener getPlayerVideoLoginPayListener() {
        return this.playerVideoPayListener;
    }

    public void setPlayerVideoPayListener(PlayerPayListener playerVideoPayListener) {
        this.playerVideoPayListener = playerVideoPayListener;
    }

    /**
     * Does nothing once the view is gone. Otherwise it hands the path and the per-play options to
     * playVideo.
     */
    protected void setDataSource(String path, Map<Object, Object> map) {
        if (videoView != null) {
            videoView.playVideo(path, map);
        }
    }

    /**
     * Reads the process-wide PlayerMediaState from SingletonManager, not state held by this
     * activity. Returns 0 when no play mode is set.
     */
    public int getCurrentSeriePosition() {
        PlayerMediaState state = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
        int position = 0;
        if (state.getPlayMode() != null) {
            position = state.getPlayMode().index;
        }
        return position;
    }

    /**
     * Returns "" when no play mode is set. Otherwise it returns the play mode's title as stored,
     * which may be null.
     */
    public String getVideoTitle() {
        String videoTitle = "";
        PlayerMediaState state = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
        if (state.getPlayMode() != null) {
            videoTitle = state.getPlayMode().title;
        }
        return videoTitle;
    }

    /**
     * Consulted both in onCreate to register and in onDestroy to unregister, so the answer must
     * stay the same over the activity's life.
     */
    protected abstract boolean registerReceiver();

    /**
     * Receives a freshly created, empty IntentFilter. Only the actions added here reach onReceive.
     */
    protected abstract void setBroadcastFilter(IntentFilter filter);

    /**
     * The only place the mode is written. switchPlayerScreenSize calls it before its null checks,
     * so the new mode is kept even when the move then returns early.
     */
    public synchronized void setPlayerScreenMode(int playerScreenMode) {
        this.currPlayerScreenMode = playerScreenMode;
    }

    public int getPlayerScreenMode() {
        return this.currPlayerScreenMode;
    }

    /**
     * This readiness flag decides in switchPlayerScreenSize whether the logo layout is switched.
     * It is false when there is no view.
     */
    public boolean isVideoPrepared() {
        return videoView != null && videoView.isVideoPrepared();
    }

    public boolean isPrepared() {
        return this.videoView != null && videoView.isPrepared();
    }

    public void setVideoPrepared(boolean prepared) {
        if (videoView != null)
            videoView.setVideoPrepared(prepared);
    }

    /**
     * Writes into the shared PlayerMediaState, which getCurrentSeriePosition and getVideoTitle
     * read back.
     */
    public void setMedia(DisplayItem.Media media) {
        SingletonManager.getInstance().getSingleton(PlayerMediaState.class).setMedia(media);
    }

    @SuppressWarnings("unused")
    private BroadcastHelper getDataBroadcast() {
        return PlayerManager.getInstance().getNotifier();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.onActivityPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.onActivityResume(this);
        }
    }

    @Override
    protected void onStop() {
        // Playback stops every time the activity stops. The view itself survives until onDestroy.
        super.onStop();
        if (videoView != null) {
            videoView.setIgnoreDistory(false);
            videoView.stopPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        // Stats are reported before teardown, while the view still holds its state. This call runs
        // even when videoView is already null.
        PlayStatReporter.reportPlayStats(
                videoView,
                String.valueOf(0)
        );
        // Teardown runs stop, release, destroy, then onIdle, and afterwards clears the three ad
        // preview preferences.
        if (videoView != null) {
            videoView.stopPlayer();
            videoView.releasePlayer();
            videoView.destroy();
            videoView.onIdle();
            resetAdvertPreviewParams();
        }
        // Mirrors the registration check in onCreate. Unregistering relies on receiver having been
        // created there.
        if (registerReceiver()) {
            getDataBroadcast().unregister(receiver);
        }
        super.onDestroy();
        // PlayerMediaState comes from SingletonManager, so clearing its series affects every
        // reader of that instance, not only this activity.
        SingletonManager.getInstance().getSingleton(PlayerMediaState.class).clearSeries();
        // Dropping these references lets the view and listeners be collected once the activity is
        // gone.
        videoView = null;
        playerVideoEpisodeListener = null;
        playerVideoHistoryListener = null;
        playerVideoPayListener = null;
    }

    /**
     * Overwrites three preference keys with empty strings.
     */
    private void resetAdvertPreviewParams() {
        BaseApplication.savePrefString("adf", "");
        BaseApplication.savePrefString("adp", "");
        BaseApplication.savePrefString("adm", "");
    }

    public void switchPlayerScreenSize(int playerScreenMode) {
        Logger.e(TAG, "switchPlayerScreenSize enter playerScreenMode :  " + playerScreenMode);
        // When switching is disabled the call returns before the mode is stored, so the recorded
        // mode stays unchanged.
        if (!isEnableSwitchPlayerScreenMode) {
            return;
        }
        if (videoView == null) {
            return;
        }
        setPlayerScreenMode(playerScreenMode);
        final PlayerControlFragment controlFragment = videoView.getPlayerControlFragment();
        // Small mode puts the view back into the container saved by the last big-mode switch. The
        // branch returns if no big switch has happened yet, because videoViewParent is then null.
        if (currPlayerScreenMode == PLAYER_SCREEN_SMALL_MODE) {
            ViewGroup youkuPlayBox = (ViewGroup) videoView.getRootView();
            if (youkuPlayBox == null) {
                return;
            }
            if (videoViewParent == null) {
                return;
            }
            // Passing true tells the control fragment that the layouts are for the small player.
            // The big branch passes false.
            if (isFragmentActive(controlFragment)) {
                if (!isVideoPrepared())
                    controlFragment.switchLogoLayout(true);
                controlFragment.switchCommonErrorLayout(true);
                controlFragment.switchPayTip(true);
            }
            // While an ad plays, the logo and error layouts just switched on are hidden again.
            if (videoView.isAdPlaying()) {
                if (isFragmentActive(controlFragment)) {
                    controlFragment.hideLogoLayout();
                    controlFragment.hideCommonErrorLayout();
                }
            }
            hidePlayerControlBar();
            hidePlayerSettingBar();
            // The aspect ratio preference defaults to the original ratio. The size is computed
            // from the target container, here the saved parent.
            String videoSize = BaseApplication.getPrefString(Settings.aspectRatio,
                    Settings.SettingOption.ASPECT_RATIO_ORIGINAL.getValue());
            int aspectRatio = PlayerOptionUtils.parseAspectRatio(videoSize);
            videoView.setScreenPercent(aspectRatio, -1, videoViewParent.getWidth(), videoViewParent.getHeight());
            // The flag is true only while the view is detached and reattached, and it is set back
            // to false before anything else runs.
            videoView.setIgnoreDistory(true);
            youkuPlayBox.removeView(videoView);
            videoViewParent.addView(videoView);
            videoView.setIgnoreDistory(false);
            Logger.e(TAG, "switchPlayerScreenSize  setPlayerIsSmall true");
            videoView.setPlayerIsSmall(true);
            // Playback is restarted if it is not running once the view sits in its small
            // container.
            if (!videoView.isPlaying()) {
                videoView.start();
            }
        } else if (currPlayerScreenMode == PLAYER_SCREEN_BIG_MODE) {
            // The current parent is captured before the move, which is what later lets small mode
            // restore the view.
            videoViewParent = (ViewGroup) videoView.getParent();
            // getRootView returns the top of the view hierarchy. It is cast to ViewGroup so the
            // view can be added there, full window.
            ViewGroup youkuPlayBox = (ViewGroup) videoView.getRootView();
            if (youkuPlayBox == null) {
                return;
            }
            if (videoViewParent == null) {
                return;
            }
            if (isFragmentActive(controlFragment)) {
                if (!isVideoPrepared())
                    controlFragment.switchLogoLayout(false);
                controlFragment.switchCommonErrorLayout(false);
                controlFragment.switchPayTip(false);
                controlFragment.hideSmallToBigTip();
            }
            if (videoView.isAdPlaying()) {
                if (isFragmentActive(controlFragment)) {
                    controlFragment.hideLogoLayout();
                    controlFragment.hideCommonErrorLayout();
                }
            }
            String videoSize = BaseApplication.getPrefString(Settings.aspectRatio,
                    Settings.SettingOption.ASPECT_RATIO_ORIGINAL.getValue());
            int aspectRatio = PlayerOptionUtils.parseAspectRatio(videoSize);
            // In big mode the view is sized to the root's width and height, not to the old
            // container's.
            videoView.setScreenPercent(aspectRatio, -1, youkuPlayBox.getWidth(), youkuPlayBox.getHeight());
            videoView.setIgnoreDistory(true);
            videoViewParent.removeView(videoView);
            youkuPlayBox.addView(videoView);
            videoView.setIgnoreDistory(false);
            Logger.e(TAG, "switchPlayerScreenSize  setPlayerIsSmall false");
            videoView.setPlayerIsSmall(false);
            // Focus goes to the control fragment's view only while that fragment is active.
            if (!isFragmentActive(controlFragment)) return;
            // isNeedDelay is false by default. A subclass that returns true defers the focus
            // request by 300 ms through a post on the fragment's view.
            if (isNeedDelay()) {
                int delayTime = 300;
                controlFragment.getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controlFragment.getView().requestFocus();
                    }
                }, delayTime);
            } else {
                controlFragment.getView().requestFocus();
            }
        }
    }

    public void hidePlayerSettingBar() {
        if (videoView != null) {
            videoView.hideSettingFragment();
        }
    }

    public PlayerSettingFragment getPlayerSettingFragment() {
        if (videoView != null) {
            return videoView.getPlayerSettingFragment();
        }
        return null;
    }

    public PlayerControlFragment getPlayerControlFragment() {
        if (videoView != null) {
            return videoView.getPlayerControlFragment();
        }
        return null;
    }

    public void hidePlayerControlBar() {
        if (videoView != null) {
            PlayerControlFragment controlFragment = videoView.getPlayerControlFragment();
            if (controlFragment != null) {
                controlFragment.hideAllControlView();
            }
        }
    }

    public boolean isNeedDelay() {
        return false;
    }

    /**
     * Active means the host activity exists and is not finishing or destroyed, and the fragment is
     * added, not detached and not being removed. A null fragment counts as inactive.
     */
    public static boolean isFragmentActive(Fragment fragment) {
        if (fragment == null)
            return false;
        Activity activity = fragment.getActivity();
        return !(activity == null || activity.isFinishing() || activity.isDestroyed())
                && fragment.isAdded()
                && !fragment.isDetached()
                && !fragment.isRemoving();
    }

    /**
     * Delegates to Fragment.isVisible, which needs the fragment added, not hidden and its view
     * attached and visible.
     */
    public static boolean isFragmentShow(Fragment fragment) {
        if (fragment == null) return false;
        return fragment.isVisible();
    }

    /**
     * Add a fragment to the fragmentActivity; addToBackStack is not applied.
     *
     * @param containerViewId the id of the container to hold the fragment view
     */
    protected void addFragment(int containerViewId, Fragment fragment,
                               boolean addToBackStack, String tag,
                               int enterAnim, int exitAnim) {
        // Animations are set only when both ids are non-zero. A null tag adds the fragment
        // untagged. commit() throws IllegalStateException if called after the activity's state has
        // been saved.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        if (0 != enterAnim && 0 != exitAnim) {
            transaction.setCustomAnimations(enterAnim, exitAnim);
        }
        if (tag == null) {
            transaction.add(containerViewId, fragment);
        } else {
            transaction.add(containerViewId, fragment, tag);
        }

        transaction.commit();
    }

    /**
     * @param containerViewId the id of the container to hold the fragment view
     */
    public void addFragment(int containerViewId, Fragment fragment,
                            boolean addToBackStack, String tag) {
        // Runs with no animations, because the six-argument form skips them for zero ids.
        this.addFragment(containerViewId, fragment, addToBackStack, tag, 0, 0);
    }

    /**
     * @param containerViewId the id of the container to hold the fragment view
     * @param enterAnim       animation played for the fragment being added
     * @param exitAnim        animation played for fragments leaving in this transaction
     */
    public void addFragment(int containerViewId, Fragment fragment,
                            int enterAnim, int exitAnim) {
        // Always adds with no tag and with addToBackStack false.
        this.addFragment(containerViewId, fragment, false, null, enterAnim,
                exitAnim);
    }

    public void addFragment(int containerViewId, Fragment fragment,
                            boolean addToBackStack) {
        this.addFragment(containerViewId, fragment, addToBackStack, null);
    }

    /**
     * @param fragmentTag the specified tag for the added fragment
     */
    public void addFragment(int containerViewId, Fragment fragment,
                            String fragmentTag) {
        this.addFragment(containerViewId, fragment, false, fragmentTag);
    }

    /**
     * The shortest form goes through the three-argument overload and ends in the six-argument one
     * with no tag and no animation.
     */
    public void addFragment(int containerViewId, Fragment fragment) {
        this.addFragment(containerViewId, fragment, false);
    }


    /**
     * Looks up by container or fragment id in the support fragment manager and returns null when
     * nothing matches.
     */
    public Fragment findFragment(int resId) {
        return getSupportFragmentManager().findFragmentById(resId);
    }

    public void removeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }

    public void hideFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.hide(fragment);
        transaction.commit();
    }

    /**
     * commitAllowingStateLoss lets this run after state is saved, but the hide may then be lost if
     * the activity is recreated.
     */
    public void hideFragmentAllowingStateLoss(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
    }

    public void hideFragmentAllowingStateLoss(Fragment fragment, int enterAnim, int exitAnim) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Unlike addFragment, this sets the animations even when an id is zero.
        transaction.setCustomAnimations(enterAnim, exitAnim);
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
    }

    public void hideFragment(Fragment fragment, int enterAnim, int exitAnim) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(enterAnim, exitAnim);
        transaction.hide(fragment);
        transaction.commit();
    }

    /**
     * Replace removes whatever fragments currently sit in the container before adding this one.
     */
    public void replaceFragment(int containerViewId, Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(containerViewId, fragment);
        transaction.commit();
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.show(fragment);
        transaction.commit();
    }

    public void showFragment(Fragment fragment, int enterAnim, int exitAnim) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(enterAnim, exitAnim);
        transaction.show(fragment);
        transaction.commit();
    }
}
