/*
 * Shows a row of navigation headers in a leanback grid and reports clicks and focus selection on
 * those headers to listeners that the host sets. The grid is vertical or horizontal, depending on
 * the navigator type. That type comes from the fragment arguments, or is derived from the hosting
 * activity's class, and it chooses both the layout and the presenter selector. setAdapter stores
 * an ObjectAdapter, and once the type and the grids exist, updateAdapter wraps it in an
 * ItemBridgeAdapter and sets it on whichever grids the layout holds. A receiver registered in
 * onCreate and unregistered in onDestroy flags a desktop switch, so that the next onResume in
 * MainActivity resizes the vertical grid. The transition methods freeze the grids before an
 * animation and restore them after it, and an onTransitionPrepare call made before the view exists
 * is replayed by onCreateView.
 */
package com.tv.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tv.R;
import com.tv.ChannelActivity;
import com.tv.MainActivity;
import com.tv.SearchActivity;
import com.tv.UserCenterActivity;
import com.tv.config.AppSettings;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.presenter.HeaderPresenterSelector;
import com.tv.ui.presenter.HorizontalHeaderPresenter;
import com.youku.util.log.Logger;

public class HeadersFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the navigator type and from which onCreate reads
     * it back.
     */
    public static final String EXTRA_NAVIGATOR_TYPE = "navigator_type";

    /**
     * Receives the clicked header view, which the click handler has already retagged when the
     * header type matches the home value.
     */
    interface OnHeaderClickedListener{
        void onHeaderClicked(View view);
    }

    /**
     * Gets the selected header's presenter view holder, its adapter position and the current
     * headerType; onSelected sends null and 0 when it has no holder or the position is negative.
     */
    interface OnHeaderViewSelectedListener{
        void onHeaderViewSelected(Presenter.ViewHolder headerViewHolder, int Position, String headerType);
    }

    private static final String TAG = HeadersFragment.class.getSimpleName();
    private OnHeaderClickedListener mOnHeaderClickedListener;
    private OnHeaderViewSelectedListener mOnHeaderViewSelectedListener;
    private int mSelectedPosition = -1;
    /**
     * Position that onSelected last marked as selected, kept so the next selection can clear that
     * item's selected state.
     */
    private int mCurrentPosition = 0;

    private boolean mHeadersEnabled = true;
    private boolean mHeadersGone = false;
    /**
     * Set when setAdapter runs before the navigator type is known, so that onCreateView applies
     * the adapter later.
     */
    private boolean mDelayUpdateAdapter = false;
    /**
     * Tells getBackgroundColor whether to return mBackgroundColor or fall back to the theme's
     * brand color.
     */
    private boolean mBackgroundColorSet;
    private int mBackgroundColor;
    /**
     * Passed to the selection listener on every selection, and compared by the click handler
     * against the fixed home value.
     */
    protected String headerType;
    /**
     * Chooses the layout in getLayoutResourceId and the HeaderPresenterSelector in updateAdapter,
     * so it must be set before onCreateView.
     */
    protected String mNavigatorType;
    protected final ItemBridgeAdapter.Wrapper mWrapper = null;
    protected ItemBridgeAdapter mBridgeAdapter;
    private PresenterSelector mPresenterSelector;
    protected ObjectAdapter mAdapter;
    protected VerticalGridView mVerticalGridView;
    protected HorizontalGridView mHorizontalGridView;

    /**
     * A single instance is set on both grids and forwards every child selection to onSelected.
     */
    private final OnChildViewHolderSelectedListener mSelectedListener = new OnChildViewHolderSelectedListener() {
        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder viewHolder, int position, int subposition) {
            onSelected(parent, viewHolder, position, subposition);
        }
    };

    protected final ItemBridgeAdapter.AdapterListener mAdapterListener = new ItemBridgeAdapter.AdapterListener() {
        @Override
        public void onCreate(ItemBridgeAdapter.ViewHolder itemViewHolder) {
            View headerView = itemViewHolder.getViewHolder().view;
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no click listener set, a click does nothing, and the item's event_id is
                    // left untouched.
                    if(mOnHeaderClickedListener!=null){
                        // A header type equal to the fixed home value overwrites the clicked
                        // item's event_id, so the listener sees the click as a home header action;
                        // a view with no DisplayItem under R.id.view_item passes through
                        // unchanged.
                        if(!TextUtils.isEmpty(headerType)
                                && headerType.equalsIgnoreCase("首页")){
                            DisplayItem item = (DisplayItem) v.getTag(R.id.view_item);
                            if(item!=null){
                                item.event_id = "home_header_action";
                            }
                        }
                        mOnHeaderClickedListener.onHeaderClicked(v);
                    }

                }
            });
            headerView.setFocusable(true);
            headerView.setFocusableInTouchMode(true);
            if (mWrapper != null) {
                itemViewHolder.itemView.addOnLayoutChangeListener(sLayoutChangeListener);
            } else {
                headerView.addOnLayoutChangeListener(sLayoutChangeListener);
            }
        }
    };

    /**
     * Static and stateless, so one instance serves every header view. It keeps the pivot at the
     * leading edge and the vertical center, so a scale grows the view away from its start side: a
     * 300 by 80 view gets pivot (0, 40) in LTR and (300, 40) in RTL.
     */
    private static View.OnLayoutChangeListener sLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            v.setPivotX(v.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR ?
                    0 : v.getWidth());
            v.setPivotY(v.getMeasuredHeight() / 2);
        }
    };

    /**
     * The type goes into the arguments Bundle, which the framework restores when it re-creates the
     * fragment, and onCreate reads it from there.
     */
    public static HeadersFragment newInstance(String navigator_type) {
        Logger.log(TAG, "onCreate, newInstance, one param, navigatorType = " + navigator_type);
        HeadersFragment headerFragment = new HeadersFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_NAVIGATOR_TYPE,navigator_type);
        headerFragment.setArguments(bundle);
        return headerFragment;
    }

    public void setOnHeaderClickedListener(OnHeaderClickedListener listener){
        mOnHeaderClickedListener = listener;
    }

    public void setOnHeaderViewSelectedListener(OnHeaderViewSelectedListener listener){
        mOnHeaderViewSelectedListener = listener;
    }

    /**
     * Exact matches are checked first, so "top_nav_channel" gets the horizontal layout even though
     * it also starts with "top_nav". For example, "top_nav_home" gets the top navigator layout and
     * "left_nav_user" gets the plain headers layout.
     */
    public int getLayoutResourceId() {
        if (mNavigatorType.equals("top_nav_channel")
            || mNavigatorType.equals("single_page")) {
            return R.layout.headers_fragment_horizontal;
        } else if (mNavigatorType.startsWith("top_nav")) {
            return R.layout.headers_fragment_top_navigator;
        } else {
            return R.layout.headers_fragment;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Logger.log(TAG, "onCreate, getArguments() not null");
            mNavigatorType = getArguments().getString(EXTRA_NAVIGATOR_TYPE);
        }
        else {
            Logger.log(TAG, "onCreate, getArguments() null");
        }

        // Fills mNavigatorType from the activity only when the arguments left it empty.
        checkNavigatorTypeNull();

        // Makes the first onResume inside MainActivity run resetLayout even when no desktop switch
        // has been broadcast.
        mInit = true;

        mSwichDesktopReceiver = new SwitchDesktopReceiver();

        registerSwitchDesktopReceiver();

    }

    /**
     * Under AppSettings.cibnBuild, home, user and search get "left_nav" types instead of "top_nav"
     * ones, while ChannelActivity gets "top_nav_channel" either way; any other activity leaves the
     * type empty.
     */
    private void checkNavigatorTypeNull() {
        // Without a navigator type in the arguments, derive it from the hosting activity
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

    private SwitchDesktopReceiver mSwichDesktopReceiver;

    private boolean mRefreshDataBySwitchDsm;

    /**
     * Only raises a flag; the layout change waits for onResume, when the view exists.
     */
    class SwitchDesktopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mRefreshDataBySwitchDsm = true;
        }
    }

    /**
     * Registered on the context in onCreate; onDestroy must unregister this same instance, or the
     * receiver stays registered after the fragment is gone.
     */
    private void registerSwitchDesktopReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_switch_desktop");
        getContext().registerReceiver(mSwichDesktopReceiver, intentFilter);
    }

    private void unregisterSwitchDesktopRecevier() {
        getContext().unregisterReceiver(mSwichDesktopReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterSwitchDesktopRecevier();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Any grid missing from the inflated layout stays null, which is why every later method
        // checks each grid for null before using it.
        int layoutResId = getLayoutResourceId();
        View root = inflater.inflate(
                layoutResId, container, false);
        mVerticalGridView = (VerticalGridView) root.findViewById(R.id.headers);
        if (mVerticalGridView != null) {
            mVerticalGridView.setVerticalMargin(0);
            mVerticalGridView.setHorizontalMargin(0);
        }

        mHorizontalGridView = (HorizontalGridView) root.findViewById(R.id.headers_horizontal);
        if (mHorizontalGridView != null) {
            mHorizontalGridView.setVerticalMargin(0);
            mHorizontalGridView.setHorizontalMargin(0);
        }

        // Applies an adapter that setAdapter got before this view existed, whether or not the
        // navigator type was known then. Now the grids exist to receive it.
        if (mDelayUpdateAdapter || mAdapter != null) {
            updateAdapter();
        }

        // Replays an onTransitionPrepare call that found no grid to prepare, now that the grids
        // exist.
        if (mPendingTransitionPrepare ) {
            mPendingTransitionPrepare = false;
            onTransitionPrepare();
        }

        return root;
    }

    /**
     * Notifies the listener, then moves the selected state from the previous item to the new one.
     * For example, moving from position 2 to 3 clears item 2 and marks item 3. Passing a null
     * holder or a negative position still notifies the listener, with null and 0.
     */
    void onSelected(RecyclerView parent, RecyclerView.ViewHolder viewHolder, int position, int subposition) {

        if (mOnHeaderViewSelectedListener != null){
            if (viewHolder != null && position>=0 ){

                ItemBridgeAdapter.ViewHolder itemViewHolder = (ItemBridgeAdapter.ViewHolder) viewHolder;
                mOnHeaderViewSelectedListener.onHeaderViewSelected(itemViewHolder.getViewHolder(),position,headerType);
                // A lone horizontal header is restyled as a title: no padding, a transparent
                // background, and bottom-aligned text sized from R.dimen.px48.
                if (mAdapter.size() == 1 && itemViewHolder.getViewHolder() instanceof  HorizontalHeaderPresenter.HorizontalHeaderViewHolder){
                    ((HorizontalHeaderPresenter.HorizontalHeaderViewHolder) itemViewHolder.getViewHolder()).rootLayout.
                            setPadding(0, 0, 0, 0);
                    ((HorizontalHeaderPresenter.HorizontalHeaderViewHolder) itemViewHolder.getViewHolder()).rootLayout.
                            setBackgroundResource(R.drawable.transparent);
                    ((HorizontalHeaderPresenter.HorizontalHeaderViewHolder) itemViewHolder.getViewHolder()).titleView.
                            setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.px48));
                    ((HorizontalHeaderPresenter.HorizontalHeaderViewHolder) itemViewHolder.getViewHolder()).titleView.
                            setGravity(Gravity.BOTTOM);
                    // Posted so the change runs after the current pass; it sets the height from
                    // R.dimen.px82 and shows the grid that updateAdapter made INVISIBLE for a
                    // one-item adapter. The grid's parent must use FrameLayout.LayoutParams for
                    // the cast to work.
                    mHorizontalGridView.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.log(TAG, "mHorizontalGridView, height = px82");
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mHorizontalGridView.getLayoutParams();
                            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.px82);
                            mHorizontalGridView.setLayoutParams(layoutParams);
                            mHorizontalGridView.requestLayout();
                            mHorizontalGridView.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
            else {
                mOnHeaderViewSelectedListener.onHeaderViewSelected(null, 0,headerType);
            }
        }

        // If the old item has scrolled out and been recycled, no holder is found, and its selected
        // state is not cleared here.
        RecyclerView.ViewHolder viewHolderOld = parent.findViewHolderForAdapterPosition(mCurrentPosition);
        if (viewHolderOld != null && viewHolderOld.itemView != null){
            viewHolderOld.itemView.setSelected(false);
        }
        if (viewHolder != null){
            viewHolder.itemView.setSelected(true);
        }
        mCurrentPosition = position;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The selection listeners need the grids created in onCreateView, so they are attached
        // here, followed by the stored visibility flags.
        if (mVerticalGridView != null || mHorizontalGridView != null) {
            if (mVerticalGridView != null)
                mVerticalGridView.setOnChildViewHolderSelectedListener(mSelectedListener);
            if (mHorizontalGridView != null)
                mHorizontalGridView.setOnChildViewHolderSelectedListener(mSelectedListener);
            updateListViewVisibility();
        }
    }

    private boolean mInit;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first resume after onCreate and on any resume after a desktop switch
        // broadcast, but only inside MainActivity; in any other activity both flags stay set.
        if ((mInit || mRefreshDataBySwitchDsm) && getActivity() instanceof MainActivity) {
            mInit = false;

            if (mRefreshDataBySwitchDsm) {
                // Flips the flag from true to false, so one broadcast triggers only one relayout.
                mRefreshDataBySwitchDsm =  !mRefreshDataBySwitchDsm;
            }

            resetLayout();
        }
    }

    /**
     * Resizes only the vertical grid, whose layout params must be MarginLayoutParams. The desktop
     * switch setting chooses between the simple header width with a left margin and the
     * R.dimen.px235 width with no margin.
     */
    private void resetLayout() {
        if (mVerticalGridView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mVerticalGridView.getLayoutParams();
            if (AppSettings.isDesktopSwitchOn()) {
                layoutParams.width = getContext().getResources().getDimensionPixelOffset(R.dimen.simple_vertical_header_width);
                layoutParams.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.px78);
            } else {
                layoutParams.width = getContext().getResources().getDimensionPixelOffset(R.dimen.px235);
                layoutParams.leftMargin = 0;
            }

            mVerticalGridView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Both grids follow the same rule: if the headers are gone, the whole fragment root is hidden;
     * otherwise the root is shown and mHeadersEnabled only hides or shows the grid's children.
     * Before the view exists this does nothing, and onViewCreated applies the flags later.
     */
    private void updateListViewVisibility() {
        if (mVerticalGridView != null && getView() != null) {
            getView().setVisibility(mHeadersGone ? View.GONE : View.VISIBLE);
            if (!mHeadersGone) {
                if (mHeadersEnabled) {
                    mVerticalGridView.setChildrenVisibility(View.VISIBLE);
                } else {
                    mVerticalGridView.setChildrenVisibility(View.GONE);
                }
            }
        }
        if (mHorizontalGridView != null && getView() != null) {
            getView().setVisibility(mHeadersGone ? View.GONE : View.VISIBLE);
            if (!mHeadersGone) {
                if (mHeadersEnabled) {
                    mHorizontalGridView.setChildrenVisibility(View.VISIBLE);
                } else {
                    mHorizontalGridView.setChildrenVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Makes the root visible first; updateListViewVisibility hides it again only when mHeadersGone
     * is set and a grid exists.
     */
    void setHeadersEnabled(boolean headersEnabled) {
        mHeadersEnabled = headersEnabled;
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
            updateListViewVisibility();
        }
    }

    /**
     * Before the view exists only the flag is stored; onViewCreated applies it later.
     */
    void setHeadersGone(boolean gone) {
        mHeadersGone = gone;
        updateListViewVisibility();
    }

    public final void setAdapter(ObjectAdapter adapter) {
        mAdapter = adapter;
        // The presenter selector needs the navigator type, so wait for it if it is not known yet
        if(TextUtils.isEmpty(mNavigatorType)) {
            mDelayUpdateAdapter = true;
        } else {
            updateAdapter();
        }
    }

    /**
     * Rebuilds on every call: the old bridge adapter is cleared, and a new one using a selector
     * for the current navigator type is set on each existing grid. A null mAdapter leaves the
     * grids with a null adapter.
     */
    void updateAdapter() {
        if (mBridgeAdapter != null) {
            mBridgeAdapter.clear();
            mBridgeAdapter = null;
        }
        if (mAdapter != null) {
            mBridgeAdapter = new ItemBridgeAdapter(mAdapter, new HeaderPresenterSelector(mNavigatorType, getActivity()));
        }
        if (mVerticalGridView != null) {
            mVerticalGridView.setAdapter(mBridgeAdapter);
        }
        if (mHorizontalGridView != null) {
            mHorizontalGridView.setAdapter(mBridgeAdapter);
        }

        // The listener gives each newly created header view its click handling, focusability and
        // pivot listener.
        if (mBridgeAdapter != null) {
            mBridgeAdapter.setAdapterListener(mAdapterListener);
            mBridgeAdapter.setWrapper(mWrapper);
        }
        if (mBridgeAdapter != null && mVerticalGridView != null) {
        }

        // A one-item adapter keeps the horizontal grid hidden until onSelected restyles that item
        // and makes the grid visible again.
        if(mAdapter!=null && mHorizontalGridView!=null &&  mAdapter.size() == 1){
            mHorizontalGridView.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Marks the color as set so getBackgroundColor returns it instead of the theme color; the view
     * and the fading edge are updated only if the view already exists.
     */
    void setBackgroundColor(int color) {
        mBackgroundColor = color;
        mBackgroundColorSet = true;

        if (getView() != null) {
            getView().setBackgroundColor(mBackgroundColor);
            updateFadingEdgeToBrandColor(mBackgroundColor);
        }
    }

    private void updateFadingEdgeToBrandColor(int color) {
        if (getView() != null) {
            Drawable edge = getView().findViewById(R.id.fade_out_edge).getBackground();
            if (edge instanceof GradientDrawable) {
                // Mutated first so that changing the colors does not also change other drawables
                // that share this gradient's state.
                edge = edge.mutate();
                GradientDrawable gd = (GradientDrawable) edge;
                // The fade runs from fully transparent to the given color.
                gd.setColors(new int[] { 0x00000000, color });
            }
        }
    }

    /**
     * Returns the color in this order: one set through setBackgroundColor, then the theme's
     * defaultBrandColor attribute, then the leanback default. Throws when no activity is attached,
     * because the theme comes from the activity.
     */
    int getBackgroundColor() {
        if (getActivity() == null) {
            throw new IllegalStateException("Activity must be attached");
        }
        if (mBackgroundColorSet) {
            return mBackgroundColor;
        }
        TypedValue outValue = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(R.attr.defaultBrandColor, outValue, true)) {
            return getResources().getColor(outValue.resourceId);
        }
        return getResources().getColor(R.color.lb_default_brand_color);
    }
    private boolean mPendingTransitionPrepare;

    /**
     * Returns true only if a grid existed to prepare; otherwise it records the request for
     * onCreateView and returns false. When both grids exist, only the vertical one is prepared.
     */
    boolean onTransitionPrepare() {
        boolean prepared = false;
        if (mVerticalGridView != null) {
            mVerticalGridView.setAnimateChildLayout(false);
            mVerticalGridView.setScrollEnabled(false);
            prepared = true;
        }
        else if (mHorizontalGridView != null){
            mHorizontalGridView.setAnimateChildLayout(false);
            mHorizontalGridView.setScrollEnabled(false);
            prepared = true;
        } else {
            mPendingTransitionPrepare = true;
        }

        return prepared;
    }

    /**
     * Freezes layout and keeps off-screen children during the transition. With headers disabled,
     * FOCUS_BEFORE_DESCENDANTS lets a focused grid take focus itself, away from its hidden
     * children.
     */
    void onTransitionStart() {
        if (mVerticalGridView != null) {
            mVerticalGridView.setPruneChild(false);
            mVerticalGridView.setLayoutFrozen(true);
            mVerticalGridView.setFocusSearchDisabled(true);
        }

        if (mHorizontalGridView != null) {
            mHorizontalGridView.setPruneChild(false);
            mHorizontalGridView.setLayoutFrozen(true);
            mHorizontalGridView.setFocusSearchDisabled(true);
        }
        if (!mHeadersEnabled) {
            if (mVerticalGridView != null){
                mVerticalGridView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                if (mVerticalGridView.hasFocus()){
                    mVerticalGridView.requestFocus();
                }
            }

            if (mHorizontalGridView != null) {
                mHorizontalGridView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                if (mHorizontalGridView.hasFocus()) {
                    mHorizontalGridView.requestFocus();
                }
            }
        }
    }

    /**
     * Undoes onTransitionStart and onTransitionPrepare for each grid; when headers are enabled,
     * focus can go back to the children first.
     */
    void onTransitionEnd() {

        if (mHeadersEnabled) {
            if (mVerticalGridView != null) {
                mVerticalGridView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                if(mVerticalGridView.hasFocus()){
                    mVerticalGridView.requestFocus();
                }
            }


            if (mHorizontalGridView != null) {
                mHorizontalGridView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                if (mHorizontalGridView.hasFocus()) {
                    mHorizontalGridView.requestFocus();
                }
            }
        }
        if (mVerticalGridView != null) {
            mVerticalGridView.setLayoutFrozen(false);
            mVerticalGridView.setAnimateChildLayout(true);
            mVerticalGridView.setPruneChild(true);
            mVerticalGridView.setFocusSearchDisabled(false);
            mVerticalGridView.setScrollEnabled(true);
        }

        if (mHorizontalGridView != null) {
            mHorizontalGridView.setLayoutFrozen(false);
            mHorizontalGridView.setAnimateChildLayout(true);
            mHorizontalGridView.setPruneChild(true);
            mHorizontalGridView.setFocusSearchDisabled(false);
            mHorizontalGridView.setScrollEnabled(true);
        }
    }

    /**
     * An offset of 0 with the percent disabled aligns each item by its edge rather than by a
     * fraction of its size.
     */
    void setItemAlignment() {
        if (mVerticalGridView != null) {
            mVerticalGridView.setItemAlignmentOffset(0);
            mVerticalGridView.setItemAlignmentOffsetPercent(VerticalGridView.ITEM_ALIGN_OFFSET_PERCENT_DISABLED);
        }
        if (mHorizontalGridView != null) {
            mHorizontalGridView.setItemAlignmentOffset(0);
            mHorizontalGridView.setItemAlignmentOffsetPercent(VerticalGridView.ITEM_ALIGN_OFFSET_PERCENT_DISABLED);
        }
    }

    /**
     * Keeps the selected item at alignedTop pixels from the grid's start; WINDOW_ALIGN_NO_EDGE
     * keeps this even at the first and last items.
     */
    void setWindowAlignmentFromTop(int alignedTop) {
        if (mVerticalGridView != null) {
            mVerticalGridView.setWindowAlignmentOffset(alignedTop);
            mVerticalGridView.setWindowAlignmentOffsetPercent(
                    VerticalGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
            mVerticalGridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_NO_EDGE);
        }
        if (mHorizontalGridView != null) {
            mHorizontalGridView.setWindowAlignmentOffset(alignedTop);
            mHorizontalGridView.setWindowAlignmentOffsetPercent(
                    VerticalGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
            mHorizontalGridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_NO_EDGE);
        }
    }

    public void requestFocus(){
        if(mVerticalGridView!=null){
            mVerticalGridView.requestFocus();
        }
        if(mHorizontalGridView!=null){
            mHorizontalGridView.requestFocus();
        }
    }

    /**
     * When the vertical grid exists, only its focus is reported, and the horizontal grid is not
     * checked.
     */
    public boolean hasFocus(){

        if(mVerticalGridView!=null){
            return mVerticalGridView.hasFocus();
        }
        if(mHorizontalGridView!=null){
            return mHorizontalGridView.hasFocus();
        }

        return false;
    }
    /**
     * Sets the position on both grids when both exist.
     */
    public void setSelectedPosition(int position){
        if(mVerticalGridView!=null){
            mVerticalGridView.setSelectedPosition(position);
        }
        if(mHorizontalGridView!=null){
            mHorizontalGridView.setSelectedPosition(position);
        }
    }

    /**
     * Returns 0 when no grid exists, the same value as when the first item is selected.
     */
    public int getSelectedPosition(){
        if(mVerticalGridView!=null){
            return mVerticalGridView.getSelectedPosition();
        }
        if(mHorizontalGridView!=null){
            return mHorizontalGridView.getSelectedPosition();
        }
        return 0;
    }

    public void setHeaderType(String headerType){
        this.headerType = headerType;
    }

    public VerticalGridView getVerticalGridView(){
        return mVerticalGridView;
    }

    public HorizontalGridView getHorizontalGridView(){ return mHorizontalGridView;}
}
