/*
 * Shows a SectionAdapter in a vertical grid whose section tags are decimal section indexes. It
 * keeps focus, scrolling and the loading and error views in step with the selected section.
 * setSectionSelected jumps to a section's first row from outside: going down it scrolls directly,
 * and going up it nudges the grid after a short delay. onRowSelected applies the same nudge as
 * focus moves up within a section. The fragment is the adapter's section listener and forwards
 * every event to an outer listener, the activity, which is set in onActivityCreated and cleared in
 * onDestroy.
 */
package com.tv.ui.section;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tv.R;
import com.tv.ui.fragment.BlockPageFragment;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.presenter.BlockAdapter;
import com.tv.ui.section.SectionAdapter.SectionChangeListener;
import com.youku.util.log.Logger;

import java.util.LinkedHashMap;

public class SingleBlockPageFragment extends BlockPageFragment implements
		SectionChangeListener {

	public static final String TAG = SingleBlockPageFragment.class
			.getSimpleName();

	/**
	 * Delays in milliseconds before the upward nudge. The longer one is used when the current row
	 * is tall or lies far above the top.
	 */
	private static final int MOVEUP_DELAY = 130;
	private static final int MOVEUP_LONG_DELAY = 200;

	/**
	 * Section tag to more-url, filled by setAdapter and appendData.
	 */
	private LinkedHashMap<String, String> mMoreUrls = new LinkedHashMap<String, String>();
	/**
	 * Section index last passed to setSectionSelected; -1 until the first call, and setAdapter
	 * then skips the page status check.
	 */
	private int mCurrentSelectedIndex = -1;
	/**
	 * The pending delayed nudge. moveUpFromFragment cancels it before posting another, so at most
	 * one is waiting.
	 */
	private Runnable runnable = null;
	/**
	 * Flat row from the previous onRowSelected, used to tell upward focus moves from downward
	 * ones.
	 */
	private int selectedRowPosition = -1;

	private SectionAdapter getBlockAdapter() {
		return (SectionAdapter) getAdapter();
	}

	public SingleBlockPageFragment() {
		this.setLayoutResourceId(R.layout.page_rows_withheaders_fragment);
	}

	/**
	 * Selects the first row of the section tagged with index. An unknown tag returns early and
	 * leaves mCurrentSelectedIndex and the page status untouched. An index equal to the last one
	 * only rechecks the page status.
	 */
	public synchronized void setSectionSelected(int index) {

		Logger.debug(TAG, "setSectionSelected >>>>>  sectionIndex = " + index);

		final SectionAdapter adapter = getBlockAdapter();
		if (adapter != null) {
			ObjectAdapter section = adapter.getSection(String.valueOf(index));
			if (section == null) {
				return;
			}
			int mIndex = adapter.getSectionOffset(String.valueOf(index));
			Logger.debug(TAG, "setSectionSelected >>>>>  mIndex = " + mIndex
					+ ", mLastIndex = " + mCurrentSelectedIndex);

			// Re-enables scrolling that onRowSelected may have turned off after entering a new
			// section.
			getVerticalGridView().setScrollEnabled(true);
			if (index > mCurrentSelectedIndex) {// down
				Logger.debug(TAG, "setSectionSelected >>>>>  down");
				View view = getViewByPosition(mIndex);
				if (view != null) {
					setSelectedPosition(mIndex, true);
					// view can scrollY in order to view it
					Rect offset = new Rect();
					ViewGroup rootView = (ViewGroup) getVerticalGridView()
							.getRootView();
					rootView.offsetDescendantRectToMyCoords(view, offset);
					int top = offset.top;
					Logger.debug(TAG, "setSectionSelected >>>>>  view != null, top = "
							+ top);
					// offset.top is the row's top in root coordinates, so scrolling by it brings
					// the row to the top. A row without a view is selected without smooth
					// scrolling.
					getVerticalGridView().smoothScrollBy(0, top);
				} else {
					setSelectedPosition(mIndex, false);
				}
			} else if (index < mCurrentSelectedIndex) {
				Logger.debug(TAG, "setSectionSelected >>>>>  left up");
				// If the target differs from the adapter's selected section, it is a plain jump.
				// Otherwise focus is already inside this section, so the grid is nudged up after a
				// delay. The delay is longer when the focused row is taller than the px500
				// dimension.
				if (!adapter.isSelectedSection(String.valueOf(index))) {
					Logger.debug(TAG,
							"setSectionSelected >>>>>  !adapter.isSelectSection(String.valueOf(sectionIndex))");
					View view = getViewByPosition(mIndex);
					boolean withSmooth = view == null ? false : true;
					setSelectedPosition(mIndex, withSmooth);
				} else {
					Logger.debug(TAG, "setSectionSelected >>>>>  right up");
					int delay = MOVEUP_DELAY;
					int curRealPosition = getVerticalGridView()
							.getSelectedPosition();
					View curRealView = getViewByPosition(curRealPosition);
					if (curRealView != null
							&& curRealView.getHeight() > (int) getActivity()
									.getResources().getDimension(
											R.dimen.px500)) {
						// DelayMills = 200
						delay = MOVEUP_LONG_DELAY;
						Logger.debug(TAG,
								"setSectionSelected >>>>>  right up "
										+ curRealView.getHeight());
					}
					moveUpFromFragment(index, delay);
				}
			}
			// record mLastIndex
			mCurrentSelectedIndex = index;
		}
		// Runs even without an adapter, in which case checkPageStatus does nothing.
		checkPageStatus(index, true);
	}

	/**
	 * Returns null when the row has no view holder, for example when it is not laid out.
	 */
	protected View getViewByPosition(int position) {

		View view = null;
		final RecyclerView.ViewHolder vh = getVerticalGridView().findViewHolderForAdapterPosition(
				position);
		if (getVerticalGridView() != null && vh != null) {
			view = vh.itemView;
		}
		return view;
	}

	/**
	 * Does nothing when the grid already selects the section's first row. Otherwise a positive
	 * delay posts the nudge, and zero or less runs it at once. Example: a delay of 130 posts
	 * syncMoveUp(0) to run 130 ms later and replaces any nudge still waiting.
	 */
	private void moveUpFromFragment(int sectionIndex, int mills) {
		int selectedPosition = getVerticalGridView().getSelectedPosition();
		int firstPosition = getBlockAdapter().getSectionOffset(
				String.valueOf(sectionIndex));
		Logger.debug(TAG, "moveUpFromFragment sectionIndex " + sectionIndex
				+ ",selected " + selectedPosition + ",first " + firstPosition
				+ ", delay =" + mills);
		if (runnable != null) {
			getVerticalGridView().removeCallbacks(runnable);
		}
		if (selectedPosition != firstPosition) {
			if (mills > 0) {
				runnable = moveUpRunnable();
				getVerticalGridView().postDelayed(runnable, mills);
			} else {
				syncMoveUp(0);
			}
		}
	}

	private Runnable moveUpRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				syncMoveUp(0);
			}
		};
	}

	protected void syncMoveUp(int extra) {
		Logger.debug(TAG,
				"syncMoveUp scrollState = "
						+ getVerticalGridView().getScrollState());
		int moveUp = (int) getActivity().getResources().getDimension(
				R.dimen.px_minus_100);
		// Scrolls by the px_minus_100 dimension plus extra. Every caller here passes 0.
		getVerticalGridView().smoothScrollBy(0, moveUp + extra);
	}

	@Override
	public void onSelectedSectionChanged(SectionAdapter adapter, int position,
			ObjectAdapter section, int subPosition, String tag,
			boolean isSectionChanged) {
		// Events are dropped while no outer listener is set.
		if (outerSectionChangeListener != null) {
			outerSectionChangeListener.onSelectedSectionChanged(adapter,
					position, section, subPosition, tag, isSectionChanged);
		}
	}

	/**
	 * With checkMore false an empty section shows the error view even when it
	 * has a src to load from.
	 */
	private void checkPageStatus(int index, boolean checkMore) {
		// A section with blocks hides both views. A section with no blocks shows loading when it
		// has a src and checkMore is set, and the error view otherwise. A missing section, or one
		// without a block, shows the error view.
		final SectionAdapter adapter = getBlockAdapter();
		if (adapter != null) {
			final StateBlockAdapter block = (StateBlockAdapter) adapter
					.getSection(String.valueOf(index));
			if (block != null && block.block != null) {
				if (block.block.blocks == null || block.block.blocks.size() == 0) {
					// no blocks yet: still loading if there is a source to load from
					if (!TextUtils.isEmpty(block.block.src) && checkMore) {
						showLoadingView(true);
					} else {
						showErrorView(true);
					}
				}
				else {
					showLoadingView(false);
					showErrorView(false);
				}
			} else {
				showErrorView(true);
			}
		}
	}

	@Override
	public void setAdapter(ObjectAdapter adapter) {
		setAdapter(adapter, false);
	}

	@Override
	public VerticalGridView findGridViewFromRoot(View view) {
		final VerticalGridView gridView = super.findGridViewFromRoot(view);
		if (gridView != null) {
			// Focus scroll strategy 1. The extra layout space is three times the px1000 dimension,
			// and the view cache holds five rows.
			gridView.setFocusScrollStrategy(1);
			if(gridView != null) {
				gridView.setExtraLayoutSpace(getResources().getDimensionPixelSize(R.dimen.px1000) * 3);
				gridView.setDrawingCacheEnabled(true);		
				gridView.setItemViewCacheSize(5);
			}
			
			// The cast assumes the grid's parent is a FrameLayout. The top margin comes from the
			// px_minus_66 dimension.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) gridView.getLayoutParams();
			if(lp != null) {
				int topMargin = (int) getActivity().getResources()
						.getDimension(R.dimen.px_minus_66);
				lp.setMargins(0, topMargin, 0, 0);
				gridView.setLayoutParams(lp);
			}
		}
		return gridView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		setOuterSectionChangeListener(null);
	}

	@Override
	public void setAdapter(ObjectAdapter adapter, boolean loading) {
		super.setAdapter(adapter, loading);

		// remember the more-url of every section that has one
		final SectionAdapter blockAdapter = getBlockAdapter();
		if (blockAdapter != null) {
			// Re-registered on each setAdapter so updateSelection events reach this fragment.
			blockAdapter.setSectionChangeListener(this);

			for (String tag : blockAdapter.getSectionKeys()) {
				// Every section must be a StateBlockAdapter. A url is stored only when the block's
				// meta has a non-empty more().
				StateBlockAdapter sAdapter = (StateBlockAdapter) blockAdapter
						.getSection(tag);
				if (sAdapter.block != null && sAdapter.block.meta != null
						&& !TextUtils.isEmpty(sAdapter.block.meta.more())) {
					Logger.debug(TAG, "setAdapter, tag = " + tag
							+ ", moreUrl =  " + sAdapter.getMore());
					mMoreUrls.put(tag, sAdapter.getMore());
				}
			}
		}

		// Uses the last selected section; before any selection there is none to check.
		if (mCurrentSelectedIndex >= 0) {
			checkPageStatus(mCurrentSelectedIndex, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.w("SingleBlockPageFragment", "onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onRowSelected(RecyclerView parent, RecyclerView.ViewHolder children,
			int position, int subposition) {
		super.onRowSelected(parent, children, position, subposition);

		Logger.debug(TAG, "onRowSelected position: " + position
				+ " subposition:" + subposition + " viewHolder children count:"
				+ ((ViewGroup)children.itemView).getChildCount() + " , getVerticalGridView child count : " 
				+ getVerticalGridView().getChildCount());

		final SectionAdapter adapter = getBlockAdapter();
		// position is the flat row in the SectionAdapter.
		if (adapter != null && position >= 0) {

			boolean isSectionChanged = adapter.updateSelection(position);

			Logger.debug(TAG, "onRowSelected sectionChanged=" + isSectionChanged);

			// Re-enabled on every selection, so the disable below lasts only until the next one.
			getVerticalGridView().setScrollEnabled(true);

			// This branch handles an upward move within the same section, and only after
			// setSectionSelected has run once. If the row's top is at or above the root's top, the
			// grid is nudged. With D as the px500 dimension, a top below -D uses the 200 ms delay
			// and anything else uses 130 ms.
			if (!isSectionChanged && position < this.selectedRowPosition
					&& mCurrentSelectedIndex > -1) {
				Rect offset = new Rect();
				ViewGroup rootView = (ViewGroup) getVerticalGridView()
						.getRootView();
				rootView.offsetDescendantRectToMyCoords(children.itemView, offset);
				int top = offset.top;
				Logger.debug(TAG,
						"onRowSelected position: ready to move up {top}=" + top);

				if (top <= 0) {
					int dimenY = (int) -getActivity().getResources().getDimension(
							R.dimen.px500);
					int delay = top < dimenY ? MOVEUP_LONG_DELAY : MOVEUP_DELAY;
					moveUpFromFragment(mCurrentSelectedIndex, delay);
				}
			} else if (isSectionChanged && position > this.selectedRowPosition) {
				Logger.debug(TAG, "onRowSelected fix scroll smooth issue");
				getVerticalGridView().setScrollEnabled(false);
			}
		}
		// Recorded even when there is no adapter or the position is negative.
		this.selectedRowPosition = position;
	}

	@Override
	public void appendData(Block<DisplayItem> block, Object data) {
		Logger.debug(TAG, "appendData ..." + data);
		final SectionAdapter adapter = getBlockAdapter();
		// data is the section tag as a String. A null adapter, block or tag ends the call.
		if (adapter == null || data == null || block == null) {
			return;
		} else {
			String tag = (String) data;
			// The section must be a BlockAdapter. After the append, replaceSection re-registers
			// the observer, and SectionAdapter recounts and notifies the section's rows as
			// changed.
			BlockAdapter sectionAdapter = (BlockAdapter) adapter.getSection(tag);
			sectionAdapter.appendBlock(block);
			adapter.replaceSection(tag, sectionAdapter);
			if (block.meta != null) {
				String moreUrl = block.meta.more();
				Logger.debug(TAG, "appendData tag = " + tag
						+ " , moreBlockUrl =" + moreUrl);
				// Overwrites the tag's more-url, even with a null or empty value.
				mMoreUrls.put(tag, moreUrl);
			}
		}
	}
	private SectionChangeListener outerSectionChangeListener = null;

	public void setOuterSectionChangeListener(
			SectionChangeListener outerSectionChangeListener) {
		this.outerSectionChangeListener = outerSectionChangeListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// An activity that does not implement the interface throws here. The error is logged
			// and the listener stays unchanged.
			setOuterSectionChangeListener((SectionChangeListener) getActivity());
		} catch (ClassCastException ce) {
			Logger.error(TAG, "should not be here " + ce.toString());
		}
	}

	/**
	 * Does nothing when the activity is gone or finishing, the view is not created, or either
	 * loading view is missing. Showing hides container_list and hiding restores it. The error view
	 * is left alone.
	 */
	public void showLoadingView(boolean show) {
		final Activity act = this.getActivity();
		if(act == null || act.isFinishing()) {
			return;
		}
		if(this.getView() == null) {
			return;
		}
		if(this.getView().findViewById(R.id.page_loading_layout) == null) {
			return;
		}
		if(this.getView().findViewById(R.id.page_loading_view) == null) {
			return;
		}
		if(show) {
			this.getView().findViewById(R.id.page_loading_layout).setVisibility(View.VISIBLE);
			this.getView().findViewById(R.id.page_loading_view).setVisibility(View.VISIBLE);
			View v = this.getView().findViewById(R.id.container_list); 
			if(v != null){
				v.setVisibility(View.GONE);
			}
		} else {
			this.getView().findViewById(R.id.page_loading_layout).setVisibility(View.GONE);
			this.getView().findViewById(R.id.page_loading_view).setVisibility(View.GONE);
			View v = this.getView().findViewById(R.id.container_list);
			if(v != null) {
				v.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Uses the same guards as showLoadingView but checks only error_tx. It toggles container_list
	 * the same way.
	 */
	public void showErrorView(boolean show) {
		final Activity act = this.getActivity();
		if(act == null || act.isFinishing()) {
			return;
		}
		if(this.getView() == null) {
			return;
		}
		if(this.getView().findViewById(R.id.error_tx) == null) {
			return;
		}
		if(show) {
			this.getView().findViewById(R.id.error_tx).setVisibility(View.VISIBLE);
			View v = this.getView().findViewById(R.id.container_list); 
			if(v != null){
				v.setVisibility(View.GONE);
			}
		} else {
			this.getView().findViewById(R.id.error_tx).setVisibility(View.GONE);
			View v = this.getView().findViewById(R.id.container_list);
			if(v != null) {
				v.setVisibility(View.VISIBLE);
			}
		}
	}

}
