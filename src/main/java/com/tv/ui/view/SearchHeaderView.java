/*
 * Image view that loads a normal and a focused icon as bitmaps through Glide. Once both have
 * arrived, it installs a state-list drawable that shows the focused icon when focused or selected
 * and the normal icon otherwise. On MainActivity it then hides the loading view.
 */
package com.tv.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tv.MainActivity;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.Image;

public class SearchHeaderView extends ImageView {
	private static final String TAG = SearchHeaderView.class.getSimpleName();
	Drawable[] stateDrawables = new Drawable[2];
	int loadedCount;

	public SearchHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItem(DisplayItem item) {
		if (item != null) {
			// The arrival counter restarts for each item. Both icons need non-empty URLs, or
			// nothing loads and the current image stays.
			loadedCount = 0;
			if (item.images != null) {
				Image focused = item.images.focused_icon();
				Image normal = item.images.normal_icon();
				if (focused != null && normal != null
						&& !TextUtils.isEmpty(focused.url)
						&& !TextUtils.isEmpty(normal.url)) {
					loadImage(0, normal.url);
					loadImage(1, focused.url);
				}
			}

		}
	}

	/**
	 * Index 0 holds the normal icon and index 1 the focused icon.
	 */
	void loadImage(final int index, final String url) {
		Glide.with(getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				if (resource != null) {
					stateDrawables[index] = new BitmapDrawable(getResources(), resource);
					// The two loads can finish in either order; the drawable is built only on the
					// second arrival.
					++loadedCount;
					if (2 == loadedCount) {
						StateListDrawable drawable = new StateListDrawable();
						drawable.addState(new int[] { android.R.attr.state_focused },stateDrawables[1]);
						drawable.addState(new int[] { android.R.attr.state_selected },stateDrawables[1]);
						// A state list uses the first matching entry, and the empty state matches
						// anything, so it must be added last.
						drawable.addState(new int[] {}, stateDrawables[0]);
						setImageDrawable(drawable);
						Context context = getContext();
						if (context instanceof MainActivity) {
							((MainActivity) context).showLoadingView(false);
						}
					}
				}
			}
		});
	}
}
