/*
 * Shows a vertical list of block rows, loads more rows in pages as the selection nears the end,
 * and switches between the list, a loading view and an error view based on what the adapter holds.
 * setAdapter stores the BlockAdapter, reads the next-page URL from the block's meta into
 * mMoreBlockURL, and may request the first page at once. onRowSelected and appendData request
 * further pages through the activity's load-callback manager with this fragment as callback. The
 * URL is set to null as each request is sent and refilled from the next page's meta, so at most
 * one page request is pending at a time. When the last row is reached and no more data remains,
 * setShakeAnimation makes its cells shake on a DPAD_DOWN press; a login button on the error view
 * opens a LoginDialog, and a successful login opens the user center.
 */
package com.tv.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.ObjectAdapter;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.tv.R;
import com.tv.BaseActivity;
import com.tv.KeyNavigationHelper;
import com.tv.PrivateChannelActivity;
import com.tv.TvApplication;
import com.tv.UserCenterActivity;
import com.tv.config.AppSettings;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.presenter.BlockAdapter;
import com.tv.ui.presenter.BlockLayout;
import com.tv.ui.view.FocusOrderLayout;
import com.tv.ui.widget.LoginDialog;
import com.tv.ui.widget.LoginResultListener;
import com.youku.util.log.Logger;

import java.util.ArrayList;

public class BlockPageWithLoaderFragment extends BlockPageFragment implements View.OnClickListener,LoginResultListener {
	public static final String TAG = BlockPageWithLoaderFragment.class.getSimpleName();

	/**
	 * When true, setAdapter queues itself to run again once the view exists, and onViewCreated
	 * turns clipping back on for the root view.
	 */
	public boolean FIXME = false;

	/**
	 * Held until onViewCreated attaches it to the grid; a listener set after the view is created
	 * is not attached until the view is created again.
	 */
	private OnChildViewHolderSelectedListener mOnChildViewHolderSelectedListener;

	public BlockPageWithLoaderFragment(){
		setLayoutResourceId(R.layout.page_rows_fragment);
	}

	/**
	 * When true, the first selection of row 0 stores the grid's first child view in cachedView,
	 * and later selections keep that view.
	 */
	protected boolean mCacheVideoView ;
	/**
	 * The last non-null adapter passed to setAdapter, cast to BlockAdapter; isNoData, hasItems and
	 * onSuccess read their data from it.
	 */
	BlockAdapter mAdapter ;

	/**
	 * Last selected row. appendData reuses it with mViewHolder to re-run the shake check when a
	 * page arrives empty.
	 */
	private int mRowPosition ;
	public int getRowPosition() {
		return mRowPosition;
	}

