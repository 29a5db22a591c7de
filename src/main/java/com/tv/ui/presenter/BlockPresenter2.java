/*
 * Builds each row view holder from a BlockLayout inflated with the vertical block layout, handing
 * its RecyclerView and this presenter to the holder.
 */
package com.tv.ui.presenter;

import android.view.ViewGroup;

import com.tv.R;

public class BlockPresenter2 extends BlockPresenter {
    public BlockPresenter2() {
    }

    @Override
    protected BlockViewHolder newViewHolder(ViewGroup parent) {
        BlockLayout blockLayout = new BlockLayout(parent.getContext());
        blockLayout.inflateLayout(R.layout.block_vertical);
        return new BlockViewHolder(blockLayout, blockLayout.getGridView(), this);
    }
}
