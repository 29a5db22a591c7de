/*
 * Refreshing block grid presenter whose item spacing is the px30 dimension, converted to pixels
 * through the row view's resources.
 */
package com.tv.ui.presenter;

import android.view.View;

import com.tv.R;

public class SpacedPresenter extends RefreshingPresenter {
	public SpacedPresenter() {
	}

	@Override
	protected int getItemSpacing(RowViewHolder pBaseViewHolder) {
		BlockGridViewHolder viewHolder = (BlockGridViewHolder) pBaseViewHolder;
		View mView = viewHolder.view;
		return mView.getResources().getDimensionPixelOffset(R.dimen.px30);

	}

}
