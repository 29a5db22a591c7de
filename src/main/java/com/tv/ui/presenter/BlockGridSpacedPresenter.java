/*
 * Grid row presenter whose item spacing is always the px30 dimension, replacing the margin that
 * BlockGridPresenter would otherwise pick.
 */
package com.tv.ui.presenter;

import com.tv.R;

public class BlockGridSpacedPresenter extends BlockGridPresenter {
    @Override
    protected int getItemSpacing(RowViewHolder baseViewHolder) {
        BlockGridViewHolder blockViewHolder = (BlockGridViewHolder)baseViewHolder;
        return blockViewHolder.view.getResources().getDimensionPixelOffset(R.dimen.px30);
    }
}
