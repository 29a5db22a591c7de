/*
 * Shows a private channel page. onCreate starts a loader for the DisplayItem passed as the "item"
 * extra and places a BlockPageWithLoaderFragment in the container. onLoadFinished later fills that
 * fragment, sets the background and attaches series data to the videos. mBlockFragment and
 * mFocusHLManager are created in startBlockFragment during onCreate, then used by the loader
 * callback and by onDestroy. Item clicks are tagged "star_action" and passed to
 * ItemNavigator.handleClick, and held keys are forwarded to KeyNavigationHelper.
 */
package com.tv;

import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tv.action.ItemNavigator;
import com.tv.api.LoadCallbackManager2;
import com.tv.api.LoaderFactory;
import com.tv.background.BackgroundHelper;
import com.tv.ui.fragment.BlockPageFragment;
import com.tv.ui.fragment.BlockPageWithLoaderFragment;
import com.tv.ui.fragment.StaticFragment;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.VideoItem;
import com.tv.ui.presenter.BlockPresenterSelector;
import com.tv.ui.presenter.CustomRowPresenter;
import com.tv.ui.widget.FocusFrameHelper;
import com.tv.util.FragmentUtils;
import com.youku.util.log.Logger;

import java.util.ArrayList;

public class PrivateChannelActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<VideoItem> {
    private FocusFrameHelper mFocusHLManager;
    /**
     * Null until a load succeeds with channel_info; cleared again in onDestroy.
     */
    private DisplayItem.PrivateChannelInfo mPrivateChannelInfo;
    private BlockPageFragment mBlockFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_subscribe);
        // The loader is registered before the fragment exists; onLoadFinished relies on
        // mBlockFragment, which startBlockFragment sets later in this same onCreate.
        getLoaderManager().initLoader(LoaderFactory.loaderId, null, this);
        startBlockFragment();
    }

    @Override
    protected void setOnBackgroundListener() {
        BackgroundHelper.setLevelTwoListener(new BackgroundHelper.BackgroundChangeListener() {
            @Override
            public void onBackgroundChanged(Drawable resource, String url) {
                Logger.debug(TAG, "onBackgroundChanged drawable:" + resource);
                // Keeps the latest drawable in the inherited mBgDrawable field; this listener does
                // nothing else with it.
                mBgDrawable = resource;
            }
        });
    }

    @Override
    public void initLoadCallbackManage() {
        // Built on this activity's LoaderManager, the same one onCreate uses for initLoader.
        mLoadCallbackManager = new LoadCallbackManager2(getLoaderManager());
    }

    private void startBlockFragment() {
        mBlockFragment = new BlockPageWithLoaderFragment();
        mBlockFragment.setOnItemViewClickedListener(new CustomRowPresenter.RowItemActionListener() {
            @Override
            public void onItemAction(Presenter.ViewHolder itemViewHolder, Object item, CustomRowPresenter.RowViewHolder rowInfo, Row row) {
                DisplayItem displayItem = (DisplayItem)item;
                if(displayItem != null) {
                    // Every clicked item is tagged "star_action" before navigation, replacing any
                    // event_id it already had.
                    displayItem.event_id = "star_action";
                    if(displayItem.stat != null && mPrivateChannelInfo != null) {
                    }
                }
                ItemNavigator.handleClick(PrivateChannelActivity.this, displayItem);
            }
        });
        FragmentUtils.replaceFragment(getSupportFragmentManager(), R.id.fragment_container, mBlockFragment);
        View view = findViewById(R.id.card_focus);
        // The helper wraps the card_focus view and is detached in onDestroy, which assumes this
        // method has run.
        mFocusHLManager = new FocusFrameHelper(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public Loader<VideoItem> onCreateLoader(int id, Bundle args) {
        Loader<VideoItem> loader = null;
        // Only LoaderFactory.loaderId is handled; any other id returns null. forceLoad starts
        // loading right away.
        if (id == LoaderFactory.loaderId) {
            DisplayItem displayItem = (DisplayItem)getIntent().getSerializableExtra("item");
            loader = LoaderFactory.createPrivateLoader(getApplicationContext(), displayItem);
            loader.forceLoad();
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<VideoItem> loader, VideoItem data) {
        // A result that arrives while the activity is finishing is ignored, so a closing screen
        // does not have its fragment replaced.
        if (isFinishing()) {
            return;
        }
        View loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        // Missing data or missing channel_info swaps the block fragment for the error layout and
        // skips everything below.
        if(data == null||data.channel_info == null) {
            StaticFragment fragment = StaticFragment.create(R.layout.activity_error);
            FragmentUtils.replaceFragment(getSupportFragmentManager(), R.id.fragment_container, fragment);
            return;
        }else{
            mPrivateChannelInfo = data.channel_info;
            mBgUrl = data.channel_info.background_img;
            // mBgUrl is set either way, but the background changes only for a non-empty image URL.
            if(!TextUtils.isEmpty(data.channel_info.background_img))BackgroundHelper.getInstance().updateBackground(data.channel_info.background_img, 1);
            mBlockFragment.setSubscribeVideoItem(data, new BlockPresenterSelector(this));
            // updateMedia runs for each top-level block only after the fragment has received the
            // data.
            if (data.blocks != null) {
                for (int i = 0; i < data.blocks.size(); i++) {
                    //将专辑封面数据赋给视频
                    updateMedia(data.blocks.get(i));
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<VideoItem> loader) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFocusHLManager.detach();
        if (mPrivateChannelInfo != null) {
            mPrivateChannelInfo = null;
        }
    }

    /**
     * 将专辑的封面数据赋给拖来的视频
     */
    public void updateMedia(Block<DisplayItem> media_list){
        // Gives each video in every sub-block a Media whose series lists that sub-block's items,
        // skipping items whose entity is "privatechannel" or whose title is 全部. Example: items [A,
        // B, X], with X titled 全部, give A, B and X each the series [A, B], with seriesnow 0, 1 and
        // 2, their positions in the unfiltered list.
        if (media_list.blocks!= null && media_list.blocks.size() > 0) {
            Logger.debug(TAG, "trying to add media");
            for(int i = 0;i<media_list.blocks.size();i++){
                Block<DisplayItem> videos = media_list.blocks.get(i);
                ArrayList<DisplayItem> items = videos.items;
                for(int j = 0; j <items.size() ;j++){
                    DisplayItem video = items.get(j);

                    // The series is rebuilt for every video j, so each video holds its own list,
                    // each with the same content.
                    ArrayList<DisplayItem.Serie> series = new ArrayList<DisplayItem.Serie>();
                    for(int k = 0; k <items.size() ;k++) {
                        DisplayItem item = items.get(k);
                        if (item != null && ("privatechannel".equals(item.target.entity) || item.title.equals("全部"))){
                            continue;
                        }
                        DisplayItem.Serie serie = new DisplayItem.Serie();
                        serie.videoid = item.videoid;
                        serie.title = item.title;
                        serie.category = "电影";
                        // img is set only when a poster with a non-empty URL exists; otherwise it
                        // stays unset.
                        if(item.images != null && item.images.poster() != null && !TextUtils.isEmpty(item.images.poster().url)){
                            serie.img = item.images.poster().url;
                        }
                        series.add(serie);
                    }
                    DisplayItem.Media media = new DisplayItem.Media();
                    media.seriesnow = j;
                    media.completed = 1;
                    media.series = series;
                    media.category = "电影";
                    video.media = media;
                }

            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only repeats from a held key are passed to KeyNavigationHelper; the first press is not.
        if (event.getRepeatCount() != 0) {
            KeyNavigationHelper.onKeyCode(keyCode);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);

        // Releasing any key resets KeyNavigationHelper with 0, and false is returned whatever the
        // superclass returned.
        KeyNavigationHelper.onKeyCode(0);
        return false;
    }
}
