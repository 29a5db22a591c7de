/*
 * Hosts a browse screen built from four child fragments: a top title bar, a header (navigation)
 * list, a filter panel and a view pager of pages. It turns a HomeBlock into a row adapter and
 * hands that adapter to both the headers and the pager. It routes D-pad focus between the parts
 * through a focus-search callback whose rules depend on the navigator type. It also animates
 * header labels and icons on focus changes, lays out the search, user-center and settings buttons
 * for the desktop-switch mode, and posts delayed page selection and header statistics through a
 * handler. The navigator type is fixed in onCreate, from the arguments or from the host activity,
 * and it drives the layout chosen in onCreateView, so onCreate must run first. A loadData call
 * that arrives before the child fragments exist is kept and replayed once the view is built.
 */
package com.tv.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.leanback.transition.TransitionListener;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.BrowseRowsFrameLayout;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.VerticalGridView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.ta.utdid2.android.utils.StringUtils;
import com.tv.BaseActivity;
import com.tv.ChannelActivity;
import com.tv.MainActivity;
import com.tv.R;
import com.tv.SearchActivity;
import com.tv.SettingsActivity;
import com.tv.TvApplication;
import com.tv.UserCenterActivity;
import com.tv.action.ItemNavigator;
import com.tv.api.ServerUrls;
import com.tv.config.AppSettings;
import com.tv.http.ObjectCallback;
import com.tv.http.RequestManager;
import com.tv.http.RequestMessage;
import com.tv.ui.model.Block;
import com.tv.ui.model.ChannelFilterContent;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.HomeBlock;
import com.tv.ui.model.UserInfo;
import com.tv.ui.presenter.BlockAdapter;
import com.tv.ui.presenter.BlockPresenterSelector;
import com.tv.ui.presenter.CustomRowPresenter;
import com.tv.ui.presenter.MainHeaderPresenter;
import com.tv.ui.section.StateBlockAdapter;
import com.tv.ui.view.TextViewDot;
import com.tv.ui.widget.BrowseLinearLayout;
import com.tv.ui.widget.WeakHandler;
import com.tv.util.UmengStat;
import com.tv.util.UtTracker;
import com.youku.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页-第二级导航-wrapper of header and page fragments
 */
public class MainFragment extends BaseFragment {
    /**
     * Used three ways: as a navigator-type value, as the argument key for the single-page flag in
     * newInstance, and as a ui_type name compared against in loadData.
     */
    public static final String SINGLE_PAGE_MODE = "single_page";

    private BrowseLinearLayout mWholeBodyLayout;
    private BrowseLinearLayout mHeaderLayout;

    public ChannelFilterContent mConditions;
    private UriListener mListener;

    private ArrayObjectAdapter mAdapter;

    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * Holds a HomeBlock passed to loadData before the child fragments or the navigator type were
     * ready. onCreateView posts a loadData call for it and then clears it.
     */
    HomeBlock<DisplayItem> mDelayLoadData = null;
    /**
     * Set at the end of onCreate. The first onResume inside MainActivity consumes it to run
     * resetLayout once.
     */
    private boolean mInit;
    /**
     * Set by SwitchDesktopReceiver when the desktop-switch broadcast arrives. The next onResume in
     * MainActivity reruns resetLayout and clears it again.
     */
    private boolean mRefreshDataBySwitchDsm;
    private int mHeadersState = HEADERS_ENABLED;
    private int mBrandColor = 0;
    private boolean mBrandColorSet;
    private CustomRowPresenter.RowItemSelectListener mOnItemViewSelectedListener;
    private CustomRowPresenter.RowItemActionListener mOnItemViewClickedListener;
    private PresenterSelector mHeaderPresenterSelector;
    private String mNavigatorType;

    private Object mSceneWithHeaders;
    private Object mSceneWithoutHeaders;
    private Object mSceneWithFilters;
    private Object mSceneWithoutFilters;
    private Object mFiltersTransition;
    /**
     * startPosition and endPosition are the X targets for header icons when focused and unfocused,
     * and userStartPosition is the focused X for the user-center icon. alphaTime and xTime are
     * durations in milliseconds used by doUserAnimator. All are filled by initAnimationPosition
     * and initUserAnimationTime.
     */
    private int startPosition, endPosition, userStartPosition, alphaTime, xTime;

    private TopTitleBarFragment mTopTitleBarFragment;
    private BrowseFrameLayout mBrowseFrame;
    private BrowseLinearLayout mBodyLayout;
    private Object mSceneAfterEntranceTransition;

    public static final String ENABLE_HEADER = "enable_header";
    public static final String EXTRA_NAVIGATOR_TYPE = "navigator_type";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Both back-stack prefixes get this instance's toString appended in onCreate, so each
     * MainFragment pushes entries under its own name.
     */
    private static final String LB_HEADERS_BACKSTACK = "lbHeadersBackStack_";
    private static final String LB_FILTERS_BACKSTACK = "lbFiltersBackStack_";
    private static final boolean DEBUG = true;
    private String mParam1;
    private String mParam2;
    private BackStackListener mBackStackChangedListener;
    private String mWithHeadersBackStackName;
    private String mWithFilterBackStackName;
    private boolean mHeadersBackStackEnabled = true;
    private boolean mFiltersBackStackEnabled = false;
    private boolean mShowingHeaders = true; // 是否显示导航
    private boolean mShowingFilters = false;
    private boolean mCanShowHeaders = true; // 表示是否有 导航
    /**
     * Last known answer to "does the header area hold focus". headerFocusChanged compares against
     * it to detect only the moments where focus enters or leaves that area.
     */
    private boolean mHeaderFouced = true;
    private int mSelectedPosition = -1;
    /**
     * setHeadersState accepts only 1 to 3, checking against these constants as bounds, so their
     * numeric order matters.
     */
    public static final int HEADERS_ENABLED = 1; // 有导航
    public static final int HEADERS_HIDDEN = 2; // 导航隐藏
    public static final int HEADERS_DISABLED = 3;  // 导航不可用
    /**
     * Header position treated as the home page. Back presses and toHomePage return the selection
     * here, and loadData recomputes it from the block index and the navigator type.
     */
    private int homeId = 1;
    private int mTopPadding = 0;

    /**
     * Milliseconds a header must stay selected before a delayed page switch runs.
     */
    private static final int PAGE_SELECT_DELAY_TIMES = 200;

    /**
     * Milliseconds a header must stay selected before its stay statistics are sent.
     */
    private static final int HEADER_COMPOST_DELAY_TIMES = 2000;

    private static final int MSG_HEADER_COMPOSE = 0;
    private static final int MSG_PAGE_SELECT = 1;
    private MainHandler mWorkerHandler;

    private int mContainerListMarginStart;
    private int mContainerListMarginStartExpand;
    private int mContainerListMarginHeader;

    private int mFilterMarginOut;
    public String clickEventId;
    public int mFilterIndex = -1;
    private boolean mUserViewNeedHide = true;
    private boolean mHeaderNeedAnim = true;

    /**
     * Decides where a D-pad move goes inside the browse frame. A non-null return becomes the focus
     * target; null lets the frame fall back to its normal focus search. Left-navigation types take
     * the first branch, while top_nav types and single-page mode take the second.
     */
    private BrowseFrameLayout.OnFocusSearchListener mOnFocusSearchListener = new BrowseFrameLayout.OnFocusSearchListener() {
        @Override
        public View onFocusSearch(View focused, int direction) {
            Logger.debug(TAG, "!!==!! onFocusSearch focused 999 " + mTopTitleBarFragment.hasFocus() +
                    "  " + (direction == View.FOCUS_DOWN) + " " + getView().findViewById(R.id.browse_headers_frame).getVisibility()
                    + " " + (getView().findViewById(R.id.browse_headers_frame).getVisibility() == View.GONE));
            // 纵向导航
            if (!mNavigatorType.startsWith("top_nav") && !SINGLE_PAGE_MODE.equals(mNavigatorType)) {
                // If headers are in a transition, then don't do any adjustments.
                if (mCanShowHeaders && isInHeadersTransition()) {
                    // Returning the view that already has focus keeps focus in place until the
                    // header transition has finished.
                    return focused;
                }
                // Up from the headers goes to the simple-mode search button when the desktop
                // switch is on; otherwise focus stays on the headers.
                if (mShowingHeaders && mHeadersFragment.hasFocus() && direction == View.FOCUS_UP) {
                    if (AppSettings.isDesktopSwitchOn()) {
                        return mSimpleModeSearch;
                    }
                    return mHeadersFragment.getView();
                } else if (mTopTitleBarFragment.hasFocus() && (direction == View.FOCUS_DOWN)) {
                    setHeaderItemAnimator(true);
                    return mViewPagerFragment.getView();
                } else if (mHeadersFragment.hasFocus() && (direction == View.FOCUS_RIGHT)) {
                    setHeaderItemAnimator(false);
                    ViewPagerFragment vp = getViewPagerFragment();
                    // Only pager pages 1 and 2 are checked. If the current page is a loader page
                    // reporting no data, focus stays on the headers instead of entering an empty
                    // page.
                    int currentItem = vp.mPager.getCurrentItem();
                    if (currentItem == 1 || currentItem == 2) {
                        ViewPagerFragment.ViewPagerAdapter adapter = (ViewPagerFragment.ViewPagerAdapter) vp.mPager.getAdapter();
                        BaseRowsFragment fragment = (BaseRowsFragment) adapter.getCurrentPrimaryItem();
                        if (fragment instanceof BlockPageWithLoaderFragment) {
                            if (((BlockPageWithLoaderFragment) fragment).isNoData()) {
                                // 页面无数据时焦点留在导航
                                return mHeadersFragment.getView();
                            }
                        }
                    }
                    return mViewPagerFragment.getView();
                } else if (mCanShowHeaders && mViewPagerFragment.hasFocus() && (direction == View.FOCUS_LEFT)) {
                    setHeaderItemAnimator(true);
                    return mHeadersFragment.getView();
                } else if (mViewPagerFragment.hasFocus() && (direction == View.FOCUS_UP)) {
                    // 焦点到搜索按钮
                    if (mTopTitleBarFragment.getView().findViewById(R.id.ll_search).getVisibility() == View.VISIBLE) {
                        return mTopTitleBarFragment.getView().findViewById(R.id.ll_search);
                    } else if (mCanShowHeaders) {
                        setHeaderItemAnimator(true);
                        return mHeadersFragment.getView();
                    }
                } else if (mViewPagerFragment.hasFocus() && ((direction == View.FOCUS_DOWN || direction == View.FOCUS_RIGHT))) {
                    // Down or right from inside the pages keeps the current view, so the frame
                    // does not move focus out of the pager in these directions.
                    return focused;
                } else if (settingView.hasFocus() && direction == View.FOCUS_RIGHT) {
                    // Right from settings only plays the collapse animation; the method still
                    // returns null, so the normal focus search picks the target.
                    setHeaderItemAnimator(false);
                }
            } else {
                // 横向导航：水平主页面 频道页
                Logger.debug(TAG, "!!==!! onFocusSearch, main_browse_fragment_horizontal");
                // Down from the top headers goes to the filter panel when it is shown. Otherwise
                // it goes to the current page only if that page's grid is visible.
                if (mCanShowHeaders && mHeadersFragment.hasFocus() && direction == View.FOCUS_DOWN) { // 焦点从横向导航到page
                    if (mShowingFilters) {
                        return mChannelFilterFragment.getView();
                    } else {
                        if (mViewPagerFragment.getPageAdapter() != null) {
                            BlockPageFragment fragment = (BlockPageFragment) mViewPagerFragment.getPageAdapter().getCurrentPrimaryItem();
                            if (fragment.getVerticalGridView().getVisibility() == View.VISIBLE) {
                                return mViewPagerFragment.getView();
                            }
                        }
                        if (mViewPagerFragment.getPageAdapter() != null) {
                            BlockPageWithLoaderFragment fragment = (BlockPageWithLoaderFragment) mViewPagerFragment.getPageAdapter().getCurrentPrimaryItem();
                            if (fragment.getVerticalGridView().getVisibility() == View.VISIBLE) {
                                return mViewPagerFragment.getView();
                            } else if (getActivity() != null && getActivity() instanceof UserCenterActivity) {
                                ViewPagerFragment vp = getViewPagerFragment();
                                ViewPagerFragment.ViewPagerAdapter adapter = (ViewPagerFragment.ViewPagerAdapter) vp.mPager.getAdapter();
                                BaseRowsFragment frag = (BaseRowsFragment) adapter.getCurrentPrimaryItem();
                                if (frag instanceof BlockPageWithLoaderFragment) {
                                    if (!TvApplication.isLogined) {
                                        if (((BlockPageWithLoaderFragment) frag).errorView != null && ((BlockPageWithLoaderFragment) frag).errorView.getVisibility() == View.VISIBLE) {
                                            return ((BlockPageWithLoaderFragment) frag).errorView;
                                        }
                                    }
                                }
                            }
                        }
                        // When no page content can take focus, focus stays on the headers.
                        return mHeadersFragment.getView();
                    }
                } else if (mCanShowHeaders && mHeadersFragment.hasFocus() && direction == View.FOCUS_UP) {
                    if (mTopTitleBarFragment.getView().getVisibility() == View.VISIBLE) {
                        // Up from the headers jumps to the VIP entry of the title bar when the bar
                        // is visible.
                        return getView().findViewById(R.id.ll_vip);
                    } else {
                        return mHeadersFragment.getView();
                    }
                } else if (mCanShowHeaders && mTopTitleBarFragment.hasFocus() && direction == View.FOCUS_DOWN) {
                    // 跳转导航
                    return mHeadersFragment.getView();
                } else if ((mShowingFilters) && mChannelFilterFragment.hasFocus() && (direction == View.FOCUS_DOWN)) {
                    // from filter to page
                    return mViewPagerFragment.getView();
                } else if (mShowingFilters && mChannelFilterFragment.hasFocus() && (direction == View.FOCUS_UP)) {
                    // Up from the filters reaches the headers only when there is more than one
                    // header item. With a single item, focus stays on the filter panel.
                    if (mAdapter.size() > 1) {
                        mChannelFilterFragment.updateFilterState();
                        return mHeadersFragment.getView();
                    } else {
                        return mChannelFilterFragment.getView();
                    }
                } else if (mViewPagerFragment.hasFocus() && (direction == View.FOCUS_UP)) {
                    // Up from the pages first reveals one more hidden filter line and focuses the
                    // filters. It then tries the headers when there are several items, then the
                    // filters. With a single header and no filter, focus stays on the pages.
                    if (mShowingFilters && !mChannelFilterFragment.isShownAllFilterData()) {
                        mChannelFilterFragment.addSingleLine();
                        return mChannelFilterFragment.getView();
                    } else if (mAdapter.size() > 1) {
                        return mHeadersFragment.getView();
                    } else if (mShowingFilters) {
                        return mChannelFilterFragment.getView();
                    } else {
                        // 单行时不能移动
                        return mViewPagerFragment.getView();
                    }
                }
            }
            return null;
        }
    };

