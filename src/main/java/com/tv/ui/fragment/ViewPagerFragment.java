/*
 * Shows a horizontal pager of content pages built from an ArrayObjectAdapter of block adapters,
 * one page per entry. When single-page mode and AppSettings.cibnBuild are both on, it shows one
 * SingleBlockPageFragment that stacks all blocks as sections. ViewPagerAdapter manages the page
 * fragments in the child fragment manager: one pending transaction collects adds, attaches and
 * detaches until finishUpdate, and each page is tagged by container id, position and the
 * single-page flag. When a page becomes primary, setPrimaryItem binds that page's adapter and
 * clears the adapter of the page before it. Key codes recorded by dispatchKeyEvent drive a scroll
 * listener that shows or hides the activity's top bar and the MainFragment headers, and a row
 * listener that switches the home page's focus scroll strategy. Callers push data through
 * resetAdapter, updatePageData, replaceAdapterItem and setPage, and setPage also asks the activity
 * to load any page that has a src but no blocks yet.
 */
package com.tv.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tv.R;
import com.tv.BaseActivity;
import com.tv.BaseMainActivity;
import com.tv.MainActivity;
import com.tv.UserCenterActivity;
import com.tv.config.AppSettings;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.presenter.BlockAdapter;
import com.tv.ui.presenter.CustomRowPresenter;
import com.tv.ui.section.SectionAdapter;
import com.tv.ui.section.SingleBlockPageFragment;
import com.tv.ui.section.StateBlockAdapter;
import com.tv.ui.widget.FocusFrameHelper;
import com.tv.ui.widget.PagerGroup;
import com.youku.util.log.Logger;

public class ViewPagerFragment extends BaseFragment {

    private static final String TAG = ViewPagerFragment.class.getSimpleName();
    private static final String PARAM1 = "param1";
    private static final String PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View mRootView;

    /**
     * Pager position that mRowSelectedListener treats as the home page; it is compared with
     * mPager.getCurrentItem().
     */
    private int homeIndex;

    public void setHomeIndex(int index) {
        homeIndex = index;
    }

    /**
     * Last key pressed down. Posted runnables and listeners read it later to tell an up move from
     * a down move.
     */
    private int keyCode;

