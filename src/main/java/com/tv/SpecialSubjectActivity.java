/*
 * Shows a special-subject page: it reads the item passed in the intent, starts a loader for the
 * subject's poster data, and puts a block fragment in the container to host the rows. When loading
 * finishes, the result fills the fragment and sets the background, or an error layout replaces the
 * fragment. Clicks on items get subject statistics added before navigation. Selection changes are
 * passed to one optional listener. Held keys are reported to KeyNavigationHelper while they
 * repeat.
 */
package com.tv;

import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import android.view.KeyEvent;
import android.view.View;

import com.tv.action.ItemNavigator;
import com.tv.api.LoadCallbackManager2;
import com.tv.api.SubjectPosterLoader;
import com.tv.background.BackgroundHelper;
import com.tv.ui.fragment.BlockPageFragment;
import com.tv.ui.fragment.BlockPageWithLoaderFragment;
import com.tv.ui.fragment.StaticFragment;
import com.tv.ui.listener.OnDisplayItemSelectListener;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.VideoItem;
import com.tv.ui.presenter.BlockPresenterSelector;
import com.tv.ui.presenter.CustomRowPresenter;
import com.tv.ui.widget.FocusFrameHelper;
import com.tv.util.FragmentUtils;
import com.tv.util.StatUtils;
import com.youku.util.log.Logger;

import java.util.Map;

public class SpecialSubjectActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<VideoItem> {

    private BlockPageFragment mBlockFragment;
    /**
     * Both come from the intent's "item" extra and are only reported through getPageProperties;
     * either stays null if the extra or its target is missing.
     */
    public String title;
    public String sid;
    private FocusFrameHelper mFocusHLManager;
    /**
     * Null until a load succeeds, so clicks made before then carry no subject fields in their
     * stats.
     */
    private DisplayItem.SubjectInfo mSubjectInfo;
    private OnDisplayItemSelectListener mDisPlayItemSelectListener;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only auto-repeat events (held keys) are passed on; a single press leaves the helper
        // untouched.
        if (event.getRepeatCount() != 0) {
            KeyNavigationHelper.onKeyCode(keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        // Sends 0 on every key release to end the held-key state; false is returned whatever the
        // superclass decided.
        KeyNavigationHelper.onKeyCode(0);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base activity
        // creates itself.
        isSubject = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_poster);

        final DisplayItem displayItem = (DisplayItem) getIntent().getSerializableExtra("item");
        if (displayItem != null) {
            title = displayItem.title;
            if (displayItem.target != null) {
                // sid is the value of the "id" attribute parsed from the target url.
                sid = StatUtils.getAttrFromString("id", displayItem.target.url);
            }
        }
        // The same loader id is checked in onCreateLoader; the result arrives in onLoadFinished.
        getLoaderManager().initLoader(SubjectPosterLoader.loaderType, null, this);

        startBlockFragment();
    }

    @Override
    public void initLoadCallbackManage() {
        mLoadCallbackManager = new LoadCallbackManager2(getLoaderManager());
    }

