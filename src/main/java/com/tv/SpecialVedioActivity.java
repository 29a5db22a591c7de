/*
 * Shows a subject page whose video list and lead video come from a single loader. onCreate wires
 * the key and click listeners, starts the loader and installs the grid fragment. onLoadFinished
 * then either shows the error layout or does four things: it embeds the player view, plays the
 * subject's lead video, fills the grid and builds the series list handed to the player. The index
 * of the row showing the playing icon is kept in mCurrVideoIndex. Grid clicks, player episode
 * changes, player callbacks and grid scrolling all read or move it. mSubjectInfo is null until a
 * successful load, so the collect button and the stat helpers depend on that load.
 */
package com.tv;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tv.action.ItemNavigator;
import com.tv.api.LoadCallbackManager2;
import com.tv.api.SubjectVideoLoader;
import com.tv.background.BackgroundHelper;
import com.tv.data.PayInfo;
import com.tv.database.MySubjectDatabase;
import com.tv.service.FavoriteService;
import com.tv.ui.fragment.BlockPageFragment;
import com.tv.ui.fragment.BlockPageWithLoaderFragment;
import com.tv.ui.fragment.StaticFragment;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.VideoItem;
import com.tv.ui.presenter.BlockAdapter;
import com.tv.ui.presenter.BlockPresenterSelector;
import com.tv.ui.presenter.CustomRowPresenter;
import com.tv.ui.widget.FocusFrameHelper;
import com.tv.util.FragmentUtils;
import com.tv.util.StatUtils;
import com.tv.util.UmengStat;
import com.tv.util.UtTracker;
import com.youku.util.log.Logger;
import com.youku.tv.player.mode.PlayEpisodeItem;
import com.youku.tv.player.ui.viewsupport.PlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the result of one loader, keyed by SubjectVideoLoader.loaderType. videoView,
 * mPlayEpisodeItem, mVVFrom and the background fields it writes are not declared here and come
 * from YKAbsPlayerActivity.
 */
public class SpecialVedioActivity extends YKAbsPlayerActivity implements LoaderManager.LoaderCallbacks<VideoItem> {

    protected static final String TAG = SpecialVedioActivity.class.getSimpleName();

    private BlockAdapter mVideoAdapter;
    /**
     * Nested row blocks of the first top-level block. The click handler treats a row's index in
     * this list as the grid adapter position used for the playing icon.
     */
    private ArrayList<Block<DisplayItem>> mVideoList;

    /**
     * Makes player message 15 show the playing icon only the first time it arrives.
     */
    boolean mFirstPlay = true;

    private TextView mTitleTv;
    private TextView mDescTv;
    private Button mCollectBtn;
    /**
     * Taken from the launching item's title; reported as the page title and stored as the title of
     * a collected subject.
     */
    private String title;
    /**
     * The "id" attribute parsed from the launching item's target url. It stays null when the item
     * or its target is missing.
     */
    public String sid;

    /**
     * Row whose playing icon is shown, and also the index into videos_list for the description
     * text. It starts at 0, matching the lead video that onLoadFinished plays with index 0.
     */
    private int mCurrVideoIndex = 0;

    private BlockPageFragment mBlockFragment;

    private FocusFrameHelper mFocusHLManager;

    private DisplayItem.SubjectInfo mSubjectInfo;

    /**
     * Per-video entries from the subject info; their desc fills mDescTv at the index held in
     * mCurrVideoIndex.
     */
    private ArrayList<DisplayItem.SubjectInfoItem> videos_list;

    private String mCurrVideoId;

    private FrameLayout mVedioLayout;

