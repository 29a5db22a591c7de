/*
 * Shows the player's bottom settings and episode menu, and turns menu picks and local broadcasts
 * into changes to the player and to the shared PlayerMediaState settings. Player callbacks arrive
 * as local broadcasts. One callback code marks that a data source was set, and the prepared code
 * then loads resolutions, languages and collect state into the shared settings objects. When the
 * fragment is shown, fillMenuContent builds the menu once per such cycle. A delayed runnable hides
 * the fragment after the idle time, and navigation key presses push that time back. User-change
 * broadcasts are applied to the PlayerView, while menu clicks go to the SettingHelper and send
 * click tracking.
 */
package com.youku.tv.player.ui.fragments;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tv.BaseActivity;
import com.tv.BaseApplication;
import com.tv.util.UtTracker;
import com.tv.ui.model.DisplayItem;
import com.youku.util.log.Logger;
import com.youku.tv.player.R;
import com.youku.tv.player.control.PlayerMediaState;
import com.youku.tv.player.common.handler.DefaultWeakHandler;
import com.youku.tv.player.util.PlayStatReporter;
import com.youku.tv.player.util.PlayerOptionUtils;
import com.youku.tv.player.mode.PlayEpisodeItem;
import com.youku.tv.player.mode.settings.Settings;
import com.youku.tv.player.mode.settings.SettingOptionItem;
import com.youku.tv.player.settings.SettingHelper;
import com.youku.tv.player.settings.SettingsData;
import com.youku.tv.player.ui.activitys.AbsPlayerActivity;
import com.youku.tv.player.ui.fragments.base.AbsFragment;
import com.youku.tv.player.ui.viewsupport.PlayerView;
import com.youku.tv.player.ui.viewsupport.settings.SettingOptionListener;
import com.youku.tv.player.ui.viewsupport.settings.VideoMenuLayout;
import com.youku.tv.plugin.common.singleton.SingletonManager;

import java.util.ArrayList;
import java.util.Iterator;

public class PlayerSettingFragment extends AbsFragment {
    /**
     * Idle time in milliseconds before the menu hides itself; 25000 is 25 seconds.
     */
    private static final long HIDE_IDLE_DURATION = 25000;
    private static final String TAG = PlayerSettingFragment.class.getSimpleName();
    private AbsPlayerActivity absPlayerActivity;
    /**
     * Menu item index that is selected each time the fragment is shown.
     */
    private int animIndex;
    private SettingOptionListener menuItemClickListener;
    /**
     * Shared PlayerMediaState fetched in onAttach and cleared in onDestroy; it supplies the
     * setting helpers, the play mode and the media.
     */
    private PlayerMediaState playerSettingsManager;
    private VideoMenuLayout videoMenuLayout;
    private PlayerView videoView;
    /**
     * True once the menu has been filled for the current video; each prepared callback resets it
     * so the next show can refill.
     */
    private boolean hasFilled = false;
    /**
     * Time of the last navigation key press, or 0 when none has come since hideRunnable last ran;
     * hideRunnable uses it to move the deadline.
     */
    private long lastHideTime = 0;
    private DefaultWeakHandler<PlayerSettingFragment> handler;
    /**
     * Set by the data-source callback; both prepared handling and fillMenuContent require it, and
     * fillMenuContent clears it after filling.
     */
    private boolean isVideoSetDataSource = false;

