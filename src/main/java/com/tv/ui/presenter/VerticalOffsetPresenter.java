/*
 * Refreshing vertical block presenter that overrides the item margin with the px30 dimension, read
 * in pixels from the holder view's resources.
 */
package com.tv.ui.presenter;

import android.view.View;

import com.tv.R;

public class VerticalOffsetPresenter extends RefreshingVerticalPresenter {
	public VerticalOffsetPresenter() {

	}

	@Override
	protected int getItemMarginOverride(BlockViewHolder pBaseViewHolder) {
		BlockViewHolder viewHolder = pBaseViewHolder;
		View mView = viewHolder.view;
		return mView.getResources().getDimensionPixelOffset(R.dimen.px30);
	}
}
