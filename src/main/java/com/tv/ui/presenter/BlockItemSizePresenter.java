/*
 * Sizes horizontal block items from the block itself rather than from ui_type names.
 * computeItemSizes returns width then height: it uses the block's own width when that is positive,
 * and otherwise a share of containerView's width. Both overrides call it, so the pair is computed
 * again on each lookup.
 */
package com.tv.ui.presenter;

import com.tv.R;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;

public class BlockItemSizePresenter extends BlockBasePresenter2 {
    @Override
    protected int getRowPadding(Block<DisplayItem> block, BlockPresenter.BlockViewHolder vh) {
        int[] itemSize = computeItemSizes(block);
        // Row padding returns the height element and item offset the width; defaults apply only
        // when the block or its ui_type is null.
        return (itemSize != null && itemSize.length == 2) ? itemSize[1] : vh.view.getResources().getDimensionPixelOffset(R.dimen.px240);
    }

    @Override
    protected int getItemOffset(Block<DisplayItem> block, BlockPresenter.BlockViewHolder vh) {
        int[] itemSize = computeItemSizes(block);
        return (itemSize != null && itemSize.length == 2) ? itemSize[0] : vh.view.getResources().getDimensionPixelOffset(R.dimen.px360);
    }
    /**
     * Returns null when the block or its ui_type is null. Heights are truncated, not rounded, so
     * width 300 with ratio 1.5 gives 200.
     */
    private int[] computeItemSizes(Block<DisplayItem> block) {
        int[] sizes = null;
        if (block != null && block.ui_type != null) {
            sizes = new int[2];
            if (block.width > 0) {
                sizes[0] = block.width;
                sizes[1] = (int) (block.width / block.ui_type.ratio());
            } else {
                int paddingLeft = 0;
                int paddingRight = 0;
                int margin = 0;
                if (!block.hasHeads) {
                    // These are the same list and grid padding sets as in BlockGridPresenter,
                    // without the desktop-mode set.
                    paddingLeft = (int) containerView.getResources().getDimension(R.dimen.grid_item_margin_list_h);
                    paddingRight = (int) containerView.getResources().getDimension(R.dimen.grid_item_margin_list_h);
                    margin = (int) containerView.getResources().getDimension(R.dimen.grid_item_margin_list);
                } else {
                    paddingLeft = (int) containerView.getResources().getDimension(R.dimen.grid_block_horizontal_padding_left);
                    paddingRight = (int) containerView.getResources().getDimension(R.dimen.grid_block_horizontal_padding_right);
                    margin = (int) containerView.getResources().getDimension(R.dimen.grid_item_margin);
                }
                int columnCount = block.ui_type.columns();
                // A single-column block is sized as if it had 6 columns. Width 1920, paddings 90
                // and 90 and margin 20 give (1920 - 180 - 100) / 6 = 273, and a ratio of 1.5 gives
                // 182.
                if (columnCount == 1) columnCount = 6;
                int w = (containerView.getWidth() - paddingLeft - paddingRight - margin * (columnCount - 1)) / columnCount;
                int h = (int) (w / block.ui_type.ratio());
                sizes[0] = w;
                sizes[1] = h;
            }
        }
        return sizes;
    }
}
