/*
 * Shows a star (person) page. It starts a loader built from the intent's "item" extra and puts a
 * block fragment in the container. When loading finishes, the star's name goes into the title
 * view, the background image is applied, and the rows fill the fragment; if no star data came
 * back, an error layout is shown instead. Clicks on items get the star's name and id added to
 * their stats before navigation. Held keys are reported to KeyNavigationHelper while they repeat.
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
import android.widget.TextView;

import com.tv.action.ItemNavigator;
import com.tv.api.LoadCallbackManager2;
import com.tv.api.StarPageLoader;
import com.tv.background.BackgroundHelper;
import com.tv.ui.fragment.BlockPageFragment;
import com.tv.ui.fragment.BlockPageWithLoaderFragment;
import com.tv.ui.fragment.StaticFragment;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.VideoItem;
import com.tv.ui.presenter.BlockPresenterSelector;
import com.tv.ui.presenter.CustomRowPresenter;
import com.tv.ui.widget.FocusFrameHelper;
import com.tv.util.FragmentUtils;
import com.tv.util.StatUtils;
import com.youku.util.log.Logger;

import java.util.Map;

public class StarPageActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<VideoItem> {

    private BlockPageFragment mBlockFragment;
    /**
     * Null until a load succeeds and cleared again in onDestroy; click stats include star fields
     * only while it is set.
     */
    private DisplayItem.StarInfo mStarInfo;
    private FocusFrameHelper mFocusHLManager;
    /**
     * Filled in onCreateLoader rather than onCreate, so page properties carry these values only
     * once the loader has been created.
     */
    private String mAlubmId;
    private String mAlubmTitle;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only auto-repeat events reach the helper, so only held keys change its state.
        if (event.getRepeatCount() != 0) {
            KeyNavigationHelper.onKeyCode(keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        // Every release resets the helper with 0; the method returns false whatever the superclass
        // returned.
        KeyNavigationHelper.onKeyCode(0);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base activity sees the flag while it initializes.
        isSubject = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_page);
        // The loader id must match the check in onCreateLoader, or no loader is created.
        getLoaderManager().initLoader(StarPageLoader.loaderType, null, this);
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
                // A null item skips the stat step but is still passed to ItemNavigator below.
                if (displayItem != null) {
                    displayItem.event_id = "star_action";
                    // Star fields are added only when the item has a stat map and star info has
                    // already loaded.
                    if (displayItem.stat != null && mStarInfo != null) {
                        displayItem.stat.put("starname", mStarInfo.personname);
                        displayItem.stat.put("starid", mStarInfo.personid);
                    }
                }
                ItemNavigator.handleClick(StarPageActivity.this, displayItem);
            }
        });
        FragmentUtils.replaceFragment(getSupportFragmentManager(), R.id.fragment_container, mBlockFragment);

        // Detached again in onDestroy.
        mFocusHLManager = new FocusFrameHelper(findViewById(R.id.card_focus));
    }

    @Override
    protected void setOnBackgroundListener() {
        BackgroundHelper.setLevelTwoListener(new BackgroundHelper.BackgroundChangeListener() {
            @Override
            public void onBackgroundChanged(Drawable drawable, String uri) {
                Logger.log(TAG, "onBackgroundChanged drawable:" + drawable);
                // Keeps the latest background drawable delivered for this page.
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
        if (id == StarPageLoader.loaderType) {
            String url = getIntent().getStringExtra("url");
            String subjectId = getIntent().getStringExtra("id");
            DisplayItem displayItem = (DisplayItem) getIntent().getSerializableExtra("item");
            if (displayItem != null) {
                mAlubmTitle = displayItem.title;
                if (displayItem.target != null) {
                    // The album id is the "id" attribute parsed from the target url; it stays null
                    // if the item or its target is missing.
                    mAlubmId = StatUtils.getAttrFromString("id", displayItem.target.url);
                }
            }
            loader = StarPageLoader.createVideoLoader(getApplicationContext(), displayItem);
            // Starts fetching at once instead of waiting for the loader's own start logic.
            loader.forceLoad();
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<VideoItem> loader, VideoItem data) {
        // Results that arrive while the activity is finishing are ignored, so the views of a
        // closing page are never touched.
        if (!isFinishing()) {
            findViewById(R.id.loading).setVisibility(View.GONE);
            if (data != null && data.starinfo != null) {
                mStarInfo = data.starinfo;
                mBgUrl = data.starinfo.background_img;
                // An empty or null image url leaves the current background unchanged, though
                // mBgUrl still records it.
                if (!TextUtils.isEmpty(data.starinfo.background_img))
                    BackgroundHelper.getInstance().updateBackground(data.starinfo.background_img, 1);
                TextView title = (TextView) findViewById(R.id.tv_title);
                title.setText(data.starinfo.personname);
                // Rows are handed over only once the fragment's grid view exists; before that, the
                // data is not applied.
                if (null != mBlockFragment && null != mBlockFragment.getVerticalGridView()) {
                    mBlockFragment.setStarVideoItem(data, new BlockPresenterSelector(this));
                    // Focus starts on the second row, index 1.
                    mBlockFragment.getVerticalGridView().setSelectedPosition(1);
                }
            } else {
                // A null result or missing star info replaces the container with the error layout.
                StaticFragment fragment = StaticFragment.create(R.layout.activity_error);
                FragmentUtils.replaceFragment(getSupportFragmentManager(), R.id.fragment_container,
                        fragment);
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
        if (mStarInfo != null) {
            mStarInfo = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public Map<String, String> getPageProperties() {
        Map<String, String> maps = super.getPageProperties();
        // Adds the id and title taken from the intent item to the base properties; both are null
        // if the loader was never created or the item lacked them.
        maps.put("r_object_id", mAlubmId);
        maps.put("r_object_title", mAlubmTitle);
        return maps;
    }
}