    /**
     * Only ACTION_DOWN events update keyCode, so after a key is released its code stays recorded
     * until the next press.
     */
    public void dispatchKeyEvent(KeyEvent event) {
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            keyCode = event.getKeyCode();
        }
    }

    public ViewPagerFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings go into the fragment arguments, which Android keeps across recreation;
     * onCreate reads them back.
     */
    public static ViewPagerFragment newInstance(String param1, String param2) {
        ViewPagerFragment fragment = new ViewPagerFragment();

        Bundle args = new Bundle();
        args.putString(PARAM1, param1);
        args.putString(PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(PARAM1);
            mParam2 = getArguments().getString(PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int resourceId = R.layout.pagers_fragment;
        mRootView = inflater.inflate(resourceId, container, false);

        mPager = (PagerGroup) mRootView.findViewById(R.id.pages_fragment);

        // Keeps one page on each side of the current page instantiated. Pages beyond that range
        // are passed to destroyItem, which detaches them.
        mPager.setOffscreenPageLimit(1);

        // The adapter uses the child fragment manager, so page fragments are nested in this
        // fragment. It reads mAdapter when the pager asks for the count, so an adapter given
        // earlier to resetAdapter shows up here.
        mPageAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPageAdapter);

        // Wraps the card_focus view; onDestroyView detaches it, so it lives only as long as this
        // view.
        mCardFocusHelper = new FocusFrameHelper(
                mRootView.findViewById(R.id.card_focus));
        return mRootView;
    }

    public PagerGroup getPagerGroup() {
        return mPager;
    }

    public ViewPagerAdapter getPageAdapter() {
        return mPageAdapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on onCreateView having created mCardFocusHelper.
        mCardFocusHelper.detach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private ArrayObjectAdapter mAdapter;
    ViewPagerAdapter mPageAdapter;
    public PagerGroup mPager;
    private boolean singlePage = false;

    /**
     * Single-page mode is kept only inside MainActivity. For example, isSinglePage true from
     * UserCenterActivity gives singlePage false.
     */
    public void resetAdapter(ArrayObjectAdapter adapter, boolean isSinglePage) {
        singlePage = isSinglePage && (getActivity() instanceof MainActivity);
        // Kept before the view exists too, so the pager that onCreateView builds shows it.
        mAdapter = adapter;
        if (mPager != null) {
            mPager.setAdapter(null);
            // The fresh adapter starts with no primary item, no mPreFragment and no section
            // adapter. Because fragment tags include singlePage, pages created in the other mode
            // are not found again.
            mPageAdapter = new ViewPagerAdapter(getChildFragmentManager());
            mPager.setAdapter(mPageAdapter);
        }
    }

    FocusFrameHelper mCardFocusHelper;

    /**
     * Does nothing before onCreateView has created the pager.
     */
    public void requestFocus() {
        if (mPager != null) {
            mPager.requestFocus();
        }
    }

    /**
     * Runs the prepare and start hooks, ignoring prepare's result, and then runs the callback only
     * when expanding; a collapse returns without calling it. The callback must be non-null when
     * expand is true.
     */
    void onExpandTransitionStart(boolean expand, final Runnable callback) {
        onTransitionPrepare();
        onTransitionStart();
        if (expand) {
            callback.run();
            return;
        }
    }

    /**
     * These hooks do nothing in this class; prepare always reports true.
     */
    boolean onTransitionPrepare() {
        return true;
    }

    void onTransitionStart() {
    }

    void onTransitionEnd() {
    }

    private boolean mExpand = true;

    public void setExpand(boolean expand) {
        mExpand = expand;
    }

    /**
     * Follows the pattern of a fragment pager adapter but detaches pages instead of removing them.
     * Page fragments therefore stay in the child manager after they leave the offscreen window and
     * can be reattached by tag.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        /**
         * Last page that setupFragment ran for. Its adapter is cleared when another page takes
         * over, and scrollToTop acts on it.
         */
        Fragment mPreFragment;

        private FragmentManager mFragmentManager;
        /**
         * Opened lazily by instantiateItem or destroyItem and committed in finishUpdate. All page
         * changes in one pager update go into this single transaction.
         */
        private FragmentTransaction mCurTransaction = null;
        private Fragment mCurrentPrimaryItem = null;

        /**
         * Single-mode SectionAdapter that combines every block. compseSingleModeData creates it
         * lazily, and getAdapterForPosition reads its sections.
         */
        private SectionAdapter blockAdapter;

        public ViewPagerAdapter(FragmentManager fm) {
            mFragmentManager = fm;
        }

        /**
         * Returns the same field as getCurrentPrimaryItem.
         */
        public Fragment getmCurrentPrimaryItem() {
            return mCurrentPrimaryItem;
        }

        @Override
        public int getCount() {
            if (mAdapter == null) return 0;
            // In single-page mode on the cibn build every block shares one page, so the count
            // is 1 whatever mAdapter holds; with no adapter the pager is empty.
            return singlePage && AppSettings.cibnBuild ? 1 : mAdapter.size();
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        /**
         * In UserCenterActivity, POSITION_NONE makes notifyDataSetChanged destroy and
         * re-instantiate every page. Elsewhere the default keeps existing pages, so new data
         * reaches them only through explicit setAdapter calls.
         */
        @Override
        public int getItemPosition(Object object) {
            if (getActivity() == null || !(getActivity() instanceof UserCenterActivity)) {
                return super.getItemPosition(object);
            } else {
                return POSITION_NONE;
            }
        }

        /**
         * Looks the page up by tag before creating it. For example, container id C at position 2
         * with singlePage false gives the tag "android:switcher:C:2:false".
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }

            // Do we already have this fragment?
            long itemId = getItemId(position);
            String name = makeFragmentName(container.getId(), itemId);
            Fragment fragment = mFragmentManager.findFragmentByTag(name);
            if (fragment != null) {
                // Reattaching keeps the existing fragment, so the layout and listeners set in
                // getItem persist and getItem is not called again.
                mCurTransaction.attach(fragment);
            } else {
                fragment = getItem(position);
                mCurTransaction.add(container.getId(), fragment,
                        makeFragmentName(container.getId(), itemId));
            }
            if (fragment != mCurrentPrimaryItem) {
                // Pages that are not primary are hidden from the menu and marked invisible until
                // setPrimaryItem promotes them.
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }

            return fragment;
        }

        /**
         * Builds a new page fragment. In single-page cibn mode every position gets a
         * SingleBlockPageFragment. Otherwise a BlockAdapter entry whose ui_type is null or
         * "block_list" gets a BlockPageWithLoaderFragment that carries its position.
         */
        public Fragment getItem(int position) {
            if (singlePage && AppSettings.cibnBuild) {
                SingleBlockPageFragment singleBlockPageFragment = new SingleBlockPageFragment();
                final SingleBlockPageFragment f = singleBlockPageFragment;
                // Layout is chosen at creation, so setPageWithHeaders affects only pages created
                // after it is called.
                if (mPageWithHeader) {
                    int layoutId = R.layout.page_rows_withheaders_fragment;
                    f.setLayoutResourceId(layoutId);
                } else {
                    int layoutId = R.layout.page_rows_fragment;
                    f.setLayoutResourceId(layoutId);
                }
                // mTopPadding starts at -1, so padding is applied only after setTopPadding has
                // been given a positive value.
                if (mTopPadding > 0) {
                    f.setTopPadding(mTopPadding);
                }
                f.enableRowScaling(false);
                f.setOnItemViewSelectedListener(mOnItemViewSelectedListener);
                f.setOnItemViewClickedListener(mOnItemViewClickedListener);
                // Listeners are read at creation, so a later setOnScrollListener does not reach
                // pages that already exist.
                f.setOnScrollListener(mOnScrollListener);
                return singleBlockPageFragment;
            }

            if (mAdapter.get(position) instanceof BlockAdapter) {
                BlockAdapter blockAdapter = (BlockAdapter) mAdapter.get(position);
                if (blockAdapter.block.ui_type == null) {
                    BlockPageWithLoaderFragment f = new BlockPageWithLoaderFragment();
                    if (mPageWithHeader) {
                        int layoutId = R.layout.page_rows_withheaders_fragment;
                        f.setLayoutResourceId(layoutId);
                    } else {
                        int layoutId = R.layout.page_rows_fragment;
                        f.setLayoutResourceId(layoutId);
                    }
                    f.enableRowScaling(false);
                    f.setOnItemViewSelectedListener(mOnItemViewSelectedListener);
                    f.setOnItemViewClickedListener(mOnItemViewClickedListener);
                    Bundle bundle = new Bundle();
                    // The "position" argument tells the page which mAdapter index it shows.
                    bundle.putInt("position", position);
                    f.setArguments(bundle);
                    f.setOnScrollListener(mOnScrollListener);
                    // Only BlockPageWithLoaderFragment pages get mRowSelectedListener; the
                    // single-page fragment does not.
                    f.addOnChildViewHolderSelectedListener(mRowSelectedListener);
                    return f;
                }

                String uiType = blockAdapter.block.ui_type.name();
                Logger.debug(TAG, "blockAdapter.mBlock.ui_type.name = " + uiType);
                if (blockAdapter.block.ui_type.name().equals("block_list")) {
                    BlockPageWithLoaderFragment f = new BlockPageWithLoaderFragment();
                    f.FIXME = FIXME;
                    if (mPageWithHeader) {
                        int resId = R.layout.page_rows_withheaders_fragment;
                        f.setLayoutResourceId(resId);
                    } else {
                        int resId = R.layout.page_rows_fragment;
                        f.setLayoutResourceId(resId);
                    }
                    if (mTopPadding > 0) {
                        f.setTopPadding(mTopPadding);
                    }
                    f.enableRowScaling(false);
                    f.setOnItemViewSelectedListener(mOnItemViewSelectedListener);
                    f.setOnItemViewClickedListener(mOnItemViewClickedListener);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    f.setArguments(bundle);
                    f.setOnScrollListener(mOnScrollListener);
                    f.addOnChildViewHolderSelectedListener(mRowSelectedListener);
                    return f;
                }
            }
            return null;
        }

        /**
         * Every mAdapter entry must be a StateBlockAdapter, or the cast throws. Each entry is
         * reset with resetState(true) and added under its index as text: entries 0, 1 and 2 become
         * sections "0", "1" and "2", the keys getAdapterForPosition uses.
         */
        private void compseSingleModeData() {
            if (blockAdapter == null) {
                blockAdapter = new SectionAdapter(
                        mAdapter.getPresenterSelector(),
                        R.layout.loading_layout_h,
                        R.layout.loading_layout_h,
                        R.layout.more_layout
                );
            }
            int size = mAdapter.size();
            for (int i = 0; i < size; i++) {
                StateBlockAdapter stateBlockAdapter = (StateBlockAdapter) mAdapter.get(i);
                stateBlockAdapter.resetState(true);
                blockAdapter.addSection(String.valueOf(i), stateBlockAdapter);
            }
        }

        /**
         * Detaching tears down the view but keeps the fragment under its tag, so instantiateItem
         * can later reattach it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.detach((Fragment) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            // Moves the menu and visibility hints from the old primary page to the new one.
            if (fragment != mCurrentPrimaryItem) {
                if (mCurrentPrimaryItem != null) {
                    mCurrentPrimaryItem.setMenuVisibility(false);
                    mCurrentPrimaryItem.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                mCurrentPrimaryItem = fragment;
            }
            mCurrentPrimaryItem = (Fragment) object;

            // Runs only when the primary page changes. The new page is bound before the old page's
            // adapter is cleared, so only the primary page keeps data bound; a page swiped back to
            // is bound again here.
            if (mPreFragment != object) {
                setupFragment(position, object);

                if (mPreFragment != null && mPreFragment instanceof BlockPageFragment) {
                    ((BlockPageFragment) mPreFragment).setAdapter(null);
                }
                mPreFragment = (Fragment) object;
            }
        }

        /**
         * Allowing state loss keeps pager updates after onSaveInstanceState from throwing.
         * Executing pending transactions at once means getFragment and isViewFromObject see the
         * new fragments and views right after the update.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            if (mCurTransaction != null) {
                mCurTransaction.commitAllowingStateLoss();
                mCurTransaction = null;
                mFragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches a page to its view by identity, which relies on the fragment view existing
            // once finishUpdate has run.
            return ((Fragment) object).getView() == view;
        }

        /**
         * No adapter state is saved, and restoreState ignores what it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Ids are positions, so a tag follows a position and not its content. If mAdapter entries
         * change order, the fragment tagged for a position is reattached there.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * In single-page cibn mode every position maps to page 0. mPager's id is the container id
         * used by instantiateItem, so this returns null until that page has been instantiated in
         * the current mode.
         */
        public Fragment getFragment(int position) {
            long itemId = getItemId(singlePage && AppSettings.cibnBuild ? 0 : position);

            String name = makeFragmentName(mPager.getId(), itemId);
            return mFragmentManager.findFragmentByTag(name);
        }

        /**
         * The singlePage suffix keeps the two modes apart: "android:switcher:C:0:true" and
         * "android:switcher:C:0:false" are different fragments.
         */
        private String makeFragmentName(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id + ":" + singlePage;
        }

        public Fragment getCurrentPrimaryItem() {
            return mCurrentPrimaryItem;
        }

        /**
         * Binds data to a BlockPageFragment page. Single mode rebuilds the combined SectionAdapter
         * and binds that; otherwise the page gets the BlockAdapter at its index. Other page types
         * are left alone.
         */
        protected void setupFragment(int index, Object fragment) {
            Log.d(TAG, "setupFragment pos=" + index);

            if (fragment instanceof BlockPageFragment) {
                BlockPageFragment p = (BlockPageFragment) fragment;
                if (p != null) {
                    if (singlePage && AppSettings.cibnBuild) {
                        compseSingleModeData();
                        p.setAdapter(blockAdapter);
                    } else if (mAdapter.get(index) instanceof BlockAdapter) {
                        p.setAdapter((BlockAdapter) mAdapter.get(index));
                    }
                }
            }
        }
    }

    boolean mPageWithHeader = false;

    /**
     * -1 means unset; getItem applies padding only when the value is above 0.
     */
    private int mTopPadding = -1;

    public void setTopPadding(int topPadding) {
        mTopPadding = topPadding;
    }

    public void setPageWithHeaders(boolean withHeaders) {
        mPageWithHeader = withHeaders;
    }

    private CustomRowPresenter.RowItemActionListener mOnItemViewClickedListener;
    private CustomRowPresenter.RowItemSelectListener mOnItemViewSelectedListener;
    /**
     * Default scroll handling for pages. Near the list top, it shows browse_topbar and the headers
     * if the last key was up, or back in MainActivity. On a downward step of at least px35 it
     * hides them if the last key was down. Changes are posted to MainFragment's view, so they run
     * after the current scroll callback.
     */
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Assumes every page list is a VerticalGridView; another RecyclerView would make the
            // cast throw.
            VerticalGridView mVerticalGridView = (VerticalGridView) recyclerView;
            // Child 0 is the first laid-out child, not necessarily adapter position 0.
            View recyceView = recyclerView.getChildAt(0);

            // Does nothing in activities whose main_fragment slot holds no fragment.
            if (getMainFragment() == null) {
                return;
            }
            // Near-top test: row 0 or 1 is selected and the first child's top is at least 70% of
            // the top padding. With padding 100, a top of 75 passes and shows the bar, while a top
            // of 60 falls through to the hide path.
            if ((mVerticalGridView.getSelectedPosition() == 0 || mVerticalGridView.getSelectedPosition() == 1) &&
                    recyceView.getTop() >= (float) mVerticalGridView.getPaddingTop() * 0.7f) {
                Logger.debug(TAG, "scroll:dy:show:" + recyceView.getTop() + "--y:" + mVerticalGridView.getPaddingTop()
                        + "--margintop:" + mVerticalGridView.getHeight());
                try {
                    View headerView = getActivity().findViewById(R.id.browse_topbar);
                    // Posts only while the bar is hidden. Any exception here, such as a missing
                    // view, is printed and ignored.
                    if (headerView.getVisibility() != View.VISIBLE) {
                        getMainFragment().getView().post(() -> {
                            Logger.debug(TAG, "keyCode = " + keyCode);
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                                    (keyCode == KeyEvent.KEYCODE_BACK && getActivity() instanceof MainActivity)) {
                                getActivity().findViewById(R.id.browse_topbar).setVisibility(View.VISIBLE);
                                getMainFragment().showHeaders(true);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning here keeps a near-top scroll from ever reaching the hide path.
                return;
            }

            try {
                int y = 0;
                try {
                    // If the dimension lookup fails, y stays 0 and any non-negative dy passes the
                    // next check.
                    y = (int) getActivity().getResources().getDimension(R.dimen.px35);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Logger.debug(TAG, "scroll:dy:hidden:" + dy + "--y:" + y + "--margintop:" + mVerticalGridView.getHeight());
                // dy is this callback's delta only. With y at 35, a step of 20 never hides the bar
                // and a step of 40 does.
                if (dy >= y) {
                    Logger.debug(TAG, "scroll:dy:reall:" + dy + "--y:" + y);
                    getMainFragment().getView().post(() -> {
                        // Only a down key hides the bar; the headers are hidden as well only
                        // outside the cibn build, in MainActivity.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            getActivity().findViewById(R.id.browse_topbar).setVisibility(View.GONE);
                            if (!AppSettings.cibnBuild && getActivity() != null &&
                                    getActivity() instanceof MainActivity) {
                                getMainFragment().showHeaders(false);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * getItem reads this listener, so it reaches only pages created after the call.
     */
    public void setOnItemViewClickedListener(
            CustomRowPresenter.RowItemActionListener listener) {
        mOnItemViewClickedListener = listener;
    }

    public void setOnItemViewSelectedListener(
            CustomRowPresenter.RowItemSelectListener listener) {
        mOnItemViewSelectedListener = listener;
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public CustomRowPresenter.RowItemActionListener getOnItemViewClickedListener() {
        return mOnItemViewClickedListener;
    }

    /**
     * Looks up main_fragment in the activity's manager and needs an attached activity. It returns
     * null when the slot is empty and throws if it holds another fragment type.
     */
    private MainFragment getMainFragment() {
        return (MainFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment);
    }

    /**
     * In single-page mode this reads the section stored under the index text, so
     * compseSingleModeData must already have run. Otherwise it reads the mAdapter entry directly.
     */
    private BlockAdapter getAdapterForPosition(int position) {
        return singlePage ? (StateBlockAdapter) mPageAdapter.blockAdapter.getSection(String.valueOf(position)) : (BlockAdapter) mAdapter.get(position);
    }

    /**
     * Shows the given item on the page at adapterIndex through a new BlockAdapter; the mAdapter
     * entry itself is not replaced. notifyDataSetChanged runs before the page lookup, and the page
     * found by tag gets the new adapter with the flag set to true.
     */
    public void replaceAdapterItem(Object item, int adapterIndex) {
        Logger.debug(TAG, "replaceAdapterItem index:" + adapterIndex + " item:" + item);
        if (mAdapter == null || mPageAdapter == null || item == null) {
            return;
        }
        BlockAdapter blockAdapter = null;
        // On the cibn build, getAdapterForPosition is used, which in single-page mode reads the
        // section adapter.
        if (AppSettings.cibnBuild) {
            blockAdapter = getAdapterForPosition(adapterIndex);
        } else {
            blockAdapter = (BlockAdapter) mAdapter.get(adapterIndex);
        }
        // The old adapter supplies only the presenter selector; the new adapter wraps the given
        // item, which must be a Block of DisplayItem or the cast throws.
        BlockAdapter nBlockAdapter = new BlockAdapter((Block<DisplayItem>) item, blockAdapter.getPresenterSelector());
        if (mPageAdapter != null) {
            mPageAdapter.notifyDataSetChanged();
            Fragment currentPage = mPageAdapter.getFragment(adapterIndex);
            if (currentPage != null && currentPage instanceof BlockPageFragment) {
                ((BlockPageFragment) currentPage).setAdapter(nBlockAdapter, true);
            }
        }
    }

    /**
     * Restores the block at adapterIndex from MainFragment's home block while keeping the current
     * filters. For example, index 3 with five home blocks copies block 3 back with the old
     * filters; index 5 or more returns unchanged.
     */
    public void backToHomeAdapterItem(int adapterIndex) {
        BlockAdapter blockAdapter = (BlockAdapter) mAdapter.get(adapterIndex);
        // Filters are saved before the block is swapped so the new block can carry them over.
        DisplayItem.Filter filter = blockAdapter.block.filters;
        if (getMainFragment().getHomeBlock() == null ||
                getMainFragment().getHomeBlock().blocks == null) return;
        if (adapterIndex < getMainFragment().getHomeBlock().blocks.size()) {
            blockAdapter.block = getMainFragment().getHomeBlock().blocks.get(adapterIndex);
        } else {
            return;
        }
        blockAdapter.block.filters = filter;
        mPageAdapter.notifyDataSetChanged();
        Fragment currentPage = mPageAdapter.getFragment(adapterIndex);
        if (currentPage instanceof BlockPageFragment) {
            ((BlockPageFragment) currentPage).setAdapter(blockAdapter);
        }
    }

    /**
     * Acts on mPreFragment, the last page that was set up. It selects row 0 without animation,
     * then posts scrollToRowFirst(0) so the scroll runs after the selection. The posted runnable
     * reads mPreFragment again at run time.
     */
    public void scrollToTop() {
        if (mPageAdapter.mPreFragment instanceof BlockPageFragment) {
            final BlockPageFragment fragment = (BlockPageFragment) mPageAdapter.mPreFragment;
            fragment.setSelectedPosition(0, false);
            fragment.getView().post(new Runnable() {
                @Override
                public void run() {
                    ((BlockPageFragment) mPageAdapter.mPreFragment).scrollToRowFirst(0);
                }
            });
        }
    }

    /**
     * In single-page cibn mode this selects a section inside the one page instead of moving the
     * pager. Otherwise an index inside the count jumps there without smooth scrolling and may pull
     * focus in. Both paths then call checkPageData: with four pages, index 4 changes nothing in
     * either step.
     */
    public void setPage(final int pageIndex) {
        if (singlePage && AppSettings.cibnBuild) {
            Fragment fragment = mPageAdapter.getFragment(0);
            if (fragment != null && fragment instanceof SingleBlockPageFragment) {
                SingleBlockPageFragment singleBlockPageFragment = (SingleBlockPageFragment) fragment;
                singleBlockPageFragment.setSectionSelected(pageIndex);
            }
        } else {
            if (mPager != null && pageIndex >= 0 && mPager.getAdapter() != null && pageIndex < mPager.getAdapter().getCount()) {
                int index = singlePage && AppSettings.cibnBuild ? 0 : pageIndex;
                mPager.setCurrentItem(index, false);
                toBlockIndex();
            }
        }

        checkPageData(pageIndex);
    }

    /**
     * Moves focus into the pager once the current page is the activity's target page: homeId for
     * MainActivity, headerIndex for UserCenterActivity. It needs the activity's isPageFocus flag
     * set and the activity active, and it clears the flag so this happens once each time the flag
     * is set. The focus request is posted to the page view so it runs after that view is laid out.
     */
    private void toBlockIndex() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            if (!((MainActivity) activity).isPageFocus || !((MainActivity) activity).isActive()) return;

            if (mPager != null && mPageAdapter != null) {
                Fragment fragment = mPageAdapter.getCurrentPrimaryItem();
                final int currentItem = mPager.getCurrentItem();
                Logger.debug(TAG, "currentItem1:" + currentItem + "--homeId:" + ((MainActivity) activity).homeId);
                if (fragment != null && currentItem == ((MainActivity) activity).homeId) {
                    View view = fragment.getView();
                    if (view != null) {
                        ((MainActivity) activity).isPageFocus = false;
                        view.post(() -> {
                            Logger.debug(TAG, "currentItem2:" + currentItem + "--homeId:" + ((MainActivity) activity).homeId);
                            mPager.requestFocus();
                        });
                    }
                }
            }
        } else if (activity instanceof UserCenterActivity) {
            if (!((UserCenterActivity) activity).isPageFocus || !((UserCenterActivity) activity).isActive()) return;

            if (mPager != null && mPageAdapter != null) {
                Fragment fragment = mPageAdapter.getCurrentPrimaryItem();
                final int currentItem = mPager.getCurrentItem();
                Logger.debug(TAG, "currentItem1:" + currentItem + "--headerIndex:" + ((UserCenterActivity) activity).headerIndex);
                if (fragment != null && currentItem == ((UserCenterActivity) activity).headerIndex) {
                    View view = fragment.getView();
                    if (view != null) {
                        ((UserCenterActivity) activity).isPageFocus = false;
                        view.post(() -> {
                            Logger.debug(TAG, "currentItem2:" + currentItem + "--headerIndex:" + ((UserCenterActivity) activity).headerIndex);
                            mPager.requestFocus();
                        });
                    }
                }
            }
        }
    }

    /**
     * Acts only in MainActivity on the home page. When row 0 or 1 is selected after a down key,
     * the grid uses FOCUS_SCROLL_ITEM, which scrolls just enough to show the row. Any other
     * selection restores FOCUS_SCROLL_ALIGNED, which keeps the focused row at its alignment
     * position.
     */
    private final OnChildViewHolderSelectedListener mRowSelectedListener = new OnChildViewHolderSelectedListener() {
        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int id) {
            // Selections that arrive while the activity is gone or finishing are ignored.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (getActivity() instanceof MainActivity) {
                int currentPostion = mPager.getCurrentItem();

                if (homeIndex == currentPostion) {
                    Fragment fragment = mPageAdapter.getCurrentPrimaryItem();
                    if (fragment instanceof BlockPageWithLoaderFragment) {
                        VerticalGridView verticalGridView = ((BlockPageWithLoaderFragment) fragment).getVerticalGridView();
                        if (verticalGridView != null) {
                            if ((position == 0 || position == 1) && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                verticalGridView.setFocusScrollStrategy(VerticalGridView.FOCUS_SCROLL_ITEM);
                            } else if (verticalGridView.getFocusScrollStrategy() != VerticalGridView.FOCUS_SCROLL_ALIGNED) {
                                verticalGridView.setFocusScrollStrategy(VerticalGridView.FOCUS_SCROLL_ALIGNED);
                            }
                        }
                    }

                }
            }
        }
    };

    /**
     * Puts loaded data into the first BlockAdapter whose block title equals data's title, then
     * stops. With titles "A" and "B", data titled "B" updates entry 1. If data is null, every page
     * that is a BlockPageFragment is bound again with its own entry's adapter.
     */
    public void updatePageData(final Block<DisplayItem> data) {
        for (int i = 0; i < mAdapter.size(); i++) {
            if (mAdapter.get(i) instanceof BlockAdapter) {
                BlockAdapter ba = (BlockAdapter) mAdapter.get(i);
                final Block<DisplayItem> page = ba.block;
                if (data != null && data.title != null
                        && page != null && page.title != null
                        && page.title.equals(data.title)) {
                    Logger.debug(TAG, "updatePageData " + data.title);
                    // Clearing src means checkPageData, which needs a non-empty src, never
                    // requests this page again.
                    data.src = null;

                    // In a BaseMainActivity, a navigator type starting with "top_nav" gives
                    // hasHeads false and any other gives true. In other activities, hasHeads stays
                    // as delivered.
                    if (getActivity() instanceof BaseMainActivity) {
                        if (((BaseMainActivity) getActivity()).getMainFragment() != null &&
                                ((BaseMainActivity) getActivity()).getMainFragment().getNavigatorType().startsWith("top_nav")) {
                            data.hasHeads = false;
                        } else {
                            data.hasHeads = true;
                        }
                    }

                    ba.selectedIndex = i;
                    ba.setBlock(data);

                    if (ba instanceof StateBlockAdapter && AppSettings.cibnBuild) {
                        ((StateBlockAdapter) ba).resetState(false);
                    }

                    // Putting the same adapter back at index i notifies mAdapter's observers that
                    // the entry changed.
                    mAdapter.replace(i, ba);

                    Fragment page1 = mPageAdapter.getFragment(i);
                    if (page1 != null && page1 instanceof BlockPageFragment) {
                        Logger.debug(TAG, "updatePageData, setAdapter, load by src");
                        // In single mode the page keeps its own section adapter and is re-set with
                        // it to refresh; otherwise it gets the updated entry.
                        if (singlePage && AppSettings.cibnBuild) {
                            ((BlockPageFragment) page1).setAdapter(((BlockPageFragment) page1).getAdapter(), true);
                        } else ((BlockPageFragment) page1).setAdapter(ba, true);
                    }

                    break;
                } else if (data == null) {
                    Fragment page1 = mPageAdapter.getFragment(i);
                    if (page1 != null && page1 instanceof BlockPageFragment) {
                        Logger.debug(TAG, "updatePageData, setAdapter, load by src");
                        ((BlockPageFragment) page1).setAdapter(ba, true);
                    }
                }

                // Runs for each BlockAdapter entry the loop passes without a match. It forwards
                // data to UserCenterFragment, and any exception is ignored.
                if (getActivity() instanceof UserCenterActivity) {
                    try {
                        Logger.debug(TAG, "updatePageData, block.size: " + data.blocks.size());
                        ((UserCenterFragment) ((UserCenterActivity) getActivity()).getMainFragment()).updateLocalData(data);
                        ((UserCenterFragment) ((UserCenterActivity) getActivity()).getMainFragment()).removeEmptyBlocks(data);
                        ((UserCenterFragment) ((UserCenterActivity) getActivity()).getMainFragment()).updateMedia(data);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Asks the activity's load callback manager to fetch a page that has no blocks but has a src.
     * Request id 2307 is passed with this fragment and the block. For example, index 2 with an
     * empty block list and a set src sends a request; a null or empty src sends nothing. The
     * activity must be a BaseActivity.
     */
    public void checkPageData(int index) {
        Logger.debug(TAG, "checkPageData, index = " + index);
        if (index < 0 || mAdapter == null || index >= mAdapter.size() || !(mAdapter.get(index) instanceof BlockAdapter)) {
            return;
        }
        BlockAdapter ba = (BlockAdapter) mAdapter.get(index);
        Block<DisplayItem> page = ba.block;
        if ((page.blocks == null || page.blocks.size() == 0)
                && !TextUtils.isEmpty(page.src)) {
            // page has no blocks yet, load them from src
            Logger.debug(TAG, "checkPageData, load src, title = " + page.title);
            BaseActivity activity = (BaseActivity) getActivity();
            activity.getLoadCallbackManager().request(2307, null, this, page);

        }
    }

    private CustomRowPresenter.RowItemSelectListener mRowViewSelectedListener = new CustomRowPresenter.RowItemSelectListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, final Object item, CustomRowPresenter.RowViewHolder rowViewHolder, final Row row) {

        }
    };

    /**
     * Swaps the pager for the loading views or back again, and needs the fragment view to exist.
     */
    public void showPagesFragmentLoadingView(boolean showing) {
        if (showing) {
            this.getView().findViewById(R.id.pages_fragment).setVisibility(View.GONE);
            this.getView().findViewById(R.id.pages_loading_layout).setVisibility(View.VISIBLE);
            this.getView().findViewById(R.id.pages_loading_view).setVisibility(View.VISIBLE);
        } else {
            this.getView().findViewById(R.id.pages_fragment).setVisibility(View.VISIBLE);
            this.getView().findViewById(R.id.pages_loading_layout).setVisibility(View.GONE);
            this.getView().findViewById(R.id.pages_loading_view).setVisibility(View.GONE);
        }
    }

    /**
     * Last width applied to the root view; it stays 0 until setPageWith applies one and stops the
     * same width being set again.
     */
    private int mPageWith = 0;

    @Override
    public void onResume() {
        Logger.debug(TAG, "sj:onResume:");
        super.onResume();
        // The width is recomputed on every resume in MainActivity.
        if (getActivity() instanceof MainActivity) {
            setPageWith();
        }
    }

    /**
     * The left offset depends on the mode. With the desktop switch on it is the header width plus
     * px78, on the cibn build px235, and otherwise px0. The page width is the display width minus
     * that offset, used only when the offset is above 0 and below the display width: a 1920
     * display with a 235 offset gives 1685, while an offset of 0 leaves the layout untouched.
     */
    private void setPageWith() {
        int leftsize = 0;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            if (AppSettings.isDesktopSwitchOn()) {
                leftsize = getContext().getResources().getDimensionPixelOffset(R.dimen.simple_vertical_header_width) +
                        getContext().getResources().getDimensionPixelOffset(R.dimen.px78);
            } else if (AppSettings.cibnBuild) {
                leftsize = getContext().getResources().getDimensionPixelOffset(R.dimen.px235);
            } else {
                leftsize = getContext().getResources().getDimensionPixelOffset(R.dimen.px0);
            }
        }
        int fullWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        int width = 0;
        if (leftsize > 0 && fullWidth > leftsize) {
            width = fullWidth - leftsize;
        }

        Log.d(TAG, "setPageWith width : " + width);
        if (width > 0 && width != mPageWith && mRootView != null) {
            // The width is applied only when the root view already has margin layout params from
            // its parent.
            if (mRootView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                mPageWith = width;
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mRootView.getLayoutParams();
                marginLayoutParams.width = width;
                mRootView.setLayoutParams(marginLayoutParams);
            }
        }
    }

    /**
     * Copied onto block_list pages by getItem, and its effect lies in BlockPageWithLoaderFragment.
     */
    public boolean FIXME = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.debug(TAG, "sj:isVisibleToUser:" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * True when the pager or any of its descendants holds focus.
     */
    public boolean hasFocus() {
        return mPager.hasFocus();
    }
}