    private View mVideoViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base activity runs
        // its own onCreate.
        isSubject=true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_vedio);
        mCollectBtn = (Button) findViewById(R.id.btn_collect);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mVedioLayout = (FrameLayout) findViewById(R.id.video_view);
        mVedioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the small video frame switches to screen mode 1 and records a stat,
                // unless the player is already in mode 1.
                int screenMode = SpecialVedioActivity.this.getPlayerScreenMode();
                if (screenMode != 1) {
                        switchPlayerScreenSize(1);
                    sendUmengStat(mSubjectInfo.subject_title, mSubjectInfo.subjectid, "专题_播放窗放大");
                }
            }
        });
        mVedioLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
            }
        });
        mVedioLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
                // Only an Up press on the video frame makes the collect button focusable, so focus
                // can move up to it. Any other key makes it unfocusable again. Returning false
                // lets the normal focus search run afterwards.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && arg2.getAction() == KeyEvent.ACTION_DOWN) {
                    mCollectBtn.setFocusable(true);
                } else {
                    mCollectBtn.setFocusable(false);
                }
                return false;
            }
        });
        mCollectBtn.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
                // Pressing Right on the collect button drops its focusability, so the button is
                // reachable only by pressing Up from the video frame.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && arg2.getAction() == KeyEvent.ACTION_DOWN) {
                    mCollectBtn.setFocusable(false);
                }
                return false;
            }
        });
        DisplayItem item = (DisplayItem)getIntent().getSerializableExtra("item");
        if(item != null){
            title = item.title;
            if(item.target != null){
                sid = StatUtils.getAttrFromString("id", item.target.url);
            }
        }
        mDescTv = (TextView) findViewById(R.id.tv_desc);

        mCollectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads mSubjectInfo, which is set in onLoadFinished. An empty subject id only
                // shows a toast and changes nothing.
                if (TextUtils.isEmpty(mSubjectInfo.subjectid)) {
                    showToast("专题ID为空", Toast.LENGTH_SHORT);
                    return;
                }
                MySubjectDatabase subjectDatabase = new MySubjectDatabase(getApplicationContext());
                // Toggles the stored state. A subject not yet stored is inserted as a DisplayItem
                // with entity "subject:play" and the cover image as img_h. Otherwise the stored
                // row is deleted by id. In both cases the button background is swapped and stats
                // are sent.
                if (!isSubjectStored(mSubjectInfo.subjectid)) {
                    DisplayItem subjectItem = new DisplayItem();
                    subjectItem.title = title;
                    subjectItem.id = mSubjectInfo.subjectid;
                    subjectItem.target.entity = "subject:play";
                    subjectItem.img_h = mSubjectInfo.cover_img;
                    subjectDatabase.insert(subjectItem);
                    mCollectBtn.setBackgroundResource(R.drawable.btn_subject_had_store);
                    sendUmengStat(mSubjectInfo.subject_title, mSubjectInfo.subjectid, "专题_收藏");
                    sendUtClickEvent("专题_收藏");
                    showToast("该专题已经收藏", Toast.LENGTH_SHORT);
                } else {
                    // 取消收藏
                    subjectDatabase.deleteSubjectById(mSubjectInfo.subjectid);
                    mCollectBtn.setBackgroundResource(R.drawable.btn_subject_store);
                    showToast("该专题已取消收藏", Toast.LENGTH_SHORT);
                    sendUmengStat(mSubjectInfo.subject_title, mSubjectInfo.subjectid, "专题_取消收藏");
                    sendUtClickEvent("专题_取消收藏");
                }
            }
        });

        // Results arrive in onLoadFinished, which calls mBlockFragment.setAdapter; the fragment is
        // created right after this in the same onCreate.
        getLoaderManager().initLoader(SubjectVideoLoader.loaderType, null, this);
        startBlockFragment();
        userFavoriteService = new FavoriteService(getApplicationContext());
        // The button starts unfocusable; only the Up key listener on the video frame enables it.
        mCollectBtn.setFocusable(false);
    }

    @Override
    protected boolean registerReceiver(){
        // Returning true opts this activity into the base broadcast receiver; the actions it
        // listens to are added in setBroadcastFilter.
        return true;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter){
        filter.addAction("action_ui_player_control_callback_changed");
        filter.addAction("action_ui_player_new_fullplay_video");
    }

    @Override
    public void onReceive(String pAction, int messageType, Bundle data) {
        // Player control callbacks go to handlePlayerCallback. The new full-play action stops and
        // releases the player when one exists, then closes this activity.
        if (pAction.equals("action_ui_player_control_callback_changed")) {
            handlePlayerCallback(messageType, data);
        } else if ("action_ui_player_new_fullplay_video".equals(pAction)) {
            if(videoView != null){
                videoView.stopPlayer();
                videoView.releasePlayer();
            }
            finish();
        }
    }

    private void handlePlayerCallback(int messageType, Bundle data) {
        // Codes 7, 10, 14, 18 and 21 are ignored. Code 15 shows the playing icon on the current
        // row once, guarded by mFirstPlay. Code 13 calls playNextVideo.
        switch (messageType) {
            case 7:
            case 10:
            case 18:
            case 21:
            case 14:
                break;

            case 15:
                if (mFirstPlay) {
                    mFirstPlay = false;
                    showPlayingIcon(mCurrVideoIndex, true);
                }
                break;
            case 13:
                playNextVideo();
                break;
        }
    }

    private void playNextVideo() {
    }

    @Override
    public void initLoadCallbackManage() {
        // The callback manager is built over this activity's own LoaderManager.
        mLoadCallbackManager = new LoadCallbackManager2(getLoaderManager());
    }

    /**
     * Creates the grid fragment with its item-click handling and places it in fragment_container.
     * The focus frame helper is then built over the card_focus view.
     */
    private void startBlockFragment() {
        mBlockFragment = new BlockPageWithLoaderFragment();
        mBlockFragment.setOnItemViewClickedListener(new CustomRowPresenter.RowItemActionListener() {
            @Override
            public void onItemAction(Presenter.ViewHolder itemViewHolder, Object item, CustomRowPresenter.RowViewHolder rowViewHolder, Row row) {
                // Tags the clicked item with the subject event id and subject stats, then hands it
                // to ItemNavigator. Next it finds the row whose first item has the same videoid.
                // For example, a match on row 2 moves the icon from the old row to row 2 and shows
                // videos_list[2].desc. With no match the index falls back to 0.
                DisplayItem item2 = (DisplayItem) item;
                item2.event_id = "subject_action";
                appendDIStatMap(item2);
                ItemNavigator.handleClick(SpecialVedioActivity.this, item2);
                // 判断点击的item是否正在播放
                int currVideoIndex = 0;
                for (int i = 0; i < mVideoList.size(); i++) {
                    Block<DisplayItem> block = mVideoList.get(i);
                    if (block != null && block.items != null && block.items.size() > 0 && block.items.get(0) != null) {
                        if (!TextUtils.isEmpty(block.items.get(0).videoid) && item2 != null && !TextUtils.isEmpty(item2.videoid)
                                && block.items.get(0).videoid.equals(item2.videoid)) {
                            currVideoIndex = i;
                            break;
                        }
                    }
                }
                showPlayingIconOrNot(currVideoIndex);
                // mCurrVideoIndex has just been set by showPlayingIconOrNot; the size check keeps
                // a row index beyond the description list from being read.
                if (videos_list != null && videos_list.size() > 0 && mCurrVideoIndex < videos_list.size()) {
                    Logger.debug(TAG, "mCurrVideoIndex:" + mCurrVideoIndex);
                    DisplayItem.SubjectInfoItem sitem = videos_list.get(mCurrVideoIndex);
                    mDescTv.setText(sitem.desc);
                }
                Logger.debug(TAG, "onItemClicked, mCurrVideoIndex = " + mCurrVideoIndex);
            }
        });

        FragmentUtils.replaceFragment(getSupportFragmentManager(), R.id.fragment_container, mBlockFragment);
        mFocusHLManager = new FocusFrameHelper(findViewById(R.id.card_focus));
    }

    @Override
    protected void setOnBackgroundListener() {
        // The listener only stores the new drawable in mBgDrawable.
        BackgroundHelper.setLevelTwoListener(new BackgroundHelper.BackgroundChangeListener() {

            @Override
            public void onBackgroundChanged(Drawable drawable, String url) {
                Logger.debug(TAG, "onBackgroundChanged drawable:" + drawable);
                mBgDrawable = drawable;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
        // Registered on every resume and cleared in onDestroy.
        setPlayerVideoCollectListener(this);

        // showPlayingIcon works only on row views currently attached to the grid. Rerunning it on
        // each scroll callback puts the icon back on the current row once its view is laid out,
        // and clears it from other rows.
        if (mBlockFragment.getVerticalGridView() != null) {
            mBlockFragment.getVerticalGridView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    SpecialVedioActivity.this.showPlayingIcon(mCurrVideoIndex, true);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        DisplayItem item = (DisplayItem) newIntent.getSerializableExtra("item");
        Logger.debug(TAG, "onNewIntent, item = " + item);
        if (videoView.isPlaying()) {
            videoView.stopPlayer();
            videoView.releasePlayer();
        }

        if (item != null) {
            // just for background
            if(item.images != null && item.images.background() != null && !TextUtils.isEmpty(item.images.background().url)) {
                mBgUrl = item.images.background().url;
            }else {
                mBgUrl = "";
            }
            Logger.debug(TAG, "onNewIntent, mBgUrl = " + mBgUrl);
            mNeedUpdateBackground = false;
            if (!TextUtils.isEmpty(item.videoid)) {
                HashMap<Object, Object> params = new HashMap<Object, Object>();

                mPlayEpisodeItem = new PlayEpisodeItem();
                mPlayEpisodeItem.title = item.title;
                mPlayEpisodeItem.type = 0;
                // The poster is only used when the item has images with a poster, checking each
                // step for null like the background lookup above.
                if (item.images != null && item.images.poster() != null) {
                    mPlayEpisodeItem.imgUrl = item.images.poster().url;
                }
                // The cast holds because startBlockFragment always creates a
                // BlockPageWithLoaderFragment.
                mPlayEpisodeItem.index = ((BlockPageWithLoaderFragment) mBlockFragment).getRowPosition();
                mPlayEpisodeItem.videoId = item.videoid;
                mPlayEpisodeItem.userName = TvApplication.userName;
                mPlayEpisodeItem.uid = TvApplication.uid;
                mPlayEpisodeItem.source = 10;

                // get vvfromStr

                mVVFrom = StatUtils.getVVFromStatMap(item.stat);
                Logger.debug(TAG, "==>>>vvFrom : " + mVVFrom);
                if (!TextUtils.isEmpty(mVVFrom)) {
                    mPlayEpisodeItem.vvFrom = mVVFrom;
                }
                params.put("play_episode_item", mPlayEpisodeItem);

                videoView.playVideo(item.videoid, params);
                Logger.debug(TAG, "onNewIntent, item.videoid = " + item.videoid + "; playEpisodeItem.videoId = " + mPlayEpisodeItem.videoId);
            } else {
                showToast("视频videoid为空", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public Loader<VideoItem> onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        if (id == SubjectVideoLoader.loaderType) {
            String url = getIntent().getStringExtra("url");
            String itemId = getIntent().getStringExtra("id");
            DisplayItem item = (DisplayItem)getIntent().getSerializableExtra("item");

            loader = SubjectVideoLoader.createVideoLoader(getApplicationContext(), item);
            loader.forceLoad();
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<VideoItem> loader, VideoItem item) {
        View root = findViewById(R.id.ll_root);
        View progressView = findViewById(R.id.loading);
        View fatarErrorView = findViewById(R.id.fragment_container_no_data);
        // A missing result or missing subject info hides the content and spinner and shows a
        // static error fragment. It then returns with mSubjectInfo still null.
        if (item == null || item.subjectinfo == null) {
            root.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            fatarErrorView.setVisibility(View.VISIBLE);
            StaticFragment fragment = StaticFragment.create(R.layout.activity_error);
            FragmentUtils.replaceFragment(getSupportFragmentManager(), R.id.fragment_container_no_data, fragment);

            return;
        } else {
            root.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            fatarErrorView.setVisibility(View.GONE);
        }
        if (mVedioLayout != null) {
            // Adds the player view only while the frame is empty, so a second delivery of the
            // result does not add it twice.
            if (mVedioLayout.getChildCount() == 0) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mVedioLayout.addView(videoView, layoutParams);
            }

        }
        videos_list = item.subjectinfo.videos_list;
        Logger.debug(TAG, "onLoadFinished, item.subjectinfo = " + item.subjectinfo);
        mSubjectInfo = item.subjectinfo;
        mTitleTv.setText(mSubjectInfo.subject_sub_title);

        // The description starts at the first video's, matching mCurrVideoIndex of 0.
        if (item.subjectinfo.videos_list != null && item.subjectinfo.videos_list.size() > 0)
            mDescTv.setText(item.subjectinfo.videos_list.get(0).desc);
        // Runs after mSubjectInfo is assigned, because it reads subjectid.
        checkStoreStatus();

        if (!TextUtils.isEmpty(item.subjectinfo.videoid)) {
            HashMap<Object, Object> params = new HashMap<Object, Object>();

            mPlayEpisodeItem = new PlayEpisodeItem();
            mPlayEpisodeItem.title = item.subjectinfo.video_title;
            try {
                // The poster path is blocks[0].blocks[0].items[0].images.poster().url. A null or
                // empty step throws into the catch, leaving imgUrl unset while playback still
                // starts.
                if (item.blocks != null && item.blocks.size() > 0) {
                    ArrayList<DisplayItem> itemList = item.blocks.get(0).blocks.get(0).items;
                    mPlayEpisodeItem.imgUrl = itemList.get(0).images.poster().url;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mPlayEpisodeItem.type = 0;
            // The lead video counts as row 0, matching the initial mCurrVideoIndex.
            mPlayEpisodeItem.index = 0;
            mPlayEpisodeItem.videoId = item.subjectinfo.videoid;
            mPlayEpisodeItem.userName = TvApplication.userName;
            mPlayEpisodeItem.uid = TvApplication.uid;
            mPlayEpisodeItem.source = 10;
            // vvFrom comes from the stat map of the item that launched this activity and is used
            // only when non-empty.
            DisplayItem displayItem = (DisplayItem)getIntent().getSerializableExtra("item");
            if(displayItem != null){
                String vvFrom = StatUtils.getVVFromStatMap(displayItem.stat);
                Logger.debug(TAG, "==>>>vvFrom : " + vvFrom);
                if (!TextUtils.isEmpty(vvFrom)) {
                    mPlayEpisodeItem.vvFrom = vvFrom;
                }
            }
            params.put("play_episode_item", mPlayEpisodeItem);

            videoView.playVideo(item.subjectinfo.videoid, params);
            mCurrVideoId = item.subjectinfo.videoid;

            Logger.debug(TAG,
                    "handleVedioItem, item.subjectinfo.videoid = " + item.subjectinfo.videoid + "; video_title = "
                            + item.subjectinfo.video_title);
        } else {
            showToast("视频videoid为空", Toast.LENGTH_SHORT);
        }

        // Runs whether or not the lead video had an id, so the grid fills even when playback is
        // skipped.
        handleVedioItem(item);
    }

    /**
     * Takes mVideoList from the first top-level block's nested blocks and builds the grid adapter
     * over that block, or over null when there are no blocks. It then flattens every item of every
     * nested block, in order, into a series list for setMedia. For example, rows of 3 and 1 items
     * give 4 series. A null item or empty blocks ends the series step in the catch, and setMedia
     * is not called.
     */
    private void handleVedioItem(VideoItem item) {
        if (item != null) {
            if (item.blocks != null && item.blocks.size() > 0) {
                if (item.blocks.get(0).blocks != null) {
                    mVideoList = item.blocks.get(0).blocks;
                }
            }
            // item.blocks is checked for null and for being empty, since get(0) runs here,
            // outside the try block below.
            mVideoAdapter = new BlockAdapter(item.blocks != null && item.blocks.size() > 0 ? item.blocks.get(0)
                    : null, new BlockPresenterSelector(this));

            mBlockFragment.setAdapter(mVideoAdapter);
        }
        try {
            DisplayItem.Media media = new DisplayItem.Media();
            ArrayList<DisplayItem.Serie> serieList = new ArrayList<DisplayItem.Serie>();
            for (Block<DisplayItem> block : item.blocks.get(0).blocks) {
                for (DisplayItem tempItem : block.items) {
                    DisplayItem.Serie serie = new DisplayItem.Serie();
                    serie.videoid = tempItem.videoid;
                    serie.title = tempItem.title;
                    serie.category = "电影";
                    if(tempItem.images != null && tempItem.images.poster() != null && !TextUtils.isEmpty(tempItem.images.poster().url)){
                        serie.img = tempItem.images.poster().url;
                    }
                    serieList.add(serie);
                }
            }
            media.completed = 1;
            media.series = serieList;
            media.category = "电影";
            setMedia(media);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Picks the stored or not-stored background for the collect button from the database state of
     * the current subject id.
     */
    private void checkStoreStatus() {
        if (isSubjectStored(mSubjectInfo.subjectid)) {
            mCollectBtn.setBackgroundResource(R.drawable.btn_subject_had_store);
        } else {
            mCollectBtn.setBackgroundResource(R.drawable.btn_subject_store);
        }
    }

    /**
     * Opens a new database helper on the application context for each call and looks the subject
     * up by id.
     */
    private boolean isSubjectStored(String subjectId) {
        Context context = TvApplication.getInstance().getApplicationContext();
        MySubjectDatabase subjectDatabase = new MySubjectDatabase(context);
        return subjectDatabase.isExistById(subjectId);
    }

    @Override
    public void onLoaderReset(Loader<VideoItem> arg0) {
    }

    @Override
    protected void onDestroy() {
        // The collect listener is cleared before the base activity tears down.
        setPlayerVideoCollectListener(null);
        super.onDestroy();
    }

    @Override
    public void switchPlayerScreenSize(int mode) {
        super.switchPlayerScreenSize(mode);
        if(getPlayerScreenMode() == 1){
            if (mBlockFragment != null && mBlockFragment.getView() != null) {
                mBlockFragment.getView().setVisibility(View.INVISIBLE);
                if (mVedioLayout != null) {
                    mVedioLayout.setVisibility(View.INVISIBLE);
                }
                if (mCollectBtn != null) {
                    mCollectBtn.setVisibility(View.INVISIBLE);
                }
                UtTracker.sendButtonEvent(getPageName(), "播放专题_切换到全屏", "0");
            }
        }else if(getPlayerScreenMode() == 2){
            if (mBlockFragment != null && mBlockFragment.getView() != null) {
                mBlockFragment.getView().setVisibility(View.VISIBLE);
                if (mVedioLayout != null) {
                    mVedioLayout.setVisibility(View.VISIBLE);
                }
                if (mCollectBtn != null) {
                    mCollectBtn.setVisibility(View.VISIBLE);
                }
                UtTracker.sendButtonEvent(getPageName(), "播放专题_切换到小屏", "0");
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Calls the base handler, resets KeyNavigationHelper with 0 and always reports the key as
        // not consumed.
        super.onKeyUp(keyCode, event);
        KeyNavigationHelper.onKeyCode(0);
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = true;
        if(event.getRepeatCount() != 0){
            KeyNavigationHelper.onKeyCode(keyCode);
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) && isPlayerScreenInBigMode()) {
            if (isFragmentShow(getPlayerSettingFragment())) {       // 把受控view隐藏
                videoView.hideSettingFragment();
            } else if(isFragmentActive(getPlayerControlFragment()) && getPlayerControlFragment().isBottomBarShow()) { // 把进度条类的view隐藏
                getPlayerControlFragment().hideBottomAndTopBar();
            } else { // 进行退出大屏
                hidePlayerControlBar();                     // 先把受控view去除，再隐藏播放界面
                switchPlayerScreenSize(2);
            }
        } else if (getPlayerScreenMode() == 1) {
            Logger.debug("DetailActivity", "onKeyDown" + event);
            consume = videoView.handleKeyDown(keyCode, event);
        }  else {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consume = true;
        if (mVideoViewContainer == null) {
            mVideoViewContainer = findViewById(R.id.video_view);
        }
        if (getPlayerScreenMode() == 1) {
            consume = videoView.dispatchKeyEventToFragment(event);
            Logger.debug("SpecialVedioActivity", "dispatchKeyEvent" + consume );
            if (consume) {
                return consume;
            }
        }
        consume = super.dispatchKeyEvent(event);
        return consume;
    }

    public PlayerView getViewLayout() {
        return videoView;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void loginSuccess() {
        if(PayInfo.payVideoInfo != null && PayInfo.payVideoInfo.result != null && PayInfo.payVideoInfo.result.display_template == 1){
            showToast(getString(R.string.pay_dialog_login_success_in_player), Toast.LENGTH_SHORT);
            rePlay();
        }
    }

    @Override
    protected void paySuccess() {
        if(PayInfo.payVideoInfo != null && PayInfo.payVideoInfo.result != null && PayInfo.payVideoInfo.result.display_template != 1){
            showToast(getString(R.string.pay_dialog_result_success_vip_in_player), Toast.LENGTH_SHORT);
            Logger.error(TAG, "paySuccess ");
            rePlay();
        }
    }

    @Override
    public void onEpisodeChanged(PlayEpisodeItem item) {
        if (item != null) {
            mPlayEpisodeItem = item;
            int position = item.index;
            showPlayingIconOrNot(position);
            Logger.debug(TAG, "PlayEpisodeItem:" + position);
            mBlockFragment.getVerticalGridView().setSelectedPosition(item.index);
            // This uses mCurrVideoIndex, which showPlayingIconOrNot has just set to item.index,
            // so the description tracks the episode the player reports.
            if (videos_list != null && mCurrVideoIndex >=0 && mCurrVideoIndex < videos_list.size()) {
                DisplayItem.SubjectInfoItem sitem = videos_list.get(mCurrVideoIndex);
                if (mDescTv != null && sitem != null)
                    mDescTv.setText(sitem.desc);
            }
        }
    }

    /**
     * The old row's icon is hidden before mCurrVideoIndex is overwritten. For example, moving from
     * 1 to 3 hides the icon at 1, then shows it at 3.
     */
    private void showPlayingIconOrNot(int position) {
        Logger.debug(TAG, "showPlayingIconOrNot, position = " + position);

        showPlayingIcon(mCurrVideoIndex, false);

        mCurrVideoIndex = position;

        showPlayingIcon(mCurrVideoIndex, true);
    }

    /**
     * Always hides the icon on every attached row first, so a false flag clears all rows. With a
     * true flag it shows the icon only if the row at the given position currently has a view
     * holder; otherwise no icon is shown.
     */
    private void showPlayingIcon(int position, boolean isVisible) {
        VerticalGridView verticalGV = mBlockFragment.getVerticalGridView();
        if (verticalGV != null) {
            int childCount = verticalGV.getChildCount();
            View childView = null;
            ImageView playIconView;
            for (int i = 0; i < childCount; i++) {
                childView = verticalGV.getChildAt(i);
                playIconView = (ImageView) childView.findViewById(R.id.card_playing_icon);
                if (playIconView != null) {
                    playIconView.setVisibility(View.GONE);
                }
            }

            if (isVisible) {
                RecyclerView.ViewHolder viewHolder = verticalGV.findViewHolderForAdapterPosition(position);
                if (viewHolder != null) {
                    if (viewHolder.itemView != null) {
                        playIconView = (ImageView) viewHolder.itemView.findViewById(R.id.card_playing_icon);
                        if (playIconView != null) {
                            playIconView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPayVideoTypeChange(int videoType) {
        //nothing to do
    }

    /**
     * Sets the subject event id on the item. It adds subject id and title to the item's stat map
     * only when both the map and mSubjectInfo exist; any exception is printed and ignored.
     */
    private void appendDIStatMap(DisplayItem displayItem){
        try{
            if(displayItem != null){
                Map<String, String> map = displayItem.stat;
                displayItem.event_id = "subject_action";
                if(map != null && mSubjectInfo != null){
                    map.put("subjectid", mSubjectInfo.subjectid);
                    map.put("subject_title", mSubjectInfo.subject_title);
                }
            }else{
                Logger.debug(TAG, "appendDIStatMap failed caused displayItem is null!!!");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends one "subject_action" event carrying the subject title, id and action type under fixed
     * keys.
     */
    public void sendUmengStat(String sname, String sid, String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("subject_title", sname);
        map.put("subjectid", sid);
        map.put("type", type);
        UmengStat.sendStatMap(this, "subject_action", map);
    }

    @Override
    public Map<String, String> getPageProperties() {
        // Adds sid and title to the base page properties; both may be null when the launching item
        // lacked them.
        Map<String, String> map = super.getPageProperties();
        map.put("r_object_id", sid);
        map.put("r_object_title", title);
        return map;
    }
    public void sendUtClickEvent(String btnName) {
        // Reads mSubjectInfo, so it is meant to run only after a successful load; the collect
        // button calls it after its own subject-id check.
        UtTracker.TrackParams params = new UtTracker.TrackParams();
        params.objectType = "button";
        params.objectTitle = btnName;
        params.rObjectId = mSubjectInfo.subjectid;
        params.rObjectTitle = mSubjectInfo.subject_title;
        UtTracker.sendWidgetClickUt(getPageName(), params);
    }
}