    private void startBlockFragment() {
        mBlockFragment = new BlockPageWithLoaderFragment();
        mBlockFragment.setOnItemViewClickedListener(new CustomRowPresenter.RowItemActionListener() {
            @Override
            public void onItemAction(Presenter.ViewHolder itemViewHolder, Object item, CustomRowPresenter.RowViewHolder rowViewHolder, Row row) {
                DisplayItem displayItem = (DisplayItem) item;
                // appendDIStatMap sets this same event id again; it is set before navigation so
                // the click is recorded as a subject action.
                displayItem.event_id = "subject_action";
                appendDIStatMap(displayItem);
                ItemNavigator.handleClick(SpecialSubjectActivity.this, displayItem);
            }
        });
        mBlockFragment.setOnItemViewSelectedListener(new CustomRowPresenter.RowItemSelectListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       CustomRowPresenter.RowViewHolder rowViewHolder, Row row) {
                // Forwards only the item's position, and only when a listener was registered
                // through setOnDisPlayItemSelectListener.
                if (null != mDisPlayItemSelectListener)
                    mDisPlayItemSelectListener.onDisplayItemSelected(((DisplayItem) item).position);
            }
        });
        FragmentUtils.replaceFragment(getSupportFragmentManager(), R.id.fragment_container, mBlockFragment);

        // The focus frame is tied to the card_focus view and is detached in onDestroy.
        mFocusHLManager = new FocusFrameHelper(findViewById(R.id.card_focus));
    }

    @Override
    protected void setOnBackgroundListener() {
        BackgroundHelper.setLevelTwoListener(new BackgroundHelper.BackgroundChangeListener() {
            @Override
            public void onBackgroundChanged(Drawable drawable, String uri) {
                Logger.log(TAG, "onBackgroundChanged drawable:" + drawable);
                // Caches the newest drawable delivered for this page's background level.
                mBgDrawable = drawable;
            }
        });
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
        if (id == SubjectPosterLoader.loaderType) {
            String url = getIntent().getStringExtra("url");
            String subjectId = getIntent().getStringExtra("id");
            DisplayItem displayItem = (DisplayItem) getIntent().getSerializableExtra("item");
            loader = SubjectPosterLoader.createPosterLoader(getApplicationContext(), displayItem);
            // forceLoad starts the fetch at once instead of waiting for the loader's own start
            // logic.
            loader.forceLoad();
        }
        return loader;
    }


    @Override
    public void onLoadFinished(Loader<VideoItem> loader, VideoItem data) {
        // The spinner is hidden in both outcomes, success or error.
        findViewById(R.id.loading).setVisibility(View.GONE);
        if (data != null && data.subjectinfo != null) {
            mSubjectInfo = data.subjectinfo;
            mBgUrl = data.subjectinfo.background_img;
            // Level 1 matches the level-two listener registered in setOnBackgroundListener.
            BackgroundHelper.getInstance().updateBackground(data.subjectinfo.background_img, 1);
            mBlockFragment.setSubjectVideoItem(data, new BlockPresenterSelector(this));
            // Row 1 is selected rather than row 0, so focus starts on the second row of the grid.
            mBlockFragment.getVerticalGridView().setSelectedPosition(1);
        } else {
            // A missing result or missing subject info swaps the whole container for the error
            // layout.
            StaticFragment fragment = StaticFragment.create(R.layout.activity_error);
            FragmentUtils.replaceFragment(getSupportFragmentManager(), R.id.fragment_container,
                    fragment);
        }
    }

    @Override
    public void onLoaderReset(Loader<VideoItem> loader) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFocusHLManager.detach();
        // Drops the selection listener so it is no longer held after the page is destroyed.
        mDisPlayItemSelectListener = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public void setOnDisPlayItemSelectListener(OnDisplayItemSelectListener disPlayItemSelectListener) {
        this.mDisPlayItemSelectListener = disPlayItemSelectListener;
    }


    private void appendDIStatMap(DisplayItem displayItem) {
        try {
            if (displayItem != null) {
                Map<String, String> map = displayItem.stat;
                displayItem.event_id = "subject_action";
                // Subject keys are written into the item's own stat map only when both the map and
                // the loaded subject info exist; otherwise the item is navigated without them.
                if (map != null && mSubjectInfo != null) {
                    map.put("subjectid", mSubjectInfo.subjectid);
                    map.put("subject_title", mSubjectInfo.subject_title);
                }

            } else
                Logger.log(TAG, "appendDIStatMap failed caused displayItem is null!!!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getPageProperties() {
        Map<String, String> maps = super.getPageProperties();
        // Adds the subject id and title to the base page properties; they are null when the intent
        // lacked them.
        maps.put("r_object_id", sid);
        maps.put("r_object_title", title);
        return maps;
    }
}
