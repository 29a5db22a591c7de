/*
 * Runs the home screen of the TV app. It takes a home data block from the launching intent or from
 * a LoaderManager loader, builds the main fragment (tagged "dsm") for the block's ui_type and
 * pushes the data into it. Data flows refreshData → loader → onLoadFinished →
 * repacleMainFragment/loadData → refreshUI, and mLastDataVersion and isFirstLoadData decide
 * whether a later load rebuilds the UI. A SyncDataHandler runs a 30-minute history and favorites
 * sync and closes the first-launch dialog on a timer. onResume shows guide dialogs, checks for
 * updates, patches the history and VIP cards in place, and reloads data that is stale or was
 * changed by a desktop-mode switch.
 */
package com.tv;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import androidx.leanback.widget.ObjectAdapter;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tv.api.HomeDataLoader;
import com.tv.api.LoadCallbackManager2;
import com.tv.api.ServerUrls;
import com.tv.config.AppSettings;
import com.tv.background.BackgroundHelper;
import com.tv.database.Favorite;
import com.tv.database.FavoriteList;
import com.tv.database.PlayHistory;
import com.tv.database.PlayHistoryDatabase;
import com.tv.fetcher.PlayHistoryFetcher;
import com.tv.multiscreen.UpdateManager;
import com.tv.multiscreen.UserInfoLoader;
import com.tv.service.ConcernService;
import com.tv.service.FavoriteService;
import com.tv.service.PlayHistoryService;
import com.tv.ui.fragment.MainFragment;
import com.tv.ui.fragment.StaticFragment;
import com.tv.ui.fragment.ViewPagerFragment;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.HomeBlock;
import com.tv.ui.model.HomeHistory;
import com.tv.ui.section.SectionAdapter;
import com.tv.ui.view.BlockRowContainer;
import com.tv.ui.view.CardViewBase;
import com.tv.ui.widget.WeakHandler;
import com.tv.ui.widget.dialog.FirstLaunchDialog;
import com.tv.ui.widget.dialog.MenuGuideDialog;
import com.tv.ui.widget.dialog.MenuDialog;
import com.tv.util.FirstLaunch;
import com.tv.util.FragmentUtils;
import com.tv.util.UmengStat;
import com.tv.util.UtTracker;
import com.youku.util.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the loader callback for the home data and as the section-change listener of
 * SectionAdapter, so both data arrival and page scrolling are handled here.
 */
