package com.tv.ui.presenter;

import com.tv.core.CoreResources;

/**
 * Forces item spacing to the px30 dimension for every block it binds.
 */
public class BlockGridSpacedPresenter extends BlockGridPresenter {
    @Override
    protected int getItemSpacing(BaseViewHolder baseViewHolder) {
        BlockGridViewHolder blockViewHolder = (BlockGridViewHolder)baseViewHolder;
        return blockViewHolder.view.getResources().getDimensionPixelOffset(CoreResources.DimenRes.px30);
    }
}