    private HomeBlock<DisplayItem> mHomeBlock = null;
    private boolean mNeedUpdateHeaderParams;
    public boolean FIXME = false;

    /**
     * Forwards key events to the pager and reports nothing back, so the caller cannot tell whether
     * the event was consumed.
     */
    public void dispatchKeyEvent(KeyEvent event) {
        if (mViewPagerFragment != null) {
            mViewPagerFragment.dispatchKeyEvent(event);
        }
    }

    public Fragment getFragmentById(int id) {
        return getChildFragmentManager().findFragmentById(id);
    }

    /**
     * Needs the view and the filter fragment to exist. Every call resets the filter's default
     * selection, even when visibility does not change.
     */
    public void showFilter(boolean show) {
        mShowingFilters = show;
        View frameLayout = getView().findViewById(R.id.filter_fragment_container);
        if (mShowingFilters) {
            frameLayout.setVisibility(View.VISIBLE);
        } else {
            frameLayout.setVisibility(View.GONE);
        }
        mChannelFilterFragment.resetDefaultSelectedItem();
    }

    public interface UriListener {
        void onUriReceived(Uri uri);
    }

    /**
     * Controls which child gets focus when focus enters the browse frame, and plays header
     * animations when focus crosses the header boundary.
     */
    private final BrowseFrameLayout.OnChildFocusListener mOnChildFocusListener = new BrowseFrameLayout.OnChildFocusListener() {
        @Override
        public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
            if (getChildFragmentManager().isDestroyed()) {
                // Once the child fragment manager is destroyed, returning true reports focus as
                // handled, so no child is asked to take it.
                return true;
            }

            if (mNavigatorType.startsWith("top_nav") || SINGLE_PAGE_MODE.equals(mNavigatorType)) {
                // Top navigation and single-page mode return false and leave focus placement to
                // the frame's default handling.
                return false;
            }
            // In left navigation the visible headers get the first chance to take entering focus.
            if (mCanShowHeaders && mShowingHeaders && mHeadersFragment != null && mHeadersFragment.getView() != null && mHeadersFragment.getView().requestFocus(direction, previouslyFocusedRect)) {
                return true;
            }
            return false;
        }

