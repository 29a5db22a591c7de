/*
 * Binds a Block into one row laid out as a GridLayout, placing each DisplayItem by its x, y, w and
 * h cell spans. createGridViewHolder stores the parent list in rowParent, and bindItem later reads
 * that list's width, resources and adapter count. So creation must come before binding, and
 * setPresenterSelector must come before both. bindItem picks paddings and a margin, derives a card
 * size from the row width and column count, and attaches an ItemAlignmentFacet when the grid has
 * more than one line. unbindItem returns card holders to per-type pools, which bindItem draws from
 * when the card presenter has dynamic height.
 */
package com.tv.ui.presenter;

import android.content.Context;
import androidx.leanback.widget.ItemAlignmentFacet;
import androidx.leanback.widget.Row;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.tv.config.AppSettings;
import com.tv.R;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.view.ChildFocusGridLayout;
import com.tv.ui.view.FocusOrderLayout;
import com.youku.util.log.Logger;

import java.util.ArrayList;

public class BlockGridPresenter extends CustomRowPresenter {

    /**
     * Row holder that keeps the grid, the view type of the last bound block, and a
     * last-in-first-out pool of card holders for each view type.
     */
    public static class BlockGridViewHolder extends RowViewHolder {
        ChildFocusGridLayout gridView;
        Context context;
        int viewType;
        SparseArray<ArrayList<CardPresenter.CardViewHolder>> recycledViews = new SparseArray<ArrayList<CardPresenter.CardViewHolder>>();

        public BlockGridViewHolder(View view, ChildFocusGridLayout gridView) {
            super(view);
            context = view.getContext();
            this.gridView = gridView;
            // A negative padding of half the margin cancels the half-margin each card gets on
            // every side, so cards sit flush with the grid edges. A 20px margin gives -10 padding,
            // 10px on each card side and 20px between neighbours.
            int padding = (int) view.getResources().getDimension(R.dimen.grid_item_margin);
            this.gridView.setPadding(-padding / 2, -padding / 2, -padding / 2, -padding / 2);
        }

        /**
         * The list for a view type is created the first time a holder of that type is pooled.
         */
        public void putRecycledView(CardPresenter.CardViewHolder viewHolder, int viewType) {
            if(recycledViews.get(viewType) == null) {
                recycledViews.put(viewType, new ArrayList<CardPresenter.CardViewHolder>());
            }
            recycledViews.get(viewType).add(viewHolder);
        }

        /**
         * Returns the most recently pooled holder of that type, or null when the type has no list
         * or its list is empty.
         */
        public CardPresenter.CardViewHolder takeRecycledView(int viewType) {
            if(recycledViews.get(viewType) != null && recycledViews.get(viewType).size() > 0) {
                return recycledViews.get(viewType).remove(recycledViews.get(viewType).size() - 1);
            }
            return null;
        }
    }

    /**
     * Must be set through setPresenterSelector before any bind or unbind; both dereference it.
     */
    BasePresenterSelector itemPresenters = null;
    /**
     * Last parent handed to createGridViewHolder. bindItem casts it to RecyclerView and sizes the
     * cards from its width.
     */
    ViewGroup rowParent;
    /**
     * Shared by every row this presenter binds: each bind of a Block overwrites it, and
     * shouldAnimateSelection returns the value from the latest bind.
     */
    private boolean headsEnabled;
    @Override
    protected RowViewHolder createRowViewHolder(ViewGroup parent) {

        RowViewHolder viewHolder = createGridViewHolder(parent);
        return viewHolder;
    }

    protected BlockGridViewHolder createGridViewHolder(ViewGroup parent) {
        this.rowParent = parent;
        // The FocusOrderLayout serves as both the holder's view and its grid.
        ChildFocusGridLayout gridView = new FocusOrderLayout(parent.getContext());
        gridView.setUseDefaultMargins(true);
        gridView.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        gridView.setClipToPadding(false);
        return new BlockGridViewHolder(gridView, gridView);
    }