	public void setRowPosition(int mRowPosition) {
		this.mRowPosition = mRowPosition;
	}
	/**
	 * True only until the first setAdapter call, which may queue a pending re-run while it is
	 * still set.
	 */
	private boolean mFirstTime = true;

	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Forwards each scroll state to KeyNavigationHelper, enabling it while the list moves and
		// disabling it once the list is idle.
		getVerticalGridView().addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView arg0, int state) {
				KeyNavigationHelper.dispatchKey(state);

				if(state == RecyclerView.SCROLL_STATE_IDLE){
					KeyNavigationHelper.setEnabled(false);
				}else{
					KeyNavigationHelper.setEnabled(true);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerview, int dx, int dy) {

			}
		});

		if(mOnChildViewHolderSelectedListener != null){
			getVerticalGridView().addOnChildViewHolderSelectedListener(mOnChildViewHolderSelectedListener);
		}

		if(mPendingAction != null){
			mPendingAction.run();
		}

		if(FIXME) {
			((ViewGroup) view).setClipChildren(true);
			((ViewGroup) view).setClipToPadding(true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Records the selected row, asks for the next page when the selection is within the last three
	 * rows, and then re-checks whether the shake animation applies.
	 */
	public void onRowSelected(final RecyclerView parent, RecyclerView.ViewHolder itemViewHolder, int position, int subposition) {
		final BlockAdapter adapter = (BlockAdapter) getAdapter();


		if(null != adapter)
		{
			mRowPosition = position ;
			mViewHolder = itemViewHolder ;

			Logger.log(TAG, "onRowSelected " + position);

			Logger.log(TAG, "onRowSelected. positon: " + position + "--subposition:" + subposition + "--adapter:"+adapter.size());

			if(mCacheVideoView && position == 0 && cachedView == null){
				cachedView = mVerticalGridView.getChildAt(0);
				Logger.log(TAG, "onRowSelected. cachedView: " + cachedView);
			}

			// With 10 rows the threshold is 6, so selecting row 7, 8 or 9 sends the request; the
			// URL is then cleared so further selections don't repeat it until appendData supplies
			// a new one.
			if(position > adapter.size() - 4) {

				if(!TextUtils.isEmpty(mMoreBlockURL)) {
					Logger.log(TAG, "onRowSelected, position > adapter.size() - 4, mMoreBlockURL =  " + mMoreBlockURL);
					//开始加载更多的数据
					((BaseActivity) getActivity()).getLoadCallbackManager().request(2305, mMoreBlockURL, this, null);
					// Holds back the shake animation until appendData reports that the page has
					// arrived.
					isLoadingMore = true;
					Logger.log(TAG, "onRowSelected " + mMoreBlockURL);
					mMoreBlockURL = null;
				}

			}else {
				if(mMoreBlockURL != null){
					Logger.log(TAG, "onRowSelected " + position);
					Logger.log(TAG, "onRowSelected, adapter.size() " + adapter.size());

					Logger.log(TAG, "onRowSelected, not load, mMoreBlockURL " + mMoreBlockURL);
				}
			}
			Logger.log(TAG, "onRowSelected,position:" + position + "--mMoreBlockURL:" + mMoreBlockURL + "--isLoadingMore:" + isLoadingMore);

			setShakeAnimation(itemViewHolder,position,adapter);
		}

	}

	/**
	 * Applies only on the last row, and only when no next-page URL remains and no load is pending.
	 * The row view's child at index 1 is either a BlockLayout, whose grid is used, or a
	 * FocusOrderLayout; any other type is skipped.
	 */
	private void setShakeAnimation(RecyclerView.ViewHolder itemViewHolder,int position, BlockAdapter adapter){

		//shake animation
		if(adapter != null && position ==  adapter.size() - 1 && itemViewHolder != null
				&& TextUtils.isEmpty(mMoreBlockURL) && !isLoadingMore){

			ViewGroup itemView1 = (ViewGroup)itemViewHolder.itemView;
			if(itemView1!= null) {
				View childView = itemView1.getChildAt(1);
				if (childView != null) {
					ViewGroup itemView2 = null;
					if (childView instanceof BlockLayout) {
						BlockLayout itemLayout1 = (BlockLayout) childView;
						itemView2 = itemLayout1.getGridView();
					}else if (childView instanceof FocusOrderLayout) {
						itemView2 = (FocusOrderLayout)childView;
					}
					if (itemView2 != null) {

						for (int j = 0; j < itemView2.getChildCount(); j++) {
							View itemView3 = itemView2.getChildAt(j);
							if (itemView3 != null) {
								// In a GridLayout only bottom-row cells shake: with 2 rows, a cell
								// with y=1 and h=1 gives 2 and is animated, while one with y=0 and
								// h=1 gives 1 and is not.
								if (itemView2 instanceof GridLayout) {
									DisplayItem item = (DisplayItem) itemView3.getTag(R.id.view_item);
									if(item != null) {
										int y = item.ui_type.y();
										int h = item.ui_type.h();
										Logger.log(TAG, "onRowSelected itemView2:--y:" + y + "--h:" + h);
										if(y + h == ((GridLayout) itemView2).getRowCount()){
											setAnimation(itemView3);
										}
									}
								} else if (itemView2 instanceof VerticalGridView) {
									setAnimation(itemView3);
								} else if (itemView2 instanceof HorizontalGridView) {
									setAnimation(itemView3);
									((HorizontalGridView) itemView2).setOnChildSelectedListener(new OnChildSelectedListener() {
										@Override
										public void onChildSelected(ViewGroup parent, View view, int position, long id) {
											Logger.log(TAG, "horizontalGridView:" + position + "--view:" + view);
											setAnimation(view);
										}
									});

								}

							}
						}
					}
				}
				Logger.log(TAG, "onRowSelected itemView1:" + itemView1 + "--childView:" + childView);
			}
		}
	}


	/**
	 * Installs a key listener, replacing any existing one, that plays shake_y on a DPAD_DOWN
	 * press. The card_focus overlay gets the same animation while visible, so both move together.
	 * Returning false lets the key still reach normal focus handling.
	 */
	private void setAnimation(final View targetView){
		targetView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_DOWN:
							if (getActivity() != null) {
								Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_y);
								animation.reset();
								animation.setFillAfter(true);
								targetView.startAnimation(animation);

								final View cardFocusView = getActivity().findViewById(R.id.card_focus);
								if (cardFocusView != null && cardFocusView.getVisibility() == View.VISIBLE) {
									cardFocusView.startAnimation(animation);
								}
								animation.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										// Clears both views once the animation ends, so fillAfter
										// does not leave them shifted.
										targetView.clearAnimation();
										if (cardFocusView != null) {
											cardFocusView.clearAnimation();
										}
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}
								});
							}
							break;

						default:
							break;
					}
				}
				return false;
			}

		});
	}


	protected View errorView;
	protected Button loginBtn;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// Inside UserCenterActivity, while userCenterHidden is false, the whole error container is
		// toggled; everywhere else only the error text is.
		if(getActivity() != null && (getActivity() instanceof UserCenterActivity) && !TvApplication.userCenterHidden){
			errorView = rootView.findViewById(R.id.error_container);
		}else {
			errorView = rootView.findViewById(R.id.error_tx);
		}
		loginBtn = (Button)rootView.findViewById(R.id.btn_usercenter_error);

		if(loginBtn != null){
			loginBtn.setOnClickListener(this);
		}

		return rootView;
	}


	@Override
	public void setAdapter(final ObjectAdapter adapter) {
		setAdapter(adapter,false);
	}

	/**
	 * Any non-null adapter must be a BlockAdapter because of the cast below. When loadBySrc is
	 * true, an empty adapter always shows the error view instead of the loading view.
	 */
	public void setAdapter(final ObjectAdapter adapter,final boolean loadBySrc) {

		super.setAdapter(adapter);

		if(isDetached() || mFirstTime){
			if(FIXME){
				mPendingAction = new Runnable(){
					@Override
					public void run() {
						setAdapter(adapter,loadBySrc);
					}
				};
			}else{
				mPendingAction = null;
			}
		}else{
			mPendingAction = null;
		}
		Logger.log(TAG, "mPendingAction:" + mPendingAction);


		mFirstTime = false;

		if(null != adapter)
		{
			BlockAdapter blockadapter = (BlockAdapter) adapter;

			if(mAdapter != blockadapter){
				mAdapter = blockadapter;
			}

			// An empty adapter with a next-page URL and no src loads that URL at once. With a src,
			// or with no URL, the URL is dropped. If the activity is not null and not a
			// BaseActivity, nothing is requested and the URL is kept.
			if(blockadapter.block != null && blockadapter.block.meta != null){

				mMoreBlockURL = blockadapter.block.meta.more();
				Logger.log(TAG, "setAdapter,  meta, mMoreBlockURL = " + mMoreBlockURL);

				if(blockadapter.size() == 0) {
					if(TextUtils.isEmpty(mMoreBlockURL) || !TextUtils.isEmpty(mAdapter.block.src)) {
						mMoreBlockURL = null;
					}else {
						Logger.log(TAG, "setAdapter,  adapter.size() = 0, mMoreBlockURL = " + mMoreBlockURL);
						if(getActivity() instanceof BaseActivity) {
							((BaseActivity) getActivity()).getLoadCallbackManager().request(2305, mMoreBlockURL, this, null);
							mMoreBlockURL = null;
						}else if(getActivity() == null) {
							Logger.logError(TAG, "setAdapter,  getActivity() null ");
						}
					}
				}



			}else{
				mMoreBlockURL = null;
			}
			Logger.log(TAG, "setAdapter,  mMoreBlockURL = " + mMoreBlockURL);

			if(blockadapter != null && blockadapter.block != null && blockadapter.block.blocks != null){
				INNER_LOOP: for(int i = 0 ; i < blockadapter.block.blocks.size() ; i ++) {
					DisplayItem source = blockadapter.block.blocks.get(i);
					if(source.ui_type != null  && source.ui_type.name().equals("local_app")){
						break INNER_LOOP;
					}
				}

			}
		}

		// The page counts as empty when the block list is empty or no block has items. This is the
		// same test isNoData uses.
		if((mAdapter != null && mAdapter.block != null && mAdapter.block.blocks != null && mAdapter.block.blocks.size() < 1) || !hasItems()) {

			Logger.log(TAG, "setAdapter,  VerticalGridView Gone, mAdapter.mBlock.src = " + (mAdapter != null && mAdapter.block != null && mAdapter.block.src != null ? mAdapter.block.src : "") + "; loadBySrc = " + loadBySrc);

			if(getVerticalGridView() != null) {
				getVerticalGridView().setVisibility(View.GONE);
			}

			// noMore is true when the block has no meta or its meta has an empty next-page URL; it
			// stays false when mAdapter or its block is null.
			boolean noMore = ((mAdapter != null && mAdapter.block != null && mAdapter.block.meta == null) || (mAdapter != null && mAdapter.block != null && mAdapter.block.meta != null
					&& TextUtils.isEmpty(mAdapter.block.meta.more())));
			// show the loading view while a src or more URL may still deliver data, otherwise the error view
			if(!loadBySrc && (mAdapter == null || mAdapter.block == null || !TextUtils.isEmpty(mAdapter.block.src) || !noMore )) {
				// Example: with a null mAdapter, the src check fails but noMore is false, so the
				// loading view is shown. A block with no src and no meta shows the error view.
				if((mAdapter != null && mAdapter.block != null && !TextUtils.isEmpty(mAdapter.block.src)) || !noMore) {
					showLoadingView(true);

					if(errorView != null) {
						errorView.setVisibility(View.GONE);
					}
				}else {
					showLoadingView(false);

					if(errorView != null) {
						errorView.setVisibility(View.VISIBLE);
					}
				}
			}else {
				showLoadingView(false);
				if(errorView != null) {
					errorView.setVisibility(View.VISIBLE);
				}
			}
		}else {
			Logger.log(TAG, "setAdapter,  VerticalGridView Visible");

			showLoadingView(false);
			if(getVerticalGridView() != null) {
				getVerticalGridView().setVisibility(View.VISIBLE);
			}
			if(errorView != null) {
				errorView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reports the same emptiness test that setAdapter uses to choose between the list and the
	 * loading or error view.
	 */
	public boolean isNoData() {
		return (mAdapter != null && mAdapter.block != null && mAdapter.block.blocks != null && mAdapter.block.blocks.size() < 1) || !hasItems();
	}

	/**
	 * True as soon as any block in the adapter has a non-empty items list; false for a missing
	 * adapter, a missing block or no blocks.
	 */
	private boolean hasItems(){

		if(this.mAdapter != null && this.mAdapter.block != null && this.mAdapter.block.blocks != null && this.mAdapter.block.blocks.size() > 0){

			for(int i = 0 ; i < this.mAdapter.block.blocks.size() ; i++) {
				ArrayList<DisplayItem> rows = this.mAdapter.block.blocks.get(i).items;

				if(rows != null && rows.size() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getLayoutResourceId() {
		// Returns the id set by the constructor, page_rows_fragment, unless setLayoutResourceId
		// changes it later.
		return mResourceId;
	}

	@Override
	public void setLayoutResourceId(int resourceId) {
		mResourceId = resourceId;
	}

	/**
	 * Handles a loaded page. It clears isLoadingMore first, so an empty or null page lets the last
	 * row's shake apply at once. If the activity is gone or finishing, it stops there.
	 */
	@Override
	public void appendData(final Block<DisplayItem> block, Object cachedData) {
		Logger.log(TAG, "appendData");
		isLoadingMore = false;

		if(block == null || block.blocks == null || block.blocks.size() == 0){
			setShakeAnimation(mViewHolder,mRowPosition,(BlockAdapter) getAdapter());
		}

		Activity activity = getActivity();
		if(activity == null || activity.isFinishing()){
			return;
		}

		VerticalGridView gridView = getVerticalGridView();
		if(block != null && block.blocks != null && block.blocks.size() > 0) {

			Logger.log(TAG, "title. " + block.blocks.get(0).title);

			if(block != null && block.meta != null) {
				// Each non-empty page with meta supplies the next URL; a page without meta leaves
				// the URL cleared from the request.
				mMoreBlockURL = block.meta.more();
				if(block != null && block.blocks != null && block.blocks.size() > 0) {
					Logger.log(TAG, "title. " + block.blocks.get(0).title);
				}
				Logger.log(TAG, "appendData, mMoreBlockURL " + mMoreBlockURL);
			}

			BlockAdapter adapter = (BlockAdapter) getAdapter();

			if(block != null && adapter != null && gridView != null) {
				// Appending rows while the loading view is still up also reveals the list and
				// hides the error view.
				adapter.appendBlock(block);
				gridView.requestLayout();

				//有了数据 但loading 界面还在显示则先去掉loading 界面
				if(getView() != null && getView().findViewById(R.id.page_loading_layout) != null 
						&& getView().findViewById(R.id.page_loading_layout).getVisibility() == View.VISIBLE) 
				{
					showLoadingView(false);

					getVerticalGridView().setVisibility(View.VISIBLE);
					if(errorView != null) {
						errorView.setVisibility(View.GONE);
					}
				}
			}
		}

		if(block != null && gridView != null){
			int cposition = gridView.getSelectedPosition();
			// 如果选中过一个条目而且还有更多数据就继续加载
			BlockAdapter adapter = (BlockAdapter) getAdapter();
			// Chains another request when the selection is still near the end: with 20 rows after
			// appending, selection 18 is above 17 and a URL remains, so the next page is asked
			// for.
			if(adapter != null && cposition > 0 && cposition > adapter.size() - 3 && !TextUtils.isEmpty(mMoreBlockURL)) {
				Logger.log(TAG, "appendData, position > adapter.size() - 3,  mMoreBlockURL =  " + mMoreBlockURL);
				((BaseActivity)getActivity()).getLoadCallbackManager().request(2305, mMoreBlockURL, this, null);
				mMoreBlockURL = null;
			}
		}

		if(activity instanceof UserCenterActivity) {
			// Passes the page to the user center's main fragment; any exception, including a cast
			// failure or a null block, is caught and printed.
			try {
				UserCenterFragment fragment = ((UserCenterFragment)((UserCenterActivity)activity).getMainFragment());
				Logger.log(TAG, "appendData data.title: " + block.title);
				fragment.updateMedia(block);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(activity instanceof PrivateChannelActivity) {
			try {
				((PrivateChannelActivity) activity).updateMedia(block);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing while the activity is finishing, the view is gone, or either loading view id is
	 * missing; otherwise it shows or hides the layout and the spinner view together.
	 */
	public void showLoadingView(boolean isVisible) {
		Activity activity = getActivity();
		if(activity == null || activity.isFinishing() || getView() == null){
			return;
		}

		if(getView().findViewById(R.id.page_loading_layout) != null && getView().findViewById(R.id.page_loading_view) != null) {
			if(isVisible) 
			{
				getView().findViewById(R.id.page_loading_layout).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.page_loading_view).setVisibility(View.VISIBLE);
			}
			else {
				getView().findViewById(R.id.page_loading_layout).setVisibility(View.GONE);
				getView().findViewById(R.id.page_loading_view).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_usercenter_error){
			// The dialog is created on the first click with this fragment as result listener, then
			// reused for later clicks.
			if(loginDialog == null){
				loginDialog = new LoginDialog(v.getContext(), R.style.YoukuTVDialogWithAnim);
				loginDialog.setResultListener(this);
			}
			loginDialog.show();
		}
	}

	private LoginDialog loginDialog;

	@Override
	public void onSuccess() {
		// Defaults to position 1 when no adapter has been set; otherwise the adapter's
		// selectedIndex is passed to the user center screen.
		int selectedIndex = 1;
		if(mAdapter != null){
			selectedIndex = mAdapter.selectedIndex;
			Logger.log(TAG, "login success, currentPosition:" + selectedIndex);
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		// Opens the user center through a deep link whose scheme is the configured product name.
		i.setData(Uri.parse(AppSettings.productName + "://tv/usercenter?rid=1"));
		i.putExtra("position", selectedIndex);
		getContext().startActivity(i);
	}

	@Override
	public void onFailed() {
	}

	/**
	 * Stores one listener, replacing any earlier one. It only reaches the grid in onViewCreated,
	 * so it must be set before the view is created.
	 */
	public void addOnChildViewHolderSelectedListener(OnChildViewHolderSelectedListener listener){
		mOnChildViewHolderSelectedListener = listener;
	}

	/**
	 * A setAdapter call held back until onViewCreated runs it.
	 */
	private Runnable mPendingAction;
}
