/*
 * Creates row view holders whose BlockLayout is inflated from the vertical block layout, giving
 * the holder that layout's RecyclerView and this presenter.
 */
package com.tv.ui.presenter;

import android.view.ViewGroup;

import com.tv.R;

public class VerticalBlockPresenter extends BlockPresenter {
    public VerticalBlockPresenter() {
    }

    @Override
    protected BlockViewHolder newViewHolder(ViewGroup parent) {
        BlockLayout blockLayout = new BlockLayout(parent.getContext());
        blockLayout.inflateLayout(R.layout.block_vertical);
        return new BlockViewHolder(blockLayout, blockLayout.getGridView(), this);
    }
}
