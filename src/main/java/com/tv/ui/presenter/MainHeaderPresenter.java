/*
 * Leanback presenters for the main navigation headers. The base presenter inflates a FrameLayout
 * header, creates a NavFocusHandler on first use to receive focus changes, and binds BlockAdapter
 * items by setting the title and marking the view selected when the headers grid's selected
 * position equals the block's selectedIndex. The grid comes from the parent at creation or is
 * looked up through MainActivity's main fragment, and unbinding clears it so the next bind finds
 * it again. The nested SimpleModeHeaderPresenter picks its layout from the desktop switch,
 * animates the search view and title on focus when the switch is off, and binds the search block
 * specially.
 */
package com.tv.ui.presenter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tv.R;
import com.tv.MainActivity;
import com.tv.config.AppSettings;
import com.tv.ui.fragment.MainFragment;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.view.SearchHeaderView;
import com.tv.ui.widget.focus.NavFocusHandler;
import com.tv.ui.widget.MainHeaderView;
import com.youku.util.log.Logger;

public class MainHeaderPresenter extends Presenter {
	private static final String TAG = MainHeaderPresenter.class
			.getSimpleName();

	public int getLayoutResId() {
		return layoutResId;
	}

	public void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	/**
	 * Mutable layout id; the simple-mode subclass overwrites it at each view holder creation, so
	 * it always reflects the last created header.
	 */
	int layoutResId;
	private boolean hideWhenEmpty;

	private final Paint paint;

	static final int SEARCH_BOX_ID = R.id.search_box;

	NavFocusHandler focusListener;

	/**
	 * Shared by every holder of this presenter; it is set at creation or during binding and
	 * cleared on any unbind.
	 */
	private VerticalGridView gridView;

	public static class SimpleModeHeaderPresenter extends MainHeaderPresenter {

		@Override
		public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
			// The layout is chosen again for each new holder, so a change of the desktop switch
			// takes effect on the next created header.
			if (AppSettings.isDesktopSwitchOn()) {
				setLayoutResId(R.layout.main_header_simple_mode);
			} else {
				setLayoutResId(R.layout.main_header);
			}

			final LayoutInflater inflater = LayoutInflater.from(parent
					.getContext());
			View v = inflater.inflate(layoutResId, parent, false);
			final MainHeaderViewHolder vh = new MainHeaderViewHolder(v);

			// the item view itself takes the focus so that focus changes can
			// be listened to
			v.setFocusable(true);