    /**
     * Hides the fragment through the PlayerView once the idle time has passed with no navigation
     * key press.
     */
    final Runnable hideRunnable = new Runnable() {

        public void run() {
            if (PlayerSettingFragment.this.handler != null) {
                // A key was pressed since scheduling: wait out the rest of the idle time
                if (PlayerSettingFragment.this.lastHideTime != 0) {
                    // Example: scheduled at t=0, key pressed at t=20000, run at t=25000, so it
                    // reposts for 25000 - (25000 - 20000) = 20000 ms and hides at t=45000, 25 s
                    // after the key.
                    PlayerSettingFragment.this.handler.postDelayed(this, PlayerSettingFragment.HIDE_IDLE_DURATION - (System.currentTimeMillis() - PlayerSettingFragment.this.lastHideTime));
                    // Clearing the stamp means the reposted run hides unless another key arrives
                    // before it.
                    PlayerSettingFragment.this.lastHideTime = 0;
                    return;
                }
                if (PlayerSettingFragment.this.videoView != null) {
                    PlayerSettingFragment.this.videoView.hideSettingFragment();
                }
                // Drops any other queued copy of this runnable so that a second hide cannot fire.
                PlayerSettingFragment.this.handler.removeCallbacks(PlayerSettingFragment.this.hideRunnable);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the views nulled, the menu and broadcast handlers that check for null skip view
        // work between view teardown and destroy.
        this.videoView = null;
        this.videoMenuLayout = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            // Removing every pending callback keeps hideRunnable from running after destroy;
            // nulling the handler then also stops later posts, because every use checks for null.
            this.handler.removeCallbacksAndMessages(null);
        }
        this.handler = null;
        this.absPlayerActivity = null;
        this.playerSettingsManager = null;
    }

    public PlayerSettingFragment() {
        // The handler exists from construction, before any view, so onHiddenChanged can post to it
        // as soon as the fragment is shown.
        this.handler = new DefaultWeakHandler<>(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.playerSettingsManager = SingletonManager.createInstance(context).getSingleton(PlayerMediaState.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_player_setting;
    }

    @Override
    protected void createView(LayoutInflater inflater, View contentView, Bundle savedInstanceState) {
        // The host must be an AbsPlayerActivity, or this cast throws.
        this.absPlayerActivity = (AbsPlayerActivity) this.activity;
        this.videoMenuLayout = (VideoMenuLayout) contentView.findViewById(R.id.layout_bottom_settings);
        // The listener is built once and cached, so recreating the view reuses the same instance.
        this.videoMenuLayout.setOnPlayerMenuItemClickListener(createMenuItemClickListener());
    }

    public void setAnimIndex(int animIndex) {
        this.animIndex = animIndex;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        this.videoView = getVideoView();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns the host's PlayerView, or null when the host is not an AbsPlayerActivity; both
     * lookups are logged.
     */
    private PlayerView getVideoView() {
        // z starts true and turns false when a view is found, so the log records whether the
        // result is null.
        boolean z = true;
        Logger.e(TAG, "ygd, PlayerControlFragment activity is null : " + (this.activity == null));
        PlayerView playerVideoView = null;
        if (this.activity instanceof AbsPlayerActivity) {
            playerVideoView = ((AbsPlayerActivity) this.activity).getVideoView();
            String str = TAG;
            StringBuilder append = new StringBuilder().append("ygd, PlayerControlFragment videoview is null : ");
            if (playerVideoView != null) {
                z = false;
            }
            Logger.e(str, append.append(z).toString());
        }
        return playerVideoView;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, the pending auto-hide is cancelled so a stale run cannot act on the hidden
        // fragment.
        if (hidden) {
            if (this.handler != null) {
                this.handler.removeCallbacks(this.hideRunnable);
            }
            return;
        }
        // Showing refills the menu only if a new data source arrived since the last fill, then
        // restores the selected item.
        fillMenuContent();
        if (this.videoMenuLayout != null) {
            this.videoMenuLayout.selectItem(this.animIndex);
        }
        if (this.handler != null) {
            // Removing before posting keeps a single pending hide and restarts the 25 s countdown
            // on every show.
            this.handler.removeCallbacks(this.hideRunnable);
            this.handler.postDelayed(this.hideRunnable, HIDE_IDLE_DURATION);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // These are the two actions that onReceiveLocalBroadcast tells apart.
        filter.addAction("action_ui_player_control_callback_changed");
        filter.addAction("action_ui_player_user_change_settings");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public boolean dispatchKeyEventForFragment(KeyEvent event) {
        // Returns false, so this fragment does not consume the event.
        return false;
    }

    @Override
    public boolean onKeyDownForFragment(int keyCode, KeyEvent event) {
        // Up, right, center, left Alt and down count as activity that postpones the auto-hide;
        // other keys, DPAD_LEFT included, do not.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ALT_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            this.lastHideTime = System.currentTimeMillis();
        }
        // Returns false, so the key is not consumed after its time is stored.
        return false;
    }

    public void fillMenuContent() {
        // Runs only when a data source was set and the menu is not filled yet; clearing
        // isVideoSetDataSource also makes later prepared callbacks skip loading until the next
        // data-source callback.
        if (!this.hasFilled && this.isVideoSetDataSource) {
            fillSettings();
            fillEpisodes();
            this.hasFilled = true;
            this.isVideoSetDataSource = false;
        }
    }

    /**
     * Shows the SettingHelper's items in the menu; with no helper, nothing is shown.
     */
    private void fillSettings() {
        ArrayList<SettingOptionItem> list;
        SettingHelper settingHelper = this.playerSettingsManager.getSeriesHelper();
        if (settingHelper != null) {
            ArrayList<SettingOptionItem> list2 = settingHelper.getItems();
            PlayEpisodeItem episodeItem = this.playerSettingsManager.getPlayMode();
            // For special or limited play types, only the quality and aspect-ratio items are kept;
            // any other play mode, or none, shows the full list unchanged.
            if (episodeItem == null || !(PlayEpisodeItem.isSpecialType(episodeItem.type) || PlayEpisodeItem.isLimitedType(episodeItem.type))) {
                list = list2;
            } else {
                list = new ArrayList<>();
                Iterator<SettingOptionItem> it = list2.iterator();
                while (it.hasNext()) {
                    SettingOptionItem item = it.next();
                    // Items are matched by comparing option names with these resource strings, so
                    // an item named differently is dropped from the filtered list.
                    if (item.getOptionName().equals(getString(R.string.player_setting_quality))) {
                        list.add(item);
                    } else if (item.getOptionName().equals(getString(R.string.player_setting_select_aspect_ratio))) {
                        list.add(item);
                    }
                }
            }
            if (this.videoMenuLayout != null) {
                this.videoMenuLayout.showSettings(list);
            }
        }
    }

    /**
     * Hands the resolution to the menu layout to restore its item position; ignored once the view
     * is gone.
     */
    public void resetLoginResolution(String resolution) {
        if (this.videoMenuLayout != null) {
            this.videoMenuLayout.restoreItemPosition(resolution);
        }
    }

    private void fillEpisodes() {
        if (this.videoMenuLayout != null) {
            PlayerMediaState play = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
            // With no series list, or one entry at most, the episode row is not shown and the menu
            // height is set to the px350 dimension instead; a single-episode video therefore gets
            // the shorter menu.
            if (play.getSeriesList() == null || play.getSeriesList().size() <= 1) {
                ViewGroup.LayoutParams lp = this.videoMenuLayout.getLayoutParams();
                lp.height = getResources().getDimensionPixelOffset(R.dimen.px350);
                this.videoMenuLayout.setLayoutParams(lp);
                return;
            }
            this.videoMenuLayout.showEpisodes();
        }
    }

    /**
     * Returns the cached listener, creating it on first use; most callbacks work through the
     * current SettingHelper and skip their work when there is none.
     */
    final SettingOptionListener createMenuItemClickListener() {
        if (this.menuItemClickListener == null) {
            this.menuItemClickListener = new SettingOptionListener() {

                @Override
                public void onQualityOptionSelected(Settings.SettingOption curQuality) {
                    if (PlayerSettingFragment.this.videoView != null && PlayerSettingFragment.this.absPlayerActivity != null) {
                        SettingHelper setting = PlayerSettingFragment.this.playerSettingsManager.getSeriesHelper();
                        Logger.e(PlayerSettingFragment.TAG, "curQuality: PlayerSettingFragment  1111111111111" + curQuality);
                        if (setting != null) {
                            Logger.e(PlayerSettingFragment.TAG, "curQuality: PlayerSettingFragment  222222222222222" + curQuality);
                            // Resolution codes below 4 apply at once, and 4 or higher apply only
                            // when logged in; for example, code 2 applies directly, while code 4
                            // when logged out pauses playback and passes the option to
                            // onUserLogin.
                            if (PlayerOptionUtils.parseResolution(curQuality.getValue()) < 4) {
                                setting.selectQuality(curQuality);
                            } else if (BaseApplication.isLogined) {
                                setting.selectQuality(curQuality);
                            } else if (PlayerSettingFragment.this.absPlayerActivity.getPlayerVideoLoginPayListener() != null) {
                                // The pause-request flag is cleared before pausing;
                                // handlePlayerResolution sets it back to true when a resolution
                                // change arrives.
                                PlayerSettingFragment.this.videoView.setPauseRequest(false);
                                PlayerSettingFragment.this.videoView.pauseWithAd();
                                PlayerSettingFragment.this.absPlayerActivity.getPlayerVideoLoginPayListener().onUserLogin(curQuality);
                            }
                        }
                        // Tracking is sent for any non-null choice, even when no helper exists or
                        // the login path ran.
                        if (curQuality != null) {
                            PlayerSettingFragment.this.sendWidgetCLickEvent("清晰度_" + curQuality.getTitle());
                        }
                    }
                }

                @Override
                public void onAspectRatioSelected(Settings.SettingOption option) {
                    SettingHelper setting = PlayerSettingFragment.this.playerSettingsManager.getSeriesHelper();
                    if (setting != null) {
                        setting.selectAspectRatio(option);
                        if (option != null) {
                            PlayerSettingFragment.this.sendWidgetCLickEvent("画面比例_" + option.getTitle());
                        }
                    }
                }

                @Override
                public void onLanguageSelected(Settings.SettingOption option) {
                    SettingHelper setting = PlayerSettingFragment.this.playerSettingsManager.getSeriesHelper();
                    if (setting != null) {
                        setting.selectLanguage(option);
                        if (option != null) {
                            PlayerSettingFragment.this.sendWidgetCLickEvent("切换语言_" + option.getTitle());
                        }
                    }
                }

                @Override
                public void onCollectionOptionSelected(Settings.SettingOption option) {
                    SettingHelper setting = PlayerSettingFragment.this.playerSettingsManager.getSeriesHelper();
                    if (setting != null) {
                        // The collect label is read before toggling, so tracking records the label
                        // from before the change.
                        String ylog = setting.getCollectOption();
                        setting.toggleCollect(option);
                        PlayerSettingFragment.this.sendWidgetCLickEvent(ylog);
                    }
                }

                @Override
                public void onSkipHeadTailSelected(Settings.SettingOption option) {
                    SettingHelper setting = PlayerSettingFragment.this.playerSettingsManager.getSeriesHelper();
                    if (setting != null) {
                        setting.selectSkipHeadTail(option);
                        if (option != null) {
                            PlayerSettingFragment.this.sendWidgetCLickEvent(option.getTitle());
                        }
                    }
                }

                // No action is taken for this option here.
                @Override
                public void onRomAudioVideoSelected(Settings.SettingOption option) {
                }

                @Override
                public void onEpisodeSelected(Object item, int position) {
                    // Episode clicks are ignored until a play mode exists; item must be a
                    // DisplayItem.Serie, or the cast throws.
                    if (PlayerSettingFragment.this.playerSettingsManager.getPlayMode() != null) {
                        Logger.e(PlayerSettingFragment.TAG, "ygd : onHidden onEpisodeItemClick  episode position : " + position);
                        DisplayItem.Serie display = (DisplayItem.Serie) item;
                        DisplayItem.Media media = PlayerSettingFragment.this.playerSettingsManager.getMedia();
                        if (!(PlayerSettingFragment.this.videoView == null || media == null || display == null || PlayerSettingFragment.this.absPlayerActivity == null)) {
                            // The new episode starts at position 0 with type 10, and it carries
                            // the media's showid and img_v along with the session cookie, the uid
                            // and the activity's vvFrom.
                            PlayEpisodeItem episodeItem = new PlayEpisodeItem();
                            episodeItem.videoId = display.videoid;
                            episodeItem.showId = media.showid;
                            episodeItem.position = 0;
                            episodeItem.title = display.title;
                            episodeItem.index = position;
                            episodeItem.imgUrl = media.img_v;
                            episodeItem.type = 10;
                            episodeItem.cookie = BaseApplication.cookie;
                            episodeItem.uid = BaseApplication.uid;
                            episodeItem.vvFrom = PlayerSettingFragment.this.absPlayerActivity.getVVFrom();
                            PlayerSettingFragment.this.videoView.playEpisode(episodeItem);
                        }
                        // The selection is reported even when playback was skipped because the
                        // view, media, item or activity was missing.
                        PlayStatReporter.reportPlayAction("选集");
                    }
                }
            };
        }
        return this.menuItemClickListener;
    }

    @Override
    public void onReceiveLocalBroadcast(String action, int arg1, Bundle result) {
        // arg1 carries the code that each handler switches on.
        if (action.equals("action_ui_player_control_callback_changed")) {
            handlePlayerCallback(arg1, result);
        } else if (action.equals("action_ui_player_user_change_settings")) {
            handlePlayerUserChange(arg1, result);
        }
    }

    private void handlePlayerUserChange(int what, Bundle result) {
        // Codes 30 to 34 select resolution, screen percent, language, skip head/tail and collect
        // handling, in that order; other codes are ignored.
        if (what == 30) {
            handlePlayerResolution(result);
            return;
        }
        if (what == 31) {
            handlePlayerScreenPercent(result);
        } else if (what == 32) {
            handlePlayerVideoLanguage(result);
        } else if (what == 33) {
            handlePlayerVideoSkipHeadTail(result);
        } else if (what == 34) {
            handlePlayerVideoIsCollected(result);
        }
    }

    private void handlePlayerVideoIsCollected(Bundle result) {
        if (result != null) {
            boolean isCollect = result.getBoolean("video_is_collected");
            // The collect state is applied only when the activity has a collect listener and the
            // view still exists.
            if (this.absPlayerActivity != null && this.absPlayerActivity.getPlayerVideoCollectListener() != null && this.videoView != null) {
                this.videoView.collectVideo(isCollect);
            }
        }
    }

    private void handlePlayerVideoSkipHeadTail(Bundle result) {
        if (result != null) {
            boolean state = result.getBoolean("video_skip_on_or_off");
            Logger.e(TAG, "ygd, skipHeadTail :  " + state);
            if (this.videoView != null) {
                // One switch turns head skipping and tail skipping on or off together.
                this.videoView.setSkipVideoHeader(state);
                this.videoView.setSkipVideoTail(state);
            }
        }
    }

    private void handlePlayerVideoLanguage(Bundle result) {
        if (result != null) {
            String language = result.getString("video_language");
            if (this.videoView != null) {
                this.videoView.changeLanguage(language);
            }
        }
    }

    private void handlePlayerResolution(Bundle result) {
        if (result != null) {
            // A missing key yields 0, because Bundle.getInt defaults to 0.
            int resolution = result.getInt("resolution");
            if (this.videoView != null) {
                this.videoView.setResolution(resolution);
                this.videoView.setPauseRequest(true);
            }
            // The chosen level is also stored in the shared source settings, even when the view is
            // gone.
            SettingsData defaultItem = this.playerSettingsManager.getSourceHelper();
            defaultItem.setLevel(resolution);
        }
    }

    private void handlePlayerScreenPercent(Bundle result) {
        if (result != null) {
            int size = result.getInt("screen_percent");
            if (this.videoView != null) {
                // Only the percent is given; the three other arguments are passed as -1.
                this.videoView.setScreenPercent(size, -1, -1, -1);
            }
        }
    }

    /**
     * Always resets hasFilled so the next show refills. When a data source was set, it loads the
     * view's resolutions, current level, languages and current language into the source settings,
     * then the collect state and rebuilt items into the series settings.
     */
    private void handlePlayerOnPrepared() {
        this.hasFilled = false;
        if (this.isVideoSetDataSource) {
            PlayerMediaState mState = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
            SettingsData sourceHelper = mState.getSourceHelper();
            if (!(sourceHelper == null || this.videoView == null)) {
                sourceHelper.setQualityOptions(this.videoView.getSupportedResolutions());
                sourceHelper.setLevelFromCode(this.videoView.getCurrentResolution());
                sourceHelper.setLanguageItems(this.videoView.getLanguages());
                sourceHelper.setDefaultItem(this.videoView.getCurrentLanguage());
            }
            SettingHelper setting = mState.getSeriesHelper();
            PlayEpisodeItem curEpisode = mState.getPlayMode();
            if (!(setting == null || this.videoView == null || this.activity == null || curEpisode == null)) {
                // The collect state is looked up by the current episode's video id; the cast
                // requires an AbsPlayerActivity host.
                setting.setCollected(((AbsPlayerActivity) this.activity).isSingleVideoCollected(curEpisode.videoId));
                setting.initItems();
            }
        }
    }

    private void handlePlayerCallback(int what, Bundle result) {
        // Code 8 only marks the data source, 7 loads the prepared state and 13 plays the next
        // episode; 10, 18, 21, 14 and 15 are accepted with no action.
        if (what == 8) {
            this.isVideoSetDataSource = true;
        } else if (what == 7) {
            handlePlayerOnPrepared();
            Logger.e(TAG, "ygd  player  onPrepared ...........................");
        } else if (what == 10 || what == 18 || what == 21) {
        } else {
            if (what == 14 || what == 15) {
            } else if (what == 13 && this.videoView != null) {
                this.videoView.playNextEpisode();
            }
        }
    }

    /**
     * Sends nothing without a host activity. The page name comes from getPageName for BaseActivity
     * hosts and from the class name otherwise, and the current episode's id and title are added
     * when known.
     */
    private void sendWidgetCLickEvent(String objectTitle) {
        String pageName;
        if (this.absPlayerActivity != null) {
            if (this.absPlayerActivity instanceof BaseActivity) {
                pageName = this.absPlayerActivity.getPageName();
            } else {
                pageName = this.absPlayerActivity.getClass().getSimpleName();
            }
            UtTracker.TrackParams params = new UtTracker.TrackParams();
            if (this.playerSettingsManager != null && this.playerSettingsManager.getPlayMode() != null) {
                PlayEpisodeItem episode = this.playerSettingsManager.getPlayMode();
                params.rObjectId = episode.videoId;
                params.rObjectTitle = episode.title;
            }
            params.objectType = "player_setting";
            params.objectTitle = objectTitle;
            UtTracker.sendWidgetClickUt(pageName, params);
        }
    }
}
