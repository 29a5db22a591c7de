/*
 * Leanback presenter for horizontal row headers. It inflates a RelativeLayout header, forwards
 * focus changes to an optional NavFocusHandler, and binds BlockAdapter items by setting the title
 * and loading icons. The normal and focused icons load one after the other with Glide and are
 * combined into a StateListDrawable once both have arrived; a missing URL hides the icon. Alpha is
 * stored on the holder through setHeaderAlpha, and onAlphaChanged and onBindHeaderItem are empty
 * hooks for subclasses.
 */
package com.tv.ui.presenter;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import androidx.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tv.R;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.widget.focus.NavFocusHandler;
import com.tv.ui.widget.MainHeaderView;
import com.youku.util.log.Logger;

public class HorizontalHeaderPresenter extends Presenter {
	private static final String TAG = HorizontalHeaderPresenter.class
			.getSimpleName();
	final int layoutResId;

	/**
	 * When true, a block with a null title hides its whole header view; by default the empty
	 * header stays visible.
	 */
	private boolean hideWhenEmpty;

	private final Paint paint;

	/**
	 * Tag key under which onUnbindViewHolder looks for a pending Glide target to clear.
	 */
	static final int SEARCH_BOX_ID = R.id.search_box;

	/**
	 * Focus changes are forwarded only when this handler has been set; it starts as null.
	 */
	NavFocusHandler focusListener;

	public HorizontalHeaderPresenter(int layoutResId) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.layoutResId = layoutResId;
	}

	public HorizontalHeaderPresenter() {
		this(R.layout.main_header_horizontal);
	}

	@Override
	public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final RelativeLayout v = (RelativeLayout) inflater.inflate(layoutResId,
				parent, false);
		final HorizontalHeaderViewHolder vh = new HorizontalHeaderViewHolder(v);
		// Captures the title colour from the inflated layout so it is available on the holder.
		vh.textColor = vh.titleView.getCurrentTextColor();
		// With base and pbase both 1, getFraction returns the resource fraction unchanged.
		vh.unselectedAlpha = parent.getResources()
				.getFraction(R.fraction.lb_browse_header_unselect_alpha, 1, 1);
		// New holders start with a stored alpha of zero, the same value unbinding resets to.
		setHeaderAlpha(vh, 0.0f);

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
		final HorizontalHeaderViewHolder holder = (HorizontalHeaderViewHolder) vh;
		if (item instanceof BlockAdapter) {
			final DisplayItem wrapper = ((BlockAdapter) item).block;

			if (wrapper.images != null && wrapper.images.normal_icon() != null) {
				// One-element arrays let the anonymous Glide callbacks store the loaded drawables,
				// since captured locals must be effectively final.
				final Drawable[] drawable = new Drawable[1];
				final Drawable[] focusDrawable = new Drawable[1];
				if (!TextUtils.isEmpty(wrapper.images.normal_icon().url))
					Glide
							.with(holder.view.getContext())
							.load(wrapper.images.normal_icon().url)
							.priority(Priority.IMMEDIATE).fitCenter()
							.into(new SimpleTarget<GlideDrawable>() {

								@Override
								public void onResourceReady(GlideDrawable resource,
										GlideAnimation<? super GlideDrawable> glideAnimation) {
									drawable[0] = (resource);
									// The focused icon is requested only after the normal one has
									// loaded, so both are present when the state drawable is
									// built.
									if (wrapper.images.focused_icon() != null
											&& !TextUtils.isEmpty(wrapper.images
											.focused_icon().url)) {
										Glide
												.with(holder.view.getContext())
												.load(wrapper.images
														.focused_icon().url)
												.fitCenter()
												.into(new SimpleTarget<GlideDrawable>() {

													@Override
													public void onResourceReady(
															GlideDrawable resource,
															GlideAnimation<? super GlideDrawable> glideAnimation) {
														focusDrawable[0] = (resource);
														if (drawable[0] != null
																&& focusDrawable[0] != null) {
															// Order matters: StateListDrawable uses the first
															// matching state, so the focused and selected
															// entries must come before the empty catch-all
															// default.
															StateListDrawable stateDrawable = new StateListDrawable();
															stateDrawable
																	.addState(
																			new int[] { android.R.attr.state_focused },
																			focusDrawable[0]);
															stateDrawable
																	.addState(
																			new int[] { android.R.attr.state_selected },
																			focusDrawable[0]);
															stateDrawable
																	.addState(
																			new int[] {},
																			drawable[0]);

															// The icon becomes visible only once both images
															// have loaded; until then it keeps whatever
															// visibility it had.
															holder.iconView
																	.setVisibility(View.VISIBLE);
															holder.iconView
																	.setImageDrawable(stateDrawable);
														}
													}
												});
									} else {
										holder.iconView
												.setVisibility(View.GONE);
									}
								}
							});
				else {
					holder.iconView.setVisibility(View.GONE);
				}
			} else
				holder.iconView.setVisibility(View.GONE);

			vh.view.setTag(R.id.view_item, wrapper);

			// A titled block makes the view visible again, undoing a hide from an earlier empty
			// bind of this recycled view.
			if (wrapper.title != null) {

				vh.view.setVisibility(View.VISIBLE);
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(wrapper.title);

				// Logging sits in a try because images may be null, which would throw while
				// building the message.
				try {
					Logger.debug(TAG,
							"header title:" + wrapper.title
									+ " normal_icon:"
									+ wrapper.images.normal_icon()
									+ " focused_icon:"
									+ wrapper.images.focused_icon());
				} catch (Exception e) {
					e.printStackTrace();
				}

				onBindHeaderItem(holder, wrapper);
			} else {
				holder.titleView.setText(null);
				if (hideWhenEmpty) {
					vh.view.setVisibility(View.GONE);
				}
			}
		} else {
			// Items that are not BlockAdapters get a visible placeholder title "page".
			vh.view.setVisibility(View.VISIBLE);
			holder.titleView.setText("page");
		}
	}

	protected void onBindHeaderItem(HorizontalHeaderViewHolder vh,
			DisplayItem wrapper) {
	}

	@Override
	public void onUnbindViewHolder(Presenter.ViewHolder vh) {
		HorizontalHeaderViewHolder holder = (HorizontalHeaderViewHolder) vh;
		holder.titleView.setText(null);
		setHeaderAlpha(holder, 0.0f);

		// Clears any Glide request stored under the search box tag so a recycled view does not
		// receive a late image.
		SimpleTarget target = (SimpleTarget) vh.view.getTag(SEARCH_BOX_ID);
		if (target != null) {
			Glide.clear(target);
		}
	}

	protected void onAlphaChanged(HorizontalHeaderViewHolder vh) {
	}

	public final void setHeaderAlpha(HorizontalHeaderViewHolder vh, float alpha) {
		vh.alpha = alpha;
		onAlphaChanged(vh);
	}

	/**
	 * Caches the root, title and icon views looked up by id, plus the alpha, unselected alpha and
	 * text colour set by the presenter.
	 */
	public static class HorizontalHeaderViewHolder extends Presenter.ViewHolder {
		public RelativeLayout rootLayout;
		public MainHeaderView titleView;
		ImageView iconView;
		float alpha;
		float unselectedAlpha;
		int textColor;

		public HorizontalHeaderViewHolder(View view) {
			super(view);
			rootLayout = (RelativeLayout) view.findViewById(R.id.rl_row_root);
			titleView = (MainHeaderView) view.findViewById(R.id.row_header);
			iconView = (ImageView) view.findViewById(R.id.row_header_icon);
		}
	}
}