        @Override
        public void onRequestChildFocus(View child, View focused) {
            if (getChildFragmentManager().isDestroyed()) {
                return;
            }

            // headerFocusChanged only reports changes in single-page mode, so these animations run
            // only there, and only while mHeaderNeedAnim is set.
            boolean changed = headerFocusChanged();
            Logger.debug(TAG, "!!==!! onRequestChildFocus changed " + changed);
            if (changed && mHeaderNeedAnim) {
                // 切换导航焦点展开收起动画
                doHeaderItemAnimator(mHeaderFouced);
                doHeaderAnimator(mHeaderFouced);
            }
        }
    };

    private BrowseTransitionListener mBrowseTransitionListener;

    /**
     * Bundles the navigator type, header flag and single-page flag. onCreate reads them back.
     */
    public static MainFragment newInstance(String navigatorType, boolean enableHeader, boolean single) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_NAVIGATOR_TYPE, navigatorType);
        args.putBoolean(ENABLE_HEADER, enableHeader);
        args.putBoolean(SINGLE_PAGE_MODE, single);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean singlePageMode = false;

    /**
     * Only a real change sets mNeedUpdateHeaderParams, which resetLayout and initAnimationStatus
     * use to reapply header layout on the next resume.
     */
    public void setSinglePageMode(boolean pageMode) {
        if (singlePageMode != pageMode) {
            singlePageMode = pageMode;
            mNeedUpdateHeaderParams = true;
        }
    }

    public boolean getSinglePageMode() {
        return singlePageMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments win first. checkNavigatorTypeNull only fills the type when none was passed.
        if (getArguments() != null) {
            mNavigatorType = getArguments().getString(EXTRA_NAVIGATOR_TYPE);
            mCanShowHeaders = getArguments().getBoolean(ENABLE_HEADER);
            singlePageMode = getArguments().getBoolean(SINGLE_PAGE_MODE);
        }
        checkNavigatorTypeNull();
        mInit = true;
        // In MainActivity the header layout and animation positions are always reapplied on the
        // first resume.
        if (getActivity() != null && getActivity() instanceof MainActivity)
            mNeedUpdateHeaderParams = true;

        mSwichDesktopReceiver = new SwitchDesktopReceiver();
        // The receiver registered here is unregistered in onDestroy.
        registerSwitchDesktopReceiver();

        // Dimensions are read once here. The two top margins feed setRowsAlignedTop, and the
        // header margin depends on the cibnBuild flag.
        mContainerListMarginStart = (int) getActivity().getResources().getDimension(R.dimen.browse_margin_top);
        mContainerListMarginStartExpand = (int) getActivity().getResources().getDimension(R.dimen.browse_margin_top_expand);
        mContainerListMarginHeader = AppSettings.cibnBuild ? (int) getActivity().getResources().getDimension(R.dimen.browse_headers_anim_top) :
                (int) getActivity().getResources().getDimension(R.dimen.px60);

        mFilterMarginOut = (int) getActivity().getResources().getDimension(R.dimen.browse_filter_margin_out);
        mWorkerHandler = new MainHandler(this);

        // Back-stack handling is used only when headers may show. restoreState either reads a
        // saved index or pushes an entry if headers start hidden. Without the back stack, only the
        // saved showing flag is restored.
        if (mCanShowHeaders) {
            if (mHeadersBackStackEnabled) {
                mWithHeadersBackStackName = LB_HEADERS_BACKSTACK + this;
                mBackStackChangedListener = new BackStackListener();
                getFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
                mBackStackChangedListener.restoreState(savedInstanceState);
            } else {
                if (savedInstanceState != null) {
                    mShowingHeaders = savedInstanceState.getBoolean(HEADER_SHOW);
                }
            }
        }

        mWithFilterBackStackName = LB_FILTERS_BACKSTACK + this;
        // The entrance transition is prepared only on a fresh creation, but it is always started,
        // including after a restore.
        if (savedInstanceState == null) {
            prepareEntranceTransition();
        }

        startEntranceTransition();
    }

    /**
     * Fills an empty navigator type from the host activity class. With cibnBuild most screens get
     * left_nav types, while the channel screen always gets top_nav_channel. For any other activity
     * the type stays empty.
     */
    private void checkNavigatorTypeNull() {
        if (TextUtils.isEmpty(mNavigatorType)) {
            if (AppSettings.cibnBuild) {
                if (getActivity() instanceof MainActivity) {
                    mNavigatorType = "left_nav_home";
                } else if (getActivity() instanceof ChannelActivity) {
                    mNavigatorType = "top_nav_channel";
                } else if (getActivity() instanceof UserCenterActivity) {
                    mNavigatorType = "left_nav_user";
                } else if (getActivity() instanceof SearchActivity) {
                    mNavigatorType = "left_nav_search";
                }
            } else {
                if (getActivity() instanceof MainActivity) {
                    mNavigatorType = "top_nav_home";
                } else if (getActivity() instanceof ChannelActivity) {
                    mNavigatorType = "top_nav_channel";
                } else if (getActivity() instanceof UserCenterActivity) {
                    mNavigatorType = "top_nav_user";
                } else if (getActivity() instanceof SearchActivity) {
                    mNavigatorType = "top_nav_search";
                }
            }
        }
    }

    public String getNavigatorType() {
        return mNavigatorType;
    }

    @Override
    public void onDestroy() {
        // Removes the back-stack listener and pending messages, then drops the handler. After
        // that, header selection falls back to calling pageSelect directly.
        if (mBackStackChangedListener != null) {
            getFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
        }
        if (mWorkerHandler != null) {
            mWorkerHandler.removeMessages(MSG_HEADER_COMPOSE);
            mWorkerHandler.removeMessages(MSG_PAGE_SELECT);
            mWorkerHandler = null;
        }

        super.onDestroy();
        unregisterSwitchDesktopRecevier();
    }

    private ImageView userInfoIcon;
    private View settingView;
    private View mSimpleModeSearch;
    private View mSearchIconView;
    private View mSearchTextView;
    private View mUserIcon;
    private View mUserDes;
    private View mSettingIcon;
    private View mSettingDes;
    private View usercenterView;
    private ImageView userinfoVip;
    private TextViewDot userInfoName;
    private View mPageGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // If a pager fragment already sits in the container, as after a state restore, all four
        // children are looked up by container id instead of being created again.
        Fragment f = getChildFragmentManager().findFragmentById(R.id.browse_container);
        if (f == null) {
            // 子fragment
            initHeadersFragment(mNavigatorType);
            // The four children are committed in one transaction with no custom animations. The
            // field references are kept for all later calls.
            mChannelFilterFragment = new NewFilterFragment();
            mViewPagerFragment = new ViewPagerFragment();
            mViewPagerFragment.FIXME = FIXME;
            mTopTitleBarFragment = new TopTitleBarFragment();
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(0, 0)
                    .replace(R.id.browse_topbar, mTopTitleBarFragment)
                    .replace(R.id.browse_headers, mHeadersFragment)
                    .replace(R.id.filter_fragment_container, mChannelFilterFragment)
                    .replace(R.id.browse_container, mViewPagerFragment)
                    .commit();
        } else {

            mTopTitleBarFragment = (TopTitleBarFragment) getChildFragmentManager().findFragmentById(R.id.browse_topbar);
            mHeadersFragment = (HeadersFragment) getChildFragmentManager().findFragmentById(R.id.browse_headers);
            mViewPagerFragment = (ViewPagerFragment) getChildFragmentManager().findFragmentById(R.id.browse_container);
            mChannelFilterFragment = (NewFilterFragment) getChildFragmentManager().findFragmentById(R.id.filter_fragment_container);

        }

        // Header and title visibility, and whether pages leave room for headers, all follow
        // mCanShowHeaders.
        mHeadersFragment.setHeadersGone(!mCanShowHeaders);
        mTopTitleBarFragment.setTitleGone(!mCanShowHeaders);
        if (mCanShowHeaders) {
            mViewPagerFragment.setPageWithHeaders(true);
        } else {
            mViewPagerFragment.setPageWithHeaders(false);
        }
        mHeadersFragment.setOnHeaderViewSelectedListener(mHeaderViewSelectedListener);
        mHeadersFragment.setOnHeaderClickedListener(mHeaderClickedListener);

        // A header type set through setHeaderType before the view existed is forwarded here.
        if(!TextUtils.isEmpty(headerType)) {
            mHeadersFragment.setHeaderType(headerType);
        }

        mViewPagerFragment.setOnItemViewClickedListener(mOnItemViewClickedListener);
        mViewPagerFragment.setOnItemViewSelectedListener(mOnItemViewSelectedListener);

        // The layout resource depends on the navigator type; see getMainFragmentLayoutId.
        View root = inflater.inflate(getMainFragmentLayoutId(), container, false);

        mPageGroup = root.findViewById(R.id.browse_body_container);

        mUserIcon = root.findViewById(R.id.row_header_icon);
        mUserDes = root.findViewById(R.id.row_header);

        mSettingIcon = root.findViewById(R.id.setting_header_icon);
        mSettingDes = root.findViewById(R.id.setting_row_header);


        mSimpleModeSearch = root.findViewById(R.id.simple_mode_search);
        mSearchIconView = root.findViewById(R.id.simple_mode_search_icon);
        mSearchTextView = root.findViewById(R.id.simple_mode_search_row_header);
        if (null != mSimpleModeSearch) {

            mSimpleModeSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the search screen by class name inside this app's package, then
                    // reports a click event with the label text.
                    ComponentName cn = new ComponentName(getContext().getPackageName(), "com.tv.SearchActivity");
                    Intent intent1 = new Intent();
                    intent1.setComponent(cn);
                    getContext().startActivity(intent1);

                    if (mSearchTextView instanceof TextView) {
                        sendUTClickEvent((TextView) mSearchTextView);
                    }
                }
            });
        }


        mBrowseFrame = (BrowseFrameLayout) root.findViewById(R.id.browse_frame);
        mBrowseFrame.setOnChildFocusListener(mOnChildFocusListener);
        mBrowseFrame.setOnFocusSearchListener(mOnFocusSearchListener);

        mBodyLayout = (BrowseLinearLayout) root.findViewById(R.id.browse_body_container);
        mWholeBodyLayout = (BrowseLinearLayout) root.findViewById(R.id.browse_body);
        mHeaderLayout = (BrowseLinearLayout) root.findViewById(R.id.browse_headers_frame);

        settingView = root.findViewById(R.id.home_setting);
        if (null != settingView) {
            // With the desktop switch on, the settings label stays fully visible. Otherwise it
            // starts transparent and appears only through the focus animation.
            if (AppSettings.isDesktopSwitchOn()) {
                mSettingDes.setAlpha(1.0f);
            } else {
                View textView = settingView.findViewById(R.id.setting_row_header);
                textView.setAlpha(0.0f);
            }

            settingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengStat.sendHomeHeaderAction(getActivity(), "设置", 99);
                    Intent intent = new Intent(getActivity(), SettingsActivity.class);
                    startActivity(intent);
                    if (mSettingDes instanceof TextView) {
                        sendUTClickEvent((TextView) mSettingDes);
                    }
                }
            });

            settingView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // No animation in single-page mode. Gaining focus moves the icon to
                    // startPosition and fades the label in; losing focus moves it to endPosition
                    // and fades the label out.
                    if (!singlePageMode) {
                        int x = hasFocus ? startPosition : endPosition;
                        int alpha = hasFocus ? 1 : 0;
                        doAnimator(v.findViewById(R.id.setting_row_header), v.findViewById(R.id.setting_header_icon), x, alpha);
                    }
                }
            });
        }

        usercenterView = root.findViewById(R.id.home_usercenter);
        userInfoIcon = (ImageView) root.findViewById(R.id.home_userinfo_icon);
        userinfoVip = (ImageView) root.findViewById(R.id.home_userinfo_vip);
        userInfoName = (TextViewDot) root.findViewById(R.id.row_header);

        if (null != usercenterView) {
            if (AppSettings.isDesktopSwitchOn()) {
                mUserDes.setAlpha(1.0f);
            } else {
                View textView = usercenterView.findViewById(R.id.row_header);
                textView.setAlpha(0.0f);
            }

            usercenterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengStat.sendHomeHeaderAction(getActivity(), "个人中心", 98);
                    // Opens the user center through an ACTION_VIEW intent whose URI uses the
                    // product-name scheme with id 0. It also carries a DisplayItem whose target
                    // URL points at the user info path.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    DisplayItem item = new DisplayItem();
                    item.target.url = "tv/v3/user/info";
                    intent.putExtra("item", item);
                    String schemamUri = AppSettings.productName + "://tv/usercenter?id=" + 0;
                    intent.setData(Uri.parse(schemamUri));
                    startActivity(intent);
                    if (mUserDes instanceof TextView) {
                        sendUTClickEvent((TextView) mUserDes);
                    }
                }
            });

            usercenterView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!singlePageMode) {
                        // Uses userStartPosition rather than startPosition, because the focused
                        // offset of the user icon depends on login state.
                        int x = hasFocus ? userStartPosition : endPosition;
                        int alpha = hasFocus ? 1 : 0;
                        doUserAnimator(v.findViewById(R.id.row_header), v.findViewById(R.id.row_header_icon), x, alpha, hasFocus);
                    }
                }
            });
        }

        // Three scenes on the browse frame: headers shown, headers hidden, and the entrance end
        // state. Transitions run them later.
        mSceneWithHeaders = sTransitionHelper.createScene(mBrowseFrame, new Runnable() {
            @Override
            public void run() {
                showHeaders(true);
            }
        });
        mSceneWithoutHeaders = sTransitionHelper.createScene(mBrowseFrame, new Runnable() {
            @Override
            public void run() {
                showHeaders(false);
            }
        });
        mSceneAfterEntranceTransition = sTransitionHelper.createScene(mBrowseFrame, new Runnable() {
            @Override
            public void run() {
                setEntranceTransitionEndState();
            }
        });

        // The deferred loadData is posted to the root view, so it runs later on the main thread
        // instead of inside onCreateView.
        if (mDelayLoadData != null) {
            root.post(new Runnable() {
                @Override
                public void run() {
                    loadData(mDelayLoadData);
                    mDelayLoadData = null;
                }
            });
        }
        // Stores the padding plus px50 and passes it to the pager. The stored value includes that
        // addition afterwards.
        setTopPadding(mTopPadding + (int) (root.getResources().getDimensionPixelOffset(R.dimen.px50)));
        initAnimationPosition();
        initUserAnimationTime();
        return root;
    }

    /**
     * 刷新用户信息，用户中心头像，vip角标，用户名称
     */
    private void refreshUserInfo() {
        if(!TextUtils.isEmpty(mNavigatorType) && null != userInfoName && null != mUserIcon && null != userinfoVip) {
            initAnimationPosition();
            initUserAnimationTime();
            setLayoutParams(userInfoName, TvApplication.isLogined ? getResources().getDimensionPixelOffset(R.dimen.px70) : getResources().getDimensionPixelOffset(R.dimen.px92));
            setLayoutParams(mUserIcon, TvApplication.isLogined ? 0 : getResources().getDimensionPixelOffset(R.dimen.px22));
            if (TvApplication.isLogined) {
                if (TextUtils.isEmpty(TvApplication.avatarVipIconUrl) || TextUtils.isEmpty(TvApplication.avatarUrl)) {
                    String userInfoUrl = ServerUrls.getUserInfoUrl(TvApplication.uid);
                    Logger.info(TAG, "homeUserInfoWithoutHistory:url:" + userInfoUrl);
                    Request request = RequestManager.createRequest(new RequestMessage(userInfoUrl), new ObjectCallback<UserInfo>() {
                        @Override
                        public void onSuccess(UserInfo t) {
                            handleUserInfo(t);
                        }

                        public void handleUserInfo(UserInfo data) {
                            // Applied only when the activity is still alive, because the response
                            // arrives asynchronously.
                            if (data != null && null != data.results && (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed())) {
                                loadUserIcon(data.results.vip_icon, data.results.avatar);
                                // measure(0, 0) measures with unspecified size specs, so the view
                                // has a measured size before the name is fitted into px110.
                                userInfoName.measure(0, 0);
                                userInfoName.setTextWithMaxWidth(data.results.name, getResources().getDimensionPixelOffset(R.dimen.px110));
                            }
                        }
                    });
                    // The request is tagged with its URL, so an earlier request for the same user
                    // is cancelled first.
                    performVolleyReq(request, userInfoUrl);
                } else {
                    loadUserIcon(TvApplication.avatarVipIconUrl, TvApplication.avatarUrl);
                    userInfoName.setTextWithMaxWidth(TvApplication.getLoginUserName(), getResources().getDimensionPixelOffset(R.dimen.px110));
                }
            } else {
                // 我的
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) userInfoName.getLayoutParams();
                layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.px92);
                userInfoName.setLayoutParams(layoutParams);
                userInfoIcon.setImageDrawable(null);
                userInfoIcon.setBackgroundResource(R.drawable.home_usercenter_header_selector);
                userinfoVip.setVisibility(View.GONE);
                userInfoName.setText("我的");
            }
        }
    }

    /**
     * Any "https:" in either URL is replaced with "http:" before loading. The VIP badge is visible
     * exactly when an icon URL exists. Glide loads run only while the activity is alive.
     */
    private void loadUserIcon(String iconUrl, String avatar) {
        if(!TextUtils.isEmpty(iconUrl) && iconUrl.startsWith("https")) {
            iconUrl = iconUrl.replace("https:", "http:");
        }
        if(!TextUtils.isEmpty(avatar) && avatar.startsWith("https")) {
            avatar = avatar.replace("https:", "http:");
        }

        if(TextUtils.isEmpty(iconUrl)) {
            userinfoVip.setVisibility(View.GONE);
        } else {
            userinfoVip.setVisibility(View.VISIBLE);
        }
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            if (!TextUtils.isEmpty(avatar) && null != userInfoIcon) {
                Glide.with(getActivity()).load(avatar).placeholder(R.drawable.img_cicle_default).dontTransform().into(userInfoIcon);
            }
            if (!TextUtils.isEmpty(iconUrl) && null != userinfoVip) {
                Glide.with(getActivity()).load(iconUrl).placeholder(R.drawable.img_cicle_default).dontTransform().into(userinfoVip);
            }
        }
    }

    /**
     * Changes only views whose parent gives FrameLayout.LayoutParams. Any other view is left
     * unchanged.
     */
    private void setLayoutParams(View view, int marginLeft) {
        if(null != view && view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = marginLeft;
            view.setLayoutParams(layoutParams);
        }
    }

    private void setTitleGone(boolean isGone) {
    }

    /**
     * Protected so a subclass can build a different headers fragment for the navigator type.
     */
    protected void initHeadersFragment(String navigatorType) {
        Logger.info(TAG, "initHeadersFragment, navigatorType = " + navigatorType);
        mHeadersFragment = HeadersFragment.newInstance(navigatorType);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onUriReceived(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the URI listener so no callback reaches a detached fragment.
        mListener = null;
    }

    /**
     * Only sets a flag. The layout work happens on the next onResume, when the view is usable.
     */
    class SwitchDesktopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            mRefreshDataBySwitchDsm = true;
        }
    }

    private SwitchDesktopReceiver mSwichDesktopReceiver;

    /**
     * Registration errors are caught and printed, so onCreate continues even if registration
     * fails.
     */
    private void registerSwitchDesktopReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_switch_desktop");
            getContext().registerReceiver(mSwichDesktopReceiver, filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void unregisterSwitchDesktopRecevier() {
        getContext().unregisterReceiver(mSwichDesktopReceiver);
    }

    /**
     * Order on resume: hide or show side views by navigator type, refresh the title bar user,
     * reapply the layout once in MainActivity, reapply animation positions, then refresh the user
     * entry.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideViewByNavigatorType();
        if (mTopTitleBarFragment != null) {
            mTopTitleBarFragment.updateUserInfo();
        }
        Log.d(TAG, "onResume mNeedUpdateHeaderParams : " + mNeedUpdateHeaderParams);

        if ((mInit || mRefreshDataBySwitchDsm) && getActivity() instanceof MainActivity) {
            mInit = false;
            if (mRefreshDataBySwitchDsm) {
                // Flips the flag back to false, so each broadcast triggers one relayout.
                mRefreshDataBySwitchDsm = !mRefreshDataBySwitchDsm;
            }
            resetLayout();
            if (AppSettings.isDesktopSwitchOn()) {
                UmengStat.sendSimpleStat(getActivity(), "switch_home_page_load_action", "simple");
            } else {
                UmengStat.sendSimpleStat(getActivity(), "switch_home_page_load_action", "cibn");
            }
        } else if (mSimpleModeSearch != null) {
            if (getActivity() instanceof MainActivity && AppSettings.isDesktopSwitchOn()) {
                mSimpleModeSearch.setVisibility(View.VISIBLE);
            } else {
                mSimpleModeSearch.setVisibility(View.GONE);
            }
        }
        if (mShowingHeaders) {
        }
        initAnimationStatus();
        if (getContext() != null && getContext() instanceof MainActivity) {
            refreshUserInfo();
        }

        // In desktop-switch mode the user-center entry is hidden after everything else ran.
        if (AppSettings.isDesktopSwitchOn() && mUserViewNeedHide && null != usercenterView) {
            usercenterView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only for cibnBuild with a navigator type and all side views present. In MainActivity it
     * lays the search, user and settings buttons out large with visible labels when the desktop
     * switch is on, but only while mNeedUpdateHeaderParams is set. With the switch off it applies
     * the compact layout every time.
     */
    private void resetLayout() {
        if(TextUtils.isEmpty(mNavigatorType) || !AppSettings.cibnBuild) {
            return ;
        }
        if(null == mPageGroup ||
                null == mHeaderLayout ||
                null == usercenterView ||
                null == settingView ||
                null == mUserIcon ||
                null == mUserDes ||
                null == mSettingIcon ||
                null == mSettingDes ||
                null == mSimpleModeSearch ||
                null == mSearchIconView ||
                null == mSearchTextView ) {
            return ;
        }
        if (getActivity() instanceof MainActivity) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPageGroup.getLayoutParams();
            ViewGroup.MarginLayoutParams headersParam = (ViewGroup.MarginLayoutParams) mHeaderLayout.getLayoutParams();

            ViewGroup.MarginLayoutParams profileParam = (ViewGroup.MarginLayoutParams) usercenterView.getLayoutParams();
            ViewGroup.MarginLayoutParams settingParam = (ViewGroup.MarginLayoutParams) settingView.getLayoutParams();
            FrameLayout.LayoutParams userIconParam = (FrameLayout.LayoutParams) mUserIcon.getLayoutParams();
            FrameLayout.LayoutParams userDesParam = (FrameLayout.LayoutParams) mUserDes.getLayoutParams();
            FrameLayout.LayoutParams settingIconParam = (FrameLayout.LayoutParams) mSettingIcon.getLayoutParams();
            FrameLayout.LayoutParams settingDesParam = (FrameLayout.LayoutParams) mSettingDes.getLayoutParams();
            ViewGroup.MarginLayoutParams searchParam = (ViewGroup.MarginLayoutParams) mSimpleModeSearch.getLayoutParams();
            RelativeLayout.LayoutParams searchIconParam = (RelativeLayout.LayoutParams) mSearchIconView.getLayoutParams();
            RelativeLayout.LayoutParams searchDesParam = (RelativeLayout.LayoutParams) mSearchTextView.getLayoutParams();

            if (AppSettings.isDesktopSwitchOn()) {
                // Without a pending header-params update the desktop layout is left as it is.
                if (mNeedUpdateHeaderParams) {
                    // search icon
                    searchParam.width = getContext().getResources().getDimensionPixelOffset(R.dimen.px300);
                    searchParam.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px100);
                    searchParam.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px200);
                    searchParam.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px78);
                    searchParam.bottomMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px30);

                    mSimpleModeSearch.setLayoutParams(searchParam);
                    searchIconParam.width = getContext().getResources().getDimensionPixelOffset(R.dimen.px76);
                    searchIconParam.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px76);
                    searchIconParam.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px63);
                    searchIconParam.addRule(RelativeLayout.CENTER_VERTICAL);
                    mSearchIconView.setLayoutParams(searchIconParam);

                    searchDesParam.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px60);
                    searchDesParam.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px9);
                    searchDesParam.addRule(RelativeLayout.CENTER_VERTICAL);
                    mSearchTextView.setLayoutParams(searchDesParam);
                    mSearchTextView.setAlpha(1.0f);
                    mSearchIconView.setBackgroundResource(R.drawable.home_search_header_selector_simple_a);
                    if (null != mSimpleModeSearch) {
                        // Without header animation the search button keeps only its icon on a
                        // transparent background, and the label is removed.
                        if (mHeaderNeedAnim) {
                            mSimpleModeSearch.setBackgroundResource(R.drawable.simple_mode_header_item_selector);
                        } else {
                            mSimpleModeSearch.setBackgroundResource(R.drawable.transparent);
                            searchIconParam.leftMargin =  getContext().getResources().getDimensionPixelOffset(R.dimen.px63);
                            searchIconParam.addRule(RelativeLayout.CENTER_VERTICAL);
                            mSearchIconView.setLayoutParams(searchIconParam);
                            mSearchTextView.setVisibility(View.GONE);
                        }

                        // Pointing next-focus-up at itself keeps an up press from leaving the
                        // search button.
                        mSimpleModeSearch.setNextFocusUpId(R.id.simple_mode_search);
                    }

                    mSimpleModeSearch.setVisibility(View.VISIBLE);
                    // In desktop mode the page group aligns to the parent top instead of sitting
                    // under the title bar, and the headers move lower and shorter.
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    mPageGroup.setLayoutParams(layoutParams);
                    headersParam.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px306);
                    headersParam.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px510);
                    mHeaderLayout.setLayoutParams(headersParam);

                    // user center
                    profileParam.width = getContext().getResources().getDimensionPixelOffset(R.dimen.px300);
                    profileParam.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px100);
                    profileParam.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px730);
                    profileParam.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px78);

                    usercenterView.setLayoutParams(profileParam);
                    userIconParam.width = getContext().getResources().getDimensionPixelOffset(R.dimen.px76);
                    userIconParam.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px76);
                    userIconParam.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px63);
                    userIconParam.gravity = Gravity.CENTER_VERTICAL;
                    mUserIcon.setLayoutParams(userIconParam);
                    userDesParam.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px60);
                    userDesParam.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px148);
                    userDesParam.gravity = Gravity.CENTER_VERTICAL;
                    mUserDes.setLayoutParams(userDesParam);
                    mUserDes.setAlpha(1.0f);

                    if (null != usercenterView)
                        usercenterView.setBackgroundResource(R.drawable.simple_mode_header_item_selector);

                    // setting
                    settingParam.width = getContext().getResources().getDimensionPixelOffset(R.dimen.px300);
                    settingParam.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px100);
                    settingParam.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px830);
                    settingParam.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px78);

                    settingView.setLayoutParams(settingParam);
                    settingIconParam.width = getContext().getResources().getDimensionPixelOffset(R.dimen.px76);
                    settingIconParam.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px76);
                    settingIconParam.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px63);
                    settingIconParam.gravity = Gravity.CENTER_VERTICAL;
                    mSettingIcon.setLayoutParams(settingIconParam);
                    settingDesParam.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px60);
                    settingDesParam.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px148);
                    settingDesParam.gravity = Gravity.CENTER_VERTICAL;
                    mSettingDes.setLayoutParams(settingDesParam);
                    mSettingDes.setAlpha(1.0f);
                    mSettingIcon.setBackgroundResource(R.drawable.home_setting_header_selector_simple);
                    if (null != settingView) {
                        // Same icon-only treatment as the search button when header animation is
                        // off.
                        if (mHeaderNeedAnim) {
                            settingView.setBackgroundResource(R.drawable.simple_mode_header_item_selector);
                        } else {
                            settingView.setBackgroundResource(R.drawable.transparent);
                            settingIconParam.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px63);
                            settingIconParam.gravity = Gravity.CENTER_VERTICAL;
                            mSettingIcon.setLayoutParams(settingIconParam);
                            mSettingDes.setVisibility(View.GONE);
                        }
                        // A down press cannot leave the settings button.
                        settingView.setNextFocusDownId(R.id.home_setting);
                    }
                }
            } else {
                // Compact mode: the search hides, the page group sits below the top bar, and the
                // user and settings buttons shrink with their icons at the left edge.
                if (null != mSimpleModeSearch) {
                    mSimpleModeSearch.setVisibility(View.INVISIBLE);
                }
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.browse_topbar);
                mPageGroup.setLayoutParams(layoutParams);
                headersParam.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px115);
                headersParam.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px630);
                mHeaderLayout.setLayoutParams(headersParam);

                // user center
                profileParam.width = getContext().getResources().getDimensionPixelOffset(R.dimen.px200);
                profileParam.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px60);
                profileParam.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px850);
                profileParam.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px35);
                usercenterView.setLayoutParams(profileParam);
                userIconParam.width = getContext().getResources().getDimensionPixelOffset(R.dimen.px60);
                userIconParam.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px60);
                userIconParam.leftMargin = 0;
                userIconParam.gravity = Gravity.CENTER_VERTICAL;
                mUserIcon.setLayoutParams(userIconParam);
                userDesParam.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px60);
                userDesParam.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px92);
                userDesParam.gravity = Gravity.CENTER_VERTICAL;
                mUserDes.setLayoutParams(userDesParam);
                // Labels in compact mode are visible only on the focused button, matching the
                // focus animation.
                if (usercenterView.isFocused())
                    mUserDes.setAlpha(1.0f);
                else
                    mUserDes.setAlpha(0.0f);
                if (null != usercenterView)
                    usercenterView.setBackgroundResource(R.drawable.usercenter_header_item_no_title_bg);

                // setting
                settingParam.width = getContext().getResources().getDimensionPixelOffset(R.dimen.px200);
                settingParam.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px60);
                settingParam.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px940);
                settingParam.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px35);
                settingView.setLayoutParams(settingParam);
                settingIconParam.width = getContext().getResources().getDimensionPixelOffset(R.dimen.px60);
                settingIconParam.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px60);
                settingIconParam.leftMargin = 0;
                settingIconParam.gravity = Gravity.CENTER_VERTICAL;
                mSettingIcon.setLayoutParams(settingIconParam);
                mSettingIcon.setBackgroundResource(R.drawable.home_setting_header_selector);
                settingDesParam.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px60);
                settingDesParam.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px92);
                settingDesParam.gravity = Gravity.CENTER_VERTICAL;
                mSettingDes.setLayoutParams(settingDesParam);
                if (settingView.isFocused())
                    mSettingDes.setAlpha(1.0f);
                else
                    mSettingDes.setAlpha(0.0f);
                if (null != settingView) {
                    settingView.setBackgroundResource(R.drawable.usercenter_header_item_no_title_bg);
                    mSettingDes.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (null != mSimpleModeSearch) {
                mSimpleModeSearch.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void settingRequestFocus() {
        if (null != settingView)
            settingView.requestFocus();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onActivityCreated(savedInstanceState);
        setupEventListeners();
    }

    public ObjectAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * A null adapter is ignored. The headers get the same adapter and the starting selection. The
     * pager is reset only if its page adapter already exists, and with the desktop switch on it
     * jumps straight to that page.
     */
    public void setAdapter(ArrayObjectAdapter adapter, int headerPresition) {
        if (adapter != null) {
            mAdapter = adapter;
            // Each call registers another observer on the given adapter. Any change to it
            // refreshes the pager's page adapter.
            mAdapter.registerObserver(new ObjectAdapter.DataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if (mViewPagerFragment != null) {
                        if (mViewPagerFragment.mPageAdapter != null) {
                            mViewPagerFragment.mPageAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            if (mHeadersFragment != null) {
                mHeadersFragment.setAdapter(mAdapter);
                mHeadersFragment.setSelectedPosition(headerPresition);
            }
            if (mViewPagerFragment != null) {
                if (mViewPagerFragment.mPageAdapter != null) {
                    mViewPagerFragment.resetAdapter(mAdapter, singlePageMode);
                    mViewPagerFragment.mPageAdapter.notifyDataSetChanged();

                    if (AppSettings.isDesktopSwitchOn()) {
                        mViewPagerFragment.setPage(headerPresition);
                    }

                    mViewPagerFragment.setHomeIndex(headerPresition);
                }
            }

        }

    }

    /**
     * Throws when headers are not allowed. Does nothing while a transition runs or when the
     * requested state is already showing.
     */
    public void startHeadersTransition(boolean withHeaders) {
        if (!mCanShowHeaders) {
            throw new IllegalStateException("Cannot start headers transition");
        }
        if (!isInHeadersTransition() && mShowingHeaders != withHeaders) {
            startHeadersTransitionInternal(withHeaders);
        }
    }

    public boolean isInHeadersTransition() {
        // The field is non-null only between createHeadersTransition and that transition's end
        // callback.
        return mHeadersTransition != null;
    }

    public boolean isShowingHeaders() {
        return mShowingHeaders;
    }

    public void setBrowseTransitionListener(BrowseTransitionListener listener) {
        mBrowseTransitionListener = listener;
    }

    private Object mHeadersTransition;

    /**
     * Tracks the back-stack entry that stands for hidden headers. restoredStackIndex -1 means no
     * saved entry exists.
     */
    final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
        int initialBackStackCount;
        int restoredStackIndex = -1;

        BackStackListener() {
            initialBackStackCount = getFragmentManager().getBackStackEntryCount();
        }

        /**
         * A saved index other than -1 means headers were hidden when state was saved. On a fresh
         * start with headers hidden, an entry is pushed so that back can bring them back.
         */
        void restoreState(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                restoredStackIndex = savedInstanceState.getInt(HEADER_STACK_INDEX, -1);
                mShowingHeaders = restoredStackIndex == -1;
            } else if (!mShowingHeaders) {
                getFragmentManager()
                        .beginTransaction()
                        .addToBackStack(mWithHeadersBackStackName)
                        .commit();
            }
        }


        @Override
        public void onBackStackChanged() {
        }


    }

    /**
     * Loads the in or out transition from mShowingHeaders, so that flag must already hold the
     * target state. On start the headers are un-hidden; on end the field is cleared, focus moves
     * to headers or pages, and the listener is told.
     */
    private void createHeadersTransition() {
        mHeadersTransition = sTransitionHelper.loadTransition(getActivity(), mShowingHeaders
                ? R.transition.lb_browse_headers_in : R.transition.lb_browse_headers_out);
        sTransitionHelper.addTransitionListener(mHeadersTransition, new TransitionListener() {
            @Override
            public void onTransitionStart(Object transition) {
                if (mHeadersFragment != null && mShowingHeaders) {
                    mHeadersFragment.setHeadersGone(false);
                }
            }

            @Override
            public void onTransitionEnd(Object transition) {
                mHeadersTransition = null;

                mViewPagerFragment.onTransitionEnd();
                mHeadersFragment.onTransitionEnd();
                if (mShowingHeaders) {
                    mHeadersFragment.requestFocus();
                } else {
                    mViewPagerFragment.requestFocus();
                    if (mHeadersFragment != null) {
                        mHeadersFragment.setHeadersGone(true);
                    }
                }

                if (mBrowseTransitionListener != null) {
                    mBrowseTransitionListener.onHeadersTransitionEnd(mShowingHeaders);
                }


            }
        });
    }

    private void startHeadersTransitionInternal(final boolean withHeaders) {
        if (getFragmentManager().isDestroyed()) {
            return;
        }

        // The flag is set before createHeadersTransition, which reads it to pick the transition
        // resource.
        mShowingHeaders = withHeaders;
        mHeadersFragment.onTransitionPrepare();
        mHeadersFragment.onTransitionStart();
        createHeadersTransition();
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.onHeadersTransitionStart(withHeaders);
        }

        sTransitionHelper.runTransition(mShowingHeaders ? mSceneWithHeaders : mSceneWithoutHeaders,
                mHeadersTransition);
        // Hiding pushes a named back-stack entry. Showing pops back to the restored entry
        // inclusively, and only when a restored index exists.
        if (mHeadersBackStackEnabled) {
            if (!withHeaders) {
                getFragmentManager().beginTransaction().addToBackStack(mWithHeadersBackStackName).commit();
            } else {
                int index = mBackStackChangedListener.restoredStackIndex;
                if (index >= 0) {
                    FragmentManager.BackStackEntry backEntry
                            = getFragmentManager().getBackStackEntryAt(index);
                    getFragmentManager().popBackStack(backEntry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        }
    }

    /**
     * While filters are shown but partly collapsed, reveals one more line.
     */
    private void checkShowAllFilterData() {
        if (mShowingFilters) {
            if (!mChannelFilterFragment.isShownAllFilterData()) {
                mChannelFilterFragment.addSingleLine();
            }
        }
    }


    public interface BrowseTransitionListener {
        public void onHeadersTransitionStart(boolean withHeaders);

        public void onHeadersTransitionEnd(boolean withHeaders);
    }

    /**
     * Requires header animation enabled and not single-page mode. It animates only header rows
     * currently laid out as grid children, plus the settings and user-center entries, to the
     * focused or unfocused X and alpha.
     */
    protected void setHeaderItemAnimator(boolean isFouce) {
        if (!isNeedAnimator()) {
            return;
        }
        if (null == mHeadersFragment || null == mHeadersFragment.getView())
            return;
        View view = mHeadersFragment.getView().findViewById(R.id.headers);
        if (null == view)
            return;
        VerticalGridView vGrid = (VerticalGridView) view;
        int itemCount = vGrid.getChildCount();
        int x = isFouce ? startPosition : endPosition;
        int alpha = isFouce ? 1 : 0;
        for (int j = 0; j < itemCount; ++j) {
            View v = vGrid.getChildAt(j);
            addAnimator(v, x, alpha);
        }
        if (null != settingView)
            addAnimator(settingView.findViewById(R.id.setting_header_icon), settingView.findViewById(R.id.setting_row_header), x, alpha);
        if (null != usercenterView)
            addAnimator(usercenterView, x, alpha);
    }

    private void addAnimator(View icon, View recyclerView, int x, int alpha) {
        if (null != recyclerView && null != icon)
            doAnimator(recyclerView, icon, x, alpha);
    }

    /**
     * Finds the label and icon inside one header row. A row missing either is skipped.
     */
    private void addAnimator(View v, int x, int alpha) {
        View recyclerView = v.findViewById(R.id.row_header);
        View icon = v.findViewById(R.id.row_header_icon);
        addAnimator(icon, recyclerView, x, alpha);
    }

    /**
     * Moves the icon to an absolute X and fades the label to alpha 0 or 1 together over 300 ms
     * with linear timing. The first parameter receives the alpha animation.
     */
    private void doAnimator(View recyclerView, View icon, int x, int alpha) {
        ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(icon, "X", x);
        ObjectAnimator to = ObjectAnimator.ofFloat(recyclerView, "Alpha", alpha);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new LinearInterpolator());

        animatorSet.playTogether(iconAnimator, to);
        animatorSet.start();
    }

    /**
     * Swaps the two durations by direction. Logged in (alphaTime 300, xTime 200): on focus the
     * label fades in over 300 ms while the icon moves in 200 ms; on blur the label fades over 200
     * ms and the icon moves over 300 ms.
     */
    private void doUserAnimator(View recyclerView, View icon, int x, int alpha, boolean isFoucs) {
        ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(icon, "X", x);
        ObjectAnimator to = ObjectAnimator.ofFloat(recyclerView, "Alpha", alpha);

        if (isFoucs) {
            to.setDuration(alphaTime);
            iconAnimator.setDuration(xTime);
        } else {
            to.setDuration(xTime);
            iconAnimator.setDuration(alphaTime);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());

        animatorSet.playTogether(iconAnimator, to);
        animatorSet.start();
    }

    /**
     * With the desktop switch on, the focused X is shifted right by px11 beyond startPosition,
     * while the unfocused X stays endPosition. The side buttons animate afterwards.
     */
    private void doHeaderItemAnimator(boolean isFouce) {
        if (null == mHeadersFragment)
            return;
        VerticalGridView mVerticalGridView = mHeadersFragment.mVerticalGridView;
        if (null == mVerticalGridView)
            return;
        int x = isFouce ? startPosition : endPosition;
        int alpha = isFouce ? 1 : 0;
        if (AppSettings.isDesktopSwitchOn())
            x = isFouce ? x + getResources().getDimensionPixelOffset(R.dimen.px11) : endPosition;

        int itemCount = mVerticalGridView.getChildCount();
        for (int j = 0; j < itemCount; ++j) {
            View v = mVerticalGridView.getChildAt(j);
            View icon = v.findViewById(R.id.row_header_icon);
            View recyclerView = v.findViewById(R.id.row_header);

            if (null != recyclerView && null != icon)
                doAnimator(recyclerView, icon, x, alpha);
        }
        doSettingAnimator(isFouce);
    }

    /**
     * With the desktop switch on, the unfocused X is endPosition minus px11. The settings,
     * user-center and search buttons all use the same target.
     */
    private void doSettingAnimator(boolean isFouce) {
        int x;
        if (AppSettings.isDesktopSwitchOn()) {
            x = isFouce ? startPosition : endPosition - getResources().getDimensionPixelOffset(R.dimen.px11);
        } else {
            x = isFouce ? startPosition : endPosition;
        }
        int alpha = isFouce ? 1 : 0;
        if (null != settingView)
            addAnimator(settingView.findViewById(R.id.setting_header_icon), settingView.findViewById(R.id.setting_row_header), x, alpha);
        if (null != usercenterView)
            addAnimator(usercenterView, x, alpha);
        if (null != mSimpleModeSearch)
            addAnimator(mSimpleModeSearch.findViewById(R.id.simple_mode_search_icon), mSimpleModeSearch.findViewById(R.id.simple_mode_search_row_header), x, alpha);
    }

    private int mHeaderItemWidth;

    // 导航获得焦点时展开到全宽，失去焦点时收起到 2/3
    private void doHeaderAnimator(boolean isFouce) {
        if (null == mHeadersFragment)
            return;
        final VerticalGridView gridView = mHeadersFragment.mVerticalGridView;
        if (null == gridView)
            return;
        if (mHeaderItemWidth <= 0) {
            mHeaderItemWidth = mHeadersFragment.mVerticalGridView.getWidth();
        }
        int start;
        int end;
        if (isFouce) {
            start = mHeaderItemWidth * 2 / 3;
            end = mHeaderItemWidth;
        } else {
            start = mHeaderItemWidth;
            end = mHeaderItemWidth * 2 / 3;
        }

        if (start != end) {
            ValueAnimator animatorValue = ValueAnimator.ofInt(start, end);
            gridView.clearAnimation();
            animatorValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentValue = (int) animation.getAnimatedValue();
                    // Each frame writes the width into the layout params and requests a layout, so
                    // the grid resizes live.
                    gridView.getLayoutParams().width = (currentValue);
                    gridView.requestLayout();
                }
            });
            animatorValue.setDuration(300);
            animatorValue.start();
        }
    }


    /**
     * Enables or disables the headers and sets their container visible or gone, recording the
     * state.
     */
    public void showHeaders(boolean show) {
        mHeadersFragment.setHeadersEnabled(show);
        if (mShowingHeaders != show && show) {
        }
        setHeadersOnScreen(show);
    }

    private void setHeadersOnScreen(boolean onScreen) {
        mShowingHeaders = onScreen;
        mHeaderLayout.setVisibility(onScreen ? View.VISIBLE : View.GONE);
    }

    /**
     * Always false outside single-page mode. Otherwise the header area counts as focused when the
     * headers, settings, user center or search holds focus, and it returns true only when that
     * state flips.
     */
    private boolean headerFocusChanged() {
        boolean changed = false;
        if (singlePageMode) {
            if (mHeadersFragment != null) {
                boolean useCenterFocus = false;
                if (usercenterView != null) {
                    useCenterFocus = usercenterView.hasFocus();
                }

                boolean settingFocus = false;
                if (settingView != null) {
                    settingFocus = settingView.hasFocus();
                }

                boolean searchFocused = false;
                if (null != mSimpleModeSearch){
                    searchFocused = mSimpleModeSearch.hasFocus();
                }

                if (mHeadersFragment.hasFocus() || settingFocus
                        || useCenterFocus || searchFocused) {
                    if (!mHeaderFouced) {
                        mHeaderFouced = true;
                        changed = true;
                    }
                } else {
                    if (mHeaderFouced) {
                        mHeaderFouced = false;
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Switches the body container's top margin between the expanded and normal values read in
     * onCreate, keeping the other margins.
     */
    private void setRowsAlignedTop(boolean alignTop) {
        View containerList = getView().findViewById(R.id.browse_body_container);
        if (containerList != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) containerList.getLayoutParams();
            layoutParams.setMargins(
                    layoutParams.leftMargin,
                    alignTop ? mContainerListMarginStartExpand : mContainerListMarginStart,
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin
            );
            containerList.setLayoutParams(layoutParams);

        }
    }

    /**
     * Outside 1 to 3 it throws. Enabled shows headers, hidden keeps them possible but off, and
     * disabled forbids them; the headers fragment is updated to match.
     */
    public void setHeadersState(int headersState) {
        if (headersState < HEADERS_ENABLED || headersState > HEADERS_DISABLED) {
            throw new IllegalArgumentException("Invalid headers state: " + headersState);
        }

        if (headersState != mHeadersState) {
            mHeadersState = headersState;
            switch (headersState) {
                case HEADERS_ENABLED:
                    mCanShowHeaders = true;
                    mShowingHeaders = true;
                    break;
                case HEADERS_HIDDEN:
                    mCanShowHeaders = true;
                    mShowingHeaders = false;
                    break;
                case HEADERS_DISABLED:
                    mCanShowHeaders = false;
                    mShowingHeaders = false;
                    break;
                default:
                    Logger.warn(TAG, "Unknown headers state: " + headersState);
            }
            if (mHeadersFragment != null) {
                mHeadersFragment.setHeadersGone(!mCanShowHeaders);
            }
        }
    }

    public int getHeadersState() {
        return mHeadersState;
    }

    /**
     * Bundle key for the showing flag, used when the back stack is disabled.
     */
    static final String HEADER_SHOW = "headerShow";

    /**
     * Bundle key for the saved back-stack index read by BackStackListener.
     */
    static final String HEADER_STACK_INDEX = "headerStackIndex";


    /**
     * Sets an item selection listener.
     */
    public void setOnItemViewSelectedListener(CustomRowPresenter.RowItemSelectListener listener) {
        mOnItemViewSelectedListener = listener;
        if (mViewPagerFragment != null) {
            mViewPagerFragment.setOnItemViewSelectedListener(mOnItemViewSelectedListener);
        }
    }

    /**
     * Returns the item selection listener.
     */
    public CustomRowPresenter.RowItemSelectListener getOnItemViewSelectedListener() {
        return mOnItemViewSelectedListener;
    }

    /**
     * Stored and also pushed to the pager, if it exists, so it applies whether set before or after
     * view creation.
     */
    public void setOnItemViewClickedListener(CustomRowPresenter.RowItemActionListener listener) {
        mOnItemViewClickedListener = listener;
        if (mViewPagerFragment != null) {
            mViewPagerFragment.setOnItemViewClickedListener(mOnItemViewClickedListener);
        }
    }

    /**
     * Returns the item clicked listener.
     */
    public CustomRowPresenter.RowItemActionListener getOnItemViewClickedListener() {
        return mOnItemViewClickedListener;
    }

    @Override
    protected Object createEntranceTransition() {
        // Uses the leanback browse entrance transition resource.
        return sTransitionHelper.loadTransition(
                getActivity(), androidx.leanback.R.transition.lb_browse_entrance_transition);
    }

    @Override
    protected void runEntranceTransition(Object entranceTransition) {
        // Runs the scene whose action applies the end state of the entrance: headers shown or
        // hidden.
        sTransitionHelper.runTransition(mSceneAfterEntranceTransition, entranceTransition);
    }

    @Override
    protected void onEntranceTransitionPrepare() {
        mHeadersFragment.onTransitionPrepare();
        mViewPagerFragment.onTransitionPrepare();
    }

    @Override
    protected void onEntranceTransitionStart() {
        mHeadersFragment.onTransitionStart();
        mViewPagerFragment.onTransitionStart();
    }

    @Override
    protected void onEntranceTransitionEnd() {
        mViewPagerFragment.onTransitionEnd();
        mHeadersFragment.onTransitionEnd();
    }

    /**
     * Start state of the entrance: headers off screen.
     */
    void setEntranceTransitionStartState() {
        setHeadersOnScreen(false);
    }

    /**
     * Headers end up shown only when they are allowed.
     */
    void setEntranceTransitionEndState() {
        if (mCanShowHeaders) {
            showHeaders(true);
        } else {
            showHeaders(false);
        }

    }

    public void pageSelect(int page) {
        mViewPagerFragment.setPage(page);
    }

    /**
     * Called from onActivityCreated, after onCreateView, so the setters push the new listeners to
     * the existing pager.
     */
    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemClickListener());
        setOnItemViewSelectedListener(new ItemSelectedListener());
    }


    private final class ItemSelectedListener implements CustomRowPresenter.RowItemSelectListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   CustomRowPresenter.RowViewHolder rowViewHolder, Row row) {
        }
    }

    /**
     * Treats every clicked item as a DisplayItem, stamps it with the current click event id and
     * leaves navigation to ItemNavigator.
     */
    private final class ItemClickListener implements CustomRowPresenter.RowItemActionListener {
        @Override
        public void onItemAction(Presenter.ViewHolder itemViewHolder, Object item,
                                 CustomRowPresenter.RowViewHolder rowViewHolder, Row row) {
            DisplayItem dis = (DisplayItem) item;
            dis.event_id = clickEventId;
            ItemNavigator.handleClick(getContext(), dis);
        }
    }

    /**
     * A null block is ignored. Without child fragments or a navigator type, the block is kept for
     * onCreateView to replay.
     */
    public void loadData(HomeBlock<DisplayItem> homeBlock) {
        if (null == homeBlock)
            return;
        if (mHeadersFragment == null || mViewPagerFragment == null || TextUtils.isEmpty(mNavigatorType)) {
            mDelayLoadData = homeBlock;
            return;
        }

        mHomeBlock = homeBlock;

        // Index -1 picks a default: 0 for channel and single-page types, 1 otherwise, and always 1
        // with the desktop switch on. For example, top_nav_channel with the switch off gives
        // homeId 0.
        if (homeBlock.block_index == -1) {
            if("top_nav_channel".equals(mNavigatorType)
                    || "left_nav_channel".equals(mNavigatorType)
                    || SINGLE_PAGE_MODE.equals(mNavigatorType)) {
                homeId = 0;
            } else {
                homeId = 1;
            }
            if (AppSettings.isDesktopSwitchOn()) {
                homeId = 1;
            }
        } else
            homeId = homeBlock.block_index;
        // filter
        if (null != homeBlock.conditions && null != homeBlock.conditions.results && homeBlock.conditions.results.size() > 0
                && null != mChannelFilterFragment) {
            mFilterIndex = homeBlock.filter_index;
            mChannelFilterFragment.setFilterContent(homeBlock.conditions);
            mConditions = homeBlock.conditions;
        }

        // The title list is rebuilt on every load and filled in step with the row adapter, but
        // only in the headers branch.
        titleList.clear();
        BlockPresenterSelector presenterSelector = new BlockPresenterSelector(getActivity());
        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(presenterSelector);

        if(null != homeBlock.blocks) {
            // 单页加载milist
            if(homeBlock.ui_type.name().equals(MainFragment.SINGLE_PAGE_MODE) && homeBlock.blocks.get(0).ui_type.name().startsWith("block_milist")){
                // Each row wraps one block. cibnBuild uses the stateful adapter subclass.
                BlockAdapter presenter;
                if (AppSettings.cibnBuild) {
                    presenter = new StateBlockAdapter(homeBlock.blocks.get(0), presenterSelector);
                } else {
                    presenter = new BlockAdapter(homeBlock.blocks.get(0), presenterSelector);
                }
                rowAdapter.add(presenter);
                setAdapter(rowAdapter, 1);
            } else {
                if(mCanShowHeaders) {
                    for (int i = 0; i < homeBlock.blocks.size(); i++) {
                        Block block = homeBlock.blocks.get(i);
                        String title = block.title;
                        Logger.info(TAG, "block title:" + block.title + " id:" + block.id + " ui_type:" + (block.ui_type != null ? (block.ui_type.unitary() + " " + block.ui_type.name()) : ""));
                        if (!TextUtils.isEmpty(title)) {
                            // The block titled "应用" gets a synthetic local_app child at the front,
                            // with 6 columns and ratio 1.0, unless one already exists.
                            if (title.equals("应用") && block.blocks != null) {
                                boolean isNotUseAppBlockExsit = true;
                                // 寻找是否存在local_app 如果不存在添加
                                for (int j = 0; j < block.blocks.size(); j++) {
                                    if (((Block) block.blocks.get(j)).ui_type.name().equals("local_app")) {
                                        isNotUseAppBlockExsit = false;
                                        break;
                                    }
                                }
                                if (isNotUseAppBlockExsit) {
                                    Block app = new Block();
                                    app.ui_type = new DisplayItem.UI();
                                    app.ui_type.put("name", "local_app");
                                    app.ui_type.put("columns", 6);
                                    app.ui_type.put("ratio", 1.0f);
                                    block.blocks.add(0, app);
                                }
                            } else if (title.equals("精选")) {
                            }
                        }
                        Block b = mHomeBlock.blocks.get(i);
                        // Child blocks are marked as having heads only for left-navigation style:
                        // not single_page, not top_nav, and a navigator type not starting with
                        // top_nav.
                        if (!(homeBlock.ui_type.name().equals(MainFragment.SINGLE_PAGE_MODE) || homeBlock.ui_type.name().equals("top_nav") || mNavigatorType.startsWith("top_nav"))) {
                            b.hasHeads = true;
                        } else {
                            b.hasHeads = false;
                        }
                        if(i == 1) {
                            Logger.info("TAGGGGGG", "blocks");
                            ArrayList<Block<DisplayItem>> list = b.blocks;
                            if(list.size() > 0 && !TvApplication.isLogined) {
                                Block<DisplayItem> dis = list.get(0);
                                if(dis != null && dis.items.size() > 0) {
                                    DisplayItem dis1 = dis.items.get(0);
                                }
                            }
                        }


                        BlockAdapter presenter;
                        if (AppSettings.cibnBuild) {
                            presenter = new StateBlockAdapter(b, presenterSelector);
                        } else {
                            presenter = new BlockAdapter(b, presenterSelector);
                        }

                        // In MainActivity the home row's first two child blocks get padding 32,
                        // but only when it has at least two children.
                        if (i == homeId && presenter.block != null && presenter.block.blocks != null && presenter.block.blocks.size() > 1
                                && getActivity() != null && getActivity() instanceof MainActivity) {
                            Block b1 = presenter.block.blocks.get(0);
                            Block b2 = presenter.block.blocks.get(1);

                            DisplayItem.UI uiType = b1.ui_type;
                            DisplayItem.UI ui1 = b2.ui_type;
                            if (uiType != null) {
                                uiType.put("padding", 32);
                            }
                            if (ui1 != null)
                                ui1.put("padding", 32);
                        }
                        presenter.selectedIndex = i;
                        presenter.setUiType(homeBlock.ui_type);
                        titleList.add(title);
                        rowAdapter.add(presenter);
                    }
                    setAdapter(rowAdapter, homeId);
                } else { // 没有导航
                    // Without headers only the first block is shown, as a single row at position
                    // 0.
                    Block canvasBlock = mHomeBlock.blocks.get(0);
                    canvasBlock.hasHeads = false;
                    BlockAdapter presenter;
                    if (AppSettings.cibnBuild) {
                        presenter = new StateBlockAdapter(canvasBlock, presenterSelector);
                    } else {
                        presenter = new BlockAdapter(canvasBlock, presenterSelector);
                    }
                    rowAdapter.add(presenter);

                    setAdapter(rowAdapter, 0);
                }
            }
        }
        try {

            // Channel or single-page screens with exactly one row send focus to the filters when
            // they sit at index 0, otherwise to the page. Any other case focuses the headers.
            // Exceptions and errors here are printed rather than thrown.
            if(mHeadersFragment != null && mCanShowHeaders) {
                if(getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && ("top_nav_channel".equals(mNavigatorType) || SINGLE_PAGE_MODE.equals(mNavigatorType)) && mAdapter.size() == 1) {
                    // 频道或者分类页面只有一个block
                    if(mFilterIndex == 0) { // 焦点到筛选
                        if(null != mChannelFilterFragment)
                            mChannelFilterFragment.requestFocus();
                    } else {                // 焦点到页面
                        if(null != mViewPagerFragment)
                            mViewPagerFragment.requestFocus();
                    }
                } else if(null != mHeadersFragment) {
                    mHeadersFragment.requestFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查所有 block 都有 ui_type
     */
    private boolean checkHomeBlock(List<Block<DisplayItem>> blocks) {
        if (blocks == null || blocks.size() == 0)
            return false;
        boolean haveLayout = true;
        for (Block block : blocks) {
            if (block.ui_type == null) {
                haveLayout = false;
                break;
            }
        }
        return haveLayout;
    }

    public HomeBlock<DisplayItem> getHomeBlock() {
        return mHomeBlock;
    }

    /**
     * Returns true when the press was consumed. Channel screens with zero or one row never consume
     * it. Otherwise the first press returns focus to the headers, a press on a non-home header
     * selects home, and a press with home already selected lets the activity handle it.
     */
    public boolean onBackPressed() {
        boolean result = false;
        if (("top_nav_channel".equals(mNavigatorType) || SINGLE_PAGE_MODE.equals(mNavigatorType) ) && (mAdapter == null || mAdapter.size() == 1)) {
            return false;
        }
        if (null != mHeadersFragment) {
            if (!mHeadersFragment.hasFocus()) {
                showHeaders(true);
                setHeaderItemAnimator(true);
                mHeadersFragment.requestFocus();
                if (!AppSettings.isDesktopSwitchOn()) {
                    // With the desktop switch off, the pages also scroll back to the top.
                    mViewPagerFragment.scrollToTop();
                }
                result = true;
            } else if(mHeadersFragment.getSelectedPosition() == homeId) {
                result = false;
            } else {
                int oldSelection = mHeadersFragment.getSelectedPosition();
                if (mHeadersFragment.mVerticalGridView != null && mHeadersFragment.mVerticalGridView.getAdapter() != null) {
                    // The old header item is rebound in both grid orientations so its selected
                    // look clears before home is selected.
                    mHeadersFragment.mVerticalGridView.getAdapter().notifyItemChanged(oldSelection);
                }
                if (mHeadersFragment.mHorizontalGridView != null && mHeadersFragment.mHorizontalGridView.getAdapter() != null) {
                    mHeadersFragment.mHorizontalGridView.getAdapter().notifyItemChanged(oldSelection);
                }

                mHeadersFragment.setSelectedPosition(homeId);
                pageSelect(homeId);
                result = true;
            }
        } else if (getChildFragmentManager().popBackStackImmediate()) {
            return true;
        } else if(mShowingFilters) {
            showFilter(false);
            mViewPagerFragment.requestFocus();
            result = true;
        }
        return result;
    }

    /**
     * Shows the headers and either focuses them when home is already selected with focus
     * elsewhere, scrolling pages up, or selects the home header.
     */
    public void toHomePage() {
        if (null == mHeadersFragment || null == mViewPagerFragment)
            return ;

        if (mHeadersFragment.getSelectedPosition() == homeId && !mHeadersFragment.hasFocus()) {
            // 当前已经在本地主页 且焦点在分页
            showHeaders(true);
            mHeadersFragment.requestFocus();
            mViewPagerFragment.scrollToTop();
            getView().post(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else {
            // 当前不在本地主页
            showHeaders(true);
            mHeadersFragment.setSelectedPosition(homeId);
            getView().post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Stored so later callers and onCreateView can reuse it; pushed to the pager when it exists.
     */
    public void setTopPadding(int topPadding) {
        mTopPadding = topPadding;
        if (mViewPagerFragment != null) {
            mViewPagerFragment.setTopPadding(mTopPadding);
        }
    }

    public void scrollPagesFragmentToTop() {
        if (mViewPagerFragment != null) {
            mViewPagerFragment.scrollToTop();
        }
    }

    public void requestFocusByPagesFragment() {
        if (mViewPagerFragment != null)
            mViewPagerFragment.requestFocus();
    }

    public void setOnFocusSearchListener(BrowseFrameLayout.OnFocusSearchListener listener) {
        mOnFocusSearchListener = listener;
    }

    public void setPagesFragmentShowHeader(boolean showHeader) {
        if (mViewPagerFragment != null)
            mViewPagerFragment.setPageWithHeaders(showHeader);
    }

    /**
     * Applies fixed left and right margins from dimension resources to the rows container, leaving
     * its top and bottom margins as they are.
     */
    public void setContainerMargin(int topMerge, int mergeBottom) {
        BrowseRowsFrameLayout frameLayout = (BrowseRowsFrameLayout) getView().findViewById(R.id.browse_container);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams();

        layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.px150);
        layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.px80);
        frameLayout.setLayoutParams(layoutParams);
    }

    public boolean isShowingFilters() {
        return mShowingFilters;
    }

    public NewFilterFragment getChannelFilterFragment() {
        return mChannelFilterFragment;
    }

    /**
     * Header animations need the app-wide animation setting and must not run in single-page mode.
     */
    protected boolean isNeedAnimator() {
        return AppSettings.isAnimHeader() && !singlePageMode;
    }

    public void updateFilterStr() {
        if (mChannelFilterFragment != null) {
            mChannelFilterFragment.updateFilterStr();
        }
    }

    public ViewPagerFragment getViewPagerFragment() {
        return mViewPagerFragment;
    }


    public HeadersFragment getHeadersFragment() {
        return mHeadersFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * On each header selection: remember the title text, show the filter panel only on its channel
     * position, switch the page (delayed when a delay flag is set), and schedule header
     * statistics.
     */
    private HeadersFragment.OnHeaderViewSelectedListener mHeaderViewSelectedListener =
            new HeadersFragment.OnHeaderViewSelectedListener() {
                @Override
                public void onHeaderViewSelected(Presenter.ViewHolder itemViewHolder, int position, String headTitle) {
                    if(itemViewHolder instanceof MainHeaderPresenter.MainHeaderViewHolder) {
                        CharSequence seq = ((MainHeaderPresenter.MainHeaderViewHolder) itemViewHolder).titleView.getText();
                        if(null != seq) {
                            currentHeader = seq.toString();
                        }
                    }
                    // Filters belong only to channel or single-page screens, at the position given
                    // by the loaded block's filter_index.
                    if (("top_nav_channel".equals(mNavigatorType) || SINGLE_PAGE_MODE.equals(mNavigatorType) ) && mFilterIndex == position) {
                        showFilter(true);
                    } else {
                        showFilter(false);
                    }

                    // The first-load flag delays just once. Removing a pending select means fast
                    // header scrolling switches pages only for the header held for 200 ms.
                    if (isNeedLoadPageWithDelay || isFirstLoadPageWithDelay) {
                        if (mWorkerHandler != null) {
                            isFirstLoadPageWithDelay = false;
                            mWorkerHandler.removeMessages(MSG_PAGE_SELECT);
                            Message msg = Message.obtain();
                            msg.what = MSG_PAGE_SELECT;
                            msg.arg1 = position;
                            mWorkerHandler.sendMessageDelayed(msg, PAGE_SELECT_DELAY_TIMES);
                        } else {
                            pageSelect(position);
                        }
                    } else {
                        pageSelect(position);
                    }

                    // Any pending statistics message is replaced, so with the delay only headers
                    // held for 2000 ms are reported, with position, type and, when tagged, the
                    // item name.
                    if (mCanShowHeaders && mWorkerHandler != null) {
                        if (mWorkerHandler.hasMessages(MSG_HEADER_COMPOSE)) {
                            mWorkerHandler.removeMessages(MSG_HEADER_COMPOSE);
                        }

                        try {
                            Message msg = Message.obtain();
                            msg.what = MSG_HEADER_COMPOSE;
                            Map<String, String> valueMap = new HashMap<String, String>();
                            valueMap.put("position", Integer.toString(position));
                            valueMap.put("type", headTitle);
                            if (null != itemViewHolder && null != itemViewHolder.view) {
                                DisplayItem dis = (DisplayItem) itemViewHolder.view.getTag(R.id.view_item);
                                if (null != dis) {
                                    valueMap.put("name", dis.title);
                                }
                            }
                            // The home header, titled "首页", marks its message with arg1 1000.
                            if (!TextUtils.isEmpty(headTitle) && headTitle.equalsIgnoreCase("首页")) {
                                msg.arg1 = 1000;
                            }

                            msg.obj = valueMap;

                            if (isNeedDelay()) {
                                mWorkerHandler.sendMessageDelayed(msg, HEADER_COMPOST_DELAY_TIMES);
                            } else {
                                mWorkerHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A header whose DisplayItem has both a target entity and URL navigates through ItemNavigator.
     * The header titled "精选" instead moves focus into the pages.
     */
    private HeadersFragment.OnHeaderClickedListener mHeaderClickedListener =
            new HeadersFragment.OnHeaderClickedListener() {
                @Override
                public void onHeaderClicked(View view) {
                    DisplayItem dis = (DisplayItem) view.getTag(R.id.view_item);
                    if (dis != null) {
                        String url = dis.target.url;
                        if (!StringUtils.isEmpty(dis.target.entity) && !StringUtils.isEmpty(url)) {
                            ItemNavigator.handleClick(getContext(), dis);
                        } else if ("精选".equals(dis.title)) {
                            getViewPagerFragment().requestFocus();
                        }
                    }
                }
            };

    private CustomRowPresenter.RowItemSelectListener mRowViewSelectedListener =
            new CustomRowPresenter.RowItemSelectListener() {
                @Override
                public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                           CustomRowPresenter.RowViewHolder rowViewHolder, Row row) {
                }
            };

    /**
     * Returns 0 when there is no headers fragment.
     */
    public int getSelectedPosition() {
        return mHeadersFragment != null ? mHeadersFragment.getSelectedPosition() : 0;
    }

    public void setHomeId(int homeId) {
        this.homeId = homeId;
    }

    public boolean isShownFullFilter() {
        return mChannelFilterFragment != null ? mChannelFilterFragment.isShownAllFilterData() : false;
    }

    public boolean isFilterFocus() {
        return mChannelFilterFragment != null ? mChannelFilterFragment.hasFocus() : false;
    }

    public void showFullFilterData() {
        if (mChannelFilterFragment != null) {
            mChannelFilterFragment.showAllFilterData();
        }
    }

    public void showPagesFragmentLoadingView(boolean show) {
        if (mViewPagerFragment != null) {
            mViewPagerFragment.showPagesFragmentLoadingView(show);
        }
    }

    public ChannelFilterContent getConditions() {
        return mConditions;
    }

    public boolean addSingleLineFilterItems() {
        return mChannelFilterFragment.addSingleLine();
    }

    public void setClickEventId(String clickEventId) {
        this.clickEventId = clickEventId;
    }

    public void setHeaderType(String headerType) {
        this.headerType = headerType;
    }

    protected String headerType;

    /**
     * Runs once per pending header-params update and only in MainActivity. It recomputes positions
     * and snaps the side buttons to expanded (desktop switch on) or collapsed.
     */
    private void initAnimationStatus() {
        if (getActivity() != null && getActivity() instanceof MainActivity && mNeedUpdateHeaderParams) {
            mNeedUpdateHeaderParams = false;
            initAnimationPosition();
            if (AppSettings.isDesktopSwitchOn()) {
                doSettingAnimator(true);
            } else {
                doSettingAnimator(false);
            }
        }
    }

    public void setNeedLoadPageWithDelay() {
        isNeedLoadPageWithDelay = true;
    }

    public void setFirstLoadPageWidthDelay() {
        isFirstLoadPageWithDelay = true;
    }

    /**
     * Desktop mode uses px63 and px93. Otherwise px22 and px70 are used, and the user icon starts
     * at 0 when logged in or px22 when not. userStartPosition is updated only in the second
     * branch.
     */
    private void initAnimationPosition() {
        if (AppSettings.isDesktopSwitchOn()) {
            startPosition = getResources().getDimensionPixelOffset(R.dimen.px63);
            endPosition = getResources().getDimensionPixelOffset(R.dimen.px93);
        } else {
            userStartPosition = TvApplication.isLogined ? 0
                    : getResources().getDimensionPixelOffset(R.dimen.px22);
            startPosition = getResources().getDimensionPixelOffset(R.dimen.px22);
            endPosition = getResources().getDimensionPixelOffset(R.dimen.px70);
        }
    }

    /**
     * Labels always fade over 300 ms. The icon moves in 200 ms when logged in and 300 ms
     * otherwise.
     */
    private void initUserAnimationTime() {
        alphaTime = 300;
        xTime = TvApplication.isLogined ? 200 : 300;
    }

    /**
     * top_nav_channel and single_page use the horizontal layout, top_nav_search the plain one,
     * top_nav_user its own, and other top_nav types the horizontal home layout. Everything else,
     * such as left_nav_home, falls back to main_fragment.
     */
    public int getMainFragmentLayoutId() {
        if (mNavigatorType.equals("top_nav_channel") || mNavigatorType.equals(SINGLE_PAGE_MODE)) {
            return R.layout.main_fragment_horizontal;
        } else if (mNavigatorType.equals("top_nav_search")) {
            return R.layout.main_fragment;
        } else if (mNavigatorType.equals("top_nav_user")) {
            return R.layout.main_fragment_horizontal_user;
        } else {
            if (mNavigatorType.startsWith("top_nav")) {
                return R.layout.main_fragment_horizontal_home;
            }
        }
        return R.layout.main_fragment;
    }

    public boolean isNeedLoadPageWithDelay = false;
    public boolean isFirstLoadPageWithDelay = false;

    /**
     * Settings and user center are visible only for left_nav_home. The title bar is hidden for
     * left_nav_search, top_nav_user, top_nav_channel, single_page and top_nav_search, and shown
     * for all other types.
     */
    private void hideViewByNavigatorType() {
        int usercenterVisible = View.VISIBLE;
        int settingVisible = View.GONE;
        boolean hide = true;
        if ("left_nav_home".equals(mNavigatorType)) {
            hide = false;
            usercenterVisible = View.VISIBLE;
            settingVisible = View.VISIBLE;
        } else if ("left_nav_user".equals(mNavigatorType)) {
            hide = false;
            usercenterVisible = View.GONE;
            settingVisible = View.GONE;
        } else if ("left_nav_channel".equals(mNavigatorType)) {
            hide = false;
            usercenterVisible = View.GONE;
            settingVisible = View.GONE;
        } else if ("left_nav_search".equals(mNavigatorType)) {
            usercenterVisible = View.GONE;
            settingVisible = View.GONE;
        } else if ("top_nav_home".equals(mNavigatorType)) {
            hide = false;
            usercenterVisible = View.GONE;
            settingVisible = View.GONE;
        } else if ("top_nav_user".equals(mNavigatorType)) {
            usercenterVisible = View.GONE;
            settingVisible = View.GONE;
        } else if ("top_nav_channel".equals(mNavigatorType) || SINGLE_PAGE_MODE.equals(mNavigatorType) ) {
            usercenterVisible = View.GONE;
            settingVisible = View.GONE;
        } else if ("top_nav_search".equals(mNavigatorType)) {
            usercenterVisible = View.GONE;
            settingVisible = View.GONE;
        } else {
            hide = false;
            usercenterVisible = View.GONE;
            settingVisible = View.GONE;
        }
        mTopTitleBarFragment.setTitleGone(hide);
        View setting = getView().findViewById(R.id.home_setting);
        if (null != setting) {
            setting.setVisibility(settingVisible);
        }
        View usercenter = getView().findViewById(R.id.home_usercenter);
        if (null != usercenter) {
            usercenter.setVisibility(usercenterVisible);
        }
    }

    public void checkPageData(int position) {
        if (mViewPagerFragment != null) {
            mViewPagerFragment.checkPageData(position);
        }
    }

    public List<String> getTitleList() {
        return titleList;
    }

    public String currentHeader;

    /**
     * Reports a button click named by the label text, under the host activity's page name, or an
     * empty name outside BaseActivity.
     */
    private void sendUTClickEvent(TextView view) {
        String pageName = getActivity() != null && getActivity() instanceof BaseActivity
                ? ((BaseActivity) getActivity()).getPageName() : "";
        UtTracker.ClickEvent event = new UtTracker.ClickEvent();
        event.name = view.getText().toString();
        event.type = "button";
        UtTracker.sendClickEvent(pageName, event);
    }

    /**
     * Subclasses can return false to send header statistics immediately instead of after 2000 ms.
     */
    protected boolean isNeedDelay() {
        return true;
    }

    /**
     * Cancels queued requests carrying the same tag before adding this one, so only the latest
     * request per tag stays pending.
     */
    private void performVolleyReq(Request request, String tag) {
        RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().cancelRequests(tag);
        request.setTag(tag);
        RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
    }

    // 限制行数，超出时截断并以 "..." 结尾
    private void inflateDesc(String desc, final TextView textView, final int maxLines) {
        textView.setMaxLines(maxLines);
        textView.setText(desc);
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the setText below does not trigger another
                // trimming pass.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                textView.getText().length();
                int lineCount = textView.getLineCount();
                String text = textView.getText().toString();
                if (lineCount > maxLines) {
                    int lineEnd = textView.getLayout().getLineEnd(maxLines - 1);
                    if (lineEnd < text.length()) {
                        // The offset leaves room for the dots; see getEllipsisOffset.
                        int offset = getEllipsisOffset(textView, maxLines, 2);
                        text = textView.getText().subSequence(0, lineEnd - offset).toString() + "...";
                    }
                }
                textView.setText(text);
            }

            // Measures the last allowed line against the view width. Under half gives offset 2,
            // under three quarters gives 5, and otherwise the passed default is kept. With
            // maxLines 2 and a line filling 60% of the width, the cut lands 5 characters before
            // lineEnd. With one allowed line the default is returned.
            private int getEllipsisOffset(TextView view, int lines, int offset) {
                if (lines - 1 > 0) {
                    int lineEnd = view.getLayout().getLineEnd(lines - 1);
                    int lineStart = view.getLayout().getLineStart(lines - 1);
                    Rect rect = new Rect();
                    view.getPaint().getTextBounds(view.getText().toString(), lineStart, lineEnd, rect);
                    float ratio = (float) (rect.right - rect.left) / view.getWidth();
                    if (ratio < 0.5) {
                        offset = 2;
                    } else if (ratio < 0.75) {
                        offset = 5;
                    }
                }
                return offset;
            }
        });
    }


    /**
     * Handles the two delayed messages for its owner fragment: header statistics to both trackers,
     * and delayed page selection using arg1 as the page.
     */
    private static class MainHandler extends WeakHandler<MainFragment> {

        public MainHandler(MainFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(final MainFragment owner, Message msg) {
            switch (msg.what) {
                case MSG_HEADER_COMPOSE:
                    @SuppressWarnings("unchecked")
                    Map<String, String> valueMap = (Map<String, String>) msg.obj;
                    UmengStat.sendHeaderStayStat(owner.getActivity(), valueMap);
                    String pageName = null;
                    if (owner != null && owner.getActivity() != null && owner.getActivity() instanceof BaseActivity) {
                        pageName = ((BaseActivity) owner.getActivity()).getPageName();
                    }

                    UtTracker.sendNavExposeEvent(pageName, valueMap);

                    break;
                case MSG_PAGE_SELECT:
                    Logger.info(TAG,"handle page select with delay : " + msg.arg1);
                    owner.pageSelect(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Header titles from the last loadData, in row order.
     */
    private List<String> titleList = new ArrayList<>();

    /**
     * Protected so subclasses can reach the pager and headers built in onCreateView.
     */
    protected ViewPagerFragment mViewPagerFragment;

    protected HeadersFragment mHeadersFragment;
    private NewFilterFragment mChannelFilterFragment;

    /**
     * Requires the headers fragment to exist.
     */
    public void setHeaderSelect(int pos) {
        mHeadersFragment.setSelectedPosition(pos);
    }


}