    @Override
    protected void unbindItem(RowViewHolder rowViewHolder) {
        // Walks the grid's current children and unbinds only those tagged with a CardViewHolder,
        // using the presenter for the stored viewType, then pools them. The child views stay in
        // the grid until the next bind calls removeAllViews.
        super.unbindItem(rowViewHolder);
        BlockGridViewHolder gridHolder = (BlockGridViewHolder) rowViewHolder;
        ViewGroup grid = gridHolder.gridView;
        for(int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if(child.getTag(CardPresenter.viewHoldType) != null) {
                CardPresenter.CardViewHolder cardViewHolder = (CardPresenter.CardViewHolder) child.getTag(CardPresenter.viewHoldType);
                CardPresenter cardPresenter = (CardPresenter) itemPresenters.getPresenter(gridHolder.viewType);
                cardPresenter.onUnbindViewHolder(cardViewHolder);
                gridHolder.putRecycledView(cardViewHolder,  gridHolder.viewType);
            }
        }
    }
    @Override
    protected void bindItem(final RowViewHolder viewHolder, Object item) {

        final BlockGridViewHolder gridHolder = (BlockGridViewHolder) viewHolder;
        View padParent = viewHolder.view;
        // When the row is wrapped, paddings go on the wrapper parent rather than on the grid view.
        if(needsWrapper()) {
            padParent = (View) padParent.getParent();
        }
        Logger.debug("BlockGridPresenter-onBindRowViewHolder", gridHolder.hashCode() + " enter ViewHolder toString "+ gridHolder.toString() + "," +padParent.hashCode() + ", holder instance of ContainerViewHolder? "+viewHolder );
        // Reset first, so an item that is not a Block, or a block that stops early, leaves the
        // type at 0 for unbindItem.
        gridHolder.viewType = 0;
        if (item instanceof Block) {
            Block<DisplayItem> block = (Block<DisplayItem>) item;
            headsEnabled = block.hasHeads;
            int position = block.position;
            // An empty or null item list still binds the header and clears the grid, then stops
            // before filling it.
            if (block.items == null || block.items.size() < 1) {
                super.bindItem(viewHolder, new Row(new androidx.leanback.widget.HeaderItem(0, block.title)));
                gridHolder.gridView.removeAllViews();
                return;
            }

            super.bindItem(viewHolder, new Row(new androidx.leanback.widget.HeaderItem(0, block.title)));


            Logger.info("onBindRowViewHolder", "position:" + position + " GridPresenter after super.onBindRowViewHolder (paddingtop, paddingbottom)=(" + padParent.getPaddingTop() + "," + padParent.getPaddingBottom() + ")");
            gridHolder.gridView.removeAllViews();
            // The column count sets GridLayout's columns and is also the divisor for the card
            // width below.
            int columns = block.ui_type.columns();
            gridHolder.gridView.setColumnCount(columns);

            boolean isLast = false;
            if(position == ((RecyclerView)rowParent).getAdapter().getItemCount()-1) {
                isLast = true;
            }
            Logger.debug("onBindRowViewHolder", headsEnabled + "--hasHeads--position:" + position + ",isLast="+isLast+" openDsm: "+openDsm);
            int paddingLeft = 0;
            int paddingRight = 0;
            int margin = 0;
            // There are three padding sets: list style when the block has no heads, the simple set
            // when the desktop switch and openDsm are both on, and the standard grid set
            // otherwise.
            if(!headsEnabled) {
                paddingLeft = (int) rowParent.getResources().getDimension(R.dimen.grid_item_margin_list_h);
                paddingRight = (int) rowParent.getResources().getDimension(R.dimen.grid_item_margin_list_h);
                margin = (int) rowParent.getResources().getDimension(R.dimen.grid_item_margin_list);
            } else {
                if(AppSettings.isDesktopSwitchOn() && openDsm){
                    paddingLeft = (int) rowParent.getResources().getDimension(R.dimen.simple_grid_block_horizontal_padding_left);
                    paddingRight = (int) rowParent.getResources().getDimension(R.dimen.simple_grid_block_horizontal_padding_right);
                    margin = (int) rowParent.getResources().getDimension(R.dimen.simple_grid_item_margin);
                }else{
                    paddingLeft = (int) rowParent.getResources().getDimension(R.dimen.grid_block_horizontal_padding_left);
                    paddingRight = (int) rowParent.getResources().getDimension(R.dimen.grid_block_horizontal_padding_right);
                    margin = (int) rowParent.getResources().getDimension(R.dimen.grid_item_margin);
                }
            }
            // A non-negative value from the getItemSpacing hook replaces that margin; the base
            // hook returns -1, so only subclasses change it.
            if(getItemSpacing(viewHolder) >= 0) {
                margin = getItemSpacing(viewHolder);
            }

            // A positive ui_type padding wins over both. A value of 30 is looked up as the px30
            // dimension, and if that lookup gives 0 the earlier margin stays.
            if(block.ui_type.padding() > 0) {
                int itemSpacing = resolvePxDimen(gridHolder.view.getContext(), block.ui_type.padding());
                if(itemSpacing > 0)margin = itemSpacing;
            }

            // Each card gets an equal share of the width left after padding and inner gaps, using
            // integer division. Width 1920, paddings 90 and 90, margin 20 and 6 columns give (1920
            // - 180 - 100) / 6 = 273, and a ratio of 1.5 then gives (int)(182 + 0.5) = 182.
            int cardWidth = (rowParent.getWidth() - paddingLeft - paddingRight - margin * (columns - 1)) / columns;
            int cardHeight = (int) (cardWidth / block.ui_type.ratio() + 0.5f);

            // The same block picks the card presenter and its index, and that index becomes the
            // view type used for pooling. The size is set before the presenter is asked for any
            // card height.
            final  CardPresenter cardPresenter = (CardPresenter) itemPresenters.getPresenter(block);
            gridHolder.viewType = itemPresenters.indexOf(block);
            cardPresenter.setSize(cardWidth, cardHeight);

            int maxRows = 0;
            // The first item's height is used as the height of every grid line in the alignment
            // and content-size math below.
            int defaultCardHeight = cardPresenter.getCardHeight(rowParent.getContext(), block.items.get(0));

            // "rows" holds h * 1000 + y for items below the first row, -1 otherwise
            for (int idx = 0; idx < block.items.size(); idx++) {
                    // Items without a ui_type are skipped. For the rest, maxRows tracks the
                    // largest starting row y, and an item at y 2 with h 1 stores 2001.
                    if(block.items.get(idx).ui_type != null){
                        DisplayItem displayItem = block.items.get(idx);
                        int rows = displayItem.ui_type.y();
                        if (rows > maxRows) {
                            maxRows = rows;
                        }
                        if(rows == 0){
                            displayItem.ui_type.put("rows", "-1");
                        }else{
                            displayItem.ui_type.put("rows",""+(rows+ displayItem.ui_type.h()*1000));
                        }
                    }
            }
            {
                // Lines are counted as the largest starting row plus one; an item's height span h
                // adds no lines.
                maxRows = maxRows + 1;
                int  totalLines = 0;
                totalLines = maxRows;
                    // calc the max height of all cards.
                int totalGridHeight = totalLines*defaultCardHeight + (totalLines-1)*margin;
                    // start to calc and set alignment info.
                if(maxRows > 1) {
                    // Two lines of height 182 with margin 20 give totalGridHeight 2 * 182 + 20 =
                    // 384. The array holds 2 * lines + 1 defs: slot 0 aligns the row at its
                    // middle, slots 1 to lines hold the first set, and the rest hold the second
                    // set.
                    final ItemAlignmentFacet.ItemAlignmentDef[] alignments = new ItemAlignmentFacet.ItemAlignmentDef[totalLines*2+1];
                    ItemAlignmentFacet alignment = new ItemAlignmentFacet();
                    ItemAlignmentFacet.ItemAlignmentDef matchParent = new ItemAlignmentFacet.ItemAlignmentDef();
                    matchParent.setItemAlignmentOffset(0);
                    matchParent.setItemAlignmentOffsetPercent(50.0f);
                    alignments[0] = matchParent;

                    int titleHeight = (int) rowParent.getResources().getDimension(R.dimen.grid_block_title_height);
                    // The block's in_parent_pos picks the scheme. begin aligns on each line's top,
                    // end shifts offsets so the last line sits at zero, and anything else,
                    // including a missing value, centres the grid and adds the title height when
                    // there is a title.
                    String pos = (String) block.ui_type.get("in_parent_pos");
                    //first calc rect1, set the align's value use center_value, let cardview's center to the center of blockview
                    for (int line = 0; line < totalLines; line++) {

                        ItemAlignmentFacet.ItemAlignmentDef alignChld = new ItemAlignmentFacet.ItemAlignmentDef();
                        // Each def targets the child view whose id is 101000 plus the line index.
                        alignChld.setItemAlignmentFocusViewId(101000 + line);
                        if (!TextUtils.isEmpty(pos) && pos.equals("begin")) {
                            alignChld.setItemAlignmentOffset(line * defaultCardHeight + line * margin);
                        } else if (!TextUtils.isEmpty(pos) && pos.equals("end")) {
                            alignChld.setItemAlignmentOffset(line * defaultCardHeight + line * margin - (totalGridHeight - defaultCardHeight));
                        } else {
                            if(TextUtils.isEmpty(block.title)){

                                alignChld.setItemAlignmentOffset(line * defaultCardHeight + line * margin - (margin / 2) - (totalGridHeight / 2 - defaultCardHeight / 2));
                            }else{
                                alignChld.setItemAlignmentOffset(line * defaultCardHeight + titleHeight + line * margin - (margin / 2) - (totalGridHeight / 2 - defaultCardHeight / 2));
                            }
                        }
                        alignments[line + 1] = alignChld;
                    }

                    //second calc rect2, set the align's value use center_value, let cardview's center to the bottom of blockview
                    for (int row = 0; row < totalLines; row++) {
                        ItemAlignmentFacet.ItemAlignmentDef alignChld = new ItemAlignmentFacet.ItemAlignmentDef();
                        // The second set uses ids 102000 plus the row. begin and end give the same
                        // offsets as the first set, while the centred case adds half a card
                        // height, so row 0 gets -111 + 91 = -20.
                        alignChld.setItemAlignmentFocusViewId(102000 + row);
                        if (!TextUtils.isEmpty(pos) && pos.equals("begin")) {
                            alignChld.setItemAlignmentOffset(row * defaultCardHeight + row * margin);
                        } else if (!TextUtils.isEmpty(pos) && pos.equals("end")) {
                            alignChld.setItemAlignmentOffset(row * defaultCardHeight + row * margin - (totalGridHeight - defaultCardHeight));
                        } else {
                            if(TextUtils.isEmpty(block.title)){
                                alignChld.setItemAlignmentOffset(row * defaultCardHeight + row * margin - (margin / 2) - (totalGridHeight / 2 - defaultCardHeight / 2) + defaultCardHeight / 2);
                            }else{
                                alignChld.setItemAlignmentOffset(row * defaultCardHeight + titleHeight + row * margin - (margin / 2) - (totalGridHeight / 2 - defaultCardHeight / 2) + defaultCardHeight / 2);
                            }
                        }
                        alignments[row + totalLines + 1] = alignChld;
                    }

                    alignment.setAlignmentDefs(alignments);
                    // The facet goes on the holder's wrapper view; a single-line grid takes the
                    // other branch and sets no facet here.
                    gridHolder.wrapper.setFacet(ItemAlignmentFacet.class, alignment);
                }else{
                    // In a single-line grid, every item with a ui_type is marked rows -1.
                    for (int idx = 0; idx < block.items.size(); idx++) {
                        if(block.items.get(idx).ui_type != null){
                            DisplayItem displayItem = block.items.get(idx);
                           displayItem.ui_type.put("rows","-1");
                        }
                    }
                }
            }

            // Top padding defaults to the margin; the first row and titled rows replace it with
            // dedicated dimensions.
            int paddingTop = margin;
            if(position == 0 ){
                if(AppSettings.isDesktopSwitchOn() && openDsm){
                    Logger.info("onBindRowViewHolder", "VerticalGridView position:" + position + " title:"+block.title+", Config.isDSMDesktop() && openDsm");
                    paddingTop = rowParent.getResources().getDimensionPixelOffset(R.dimen.simple_grid_block_vertical_padding);
                }else{
                    // Outside desktop mode the first row uses px30, unless cibnBuild is set, in
                    // which case it uses the item margin that matches the block's hasHeads.
                    if (!AppSettings.cibnBuild) {
                        paddingTop = rowParent.getResources().getDimensionPixelOffset(R.dimen.px30);
                    }else{
                        paddingTop = rowParent.getResources().getDimensionPixelOffset(block.hasHeads ? R.dimen.grid_item_margin : R.dimen.grid_item_margin_list);
                    }
                }
            }
            else{
                if (AppSettings.isDesktopSwitchOn() && openDsm) {
                    if (TextUtils.isEmpty(block.title)) {
                        Logger.info("onBindRowViewHolder", "VerticalGridView position:" + position + " title:" + block.title + ", TextUtils.isEmpty(block.title)");
                        paddingTop = rowParent.getResources().getDimensionPixelOffset(
                                R.dimen.simple_grid_item_margin);;

                    } else {
                        paddingTop = rowParent.getResources().getDimensionPixelOffset(R.dimen.simple_grid_block_vertical_padding);
                    }
                    if(isLast) {
                        Logger.info("onBindRowViewHolder", "VerticalGridView position: isLast" + position + " title:" + block.title + ", TextUtils.isEmpty(block.title)");
                    }
                } else {
                    // Outside desktop mode, a later row gets the larger vertical padding only when
                    // it has a title.
                    if (!TextUtils.isEmpty(block.title)) {
                        paddingTop = rowParent.getResources().getDimensionPixelOffset(R.dimen.grid_block_vertical_padding);
                    }
                }
            }
            Logger.info("onBindRowViewHolder", "VerticalGridView position:" + position + " title:"+block.title+", (paddingTop, paddingBottom)=(" + paddingTop + ",0)");

            // Bottom padding is always 0 here.
            padParent.setPadding(paddingLeft, paddingTop, paddingRight, 0);

            for (int idx = 0; idx < block.items.size(); idx++) {
                if (block.items.get(idx).ui_type != null) {
                    DisplayItem displayItem = block.items.get(idx);
                    // Position is the index in the full list, so skipped items still take up an
                    // index.
                    displayItem.position = idx;
                    displayItem.width = -1;
                    displayItem.height = -1;
                    displayItem.calwidth = false;
                    displayItem.itemMargin = margin;
                    displayItem.baseWidth = cardWidth;
                    CardPresenter.CardViewHolder viewHolder2 = null;
                    // Pooled holders are reused only for dynamic-height presenters; for any other
                    // presenter a new holder is created on every bind.
                    if(cardPresenter.isDynamicHeight()) {
                        viewHolder2 = gridHolder.takeRecycledView(gridHolder.viewType);
                    }
                    if(viewHolder2 == null) {
                        viewHolder2 = (CardPresenter.CardViewHolder) cardPresenter.onCreateViewHolder(gridHolder.gridView);
                    }
                    cardPresenter.onBindViewHolder(viewHolder2, displayItem);
                    Logger.debug("sjjj", "onBindViewHolder:" + idx);
                    View itemView = viewHolder2.view;

                    int x = displayItem.ui_type.x();
                    int w = displayItem.ui_type.w();
                    final int y = displayItem.ui_type.y();
                    final int h = displayItem.ui_type.h();
                    GridLayout.Spec columnSpec = GridLayout.spec(x, w);
                    GridLayout.Spec rowSpec = GridLayout.spec(y, h);
                    // The card view's existing layout params must already be
                    // GridLayout.LayoutParams, or this cast throws; they are changed in place.
                    GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) itemView.getLayoutParams();
                    new GridLayout.LayoutParams(rowSpec, columnSpec);

                    // The spanned size adds the inner gaps: w 2, card width 273 and margin 20 give
                    // 273 * 2 + 20 = 566.
                    layoutParams.width = cardPresenter.getCardWidth(rowParent.getContext(), displayItem) * w + (w - 1) * margin;
                    layoutParams.height = cardPresenter.getCardHeight(rowParent.getContext(), displayItem) * h + (h - 1) * margin;
                    layoutParams.columnSpec = columnSpec;
                    layoutParams.rowSpec = rowSpec;
                    layoutParams.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
                    // Grid padding is set to minus half the current margin for every item,
                    // matching the half-margin each card gets.
                    gridHolder.gridView.setPadding(-margin / 2, -margin / 2, -margin / 2, -margin / 2);
                    // A failing addView is logged and skipped; the item still gets its content
                    // size and click listener.
                    try {
                        gridHolder.gridView.addView(itemView, layoutParams);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ViewGroup.LayoutParams layoutParams2 =viewHolder2.getContentView().getLayoutParams();
                    layoutParams2.width = cardWidth * w + (w - 1) * margin;
                    // Content height spans h default-height lines with their gaps, then subtracts
                    // the difference between the default and computed heights. Default 200,
                    // computed 182, h 2 and margin 20 give 420 - 18 = 402.
                    layoutParams2.height = (defaultCardHeight * h + (h - 1) * margin) - (defaultCardHeight - cardHeight);
                    final  CardPresenter.CardViewHolder finalViewHolder = viewHolder2;
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click passes the card holder, the view's view_item tag and the row
                            // holder to the row's click listener, which is read at click time.
                            gridHolder.getClickListener().onItemAction(finalViewHolder, v.getTag(R.id.view_item), gridHolder, null);
                        }
                    });
                }

            }
        }


    }

    /**
     * Looks the value up as a dimen named px plus the number, so 30 becomes px30. An unknown name
     * gives id 0, whose lookup throws Resources.NotFoundException; that exception is caught and 0
     * is returned.
     */
    private int resolvePxDimen(Context context, int px3) {
        int px = 0;
        try {
            String dimenName = "px" + px3;
            int dimenId = context.getResources().getIdentifier(dimenName, "dimen", context.getPackageName());
            px = context.getResources().getDimensionPixelOffset(dimenId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return px;
    }

    /**
     * Subclass hook for a fixed item spacing; a negative value keeps the margin chosen in
     * bindItem.
     */
    protected int getItemSpacing(RowViewHolder baseViewHolder) {
        return -1;
    }

    public void setPresenterSelector(BasePresenterSelector selector) {
        itemPresenters =selector;
    }

    @Override
    protected boolean shouldAnimateSelection(){
      return headsEnabled;
    }

}