public class MainActivity extends BaseMainActivity implements LoaderManager.LoaderCallbacks<HomeBlock<DisplayItem>>,
    SectionAdapter.SectionChangeListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    static final String FILENAME = "home_data";
    public static final String IS_FIRST_IN = "is_first_in";
    public static final String IS_HOME_FIRST_SHOW = "is_home_first_show";
    boolean mPendingRefresh = false;
    private long mLastPauseTime = 0;

    /**
     * 15 * 60 * 1000 = 900,000 ms, i.e. 15 minutes.
     */
    private static final long ReFreshDuration = 15 * 60 * 1000;
    private View mPrevFocus = null;
    /**
     * Block handed over in the launching intent. refreshData consumes it once and then sets it to
     * null, so later refreshes go through the loader instead.
     */
    private HomeBlock<DisplayItem> home_block;
    /**
     * Version string of the data currently shown. onLoadFinished parses it and the new "ver" as
     * longs and rebuilds only when the new one is larger.
     */
    private String mLastDataVersion = "";
    /**
     * Closes the first-launch dialog; sent by the MSG_SHOW_FIRST_LAUNCH_DIALOG countdown once it
     * reaches its limit.
     */
    private static final int MSG_DISMISS_FIRST_LAUNCH_DIALOG = 0x9D;
    /**
     * Countdown tick for the first-launch dialog, re-sent every second until the dialog is closed.
     */
    private static final int MSG_SHOW_FIRST_LAUNCH_DIALOG = 0x9C;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms: the first history and favorites sync runs 30 minutes after
     * onCreate and repeats at this interval.
     */
    private static final int DLAY_SYNC_DATA = 30 * 60 * 1000;
    private MenuDialog menuDialog;
    /**
     * Set when the update listener reports code 1. After that, checkUpdate still installs the
     * listener but skips the network check for the rest of this activity's life.
     */
    private boolean isUpdateCancle;
    /**
     * Used as the block_index when the loaded block carries -1 and desktop switching is off.
     */
    public static final int DEFAULT_CIBN_INDEX = 1;
    /**
     * Preference key holding the wall-clock time of the last successful data load. onResume uses
     * it to detect stale data.
     */
    public static final String LAST_REFRESH_TIME = "last_refresh_time";
    public static final int DEFAULT_SIMPLE_INDEX = 1;

    /**
     * Allows saveFirstHistory to record the history card's original content once per loaded data
     * set. onLoadFinished sets it to true again and the first save clears it.
     */
    private boolean isNeedSave = true;
    /**
     * Same one-shot guard as isNeedSave, but for saveVipCard.
     */
    private boolean isNeedSaveVipCard = true;

    private ConcernService userConcernService;
    private FavoriteService userFavoriteService;
    private PlayHistoryFetcher historyFetcher;
    /**
     * onStop sets this to false. The next onResume sees false, refreshes the history and VIP
     * cards, and sets it back to true.
     */
    private boolean isFirstStop = true;
    public boolean isFirstIn = true;
    public boolean isFirstKeyEvent = true;
    /**
     * Dialog created on the very first app launch. SyncDataHandler closes it after about five
     * one-second ticks.
     */
    FirstLaunchDialog mFirstLaunchDialog;

    public boolean isPageFocus = true;
    public boolean isFirstLoadData = true;

    public static final int MENU_ID_HOME_SEARCH = 11;
    public static final int MENU_ID_HOME_HISTORY = 12;
    public static final int MENU_ID_HOME_USERCENTER = 13;
    public static final int MENU_ID_HOME_SETTING = 14;

    public int homeId = 1;
    private boolean isClick = false;
    private UpdateManager appUpdate;
    /**
     * Original content (image, target, stat name and type, position) of the history card.
     * recoveryHistory uses it to restore the card when no play history exists.
     */
    private HomeHistory homeHistory;
    /**
     * Normal and VIP image URLs plus the child position of the VIP entry card. refreshVipCard uses
     * them to pick the image that matches the user's VIP state.
     */
    private HomeHistory homeVipCard;

    /**
     * Read from the "stop_service" preference. When true, dispatchKeyEvent swallows the MENU key.
     */
    private boolean mStopService;
    private SwitchDesktopReceiver mSwichDesktopReceiver;
    /**
     * Set when a desktop-mode load fails during the first load. While set, back goes straight to
     * the double-press exit.
     */
    private boolean isFailsToSwitchDSM = false;
    /**
     * Set by SwitchDesktopReceiver when the fragment's page mode no longer matches the setting.
     * The next onResume consumes it and reloads.
     */
    private boolean mRefreshDataBySwitchDsm;

    /**
     * True only on the app's first launch, taken from the IS_FIRST_IN preference. It stays true in
     * memory after the preference is cleared, so that onResume can still show the first-launch
     * dialog.
     */
    public boolean mFirstInApp = true;
    /**
     * Set by onPause and onStop. The menu guide dialog is shown only on a resume that comes before
     * any pause or stop of this instance.
     */
    public boolean mHasPauseOrStop = false;

    /**
     * Counts one-second ticks while the first-launch dialog is up; the fifth tick triggers its
     * dismissal.
     */
    private int mShowFirstLaunchDialogTimes = 0;
    /**
     * Set when the first load fails and the error page replaces the loading view. It makes back
     * exit and lets keys bypass the main fragment.
     */
    private boolean isError = false;

    /**
     * Handles the "action_switch_desktop" broadcast. It only records whether the "dsm" fragment's
     * single-page mode had to change; the reload itself waits for onResume.
     */
    class SwitchDesktopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "dsm" tag is the one repacleMainFragment uses, so this finds the current main
            // fragment. Before the first fragment is added, the broadcast is ignored.
            MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("dsm");
            if (mainFragment != null) {
                boolean pageMode = AppSettings.isDesktopSwitchOn();
                Logger.d(TAG, "pageMode = " + pageMode + "  fragment mode = " + mainFragment.getSinglePageMode());
                // Example: the setting turns on while the fragment is in multi-page mode. The mode
                // is switched and the flag set; a second broadcast with no change clears the flag
                // again.
                if (pageMode != mainFragment.getSinglePageMode()) {
                    mainFragment.setSinglePageMode(pageMode);
                    mRefreshDataBySwitchDsm = true;
                } else {
                    mRefreshDataBySwitchDsm = false;
                }
            }

        }

    }


    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // These flags are reset here because the same activity class can be created again in the
        // same process, and the static-free fields must start in their first-run state.
        isFirstStop = true;
        isFirstIn = true;
        isFirstLoadData = true;
        // Preferences are read before super.onCreate, because the base class may already start
        // work that depends on these flags.
        mFirstInApp = BaseApplication.getPrefBoolean(IS_FIRST_IN, true);
        mStopService = BaseApplication.getPrefBoolean("stop_service", false);
        Logger.d(TAG, "mStopService:" + mStopService);

        // On the first launch, old play-history rows are removed and the preference is cleared, so
        // this happens once per installation.
        if (mFirstInApp) {
            // 清除以前的数据
            PlayHistoryDatabase db = new PlayHistoryDatabase(getApplicationContext());
            db.clear();
            BaseApplication.putPrefBoolean(IS_FIRST_IN, false);
        }

        updateFromApk();

        // The intent may carry a preloaded "home_block". If it is missing, the cast yields null
        // and refreshData falls back to the loader.
        final Intent intent = getIntent();
        if (intent != null) {
            home_block = (HomeBlock<DisplayItem>) intent.getSerializableExtra("home_block");
        }
        // The receiver is registered once per instance and unregistered in onDestroy.
        if (mSwichDesktopReceiver == null) {
            mSwichDesktopReceiver = new SwitchDesktopReceiver();
            registerSwitchDesktopReceiver();
        }


        super.onCreate(savedInstanceState);

        // Listener that only logs focus moves between views in this window, for debugging.
        ViewTreeObserver.OnGlobalFocusChangeListener globalFocusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                Logger.d(TAG, "onGlobalFocusChanged(). oldFocus: " + oldFocus + " newFocus: " + newFocus);
            }
        };

        findViewById(R.id.main_loading_view).getViewTreeObserver().removeOnGlobalFocusChangeListener(globalFocusListener);
        findViewById(R.id.main_loading_view).getViewTreeObserver().addOnGlobalFocusChangeListener(globalFocusListener);
        // The loading view stays up until data arrives: onLoadFinished or refreshData hides it, or
        // the error page replaces it.
        showLoadingView(true);
        mLastPauseTime = System.currentTimeMillis();

        Logger.d(TAG, "debuggable " + debuggable(this));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        int dpi = dm.densityDpi;
        FirstLaunch.markNotFirstLaunch();
        Logger.d(TAG, "values_dir:" + getString(R.string.values_dir) + " w:" + w + " h:" + h + " dpi:" + dpi);

        // Starts the periodic sync; the what=0 message reschedules itself in handleMessage.
        mSyncDataHandler = new SyncDataHandler(this);
        mSyncDataHandler.sendEmptyMessageDelayed(0, DLAY_SYNC_DATA);
        // Treats creation as a refresh, so the 30-hour staleness check in onResume counts from
        // now.
        BaseApplication.putPrefLong(LAST_REFRESH_TIME, System.currentTimeMillis());

    }


    /**
     * Listens only for the custom "action_switch_desktop" action, which SwitchDesktopReceiver
     * handles.
     */
    private void registerSwitchDesktopReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_switch_desktop");
        registerReceiver(mSwichDesktopReceiver, intentFilter);
    }

    private void unregisterSwitchDesktopRecevier() {
        unregisterReceiver(mSwichDesktopReceiver);
    }


    /**
     * Handler that receives the activity in handleMessage and runs three message types on it: the
     * repeating data sync, the first-launch countdown tick, and the dialog dismissal.
     */
    private static class SyncDataHandler extends WeakHandler<MainActivity> {

        public SyncDataHandler(MainActivity act) {
            super(act);
        }

        @Override
        public void handleMessage(MainActivity act, Message msg) {
            switch (msg.what) {
                // Sync tick: fetch concerns, favorites and history, then schedule the next tick 30
                // minutes later, so the loop runs until messages are removed.
                case  0:
                    act.getHistoryAndFavoriteDatas();
                    sendEmptyMessageDelayed(0, DLAY_SYNC_DATA);
                    break;
                // Trace: ticks 1 to 4 each re-post themselves after 1000 ms. Tick 5 (about 5 s
                // after the dialog appeared) sends the dismiss message instead.
                case MSG_SHOW_FIRST_LAUNCH_DIALOG:
                    act.mShowFirstLaunchDialogTimes ++;
                    if (act.mShowFirstLaunchDialogTimes < 5) {
                        sendEmptyMessageDelayed(MSG_SHOW_FIRST_LAUNCH_DIALOG, 1000);
                    } else {
                        sendEmptyMessage(MSG_DISMISS_FIRST_LAUNCH_DIALOG);
                    }
                    break;
                case MSG_DISMISS_FIRST_LAUNCH_DIALOG:
                    act.dismissFirstLaunchDialog();
                    break;
            }
        }
    }

    private SyncDataHandler mSyncDataHandler;

    /**
     * Adds the currently selected header as "channel_name" to the base page properties. Any
     * exception, for instance mMainFragment still being null, is printed and the base map is
     * returned as it is.
     */
    @Override
    public Map<String, String> getPageProperties() {
        Map<String, String> ret = super.getPageProperties();
        try {
            String parent = mMainFragment.currentHeader;
            if (!TextUtils.isEmpty(parent)) {
                ret.put("channel_name", parent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public String getPageName() {
        return "HomeActivityWithViewPager";
    }

    /**
     * Wraps the framework LoaderManager, not the support one, matching the
     * getLoaderManager().initLoader calls below.
     */
    @Override
    public void initLoadCallbackManage() {
        mLoadCallbackManager = new LoadCallbackManager2(getLoaderManager());
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application info. If reading fails, it reports true.
     */
    public static boolean debuggable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

    }


    /**
     * Uses the intent-supplied block if it is valid, or otherwise starts (or forces) the
     * HomeDataLoader. The valid-block path returns early, so no network load happens for that
     * refresh.
     */
    @Override
    protected void refreshData() {
        if (home_block != null) {
            // A block counts as usable only with status 0, a non-empty blocks list and a ui_type.
            // onLoadFinished applies the same test.
            if ((home_block.status == 0) && home_block.blocks != null && home_block.ui_type != null && home_block.blocks.size() > 0) {
                // In the cibnBuild variant, a "left_nav" layout is renamed to "left_nav_home"
                // before the fragment is built, so the home variant of that layout is chosen.
                if (AppSettings.cibnBuild && "left_nav".equals(home_block.ui_type.name())) {
                    home_block.ui_type.put("name", "left_nav_home");
                }
                Logger.d(TAG, "home_block.ui_type = " + home_block.ui_type.name());
                // The fragment is built only if none exists. A later block is loaded into the
                // existing fragment.
                if (mMainFragment == null) {
                    repacleMainFragment(home_block);
                }
                isFirstLoadData = false;
                loadData(home_block);
                if (home_block.ver != null) {
                    mLastDataVersion = home_block.ver.toString();
                }
                // The block is set to null after use, so the next refreshData call reaches the
                // loader.
                homeSerialize(home_block);
                home_block = null;
                // In desktop-switch mode the loading view is hidden at once. Otherwise it stays
                // until some other path hides it.
                if (AppSettings.isDesktopSwitchOn()) {
                    showLoadingView(false);
                }
                return;

            } else {
                if (mMainFragment == null || mMainFragment.getHomeBlock() == null) {
                    Logger.d(TAG, "NetworkConnected " + isNetworkConnected());
                }

            }
        }

        // initLoader is called only while mLoader is null, registering this activity as the
        // callbacks with isFirstLoadData set. Later refreshes rely on foreLoadData.
        if (mLoader == null) {
            setFirstLoadData(true);
            getLoaderManager().initLoader(HomeDataLoader.loaderId, null, this);
        }

        foreLoadData();
    }

    private void setFirstLoadData(boolean firstLoadData) {
        isFirstLoadData = firstLoadData;
    }

    /**
     * Forces a reload of the existing loader. It does nothing while mLoader is still null.
     */
    @Override
    protected void foreLoadData() {
        if (mLoader != null) {
            mLoader.forceLoad();
        }
    }

    /**
     * Hands the block to mMainFragment. If the fragment is not attached yet, delivery waits for
     * the next layout change of the fragment container.
     */
    void refreshUI(final HomeBlock<DisplayItem> block) {
        // Load data to mMainFragment
        final ViewGroup container = (ViewGroup) findViewById(R.id.main_fragment);
        if (mMainFragment != null && mMainFragment.isAdded()) {
            mMainFragment.loadData(block);
        } else {
            // Needed because repacleMainFragment uses an asynchronous commit(), so right after it
            // the fragment may not be added. The listener keeps waiting through layouts until the
            // fragment is attached.
            container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    if (mMainFragment != null && mMainFragment.isAdded()) {
                        mMainFragment.loadData(block);
                        // Removed after the first successful delivery, so the block is loaded only
                        // once.
                        container.removeOnLayoutChangeListener(this);
                    }
                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the background manager and the update manager state after the base teardown.
        // The switch-desktop receiver registered in onCreate is unregistered too.
        BackgroundHelper.getInstance().releaseBackgroundManager();
        unregisterSwitchDesktopRecevier();
        UpdateManager.reset();

    }

    /**
     * Stores the view that currently has focus inside the main fragment in mPrevFocus.
     */
    private void saveFocus() {
        if (mMainFragment != null) {
            mPrevFocus = mMainFragment.getView().findFocus();
        }
    }

    @Override
    protected void onResume() {

        // A stored preference value of true means the menu guide has never been shown on the home
        // screen.
        final boolean isFirstHomeShow = BaseApplication.getPrefBoolean(IS_HOME_FIRST_SHOW, true);

        // cibnBuild variant: shows the menu guide once per installation and never the first-launch
        // dialog.
        if (AppSettings.cibnBuild) {
            if (isFirstHomeShow) {
                // Posting delays the dialog until resume has finished. isActive guards against the
                // activity going away before the runnable runs.
                mSyncDataHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive()) {
                            new MenuGuideDialog(MainActivity.this, R.style.BottomDialog).show();
                            BaseApplication.putPrefBoolean(IS_HOME_FIRST_SHOW, false);
                        }
                    }
                });
            }
        } else {

            // First app launch: shows the first-launch dialog and starts its one-second countdown,
            // which closes it after about five seconds. mFirstInApp is cleared so later resumes
            // skip this branch.
            if (mFirstInApp) {
                mSyncDataHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive()) {
                            mFirstLaunchDialog = new FirstLaunchDialog(MainActivity.this, R.style.BottomDialog);
                            mFirstLaunchDialog.show();
                            mFirstInApp = false;
                            mSyncDataHandler.sendEmptyMessageDelayed(MSG_SHOW_FIRST_LAUNCH_DIALOG, 1000);
                        }
                    }
                });
            } else {
                // Later launches show the guide only on the initial resume of this instance while
                // the preference still allows it.
                if (isFirstHomeShow && !mHasPauseOrStop) {
                    mSyncDataHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isActive()) {
                                new MenuGuideDialog(MainActivity.this, R.style.BottomDialog).show();
                                BaseApplication.putPrefBoolean(IS_HOME_FIRST_SHOW, false);
                            }
                        }
                    });
                }
            }

        }
        // Set before super.onResume, so the base class sees the current desktop-switch state.
        isSubject = AppSettings.isDesktopSwitchOn() ? true : false;

        super.onResume();

        // A desktop-mode switch happened while away. Destroying and re-creating the loader forces
        // a fresh load, and isFirstLoadData makes onLoadFinished apply it without a version
        // comparison.
        if (mRefreshDataBySwitchDsm) {
            mRefreshDataBySwitchDsm = !mRefreshDataBySwitchDsm;
            setFirstLoadData(true);
            home_block = null;
            isPageFocus = true;
            getLoaderManager().destroyLoader(HomeDataLoader.loaderId);
            showLoadingView(true);
            getLoaderManager().initLoader(HomeDataLoader.loaderId, null, this);
            isFailsToSwitchDSM = false;
        } else {
            // Each ordinary resume checks for updates unless an earlier check reported code 1.
            checkUpdate();
            // Only a resume that follows onStop refreshes the cards. The 300 ms delay lets the
            // page views settle before they are patched in place.
            if (!isFirstStop) {
                if (mSyncDataHandler != null) {
                    mSyncDataHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshHistory();
                            refreshVipCard();
                        }
                    }, 300);
                }
                isFirstStop = true;
            }
            long now = System.currentTimeMillis();
            // If the key has never been written, the default is now, so the difference is 0 and no
            // reload happens.
            long lastRefreshTime = BaseApplication.getPrefLong(LAST_REFRESH_TIME, now);
            // 30 * 60 * 60 * 1000 = 108,000,000 ms, i.e. 30 hours, which still fits in an int.
            // Only data older than that triggers a full reload with the loading view.
            if ((now - lastRefreshTime) > 30 * 60 * 60 * 1000) {
                home_block = null;
                isPageFocus = true;
                showLoadingView(true);
                refreshData();
            }

        }

    }

    /**
     * 刷新vip入口
     */
    public void refreshVipCard() {

        // Finds the current page, walks up from its history card to the card's parent row, and
        // takes the child at homeVipCard.position. That card's image is swapped between the VIP
        // and normal URL. Any exception is printed and the card stays as it was.
        if (mMainFragment != null) {
            try {
                Fragment fragment = ((ViewPagerFragment.ViewPagerAdapter) mMainFragment.getViewPagerFragment().mPager
                    .getAdapter()).getCurrentPrimaryItem();
                if (fragment != null) {
                    final CardViewBase cardViewBase = getCardViewBase(fragment.getView().findViewById(
                        R.id.history_layout));
                    if (cardViewBase != null) {
                        ViewGroup vgParent = (ViewGroup) cardViewBase.getParent();

                        ViewGroup vg = null;
                        if (homeVipCard != null) {
                            vg = (ViewGroup) vgParent.getChildAt(homeVipCard.position);
                        }
                        if (vg != null) {
                            ViewGroup vgIcon = (ViewGroup) vg.findViewById(R.id.history_layout).getParent();
                            if (vgIcon != null) {
                                ImageView iv = (ImageView) vgIcon.findViewById(R.id.card_img);
                                if (iv != null) {
                                    if (homeVipCard != null) {

                                        Logger.d(TAG,
                                            "refreshVipCard isVip : "
                                                + UserInfoLoader.getInstance(TvApplication.getAppContext())
                                                    .isVip());
                                        // The VIP state is read at call time, so a login or logout
                                        // between resumes changes the image on the next refresh.
                                        if (UserInfoLoader.getInstance(TvApplication.getAppContext()).isVip()) {
                                            loadImage(iv, homeVipCard.imageVipUrl);
                                        } else {
                                            loadImage(iv, homeVipCard.imagUrl);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites the history card of the current page in place. With a stored play history, it shows
     * the title, the progress and a target pointing at that show's detail page. Without one, it
     * restores the card's original content saved by saveFirstHistory.
     */
    public void refreshHistory() {
        if (mMainFragment != null) {
            try {
                // Uses the most recent play history of the current TvApplication.userName.
                PlayHistoryService playHistoryService = new PlayHistoryService(getApplicationContext());
                PlayHistory history = playHistoryService.getPlayHistory(TvApplication.userName);

                // Only the page the pager shows right now is patched. Other pages get their cards
                // rebuilt when their views are created.
                Fragment fragment = ((ViewPagerFragment.ViewPagerAdapter) mMainFragment.getViewPagerFragment().mPager
                    .getAdapter()).getCurrentPrimaryItem();

                if (fragment != null) {

                    final CardViewBase cardViewBase = getCardViewBase(fragment.getView().findViewById(
                        R.id.history_layout));
                    if (cardViewBase != null) {
                        ViewGroup vgParent = (ViewGroup) cardViewBase.getParent();

                        ViewGroup vg = null;
                        if (homeHistory != null) {
                            vg = (ViewGroup) vgParent.getChildAt(homeHistory.position);
                        }
                        if (vg != null) {
                            View layoutHorizontal = vg.findViewById(R.id.history_layout);
                            View layoutVertical = vg.findViewById(R.id.card_history_layout);

                            // Which layout carries the DisplayItem tag decides the card style. The
                            // horizontal tag wins when both are set, and with neither set the item
                            // stays null.
                            Object objH = layoutHorizontal.getTag(R.id.history_h_tag);
                            Object objV = layoutVertical.getTag(R.id.history_v_tag);
                            boolean horizontal = false;
                            DisplayItem item = null;
                            if (objH != null) {
                                item = (DisplayItem) objH;
                                horizontal = true;
                            } else if (objV != null) {
                                item = (DisplayItem) objV;
                                horizontal = false;
                            }
                            // Case with history: the item's target and stat are rewritten, so a
                            // click opens the detail page of the watched show instead of the
                            // card's original target.
                            if (history != null) {// 如果观看过记录

                                int percent = history.getPlayPercent();
                                String title = history.getTitle();
                                if (horizontal) {
                                    TextView textView = (TextView) layoutHorizontal
                                        .findViewById(R.id.card_history_name);
                                    TextView textPercent = (TextView) layoutHorizontal
                                        .findViewById(R.id.card_history_percent);

                                    String catsName = history.getCats();
                                    StringBuilder sb = new StringBuilder();
                                    // Example with cibnBuild, category "电影" and title "X": the
                                    // text becomes "[电影]X". Other builds, or an empty category,
                                    // show just "X".
                                    if (TextUtils.isEmpty(catsName)) {
                                        sb.append(title);
                                    } else {
                                        if (AppSettings.cibnBuild) {
                                            sb.append("[").append(catsName).append("]").append(title);
                                        } else {
                                            sb.append(title);
                                        }

                                    }

                                    textView.setText(sb.toString());
                                    // Progress text, e.g. 42 gives "已观看至42%".
                                    textPercent.setText("已观看至" + percent + "%");
                                    layoutHorizontal.setVisibility(View.VISIBLE);

                                    DisplayItem itemCurrent = (DisplayItem) layoutHorizontal
                                        .getTag(R.id.history_h_item);
                                    if (item.stat != null) {
                                        item.stat.put("name", "上次观看-" + title);
                                        item.stat.put("type", "节目详情页");
                                    }
                                    item.target.entity = "detail:show";
                                    // The target URL is built from the show id, e.g. id 123 gives
                                    // "tv/v3/show/detail?id=123".
                                    item.target.url = "tv/v3/show/detail?id=" + history.getShowid();
                                    item.images.poster().url = history.getImg();
                                } else {

                                    String imgUrl = history.getImg();
                                    // In the vertical layout, the card image and texts sit two
                                    // levels above the history layout, so they are looked up from
                                    // the grandparent.
                                    ViewGroup vgIcon = (ViewGroup) layoutVertical.getParent().getParent();
                                    if (vgIcon != null) {

                                        ImageView iv = (ImageView) vgIcon.findViewById(R.id.card_img);
                                        ImageView ivRight = (ImageView) vgIcon
                                            .findViewById(R.id.right_top_img);
                                        TextView textView = (TextView) vgIcon
                                            .findViewById(R.id.card_history_name_v);
                                        TextView textPercent = (TextView) vgIcon
                                            .findViewById(R.id.card_history_percent_v);
                                        if (iv != null) {
                                            loadImage(iv, imgUrl);
                                        }
                                        if (ivRight != null) {
                                            ivRight.setVisibility(View.VISIBLE);
                                        }
                                        if (textView != null) {
                                            textView.setText(title);
                                        }
                                        if (textPercent != null) {
                                            textPercent.setText("已观看至" + percent + "%");
                                        }
                                    }

                                    layoutVertical.setVisibility(View.VISIBLE);
                                    DisplayItem itemCurrent = (DisplayItem) layoutVertical
                                        .getTag(R.id.history_v_item);

                                    if (item.stat != null) {
                                        item.stat.put("name", "上次观看-" + title);
                                        item.stat.put("type", "节目详情页");
                                    }
                                    item.target.entity = "detail:show";
                                    item.target.url = "tv/v3/show/detail?id=" + history.getShowid();
                                }

                            } else {
                                // No history: the horizontal or vertical overlay is hidden
                                // together with the corner image, and the item gets back the
                                // target and image recorded in homeHistory.
                                if (homeHistory != null) {
                                    if (horizontal) {
                                        ViewGroup vgIcon = (ViewGroup) layoutHorizontal.getParent();
                                        recoveryHistory(vgIcon, item);

                                        layoutHorizontal.setVisibility(View.GONE);
                                        ((ImageView) vgIcon.findViewById(R.id.right_top_img))
                                            .setVisibility(View.GONE);

                                    } else {
                                        ViewGroup vgIcon = (ViewGroup) layoutVertical.getParent().getParent();
                                        recoveryHistory(vgIcon, item);

                                        ((ImageView) vgIcon.findViewById(R.id.right_top_img))
                                            .setVisibility(View.GONE);
                                        layoutVertical.setVisibility(View.GONE);
                                    }

                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Puts back the card image, target entity and URL, and stat name and type saved in
     * homeHistory. It does nothing when vgIcon is null, and it expects homeHistory to be set.
     */
    private void recoveryHistory(ViewGroup vgIcon, DisplayItem item) {
        if (vgIcon != null) {
            ImageView iv = (ImageView) vgIcon.findViewById(R.id.card_img);
            if (iv != null) {
                loadImage(iv, homeHistory.imagUrl);
            }

            item.target.entity = homeHistory.entity;
            item.target.url = homeHistory.targetUrl;

            if (item.stat != null) {
                item.stat.put("name", homeHistory.name);
                item.stat.put("type", homeHistory.type);
            }
        }
    }

    /**
     * URLs ending in "gif" load as animated GIFs; others load as static images. Both use the
     * default item background as placeholder and a cross-fade. An IllegalArgumentException from
     * Glide is ignored.
     */
    protected void loadImage(ImageView view, String url) {
        try {
            if (url.endsWith("gif")) {
                Glide.with(view.getContext()).load(url).asGif().placeholder(R.drawable.item_bg_default).crossFade().into(view);
            } else {
                Glide.with(view.getContext()).load(url).placeholder(R.drawable.item_bg_default).crossFade().into(view);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the pause time and marks that the activity has left the foreground, which stops
        // the guide dialog from appearing on later resumes.
        mLastPauseTime = System.currentTimeMillis();

        mHasPauseOrStop = true;

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Makes the next onResume refresh the history and VIP cards.
        isFirstStop = false;


        mHasPauseOrStop = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String action = intent.getAction();
        // A MAIN intent reaching the running activity returns the main fragment to its home page.
        // It is posted to the fragment's view so it runs after pending view work.
        if ("android.intent.action.MAIN".equals(action)) {
            // 收到返回到主页的消息，首页handle此消息。
            if (mMainFragment != null && mMainFragment.getView() != null) {
                mMainFragment.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        mMainFragment.toHomePage();
                    }
                });
            }
        }
    }

    /**
     * Checks the loaded block. If it is valid, the block is applied: unconditionally on a first
     * load or when it has no version, and otherwise only if its version is newer. On failure, it
     * shows the error page or, in a failed desktop-mode first load, disables the pages and points
     * focus at settings.
     */
    @Override
    public void onLoadFinished(Loader<HomeBlock<DisplayItem>> loader, final HomeBlock<DisplayItem> data) {
        Logger.d(TAG, "onLoadFinished data: " + data);

        // Focus is enabled again first, because a failed desktop-mode load disables it.
        setHeadersPagersFocusable(true);
        if (data != null && (data.status == 0) && data.blocks != null && data.ui_type != null && data.blocks.size() > 0) {
            if (AppSettings.cibnBuild && "left_nav".equals(data.ui_type.name())) {
                data.ui_type.put("name", "left_nav_home");
            }
            Logger.d(TAG, "onLoadFinished, home_block.ui_type = " + data.ui_type.name());
            isFailsToSwitchDSM = false;
            if (AppSettings.isDesktopSwitchOn() ) {
                showLoadingView(false);
            }
            if (mMainFragment == null) {
                repacleMainFragment(data);
            }
            // A block_index of -1 means none was given. It becomes 1 in desktop-switch mode or
            // DEFAULT_CIBN_INDEX (also 1) otherwise; any other value is kept.
            data.block_index = data.block_index == -1 ? (AppSettings.isDesktopSwitchOn() ? 1 : DEFAULT_CIBN_INDEX)
                                  : data.block_index;
            // Refresh path: the loading view is hidden after 300 ms, and the refresh time is
            // recorded even when nothing changes.
            if (!TextUtils.isEmpty(data.ver) && !isFirstLoadData) {
                mSyncDataHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingView(false);
                    }
                }, 300);

                try {
                    // Example: shown "20", loaded "21" rebuilds the fragment and reloads. Loaded
                    // "20" again leaves the UI alone. A non-numeric version on either side throws,
                    // and the catch keeps the current UI.
                    long crtVer = Long.parseLong(mLastDataVersion);
                    long newVer = Long.parseLong(data.ver);
                    long now = System.currentTimeMillis();
                    BaseApplication.putPrefLong(LAST_REFRESH_TIME, now);

                    if (newVer > crtVer) {
                        mLastDataVersion = data.ver;
                        // A new data set lets the next saveFirstHistory and saveVipCard calls
                        // record fresh original card content.
                        isNeedSave = true;
                        isNeedSaveVipCard = true;

                        // 重构UI
                        repacleMainFragment(data);

                        // 加载数据
                        loadData(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // First load, or a block without a version: always applied, and the version is
                // remembered when present.
                isNeedSave = true;
                isNeedSaveVipCard = true;
                if (!TextUtils.isEmpty(data.ver)) {
                    mLastDataVersion = data.ver;
                }
                // 加载数据
                loadData(data);
                isFirstLoadData = false;
            }
            setFirstLoadData(false);
            homeSerialize(data);
        } else {
            // Failure path: the loading view is always hidden. The error page is shown only if no
            // block was displayed before, so a failed background refresh keeps the old content.
            showLoadingView(false);
            if (mMainFragment == null || mMainFragment.getHomeBlock() == null) {
                isError = true;
                Logger.d(TAG, "NetworkConnected " + isNetworkConnected());
                findViewById(R.id.main_loading_view).setVisibility(View.GONE);
                findViewById(R.id.main_loading_layout).setVisibility(View.VISIBLE);
                StaticFragment lf = StaticFragment.create(R.layout.activity_error);
                FragmentUtils.replaceFragment(getSupportFragmentManager(), R.id.main_loading_layout, lf);
            }
            // A failed desktop-mode first load leaves the pages empty and unfocusable. Focus moves
            // to settings, a toast appears, and back becomes the exit path.
            if (AppSettings.isDesktopSwitchOn() && isFirstLoadData && mMainFragment != null) {
                isFailsToSwitchDSM = true;
                setHeadersPagersFocusable(false);
                setHeadersPagesAdapterIsNull();
                mMainFragment.settingRequestFocus();
                showToast("获取数据失败", Toast.LENGTH_SHORT);
            }


        }
    }

    /**
     * Creates the main fragment for the block's ui_type name and replaces the container content
     * under the "dsm" tag. commit() is asynchronous, which is why refreshUI may wait for a layout
     * pass.
     */
    private void repacleMainFragment(HomeBlock<DisplayItem> data) {
        initMainFragment(data.ui_type.name());
        getSupportFragmentManager().beginTransaction().setCustomAnimations(0,0).replace(R.id.main_fragment, mMainFragment, "dsm").commit();
        mMainFragment.setClickEventId("homecontent_action");
        mMainFragment.setHeaderType("首页");
        mMainFragment.setNeedLoadPageWithDelay();
    }

    /**
     * Clears the adapters of the headers list and the view pager, so no stale pages stay visible
     * after a failed desktop-mode load.
     */
    private void setHeadersPagesAdapterIsNull() {
        if(mMainFragment != null) {
            if (mMainFragment.getHeadersFragment() != null) {
                mMainFragment.getHeadersFragment().setAdapter(null);
            }

            if (mMainFragment.getViewPagerFragment() != null) {
                mMainFragment.getViewPagerFragment().resetAdapter(null, true);
            }
        }
    }

    /**
     * Turns focusability of the headers grid and the pager group on or off together. Missing parts
     * are skipped.
     */
    private void setHeadersPagersFocusable(boolean focusable) {
        if (mMainFragment != null) {
            if (mMainFragment.getHeadersFragment() != null && mMainFragment.getHeadersFragment().getVerticalGridView() != null) {
                mMainFragment.getHeadersFragment().getVerticalGridView().setFocusable(focusable);
            }

            if (mMainFragment.getViewPagerFragment() != null && mMainFragment.getViewPagerFragment().getPagerGroup() != null) {
                mMainFragment.getViewPagerFragment().getPagerGroup().setFocusable(focusable);
            }
        }
    }

    // 检查版本更新
    private void checkUpdate() {

        Logger.d(TAG, "checkUpdate, isUpdateCancle :" + isUpdateCancle + "; hasWindowFocus:" + hasWindowFocus());

        // The listener is installed on each call. Code 3 finishes this activity, and code 1 blocks
        // further checks in this instance.
        appUpdate = UpdateManager.get(this, false);
        appUpdate.setListener(new UpdateManager.UpdateListener() {
            @Override
            public void onResult(int retCode) {
                if (retCode == 3) {
                    TvApplication.finishActivity(MainActivity.this);
                } else if (retCode == 1) {
                    isUpdateCancle = true;
                }
            }
        });

        if (!isUpdateCancle) {
            appUpdate.checkUpdate(ServerUrls.getUpgradeUrl("auto"));
        }
    }

    /**
     * Back never reaches the default handler. It leads to the double-press exit after a failed
     * desktop-mode load, after the error page, or when the main fragment does not use the back
     * press; otherwise it is consumed.
     */
    @Override
    public void onBackPressed() {
         if (isFailsToSwitchDSM) {
             toExit();
          } else if (directToBack() || isError) {
             toExit();
         }
    }

    private boolean mToasted;

    /**
     * The first press shows a toast and starts a 5-second window; a second press inside that
     * window finishes the activity. The Timer clears mToasted from its own thread when the window
     * ends.
     */
    private void toExit() {
        if (!mToasted) {
            mToasted = true;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.d(TAG, "清楚按键记录");
                    mToasted = false;
                }
            }, 5000);
            showToast("再次点击返回将退出" + getString(R.string.app_name), Toast.LENGTH_SHORT);
        } else {
            finish();
        }
    }

    /**
     * True when the main fragment is missing or its onBackPressed returns false, meaning it had
     * nothing left to go back to.
     */
    public boolean directToBack() {

        boolean directToBack = false;
        if (mMainFragment != null) {
            directToBack = !mMainFragment.onBackPressed();
        }
        return directToBack;
    }


    /**
     * Turns each byte into two upper-case hex digits. Example: {0x0A, -1} gives "0AFF". Null input
     * returns null and an empty array returns "".
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        if (src.length == 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer(src.length);
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xff turns the signed byte into 0..255, so -1 becomes 255 and then
            // "ff".
            int num = 0 | (src[i] & 0xff);
            String subStr = Integer.toHexString(num);
            // A single hex digit is padded with a leading '0', so 0x0A gives "0A" and not "A".
            if (subStr.length() < 2) {
                stringBuffer.append(0);
            }
            stringBuffer.append(subStr.toUpperCase());
        }
        return stringBuffer.toString();
    }

    /**
     * Java-serializes the object and maps the bytes one-to-one into a String through ISO-8859-1.
     * It then URL-encodes that string as UTF-8 so it can be stored as a preference value. Failures
     * are logged and return null.
     */
    private String serialize(Object obj) {
        try {
            long start = System.currentTimeMillis();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            String serStr = baos.toString("ISO-8859-1");

            serStr = URLEncoder.encode(serStr, "UTF-8");

            oos.close();
            baos.close();
            Logger.d("serial", "serialize str =" + serStr);
            long cos = System.currentTimeMillis() - start;
            Logger.d("serial", "序列化耗时为:" + cos);

            return serStr;
        } catch (Exception e) {
            Logger.e(TAG, "serialize ", e);
        }
        return null;
    }

    /**
     * Reverses serialize: URL-decodes, maps the characters back to bytes through ISO-8859-1 and
     * reads one object. Any failure returns null.
     */
    private Object deSerialization(String str) {
        try {
            long start = System.currentTimeMillis();

            String redStr = URLDecoder.decode(str, "UTF-8");
            ByteArrayInputStream bais = new ByteArrayInputStream(redStr.getBytes("ISO-8859-1"));
            ObjectInputStream ois = new ObjectInputStream(bais);

            Object obj = ois.readObject();
            ois.close();
            bais.close();
            long cos = System.currentTimeMillis() - start;
            Logger.d("serial", "反序列化耗时为:" + cos);

            return obj;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Writes one string under the key in the named private preferences file. commit writes
     * synchronously.
     */
    void saveObject(String json, String file, String Key) {
        SharedPreferences sp = getSharedPreferences(file, MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(Key, json);
        ed.commit();
    }

    /**
     * Returns null when the key is absent.
     */
    String getObject(String file, String key) {
        SharedPreferences sp = getSharedPreferences(file, MODE_PRIVATE);

        return sp.getString(key, null);

    }

    public void homeSerialize(Object object) {
    }

    /**
     * Reports whether the active network exists and is connected, using the application context.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) TvApplication.getAppContext().getSystemService(
            Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        return ni != null && ni.isConnected();
    }

    /**
     * Only logs the seconds since boot.
     */
    public void updateFromApk() {
        long now = SystemClock.elapsedRealtime();
        Logger.d(TAG, "updateFromApk " + now / 1000);
    }

    /**
     * Run by the sync message every 30 minutes. It creates the three services lazily on first use,
     * then requests page 1 of up to 50 concerns and favorites and page 1 of the history. The
     * callbacks only log counts and elapsed time.
     */
    private void getHistoryAndFavoriteDatas() {
        final long startTime = System.currentTimeMillis();

        if (userConcernService == null) {
            userConcernService = new ConcernService(getApplicationContext());
        }

        if (userFavoriteService == null) {
            userFavoriteService = new FavoriteService(getApplicationContext());
        }

        if (historyFetcher == null) {
            historyFetcher = new PlayHistoryFetcher(new PlayHistoryService(getApplicationContext()));
        }

        // Concerns and favorites load in parallel. Both measure elapsed time from the same
        // startTime.
        userConcernService.loadConcerns(1, 50, new ConcernService.ConcernListener() {

            @Override
            public void onLoaded(FavoriteList response, List<Favorite> details) {

                if (details != null) {
                    Logger.d(TAG, "===getUserConcerns sucess, " + "details.size:" + details.size());
                }

                Logger.d(TAG, "===getUserConcerns success.  " + "run times: "
                    + (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onError(String message) {
                Logger.e(TAG, "===getUserConcerns fail.  " + "run times: "
                    + (System.currentTimeMillis() - startTime));

            }
        });

        userFavoriteService.loadFavorites(1, 50, new FavoriteService.FavoriteListener() {

            @Override
            public void onLoaded(FavoriteList response, List<Favorite> details) {

                if (details != null) {
                    Logger.d(TAG, "===getUserFavorite sucess, " + "details.size:" + details.size());
                }

                Logger.d(TAG, "===getUserFavorite success.  " + "run times: "
                    + (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onError() {
                Logger.e(TAG, "===getUserFavorite fail.  " + "run times: "
                    + (System.currentTimeMillis() - startTime));

            }
        });

        historyFetcher.fetchHistory(1, getApplicationContext());
    }

    /**
     * Dismisses only a dialog that exists and is still showing, so a late countdown message does
     * nothing.
     */
    private void dismissFirstLaunchDialog() {
        if (mFirstLaunchDialog != null && mFirstLaunchDialog.isShowing()) {
            mFirstLaunchDialog.dismiss();
        }
    }

    /**
     * Returns v itself if it is a CardViewBase, or else the nearest CardViewBase ancestor. Returns
     * null for a null view or when no ancestor matches.
     */
    public static CardViewBase getCardViewBase(View v) {
        CardViewBase cardViewBase = null;

        if (v != null) {
            if (v instanceof CardViewBase) {
                cardViewBase = (CardViewBase) v;
            } else {
                // The walk stops at the first parent that is not a View (the view root), so it
                // never leaves the window's view tree.
                for (ViewParent parent = v.getParent(); parent != null && parent instanceof View; parent = parent
                    .getParent()) {
                    if (parent instanceof CardViewBase) {
                        cardViewBase = (CardViewBase) parent;
                        break;
                    }
                }
            }
        }

        return cardViewBase;
    }

    /**
     * Same ancestor walk as getCardViewBase, looking for a BlockRowContainer instead.
     */
    public static BlockRowContainer getRowContainerView(View v) {
        BlockRowContainer cardViewBase = null;

        if (v != null) {
            if (v instanceof BlockRowContainer) {
                cardViewBase = (BlockRowContainer) v;
            } else {
                for (ViewParent parent = v.getParent(); parent != null && parent instanceof View; parent = parent
                    .getParent()) {
                    if (parent instanceof BlockRowContainer) {
                        cardViewBase = (BlockRowContainer) parent;
                        break;
                    }
                }
            }
        }

        return cardViewBase;
    }

    /**
     * Keeps only the first call after each data load. Later calls leave homeHistory untouched
     * until onLoadFinished sets isNeedSave again.
     */
    public void saveFirstHistory(String img, String itemEntity, String itemTargetUrl, int position, String name, String type) {
        if (isNeedSave) {
            isNeedSave = false;
            homeHistory = new HomeHistory();
            homeHistory.imagUrl = img;
            homeHistory.entity = itemEntity;
            homeHistory.targetUrl = itemTargetUrl;
            homeHistory.position = position;
            homeHistory.type = type;
            homeHistory.name = name;
        }
    }

    /**
     * One-shot per data load like saveFirstHistory. It records the normal and VIP image URLs and
     * the child position used by refreshVipCard.
     */
    public void saveVipCard(String img, String imgVipUrl, int position) {
        if (isNeedSaveVipCard) {
            isNeedSaveVipCard = false;
            Logger.d(TAG, "saveVipCard imageUrl : " + img + ", imageVipUrl : " + imgVipUrl);
            homeVipCard = new HomeHistory();
            homeVipCard.imagUrl = img;
            homeVipCard.imageVipUrl = imgVipUrl;
            homeVipCard.position = position;
        }
    }

    /**
     * Clears the saved VIP card only while no save has happened in the current data cycle.
     */
    public void resetVipData() {
        if (isNeedSaveVipCard) {
            homeVipCard = null;
        }
    }

    /**
     * Clears the saved history card only while no save has happened in the current data cycle.
     */
    public void resetHistoryData() {
        if (isNeedSave) {
            homeHistory = null;
        }
    }

    /**
     * Main key routing. The main fragment sees each key first, and the base class then handles it
     * too. On the error page, keys skip the fragment; before a fragment exists, they are
     * swallowed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // With the "stop_service" preference set, MENU is consumed here and no menu opens.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mStopService) {
                return true;
            }
        }
        if (isError) {
            return super.dispatchKeyEvent(event);
        }
        if (mMainFragment != null) {
            mMainFragment.dispatchKeyEvent(event);
            // Releasing BACK or ESCAPE while the bottom menu is up records a menu "dismiss" event
            // before normal handling closes it.
            if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)
                    && event.getAction() == KeyEvent.ACTION_UP
                    && menuDialog != null && menuDialog.isShowing()) {
                sendumengStat("dismiss", null);
                return super.dispatchKeyEvent(event);
            }

            // Only the first key of this instance is reported: the header position, the title and
            // a direction name. Unlisted keys use their numeric code, e.g. MENU gives "82".
            if (isFirstKeyEvent) {
                isFirstKeyEvent = false;
                int headerIndex = mMainFragment.getHeadersFragment().getSelectedPosition();
                String title = mMainFragment.currentHeader;
                String direction = "";

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        direction = "DPAD_UP";
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        direction = "DPAD_LEFT";
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        direction = "DPAD_CENTER";
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                        direction = "ENTER";
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        direction = "DPAD_RIGHT";
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        direction = "DPAD_DOWN";
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        direction = "DPAD_BACK";
                        break;
                    case KeyEvent.KEYCODE_ESCAPE:
                        direction = "DPAD_ESCAPE";
                        break;
                }

                if (TextUtils.isEmpty(direction)) {
                    direction = keyCode + "";
                }

                Map<String, String> map = new HashMap<String, String>();
                map.put("title", title);
                map.put("position", String.valueOf(headerIndex));
                map.put("direction", direction);
                Logger.d(TAG, "home_header_first_action:" + map);
                UmengStat.sendStatMap(getApplicationContext(), "home_header_first_action", map);
            }
            return super.dispatchKeyEvent(event);
        }
        // Keys are consumed while the main fragment does not exist yet
        return true;
    }


    /**
     * The tag is parsed as a page index. Partial selection syncs the header and pager to that
     * page. Otherwise, selecting one of the last three rows makes the fragment check the next
     * page's data early.
     */
    @Override
    public void onSelectedSectionChanged(SectionAdapter adapter, int adapterPosition, ObjectAdapter rowsAdapter, int position,
        String tag, boolean isPartialSelect) {
        if (mMainFragment != null) {
            try {
                Integer pageIndex = Integer.parseInt(tag);

                if (isPartialSelect) {
                    mMainFragment.setHeaderSelect(pageIndex);
                    mMainFragment.pageSelect(pageIndex);
                } else if (adapter != null) {
                    // Example: with 10 rows, positions 7, 8 and 9 are greater than 6 and trigger
                    // checkPageData(pageIndex + 1).
                    if (position > rowsAdapter.size() - 4) {
                        Log.d(TAG, "checkPageData section data, position > adapter.size() - 4");
                        mMainFragment.checkPageData(pageIndex + 1);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Delivers the block to the fragment and records the load time that onResume's 30-hour
     * staleness check reads.
     */
    private void loadData(HomeBlock<DisplayItem> block) {
        refreshUI(block);
        BaseApplication.putPrefLong(LAST_REFRESH_TIME, System.currentTimeMillis());
    }

    /**
     * Items are added with the MENU_ID constants, which onTinyMenuItemClick matches in its switch.
     */
    @Override
    protected void onCreateTinyMenu(BaseActivity.TinyMenu menu) {
        menu.addItem(MENU_ID_HOME_SEARCH, "搜索");
        menu.addItem(MENU_ID_HOME_HISTORY, "观看记录");
        menu.addItem(MENU_ID_HOME_USERCENTER, "个人中心");
        menu.addItem(MENU_ID_HOME_SETTING, "设置");
    }

    @Override
    protected void onTinyMenuItemClick(int item) {
        // Marks the dismissal that follows a click, so the dismiss listener does not also record a
        // plain "dismiss".
        isClick = true;
        switch (item) {
            case MENU_ID_HOME_SEARCH:
                sendumengStat("click", "搜索");

                startActivity(new Intent(this, SearchActivity.class));
                sendMenuClick("搜索", String.valueOf(item));
                break;
            case MENU_ID_HOME_HISTORY:
                sendumengStat("click", "观看记录");

                // The history entry opens the user center through a VIEW intent whose DisplayItem
                // target is "usercenter:history". The user-center entry sends the same URL without
                // that entity.
                Intent intent = new Intent("android.intent.action.VIEW");
                DisplayItem vitem = new DisplayItem();
                vitem.target.url = "tv/v3/user/info";
                vitem.target.entity = "usercenter:history";
                intent.putExtra("item", vitem);
                intent.setData(Uri.parse(AppSettings.productName + "://tv/usercenter?id=0"));
                startActivity(intent);
                sendMenuClick("观看记录", String.valueOf(item));
                break;
            case MENU_ID_HOME_USERCENTER:
                sendumengStat("click", "个人中心");

                Intent intent2 = new Intent("android.intent.action.VIEW");
                DisplayItem vitem2 = new DisplayItem();
                vitem2.target.url = "tv/v3/user/info";
                intent2.putExtra("item", vitem2);
                intent2.setData(Uri.parse(AppSettings.productName + "://tv/usercenter?id=0"));

                startActivity(intent2);
                sendMenuClick("个人中心", String.valueOf(item));
                break;
            case MENU_ID_HOME_SETTING:
                sendumengStat("click", "设置");

                startActivity(new Intent(this, SettingsActivity.class));
                sendMenuClick("设置", String.valueOf(item));
                break;
        }
    }

    /**
     * Builds a new MenuDialog on each call and records "show". No dialog appears when the menu has
     * no items.
     */
    @Override
    protected void showMenu() {
        sendumengStat("show", null);
        BaseActivity.TinyMenu tinyMenu = new BaseActivity.TinyMenu();
        onCreateTinyMenu(tinyMenu);
        if (tinyMenu.size() > 0) {

            menuDialog = new MenuDialog(this, tinyMenu, R.style.BottomDialog).setItemClickListener(new MenuDialog.ItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    onTinyMenuItemClick(position);
                }
            });
            menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A dismissal without a click counts as "dismiss". The flag is then reset for
                    // the next time the menu opens.
                    if (!isClick) {
                        sendumengStat("dismiss", null);
                    }
                    isClick = false;
                    Logger.d(TAG, "sjjjjjjj:setOnDismissListener:" + dialog);
                }
            });
            menuDialog.show();
        }

    }

    /**
     * Sends a "menu_action" event with page "home" and the given type. The title is added only
     * when not empty.
     */
    private void sendumengStat(String type, String title) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", "home");
        map.put("type", type);
        if (!TextUtils.isEmpty(title)) {
            map.put("title", title);
        }
        UmengStat.sendStatMap(getApplicationContext(), "menu_action", map);
    }

    /**
     * Reports a menu button click with its title and value under this page's name, using object
     * type "menu".
     */
    private void sendMenuClick(String buttonTitle, String buttonNum) {
        UtTracker.TrackParams trackParams = new UtTracker.TrackParams();
        trackParams.objectNum = buttonNum;
        trackParams.objectTitle = buttonTitle;
        trackParams.objectType = "menu";
        UtTracker.sendWidgetClickUt(getPageName(),  trackParams);
    }
}
