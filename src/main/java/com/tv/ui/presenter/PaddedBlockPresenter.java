package com.tv.ui.presenter;

import com.tv.config.R;

/**
 * Block presenter whose items are separated by the px30 dimension.
 */
public class PaddedBlockPresenter extends BlockPresenter {

	@Override
	protected int getItemMarginOverride(BlockViewHolder bvh) {
		// Always returns a non-negative value, so the px30 margin replaces the default margin,
		// though a positive ui_type padding still wins.
		return bvh.view.getResources().getDimensionPixelOffset(R.dimen.px30);
	}

}
