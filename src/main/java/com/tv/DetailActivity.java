/*
 * Shows a detail page for the DisplayItem passed in the intent's "item" extra, with a player
 * inherited from the base activity and a block fragment of content rows. parseItem reads the
 * intent first (vid, fullscreen and back flags, stat source, poster background), then a loader
 * fetches a VideoItem and onLoadFinished passes it to the fragment and player or swaps in an error
 * layout. Key events are routed by the player's screen mode, and broadcasts plus pay and episode
 * callbacks toggle the VIP and login panels. onNewIntent repeats the same sequence for a new item
 * after clearData resets the per-item state.
 */
package com.tv;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.youku.util.log.Logger;
import com.tv.action.ItemNavigator;
import com.tv.api.LoadCallbackManager2;
import com.tv.api.FragmentUtils;
import com.tv.background.BackgroundHelper;
import com.tv.config.AppSettings;
import com.tv.data.PayInfo;
import com.tv.database.PlayHistory;
import com.tv.ui.fragment.BlockPageFragment;
import com.tv.ui.fragment.BlockPageWithLoaderFragment;
import com.tv.ui.fragment.StaticFragment;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.VideoItem;
import com.tv.ui.presenter.BlockPresenterSelector;
import com.tv.ui.presenter.CustomRowPresenter;
import com.tv.ui.widget.FocusFrameHelper;
import com.tv.ui.widget.WeakHandler;
import com.tv.util.StatUtils;
import com.tv.util.UmengStat;
import com.youku.tv.player.ui.activitys.AbsPlayerActivity;
import com.youku.tv.player.ui.viewsupport.PlayerView;
import com.youku.tv.player.mode.PlayEpisodeItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailActivity extends YKAbsPlayerActivity implements LoaderManager.LoaderCallbacks<VideoItem> {

    private static final String TAG = DetailActivity.class.getSimpleName();

    /**
     * Replaced by a new BlockPageWithLoaderFragment on every startBlockFragment call, so it always
     * refers to the fragment currently in fragment_container, or to one the error layout has
     * replaced.
     */
    private BlockPageFragment mBlockFragment;


    private FocusFrameHelper mFocusHLManager;
    /**
     * Set by parseItem when the intent item has a poster URL; onLoadFinished then skips loading
     * media.img_v, so the background is fetched only once per item.
     */
    boolean alreadySetBG = false;
    DisplayItem mItem;
    public WeakHandler handler;
    private View mVideoViewContainer;
    /**
     * Last drawable built by setBackground, either blurred or a solid colour; onResume copies it
     * back into mBgDrawable.
     */
    private Drawable bg;
    public boolean isStart = false;
    public boolean isFirst = true;
    /**
     * lastPlaying/isPlaying and lastSelect/isSelect hold the previous and current episode index
     * and title-page index, so onEpisodeChanged can redraw both the old and the new cell; -1 means
     * nothing has been selected yet.
     */
    public int lastPlaying = -1;
    public int isPlaying = -1;
    public int lastSelect = -1;
    public int isSelect = -1;
    /**
     * Filled by parseItem from the "vid=" query value of the item's target URL.
     */
    public String vid;
    public DisplayItem.Media media;
    public boolean isFullScreen = false;
    public boolean isFromCykew = false;
    /**
     * Taken from the target's fullback() flag; when true, Back in big player mode finishes the
     * activity instead of shrinking the player.
     */
    public boolean isFinish = false;
    /**
     * Mirrors the VIP panel: set true when onPayVideoTypeChange shows detail_vip, false when it or
     * onEpisodeChanged hides it.
     */
    public boolean isNeedBug = false;
    public String mTitle;
    public String mVid;
    /**
     * Set when the loader returns no media; while true, onPlayerVideoHistory does not forward
     * history to the base class.
     */
    private boolean isError = false;
    public String mShowId;
    /**
     * Gates switchPlayerScreenSize and the scroll-to-top Back branch; the error branch of
     * onLoadFinished sets it true.
     */
    public boolean isAttached = false;

    /**
     * Recomputed on each control-changed broadcast with code 7, and read by onPayVideoTypeChange
     * to decide whether to show the login panel.
     */
    public boolean has1080P = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parseItem runs before the loader starts so its poster background and alreadySetBG flag
        // are in place before onLoadFinished checks them. The loading view stays visible until
        // onLoadFinished hides it.
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        mIsBlur = true;
        setContentView(R.layout.activity_details);
        parseItem();
        findViewById(R.id.detail_loading_new).setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(FragmentUtils.loaderId, null, this);
        startBlockFragment();
        // The handler processes no messages; onDestroy clears its queue and drops the reference.
        handler = new WeakHandler(this){
            @Override
            public void handleMessage(Object hander, Message message) {
            }
        };
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter intentFilter) {
        // Only these two actions reach onReceive, and registerReceiver returning true turns
        // registration on.
        intentFilter.addAction("action_ui_player_new_fullplay_video");
        intentFilter.addAction("action_ui_player_control_callback_changed");
    }

    @Override
    public void onReceive(String action, int control, Bundle bundle) {
        Logger.d(TAG, "received :" + action);
        // A new full-play request stops and releases this page's player before finishing, so two
        // players are not left running.
        if ("action_ui_player_new_fullplay_video".equals(action)) {
            if (videoView != null) {
                videoView.stopPlayer();
                videoView.releasePlayer();
            }
            finish();
        } else if ("action_ui_player_control_callback_changed".equals(action)) {
            // Control code 7 triggers a check of the player's supported resolutions: a list
            // containing 4 or 5 sets has1080P, otherwise it is cleared, and the login panel is
            // shown or hidden to match.
            if (control == 7) {
                View vipInfo = findViewById(R.id.detail_vip);
                View loginInfo = findViewById(R.id.detail_login);
                if (videoView != null) {
                    List<Integer> data = videoView.getSupportedResolutions();
                    if (data != null && (data.contains(new Integer(4)) || data.contains(new Integer(5)))) {
                        Logger.d(TAG, "resolutions:" + data.toString());
                        has1080P = true;
                        if (vipInfo != null){
                            // The login panel is shown only for a user who is not logged in, and
                            // hidden again once they are.
                            if (loginInfo != null && has1080P && !TvApplication.isLogined && loginInfo.getVisibility() != View.VISIBLE) {
                                //一定要判断vipInfo是否正在展示
                                if (vipInfo != null && vipInfo.getVisibility() != View.VISIBLE) {
                                    loginInfo.setVisibility(View.VISIBLE);
                                }
                            } else if (TvApplication.isLogined && loginInfo.getVisibility() != View.GONE) {
                                loginInfo.setVisibility(View.GONE);
                            }
                        }
                    }else {
                        has1080P = false;
                        // With neither value present the login panel is hidden, but only while the
                        // VIP panel is not the one on screen.
                        if (vipInfo != null && vipInfo.getVisibility() != View.VISIBLE && loginInfo != null && loginInfo.getVisibility() != View.GONE) {
                            loginInfo.setVisibility(View.GONE);
                        }
                    }
                }else {
                    has1080P = false;
                }
            }
        }
    }

    @Override
    public void initLoadCallbackManage() {
        // Supplies the base class with a LoadCallbackManager2 bound to this activity's
        // LoaderManager.
        mLoadCallbackManager = new LoadCallbackManager2(getLoaderManager());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Order matters here: the player is released and clearData resets flags before setIntent,
        // so parseItem then reads the new intent on clean state. restartLoader, unlike initLoader,
        // drops the previous result and calls onCreateLoader again for the new item.
        findViewById(R.id.detail_loading_new).setVisibility(View.VISIBLE);
        if (videoView != null) {
            videoView.releasePlayer();
        }
        clearData();
        setIntent(intent);
        parseItem();
        // Reset after parseItem, so even when parseItem started a poster background,
        // onLoadFinished will also apply the loaded media's img_v.
        alreadySetBG = false;
        getLoaderManager().restartLoader(FragmentUtils.loaderId, null, this);
        startBlockFragment();
    }

    private void startBlockFragment() {
        Logger.d(TAG, "startBlockFragment");
        // Each call builds a fresh fragment and a fresh FocusFrameHelper bound to the card_focus
        // view.
        mBlockFragment = new BlockPageWithLoaderFragment();
        mBlockFragment.setOnItemViewClickedListener(new CustomRowPresenter.RowItemActionListener() {
            @Override
            public void onItemAction(Presenter.ViewHolder itemViewHolder, Object item,
                    CustomRowPresenter.RowViewHolder rowViewHolder, Row row) {
                // Before navigating to the clicked item, the player's history is saved and its
                // position and ad state are kept in the inherited fields, but only when the
                // position is above zero, so a player that never started leaves them unchanged.
                DisplayItem dataItem = (DisplayItem) item;
                appendDIStatMap(dataItem);
                if (videoView != null){
                    try{
                        videoView.saveHistoryIfNeeded();
                        if(videoView.getCurrentPosition() > 0){
                            currentPosition = videoView.getCurrentPosition();
                            isAdPlayingOnStop = videoView.isAdPlaying();
                        }
                        Logger.d(TAG, "startBlockFragment " + currentPosition + " -- " + isAdPlayingOnStop);
                        videoView.stopPlayer();
                        videoView.releasePlayer();
                    }catch (Exception e){
                        e.printStackTrace();
                    }catch (Error e){
                        e.printStackTrace();
                    }
                }
                ItemNavigator.handleClick(DetailActivity.this, dataItem);
            }
        });
        Bundle bundle = new Bundle();
        // Passed as the fragment's "key_cache_video_view" argument.
        bundle.putBoolean("key_cache_video_view", true);
        mBlockFragment.setArguments(bundle);
        com.tv.util.FragmentUtils.replaceFragment(getSupportFragmentManager(),
                R.id.fragment_container, mBlockFragment);
        mFocusHLManager = new FocusFrameHelper(findViewById(R.id.card_focus));
    }

    @Override
    protected void setOnBackgroundListener() {
        // Any level-two background change is stored straight into the inherited mBgDrawable.
        BackgroundHelper.setLevelTwoListener(new BackgroundHelper.BackgroundChangeListener() {
            @Override
            public void onBackgroundChanged(Drawable mBgDrawable,String source) {
                Logger.d(TAG, "onBackgroundChanged drawable:" + mBgDrawable);
                DetailActivity.this.mBgDrawable = mBgDrawable;
            }
        });
    }

    @Override
    protected void onResume() {
        Logger.d(TAG, "onResume");
        // bg is copied back before super.onResume runs, replacing any drawable the level-two
        // background listener wrote meanwhile.
        if (bg != null) {
            mBgDrawable = bg;
        }
        super.onResume();
    }

    private void setBackground(String url) {
        if (url != null) {
            // Glide is started with the application context and the bitmap is requested at half
            // the screen width and a sixteenth of its height, center-cropped; on a 1920x1080
            // display that is 960x67, since 1080/16 rounds down.
            com.bumptech.glide.Glide.with(getApplicationContext()).load(url).asBitmap()
                    .override(getResources().getDisplayMetrics().widthPixels / 2,
                            getResources().getDisplayMetrics().heightPixels / 16).
                    centerCrop().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap,
                        com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    if (bitmap != null) {
                        // With the performance UI the image is discarded and a solid colour is
                        // used instead of a blur.
                        if (!AppSettings.usePerformanceUI()) {
                            com.enrique.stackblur.StackBlurManager stackBlurManager = new com.enrique.stackblur.StackBlurManager(
                                    bitmap);
                            long time = System.currentTimeMillis();
                            Bitmap temp = null;
                            try{
                                long time2 = System.currentTimeMillis();
                                // If blurring throws, temp stays null and bg keeps its earlier
                                // value, which may still be null; the window background and
                                // mBgDrawable are then set to that value.
                                temp =  stackBlurManager.process(253);
                                long time3 = System.currentTimeMillis();
                                Logger.e(TAG, "_stackBlurManager.process run times: " + (time3 - time2));

                            }catch(Exception  e){
                                Logger.e(TAG, "_stackBlurManager.process Exceptione: " + e);
                            }catch (Error e){
                                Logger.e(TAG, "_stackBlurManager.process Error: " + e);
                            }
                            if (temp != null) {
                                Logger.d(TAG,
                                        "blur time span:" + (System.currentTimeMillis() - time));
                                bg = new BitmapDrawable(getResources(),
                                        temp);
                            }
                        } else {
                            bg = new ColorDrawable(AppSettings.getPerformanceBackgroundColor());
                        }
                        mBgDrawable = bg;
                        getWindow().setBackgroundDrawable(bg);
                    }
                }
            });
        }
    }

    @Override
    protected void initBackGroundHelper() {
        Logger.d(TAG, "initBackGroundHelper");
        // Releases the shared background manager instead of setting one up for this page.
        BackgroundHelper.getInstance().releaseBackgroundManager();
    }

    @Override
    public Loader<VideoItem> onCreateLoader(int i, Bundle bundle) {
        Logger.d(TAG, "onCreateLoader");
        Loader<VideoItem> loader = null;
        // Only the id in FragmentUtils.loaderId is handled; any other id gets a null loader. mItem
        // is re-read from the current intent, so after onNewIntent the restarted loader works on
        // the new item.
        if (i == FragmentUtils.loaderId) {
            String url = getIntent().getStringExtra("url");
            String id = getIntent().getStringExtra("id");
            mItem = (DisplayItem) getIntent().getSerializableExtra("item");
            if (mItem != null){
            }
            loader = FragmentUtils.createDetailLoader(getApplicationContext(), mItem);
            // forceLoad starts the fetch at once instead of waiting for a content-change signal.
            loader.forceLoad();
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<VideoItem> loader, VideoItem data) {
        Logger.d(TAG, "onLoadFinished");
        // The loading view is hidden on every result, including a failed load.
        findViewById(R.id.detail_loading_new).setVisibility(View.GONE);
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The media's vertical image becomes the background only when parseItem found no
            // poster, as tracked by alreadySetBG.
            if (data != null && data.media != null && !TextUtils.isEmpty(data.media.img_v)) {
                Logger.d(TAG, "poster : " + data.media.img_v);
                if (!alreadySetBG) {
                    setBackground(data.media.img_v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A result with media fills the fragment and player and caches title, vid and show id for
        // stats; a null result or one without media replaces the fragment with a static error
        // layout and sets isError and isAttached.
        if (data != null && data.media != null) {

            mBlockFragment.setVideoItem(data, new BlockPresenterSelector(this));
            setMedia(data.media);
            media = data.media;
            // update stat
            if(media != null){
                mTitle = media.title;
                mVid = media.videoid;
                mShowId = media.showid;
            }
        } else {
            isError = true;
            isAttached = true;
            StaticFragment sf = StaticFragment.create(R.layout.activity_error);
            com.tv.util.FragmentUtils.replaceFragment(getSupportFragmentManager(),
                    R.id.fragment_container, sf);
        }
    }


    @Override
    public void onLoaderReset(Loader<VideoItem> loader) {

    }

    @Override
    protected void onStop() {
        Logger.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Listeners are cleared and the handler queue emptied before super.onDestroy; the focus
        // helper is detached after it.
        isStart = false;
        setPlayerVideoEpisodeListener(null);
        setPlayerVideoHistoryListener(null);
        setPlayerVideoPayListener(null);
        setPlayerVideoCollectListener(null);
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
        if (mFocusHLManager != null) {
            mFocusHLManager.detach();
        }
    }

    @Override
    public void switchPlayerScreenSize(final int mode) {
        try {
            // Nothing happens until isAttached is true. After the base class switches, mode 1
            // hides the block fragment's view and mode 2 shows it again; failures from either step
            // are caught and only printed.
            if(isAttached){
                super.switchPlayerScreenSize(mode);
                if (getPlayerScreenMode() == 1) {
                    mBlockFragment.getView().setVisibility(View.INVISIBLE);
                } else if (getPlayerScreenMode() == 2) {
                    mBlockFragment.getView().setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.d("DetailActivity", "onKeyDown  " + event);
        // Repeated key-down events are reported to KeyNavigationHelper with their key code;
        // onKeyUp reports KEYCODE_UNKNOWN to end the repeat.
        if (event.getRepeatCount() != 0) {
            KeyNavigationHelper.onKeyCode(keyCode);
        }
        boolean consumed = true;
        // Back in big mode steps down one layer per press: first the settings fragment, then the
        // top and bottom bars, then leaving big mode, which either finishes (isFinish) or shrinks
        // to mode 2 and returns focus to detail_content_bg.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)
                && isPlayerScreenInBigMode()) {
            if(isFragmentShow(getPlayerSettingFragment())){
                videoView.hideSettingFragment();
            }else if(isFragmentActive(getPlayerControlFragment()) && getPlayerControlFragment().isBottomBarShow()){
                getPlayerControlFragment().hideBottomAndTopBar();
            } else{
                hidePlayerControlBar();
                if(isFinish){
                    releaseVideoView();
                    finish();
                }else{
                    isFullScreen = false;
                    switchPlayerScreenSize(2);
                    if (isPlayerScreenInSmallMode()) {
                        View contentLayout = mBlockFragment.getView().findViewById(R.id.detail_content_bg);
                        contentLayout.requestFocus();
                    }
                }
            }
        } else if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)
                && isPlayerScreenInSmallMode()) {
            HashMap map = new HashMap<String, String>();
            if (!isAttached && AppSettings.isDetailBackScrollTop()) {
                map.put("detail_back", "详情页返回顶部");
                UmengStat.sendStatMap(getApplicationContext(), "detail_back_action", map);
                if (mBlockFragment != null && mBlockFragment.getView() != null) {
                    // The selection moves to row 0 first; scrollToRowFirst is posted so it runs on
                    // a later message after that change, and it checks the fragment again since it
                    // may be gone by then.
                    mBlockFragment.setSelectedPosition(0, false);
                    mBlockFragment.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mBlockFragment != null) {
                                mBlockFragment.scrollToRowFirst(0);
                            }
                        }
                    });
                }
            } else if(isFromCykew){
                startActivity(new Intent(this, MainActivity.class));
                map.put("detail_back", "详情页返回首页");
                UmengStat.sendStatMap(getApplicationContext(), "detail_back_action", map);
                releaseVideoView();
                finish();
            }else {
                map.put("detail_back", "详情页返回退出");
                UmengStat.sendStatMap(getApplicationContext(), "detail_back_action", map);
                releaseVideoView();
                finish();
            }
        } else {
            // Other keys go to the player in big mode and to the normal activity handling
            // otherwise.
            if (isPlayerScreenInBigMode()) {
                Logger.d("DetailActivity", "onKeyDown  big mode " + event);
                consumed = videoView.handleKeyDown(keyCode, event);
            }else {
                consumed = super.onKeyDown(keyCode, event);
            }
        }
        return consumed;
    }

    public void releaseVideoView() {
        // History is saved only for a positive position, then the player is stopped and released;
        // with no player nothing happens.
        if (videoView != null) {
            int playNum = videoView.getCurrentPosition();
            if (playNum > 0) {
                videoView.saveHistory(playNum);
            }
            videoView.stopPlayer();
            videoView.releasePlayer();
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The super result is not used; the method always reports the key as unconsumed.
        boolean consumed = super.onKeyUp(keyCode, event);
        KeyNavigationHelper.onKeyCode(KeyEvent.KEYCODE_UNKNOWN);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The container is looked up lazily on the first key event.
        if (mVideoViewContainer == null) {
            mVideoViewContainer = findViewById(R.id.video_view);
        }
        // In mode 1 the event is also given to the player's fragment, then dispatched normally, so
        // both receive it.
        if (getPlayerScreenMode() == 1) {
            videoView.dispatchKeyEventToFragment(event);
            Logger.d("DetailActivity", " onKeyDown dispatchKeyEvent");
        }
        return super.dispatchKeyEvent(event);
    }

    public PlayerView getViewLayout() {
        return videoView;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener waits for a layout in which the fragment's view contains video_view; then
        // it focuses detail_content_bg once and removes itself, and layouts before that point
        // leave it registered.
        if (mBlockFragment != null && mBlockFragment.getVerticalGridView() != null) {
            mBlockFragment.getVerticalGridView().getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (mBlockFragment != null && mBlockFragment.getView() != null) {
                                FrameLayout frameLayout = (FrameLayout) mBlockFragment.getView()
                                        .findViewById(R.id.video_view);
                                if (frameLayout != null) {
                                    View contentLayout = mBlockFragment.getView()
                                            .findViewById(R.id.detail_content_bg);
                                    if (contentLayout != null) {
                                        contentLayout.requestFocus();
                                    }
                                    Logger.d("onAttachedToWindow", contentLayout + "--frameLayout:" + frameLayout );
                                    mBlockFragment.getVerticalGridView().getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);

                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onEpisodeChanged(PlayEpisodeItem playEpisodeItem) {
        // A new episode hides the VIP panel and shows the login panel to users who are not logged
        // in, then marks the new series cell. For example, going from episode 3 to 5 leaves
        // lastPlaying 3 and isPlaying 5, so cells 3 and 5 are redrawn.
        this.mPlayEpisodeItem = playEpisodeItem;
        View vipInfo = findViewById(R.id.detail_vip);
        View loginInfo = findViewById(R.id.detail_login);
        if (vipInfo != null && vipInfo.getVisibility() != View.GONE) {
            vipInfo.setVisibility(View.GONE);
            isNeedBug = false;
        }
        if (loginInfo != null && loginInfo.getVisibility() != View.VISIBLE && !TvApplication.isLogined) {
            loginInfo.setVisibility(View.VISIBLE);
        }
        Logger.d(TAG, "onEpisodeChanged");
        Logger.d(TAG, "lastPlaying:" + lastPlaying + "--isPlaying" + isPlaying + "--playEpisodeItem.index:" + playEpisodeItem.index);
        if (lastPlaying != isPlaying){
            lastPlaying = isPlaying;
        }
        isPlaying = playEpisodeItem.index;
        HorizontalGridView horizontalGridView = (HorizontalGridView) findViewById(R.id.detail_series_content);
        if (horizontalGridView != null && horizontalGridView.getVisibility() == View.VISIBLE && playEpisodeItem != null) {
            horizontalGridView.setSelectedPosition(playEpisodeItem.index);
            horizontalGridView.getAdapter().notifyItemChanged(lastPlaying);
            horizontalGridView.getAdapter().notifyItemChanged(isPlaying);
        }
        try {
            HorizontalGridView horizontalGridViewTitle = (HorizontalGridView) findViewById(R.id.detail_series_title);
            // Title pages hold 20 episodes: index 19 gives (20)/20 = 1 with remainder 0, so page
            // 0; index 20 gives 21/20 = 1 with remainder 1, so page 1.
            int titlePosition = (isPlaying + 1)/20;
            if ((isPlaying + 1)%20 <= 0){
                titlePosition = titlePosition -1;
            }
            Logger.d(TAG, "titlePosition--" + titlePosition + "--selectedPosition:" + isPlaying);
            if (horizontalGridViewTitle != null && horizontalGridViewTitle.getVisibility() == View.VISIBLE) {
                horizontalGridViewTitle.setSelectedPosition(titlePosition);
                // The title cells are redrawn only when the grid's context is an
                // AbsPlayerActivity, with the previous page kept in lastSelect and the new one in
                // isSelect.
                if (horizontalGridViewTitle.getContext() instanceof AbsPlayerActivity) {
                    Logger.d(TAG, "titlePosition:" + titlePosition + "--lastSelect:" + lastSelect + "--isSelect:" + isSelect);
                    if (isSelect != lastSelect){
                        lastSelect = isSelect;
                    }
                    isSelect = titlePosition;
                    horizontalGridViewTitle.getAdapter().notifyItemChanged(lastSelect);
                    horizontalGridViewTitle.getAdapter().notifyItemChanged(isSelect);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPayVideoTypeChange(int result) {
        Logger.d(TAG, "onPayVideoTypeChange:" + result + ", has1080P:" + has1080P);
        View vipInfo = findViewById(R.id.detail_vip);
        View loginInfo = findViewById(R.id.detail_login);
        if (vipInfo != null) {
            // A nonzero result shows the VIP panel and hides login; zero hides the VIP panel and
            // shows login only when has1080P is set and the user is not logged in. Without a
            // detail_vip view nothing changes.
            if (result != 0) {
                vipInfo.setVisibility(View.VISIBLE);
                isNeedBug = true;
                if (loginInfo != null && loginInfo.getVisibility() != View.GONE) {
                    loginInfo.setVisibility(View.GONE);
                }
            } else{
                vipInfo.setVisibility(View.GONE);
                isNeedBug = false;
                if (loginInfo != null && has1080P && !TvApplication.isLogined) {
                    loginInfo.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void clearData() {
        // Resets per-item playback, selection and fullscreen state, the stored position and the
        // error flag before a new intent is parsed.
        isStart = false;
        isFirst = true;
        lastPlaying = -1;
        isPlaying = -1;
        vid = null;
        lastSelect = -1;
        isSelect = -1;
        isFullScreen = false;
        isFinish = false;
        isNeedBug = false;
        currentPosition = 0;
        isError = false;
        mShowId = null;
        mVid = null;
    }


    @Override
    protected void paySuccess() {
        showToast(getString(R.string.pay_dialog_result_success_vip_in_player), Toast.LENGTH_SHORT);
        // After a successful payment a toast is shown and playback restarts through rePlay.
        rePlay();
    }

    @Override
    protected void loginSuccess() {
        // Replays only when the stored pay info has display_template equal to 1 and the user is
        // now a VIP.
        if (PayInfo.payVideoInfo != null && PayInfo.payVideoInfo.result!=null && PayInfo.payVideoInfo.result.display_template == 1 && TvApplication.isVip) {
            showToast(getString(R.string.pay_dialog_login_success_in_player), Toast.LENGTH_SHORT);
            rePlay();
        }
    }

    public void parseItem(){
        final DisplayItem displayItem = (DisplayItem) getIntent().getSerializableExtra("item");
        if(displayItem != null){
            // mVVFrom comes from the item's stat map and is later reported by getVVFrom and as
            // refer_page.
            mVVFrom = StatUtils.getVVFromStatMap(displayItem.stat);
        }
        // 从target.url中解析vid
        if (displayItem != null && displayItem.target != null && displayItem.target.url != null){
            String urlString = displayItem.target.url;
            int index = urlString.indexOf("vid=");
            Logger.d(TAG, "indexOf:"+index+"--url:"+urlString);
            if(index!= -1){
                // The text after "vid=" is cut at the first "&": for "...?vid=abc&x=1" it gives
                // "abc&x=1", then "abc"; with no "&" the rest of the URL is kept.
                vid = urlString.substring(urlString.indexOf("vid=") + 4);
                Logger.d(TAG, "vid:"+vid+"--url:"+urlString);
                if (vid.indexOf("&") != -1){
                    vid = vid.substring(0,vid.indexOf("&"));
                }
            }
        }
        // 全屏播放参数
        if (displayItem != null && displayItem.target != null && displayItem.target.params != null && displayItem.target.params.fullscreen()) {
            // isFullScreen also drives isNeedDelay; isFinish is read from the params only when
            // fullscreen is requested.
            isFullScreen = true;
            isFinish = displayItem.target.params.fullback();
        }
        // fromCykew 时返回键回到首页
        if (displayItem != null && displayItem.target != null && displayItem.target.params != null && displayItem.target.params.fromCykew()){
            isFromCykew = true;
        }
        if (displayItem != null && displayItem.images != null
                && displayItem.images.poster() != null
                && !TextUtils.isEmpty(displayItem.images.poster().url)) {
            // Set before the load starts so onLoadFinished does not replace this poster with the
            // media image.
            alreadySetBG = true;
            setBackground(displayItem.images.poster().url);
        }
        if(displayItem != null && displayItem.target != null){
            mShowId = StatUtils.getAttrFromString("id", displayItem.target.url);
        }
    }

    private boolean isFull(){
        // True in player screen mode 1, the mode in which switchPlayerScreenSize hides the block
        // fragment.
        return getPlayerScreenMode() == 1;
    }

    private void appendDIStatMap(final DisplayItem displayItem) {
        try {
            // The item's own stat map is changed in place, adding the loaded media's fields only
            // when both the map and media exist; event_id is set in every non-null case.
            if (displayItem != null) {
                Map<String, String> map = displayItem.stat;
                //处理章节列表点击item，增加的统计项
                displayItem.event_id = "detail_action";
                if (null != map) {
                    if (null != media) {
                        map.put("showname", media.title);
                        map.put("category", media.category);
                        map.put("showid", media.showid);
                        map.put("vid", media.videoid);
                    }
                }
            } else {
                Logger.d(TAG, "appendDIStatMap failed caused displayItem is null!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayerVideoHistory(PlayHistory playHistory) {
        // After a failed load the history callback stops here instead of reaching the base class.
        if(!isError){
            super.onPlayerVideoHistory(playHistory);
        }
    }

    @Override
    public Map<String, String> getPageProperties() {
        Map<String, String> pageProperties = super.getPageProperties();
        // These values come from the last successful load; after clearData mVid stays null until
        // onLoadFinished sets it again.
        pageProperties.put("r_object_id", mVid);
        pageProperties.put("r_object_title", mTitle);
        pageProperties.put("refer_page", mVVFrom);
        Logger.d(TAG, "getPageProperties, mShowId:"+ mShowId);
        Logger.d(TAG, "getPageProperties, mTitle:"+ mTitle);
        return pageProperties;
    }

    @Override
    public String getPageName() {
        return "Detail";
    }

    @Override
    public String getVVFrom() {
        return mVVFrom;
    }

    @Override
    public boolean isNeedDelay() {
        // Reports the fullscreen flag that parseItem read from the target params.
        return isFullScreen;
    }
}
