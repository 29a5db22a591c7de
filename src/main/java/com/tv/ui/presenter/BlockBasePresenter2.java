/*
 * Builds the view holder for a horizontally scrolling block row and supplies its size values.
 * newViewHolder inflates the row layout into a BlockLayout and ties the inner grid's scroll state
 * to KeyNavigationHelper. It also installs a focus-search listener: when focus moves from the
 * parent list's second row in direction 33, it hands focus to the first row's series title grid or
 * episode grid and restores that grid's stored selection. getRowPadding and getItemOffset pick a
 * dimension resource from the block's ui_type name, falling back to px100.
 */
package com.tv.ui.presenter;

import android.content.Context;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tv.R;
import com.tv.KeyNavigationHelper;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.view.SeriesLayout;
import com.tv.ui.widget.BrowseFrameLayout;
import com.youku.util.log.Logger;

public class BlockBasePresenter2 extends BlockPresenter {
    protected int getLayoutResId() {
        return R.layout.block_horizontal;
    }

    @Override
    protected BlockViewHolder newViewHolder(final ViewGroup parent) {
        // Created as a BlockLayout so it can inflate and expose its grid, but typed as
        // BrowseFrameLayout, which is where the focus-search listener is attached.
        BrowseFrameLayout blockLayout = new BlockLayout(parent.getContext());
        ((BlockLayout)blockLayout).inflateLayout(getLayoutResId());
        HorizontalGridView gridView = (HorizontalGridView)blockLayout.findViewById(R.id.block_content);
        if(gridView != null) {
            gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                    // Each scroll-state change is passed on. Key navigation is then switched on
                    // while the grid is dragging or settling, and off once it reaches
                    // SCROLL_STATE_IDLE.
                    KeyNavigationHelper.dispatchKey(i);
                    if (i == RecyclerView.SCROLL_STATE_IDLE) {
                        KeyNavigationHelper.setEnabled(false);
                    } else {
                        KeyNavigationHelper.setEnabled(true);
                    }
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int i, int i2) {
               }
            });
        }

        blockLayout.setOnFocusSearchListener(new androidx.leanback.widget.BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View view, int i) {
                View result = null;
                // The listener assumes the parent given to newViewHolder is a VerticalGridView;
                // any other parent makes this cast throw on the first focus search.
                VerticalGridView verticalGridView = ((VerticalGridView)parent);
                int selectPos = ((VerticalGridView)parent).getSelectedPosition();
                if(selectPos==1 && i==33) {
                    RecyclerView.ViewHolder recyclerView = verticalGridView.findViewHolderForAdapterPosition(0);
                    HorizontalGridView blockTitle = (HorizontalGridView)verticalGridView.getChildAt(0).findViewById(R.id.detail_series_title);
                    HorizontalGridView blockView = (HorizontalGridView)verticalGridView.getChildAt(0).findViewById(R.id.detail_series_content);
                    // The title grid is preferred when it is visible, then the episode grid; if
                    // neither is found and visible, the result stays null.
                    if(blockTitle!=null && blockTitle.getVisibility()== View.VISIBLE) {
                        Logger.debug("onFocusSearch999","viewHolderForAdapterPosition:" + recyclerView + "--");
                        // The selection is set from SeriesLayout's static field before the grid is
                        // returned, so focus lands on the stored title position.
                        blockTitle.setSelectedPosition(SeriesLayout.selectedTitle);
                        result = blockTitle;
                    }else if(blockView!=null && blockView.getVisibility()== View.VISIBLE) {
                        Logger.debug("onFocusSearch999","viewHolderForAdapterPosition:" + recyclerView + "--");
                        blockView.setSelectedPosition(SeriesLayout.selectedEpisode);
                        result = blockView;
                    }
                }
                Logger.debug("onFocusSearch999","position:" + selectPos + "--" + view + "--" + i + "--" + String.valueOf(parent) + "--");
                return result;
            }
        });
        return new BlockViewHolder((BlockLayout) blockLayout, ((BlockLayout)blockLayout).getGridView(), this);
    }

    @Override
    protected boolean isFixedWidth() {
        return false;
    }

    @Override
    protected int getRowPadding(Block<DisplayItem> block, BlockPresenter.BlockViewHolder vh) {
        String name = block.ui_type.name();
        Logger.debug("BlockBasePresenter", "getItemPresenterHeight:" + name);
        return "block_grid_star_h".equals(name) ? vh.view.getContext().getResources().getDimensionPixelOffset(R.dimen.px310) : "block_grid_classic_h".equals(name) ? vh.view.getContext().getResources().getDimensionPixelOffset(R.dimen.px360) : "block_grid_classich_h".equals(name) ? vh.view.getContext().getResources().getDimensionPixelOffset(R.dimen.px278) : "block_grid_classic_sh".equals(name) ? vh.view.getContext().getResources().getDimensionPixelOffset(R.dimen.px216) : vh.view.getContext().getResources().getDimensionPixelOffset(R.dimen.px100);
    }

    @Override
    protected int getItemOffset(Block<DisplayItem> block, BlockPresenter.BlockViewHolder vh) {
        String name = block.ui_type.name();
        Logger.debug("BlockBasePresenter", "getItemPresenterWidth:" + name);
        return "block_grid_star_h".equals(name) ? vh.view.getContext().getResources().getDimensionPixelOffset(R.dimen.px254) : "block_grid_classich_h".equals(name) ? vh.view.getContext().getResources().getDimensionPixelOffset(R.dimen.px492) : "block_grid_classic_h".equals(name) ? vh.view.getContext().getResources().getDimensionPixelOffset(R.dimen.px240) : "block_grid_classic_sh".equals(name) ? vh.view.getContext().getResources().getDimensionPixelOffset(R.dimen.px385) : vh.view.getContext().getResources().getDimensionPixelOffset(R.dimen.px100);
    }

    @Override
    protected int getPaddingLeft(Context context) {
        return super.getPaddingLeft(context);
    }

    @Override
    protected int getPaddingVertical(Context context) {
        return super.getPaddingVertical(context);
    }

    @Override
    protected int getPaddingRight(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.px0);
    }
}