			// The focus animation is wired only when the desktop switch is off; with the switch
			// on, focus has no listener here.
			if (!AppSettings.isDesktopSwitchOn()) {
				v.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						updateFocusAnimation(vh, hasFocus);
					}
				});
			}

			return vh;
		}

		/**
		 * Focus moves the search view to the px22 offset and fades the title in to alpha 1; losing
		 * focus moves it to px70 and fades the title out to 0.
		 */
		protected void updateFocusAnimation(final MainHeaderViewHolder vh,
				boolean hasFocus) {
			int leftMargin = vh.view.getResources()
					.getDimensionPixelOffset(
							hasFocus ? R.dimen.px22
									: R.dimen.px70);
			int alpha = hasFocus ? 1 : 0;
			animateHeader(vh.titleView, vh.searchView, leftMargin,
					alpha);
		}

		
		/**
		 * Moves the second view's absolute X to l and fades the first view to alpha, both
		 * together, linearly over 300 ms.
		 */
		private void animateHeader(View appropeared, View applossed, int l,
				int alpha) {
			ObjectAnimator anim = ObjectAnimator.ofFloat(applossed, "X", l);
			ObjectAnimator animAlpha = ObjectAnimator.ofFloat(appropeared,
					"Alpha", alpha);
			AnimatorSet animSet = new AnimatorSet();
			animSet.setDuration(300);
			animSet.setInterpolator(new LinearInterpolator());
			animSet.playTogether(anim, animAlpha);
			animSet.start();
		}
		

		
		@Override
		public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
			MainHeaderViewHolder holder = (MainHeaderViewHolder) vh;
			if (item instanceof BlockAdapter) {
				DisplayItem wrapper = ((BlockAdapter) item).block;

				// The search block shows only its search view: the title is made transparent until
				// a focus animation fades it in.
				if ("搜索".equals(wrapper.title)) {
					holder.searchView.setItem(wrapper);
					holder.titleView.setAlpha(0);
					vh.view.setTag(R.id.view_item, wrapper);
				} else if (AppSettings.isDesktopSwitchOn()) {
					MainHeaderView titleView = holder.titleView;
					holder.searchView.setItem(wrapper);

					holder.titleView.setText(wrapper.title);
					vh.view.setTag(R.id.view_item, wrapper);
					if (AppSettings.isDesktopSwitchOn()) {
						vh.view.setBackgroundResource(R.drawable.simple_mode_header_item_selector);
					}
				}
			} else {
				// Items that are not BlockAdapters are hidden entirely.
				vh.view.setVisibility(View.GONE);
			}
		}

		@Override
		public void onUnbindViewHolder(Presenter.ViewHolder vh) {
		}
	}

	public MainHeaderPresenter(int layoutResId) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		this.layoutResId = layoutResId;
	}

	public MainHeaderPresenter() {
		this(R.layout.main_header_new);
	}

	@Override
	public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
		// Headers created inside a VerticalGridView remember it, so selected state can be checked
		// without looking it up through the activity.
		if (parent instanceof VerticalGridView)
			gridView = (VerticalGridView) parent;
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final FrameLayout v = (FrameLayout) inflater.inflate(getLayoutResId(), parent, false);
		final MainHeaderViewHolder vh = new MainHeaderViewHolder(v);

		// Created once per presenter instance and shared by every header it creates.
		if (focusListener == null) {
			focusListener = new NavFocusHandler(parent.getContext());
		}

		v.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Logger.debug(TAG, "onFocusChange:" + v);
				if (focusListener != null) {
					focusListener.onFocusChanged(v, hasFocus);
				}
			}
		});

		return vh;
	}

	@Override
	public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
		MainHeaderViewHolder holder = (MainHeaderViewHolder) vh;
		if (item instanceof BlockAdapter) {
			BlockAdapter block = (BlockAdapter) item;
			DisplayItem wrapper = block.block;

			if (wrapper.title != null) {

				holder.titleView.setText(wrapper.title);

				// When no grid is known yet, it is fetched from the main fragment's headers
				// fragment; if MainActivity or its fragment is missing, the selected state is left
				// unchanged.
				if (gridView != null) {
					updateSelectedState(holder, block);
				} else {
					final Context context = vh.view.getContext();
					if (context instanceof MainActivity) {
						final MainActivity mainActivity = (MainActivity) context;
						final MainFragment mainFragment = mainActivity
								.getMainFragment();
						if (mainFragment != null) {
							gridView = mainFragment.getHeadersFragment()
									.getVerticalGridView();
							updateSelectedState(holder, block);
						}
					}
				}

				try {
					final Context context = vh.view.getContext();
					if (context instanceof MainActivity) {

						// In desktop mode, binding a titled header hides the activity's loading
						// view.
						if (AppSettings.isDesktopSwitchOn()) {
							MainActivity main = (MainActivity) context;
							main.showLoadingView(false);
						}
					}
					// Logging sits in a try because images may be null, which would throw while
					// building the message.
					Logger.debug(TAG,
							"nSelected--header title:" + wrapper.title
									+ " normal_icon:"
									+ wrapper.images.normal_icon()
									+ " focused_icon:"
									+ wrapper.images.focused_icon());
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				holder.titleView.setText(null);
				if (hideWhenEmpty) {
					vh.view.setVisibility(View.GONE);
				}
			}

			// The hook runs for titled and untitled blocks alike, after the title handling.
			onBindHeaderItem(holder, wrapper);

			vh.view.setTag(R.id.view_item, wrapper);
		} else {
			vh.view.setVisibility(View.VISIBLE);
			holder.titleView.setText("page");
		}
	}

	/**
	 * Marks the header selected only when the grid's selected position equals the block's
	 * selectedIndex; for example, position 2 and index 2 select it, while position 3 and index 2
	 * deselect it.
	 */
	private void updateSelectedState(MainHeaderViewHolder holder,
			BlockAdapter block) {
		if (gridView != null) {
			int position = gridView.getSelectedPosition();
			int adapterPostion = block.selectedIndex;
			Logger.debug(TAG, "onSelected--selectedPosition:" + position
					+ "--adapterPostion:" + adapterPostion);
			if (position == adapterPostion) {
				holder.view.setSelected(true);
			} else
				holder.view.setSelected(false);
		}
	}

	protected void onBindHeaderItem(MainHeaderViewHolder vh, DisplayItem item) {
	}

	@Override
	public void onUnbindViewHolder(Presenter.ViewHolder vh) {
		MainHeaderViewHolder holder = (MainHeaderViewHolder) vh;
		holder.titleView.setText(null);
		setHeaderAlpha(holder, 0.0f);

		SimpleTarget target = (SimpleTarget) vh.view.getTag(SEARCH_BOX_ID);
		if (target != null) {
			Glide.clear(target);
		}
		// Dropping the grid forces the next bind to use the parent grid or look it up again
		// through MainActivity.
		gridView = null;
	}

	protected void onAlphaChanged(MainHeaderViewHolder vh) {
	}

	public final void setHeaderAlpha(MainHeaderViewHolder vh, float alpha) {
		vh.alpha = alpha;
		onAlphaChanged(vh);
	}

	/**
	 * Holds the title view and the search header view, which is looked up under the
	 * row_header_icon id, plus the alpha stored by setHeaderAlpha.
	 */
	public static class MainHeaderViewHolder extends Presenter.ViewHolder {
		public MainHeaderView titleView;
		public SearchHeaderView searchView;
		public float alpha;

		public MainHeaderViewHolder(View view) {
			super(view);

			titleView = (MainHeaderView) view.findViewById(R.id.row_header);
			searchView = (SearchHeaderView) view
					.findViewById(R.id.row_header_icon);
		}
	}
}
