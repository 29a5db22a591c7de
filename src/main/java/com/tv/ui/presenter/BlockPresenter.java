/*
 * Turns a Block model, or a plain ListRow, into one row whose items sit in a leanback
 * HorizontalGridView or VerticalGridView. A subclass supplies the row holder through
 * newViewHolder. createRowViewHolder2 then records the parent list as containerView, and
 * setupRowViewHolder attaches a BlockItemPresenter bridge adapter and the grid listeners. bindItem
 * uses containerView and presenterSelector to work out paddings, item margin, item size, grid
 * height and per-row alignment sections, then fills the grid. Row selection and focus changes find
 * the child at the grid's selected position and pass it to the row's select listener.
 * setPresenterSelector must run before a Block is bound, and a row holder must be created first so
 * that containerView is set.
 */
package com.tv.ui.presenter;

import android.content.Context;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ItemAlignmentFacet;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tv.config.AppSettings;
import com.tv.config.R;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.youku.util.log.Logger;

import java.util.HashMap;

/**
 * Presents a Block as a row backed by a horizontal or vertical grid of its items.
 */
public class BlockPresenter extends CustomRowPresenter {
	
    /**
     * Tag for the Log and Logger calls in this class.
     */
    private static final String TAG = BlockPresenter.class.getSimpleName();
	/**
	 * Chooses the CardPresenter for a Block in bindItem; when it is null, binding a Block sets
	 * nothing beyond the early checks.
	 */
	protected PresenterSelector presenterSelector = null;
    /**
     * Parent passed to the last createRowViewHolder2 call, shared by every row; bindItem casts it
     * to RecyclerView to count rows and reads its width and resources, so it must be set before
     * any bind.
     */
    protected View containerView;
    private PresenterSelector rowSelector;
    private boolean isEnabled = true;
    /**
     * Overwritten on each Block bind, so it reflects the most recently bound block for every row
     * using this presenter; shouldAnimateSelection returns it.
     */
    private boolean hasHeads;
    private int defaultPosition = -1;

    private boolean focusable = true;
    private boolean scrollable = true;
    /**
     * columnCount and hasPadding are stored by the constructor; bindItem takes its column count
     * from block.ui_type instead.
     */
    private int columnCount;
    private boolean hasPadding;
    /**
     * Maximum recycled views per item presenter, read by BlockItemPresenter.onAddPresenter when
     * the bridge adapter registers a presenter.
     */
    private HashMap<Presenter, Integer> recycleCounts = new HashMap<Presenter, Integer>();
    /**
     * Row view holder holding the block's grid and the adapter of its items.
     */
    public static class BlockViewHolder extends RowViewHolder {
        /**
         * Expected to be a HorizontalGridView or VerticalGridView; other RecyclerView types get no
         * listeners, layout or alignment from this presenter.
         */
        public final RecyclerView       gridView;
        final BlockPresenter            presenter;
        /**
         * Assigned in setupRowViewHolder rather than the constructor, so it is null until the
         * holder has been set up.
         */
        public ItemBridgeAdapter                       adapter;

        public BlockViewHolder(View rootView, RecyclerView gridView, BlockPresenter presenter) {
            super(rootView);
            this.gridView = gridView;
            this.presenter = presenter;
            // Horizontal grids start scrollable and vertical ones start with scrolling off;
            // onRowSelected later sets both to follow row selection.
            if (this.gridView instanceof HorizontalGridView) {
                HorizontalGridView horizontalGridView = (HorizontalGridView) this.gridView;
                horizontalGridView.setScrollEnabled(true);
            } else if (this.gridView instanceof VerticalGridView) {
                VerticalGridView verticalGridView = (VerticalGridView) this.gridView;
                verticalGridView.setScrollEnabled(false);
            }
        }

        public final RecyclerView getGridView() {
            return gridView;
        }

        /**
         * Returns the bridge adapter, null before setupRowViewHolder has run.
         */
        public final ItemBridgeAdapter getAdapter2() {
            return adapter;
        }
    }

    @Override
	protected RowViewHolder createRowViewHolder(ViewGroup parent) {
        // Routes through createRowViewHolder2 so the parent is recorded as containerView before
        // the subclass builds the holder.
        return createRowViewHolder2(parent);
    }

    /**
     * Stores the column count and padding flag; neither feeds the layout done in bindItem.
     */
    public BlockPresenter(int columns, boolean hasPadding) {
        columnCount = columns;
        this.hasPadding = hasPadding;
    }

    public BlockPresenter() {
        // Defaults to two columns and no padding.
        this(2);
    }

    public BlockPresenter(int columns) {
        this(columns, false);
    }

    @Override
	protected void setupRowViewHolder(final RowViewHolder holder) {
        // The base setup runs first; the cast requires the holder to come from newViewHolder.
        super.setupRowViewHolder(holder);

        final BlockViewHolder viewHolder = (BlockViewHolder) holder;
        @SuppressWarnings("unused")
		Context context = viewHolder.view.getContext();
        // One bridge adapter per row holder, kept across binds; bindItem only swaps the
        // ArrayObjectAdapter it wraps.
        viewHolder.adapter = new BlockItemPresenter(viewHolder);

        setupListeners(viewHolder.gridView, viewHolder);
    }

    /**
     * set listeners for the RecyclerView with ViewHolder
     */
    private void setupListeners(final RecyclerView view, final BlockViewHolder holder) {
        // Only the two leanback grid types get listeners; any other grid reports neither selection
        // nor unhandled keys.
        if (view instanceof HorizontalGridView) {
            final HorizontalGridView gridView = (HorizontalGridView) view;
            gridView.setOnChildSelectedListener(new OnChildSelectedListener() {

                @Override
                public void onChildSelected(ViewGroup parent,
                        View view, int position, long id) {
                    // Each selection change inside a horizontal row is passed straight on to the
                    // row's select listener with the chosen child.
                    notifyChildSelected(holder, view, true);
                }
            });
            gridView.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {

                @Override
                public boolean onUnhandledKey(KeyEvent event) {
                    // Keys the grid does not consume go to the row's key listener with the row
                    // view as source; without a listener this returns false so the event keeps
                    // propagating.
                    return holder.getKeyListener() != null
                            && holder.getKeyListener().onKey(holder.view, event.getKeyCode(),
                                    event);
                }
            });
        } else if (view instanceof VerticalGridView) {
            final VerticalGridView gridView = (VerticalGridView) view;
            // The vertical grid's selection listener does nothing, so moving between its children
            // reports selection only through updateChildFocus and notifySelectionChanged.
            gridView.setOnChildSelectedListener(new OnChildSelectedListener() {

                @Override
                public void onChildSelected(ViewGroup parent,
                        View view, int position, long id) {
                }
            });

			gridView.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {

				@Override
                public boolean onUnhandledKey(KeyEvent event) {
                    // Same key forwarding as the horizontal case.
                    return holder.getKeyListener() != null
                            && holder.getKeyListener().onKey(holder.view, event.getKeyCode(), event);
                }
            });
        }
    }

    /**
     * set the recycle count for the held data classified by a Presenter
     */
    public void setItemRecycleCount(Presenter presenter, int count) {
        // A later call for the same presenter replaces the count; it only affects pools configured
        // after the call, since onAddPresenter reads it.
        recycleCounts.put(presenter, count);
    }

    /**
     * get the recycle count set for the presenter's data, 20 if none was set
     */
    public int getItemRecycleCount(Presenter presenter) {
        // Presenters with no stored count get 20 recycled views.
        return recycleCounts.containsKey(presenter) ? recycleCounts.get(presenter) : 20;
    }

    /**
     * bridge adapter for the items shown in the grid of a block
     */
    class BlockItemPresenter extends ItemBridgeAdapter {
        /**
         * Row holder this adapter serves; click callbacks report it and its item as the parent
         * row.
         */
        BlockViewHolder holder;

        BlockItemPresenter(final BlockViewHolder holder) {
            this.holder = holder;
        }

        @Override
        protected void onCreate(final ItemBridgeAdapter.ViewHolder vh) {
            final View view = vh.itemView;
            if (view instanceof ViewGroup) {
            }
        }

        @Override
        public void onBind(final ItemBridgeAdapter.ViewHolder vh) {
            // The click listener is wired only if the row has one at bind time; a row listener set
            // afterwards takes effect on the next bind.
            if (holder.getClickListener() != null) {
                vh.getViewHolder().view.setOnClickListener(new View.OnClickListener() {

                    @Override
					public void onClick(View v) {
                        // The bridge holder is looked up from the grid at click time, so the
                        // reported item is whatever is bound to that view at that moment.
                        ItemBridgeAdapter.ViewHolder vh2 = (ItemBridgeAdapter.ViewHolder) holder.gridView
								.getChildViewHolder(vh.itemView);
                        // Checked again because the row's click listener can be removed after the
                        // item was bound.
                        if (holder.getClickListener() != null) {
                            holder.getClickListener().onItemAction(vh.getViewHolder(),
									vh2.getItem(), holder, holder.getItem());
                        }
                    }
                });
            }
        }

        @Override
        public void onUnbind(ItemBridgeAdapter.ViewHolder vh) {
            // Clears the item's click listener only while the row has a click listener, matching
            // the condition under which onBind set it.
            if (holder.getClickListener() != null) {
                vh.getViewHolder().view.setOnClickListener(null);
            }
        }

        @Override
        public void onAttachedToWindow(ItemBridgeAdapter.ViewHolder vh) {
            // Each item view takes on the row's activation state as it is attached.
            holder.applyActivation(vh.itemView);
        }

        @Override
        public void onAddPresenter(Presenter presenter, int size) {
            // The second argument is used as the view type of the shared recycled pool, so each
            // presenter gets its own cap; with setPresenterSelector, the presenter at index 4 is
            // capped at 10.
            holder.getGridView().getRecycledViewPool().setMaxRecycledViews(size, getItemRecycleCount(presenter));
        }
    }

    /**
     * delegate notification events of changed of selection of sub-items to observers.
     */
    private void notifyChildSelected(BlockViewHolder holder, View child, boolean selected) {
        // The child's holder is only looked up for a non-null child.
        RecyclerView.ViewHolder childViewHolder2 = child != null ? holder.gridView.getChildViewHolder(child)
                : null;
        if (child != null) {
            ItemBridgeAdapter.ViewHolder childViewHolder = (ItemBridgeAdapter.ViewHolder) childViewHolder2;
            if (holder.getSelectListener() != null) {
				holder.getSelectListener().onItemSelected(childViewHolder.getViewHolder(),
						childViewHolder.getItem(), holder, holder.getItem());
            }
        } else {
            if (holder.getSelectListener() != null) {
                // A null child is reported as a null item holder and null item along with the row,
                // telling listeners that no child is selected.
                holder.getSelectListener().onItemSelected(null, null, holder, holder.getItem());
            }
        }
    }

    /**
     * create the row ViewHolder. This method should be overridden in order to put in a real
     * RecyclerView with a real ViewHolder.
     */
    protected BlockViewHolder newViewHolder(ViewGroup parent) {
        // Always returns null here; subclasses must return a BlockViewHolder built around a real
        // grid, because createRowViewHolder2 uses the result directly.
        return null;
    }

    protected BlockViewHolder createRowViewHolder2(ViewGroup parent) {
        // Overwritten on every row creation, so the last parent wins for all rows.
        containerView = parent;
        // Delegates construction to the subclass hook.
        BlockViewHolder vh = newViewHolder(parent);
        Log.d(TAG, "BlockBasePresenter createRowViewHolder vh.hashCode()=" + vh.hashCode());
        return vh;
    }

    @Override
	protected void notifySelectionChanged(RowViewHolder holder, boolean selected) {
        // Reads the child at the grid's selected position; it is null when that position is not
        // laid out or the grid type is neither leanback grid.
        final BlockViewHolder viewHolder = (BlockViewHolder) holder;
        ItemBridgeAdapter.ViewHolder vh = null;
        if (viewHolder.gridView instanceof HorizontalGridView) {
            HorizontalGridView gridView = (HorizontalGridView) viewHolder.gridView;
            vh = (ItemBridgeAdapter.ViewHolder) viewHolder.gridView.findViewHolderForPosition(gridView
                    .getSelectedPosition());
        } else if (viewHolder.gridView instanceof VerticalGridView) {
            VerticalGridView gridView = (VerticalGridView) viewHolder.gridView;
            vh = (ItemBridgeAdapter.ViewHolder) viewHolder.gridView.findViewHolderForPosition(gridView
                    .getSelectedPosition());
        }

        // With no laid-out selected child the base class handles the change; with a child, only
        // selection is reported and deselection sends nothing.
        if (vh == null) {
            super.notifySelectionChanged(holder, selected);
        } else if (selected) {
            if (holder.getSelectListener() != null) {
				holder.getSelectListener().onItemSelected(vh.getViewHolder(), vh.getItem(), viewHolder,
						viewHolder.getItem());
            }
        }
    }

    @Override
    protected void updateFocusState(RowViewHolder holder, boolean selected) {
        BlockViewHolder mViewHolder = (BlockViewHolder) holder;
        // Base focus handling runs before the selected child is reported.
        super.updateFocusState(holder, selected);
        updateChildFocus(mViewHolder);
    }

    private void updateChildFocus(BlockViewHolder holder) {
        // The row's selected child is reported only while the row is selected.
        if (holder.isSelected() && holder.isSelected()) {
            if (rowSelector != null) {
            }
            // Finds the child at the grid's selected position the same way notifySelectionChanged
            // does.
            ItemBridgeAdapter.ViewHolder vh = null;
            if (holder.gridView instanceof HorizontalGridView) {
                HorizontalGridView gridView = (HorizontalGridView) holder.gridView;
                vh = (ItemBridgeAdapter.ViewHolder) holder.gridView
                        .findViewHolderForPosition(gridView.getSelectedPosition());
            } else if (holder.gridView instanceof VerticalGridView) {
                VerticalGridView gridView = (VerticalGridView) holder.gridView;
                vh = (ItemBridgeAdapter.ViewHolder) holder.gridView
                        .findViewHolderForPosition(gridView.getSelectedPosition());
            }
            // When no child is laid out at the selected position, a null child is passed, which
            // notifyChildSelected reports as no item.
            notifyChildSelected(holder, vh == null ? null : vh.itemView, false);
        } else {
            if (rowSelector != null) {
            }
        }
    }

    @Override
    protected void updateSelection(RowViewHolder holder, boolean selected) {
        BlockViewHolder mViewHolder = (BlockViewHolder) holder;
        // Base selection handling runs before the selected child is reported.
        super.updateSelection(holder, selected);
        updateChildFocus(mViewHolder);
    }

    @Override
	protected void bindItem(RowViewHolder holder, Object item) {
        // A Block is laid out in full here; any other item is treated as a ListRow and its adapter
        // is shown as is.
        BlockViewHolder viewHolder = (BlockViewHolder) holder;
        // Padding set below goes on rootView, which may become the wrapper.
        View rootView = holder.view;
        // With a wrapper view, padding is applied to the wrapper, the parent of holder.view, instead
        // of to the row view itself.
        if (needsWrapper()) {
            rootView = (View) rootView.getParent();
        }
        Logger.debug("BlockBasePresenter-onBindRowViewHolder", viewHolder.hashCode()
                + " enter ViewHolder toString " + viewHolder.toString() + ","
                + rootView.hashCode() + ", holder instance of ContainerViewHolder? " + holder);
        // Everything from header to alignment is rebuilt per bind and depends on containerView and
        // presenterSelector being set.
        if (item instanceof Block) {
            Block block = (Block) item;
            hasHeads = block.hasHeads;
            int position = block.position;
            // True when this block is the last row of the container; e.g. with 5 rows, position 4
            // gives true.
            boolean isLast = (position == (((RecyclerView) containerView).getAdapter()
                    .getItemCount() - 1));
            Logger.debug("BlockBasePresenter-onBindRowViewHolder", viewHolder.hashCode() + ","
                    + hasHeads + "--hasHeads--position:" + position + "," + rootView.hashCode());
            // "begin" and "end" select the first-block and last-block alignment formulas below;
            // any other value uses the centered ones.
            String pos = (String) block.ui_type.get("in_parent_pos");

            // An empty block returns before the header, adapter or padding are set.
            if (block.items == null || block.items.size() < 1) {
                return;
            }
            // openDsm is inherited and, together with AppSettings.isDesktopSwitchOn, picks the
            // simple-grid dimensions.
            Logger.debug(TAG, "openDsm = " + openDsm);
            if (presenterSelector != null) {

                // The selector must return a CardPresenter for a Block, or this cast throws.
                CardPresenter dispPresenter = (CardPresenter) presenterSelector.getPresenter(block);

                // update header/title info
                super.bindItem(holder, new Row(new HeaderItem(0L, block.title)));
                Logger.info(
                        "onBindRowViewHolder",
                        viewHolder.hashCode() + ",title:" + block.title
                                + " position:" + position
                                + " CustomRowPresenter after super.onBindRowViewHolder (paddingtop, paddingbottom)=("
                                + rootView.getPaddingTop() + ","
                                + rootView.getPaddingBottom() + ")"
                                + rootView.hashCode());

                if (block.items != null && block.items.size() > 0) {
                    // Columns come from the block's ui_type and must be positive for the division
                    // below.
                    int columns = block.ui_type.columns();

                    // Ceiling division; e.g. 7 items and 3 columns give 2 rows, then 7 % 3 = 1
                    // adds a third.
                    int rows = block.items.size() / columns;
                    if (block.items.size() % columns > 0) {
                        rows++;
                    }

                    //update data content for the RecyclerView
                    ArrayObjectAdapter adapter = createAdapter(dispPresenter);

					int rPadding = 0, lPadding;
					int itemMargin;
                    // Blocks without heads use the list margins; desktop mode with openDsm uses
                    // the simple-grid dimensions; all others use the standard grid dimensions.
                    if (!hasHeads) {
                    	lPadding = (int) containerView.getResources().getDimension(
                                R.dimen.grid_item_margin_list_h);
                        rPadding = (int) containerView.getResources().getDimension(
                        		R.dimen.grid_item_margin_list_h);
                        itemMargin = (int) containerView.getResources().getDimension(
                                R.dimen.grid_item_margin_list);
                    } else if (AppSettings.isDesktopSwitchOn() && openDsm) {
                        lPadding = (int) containerView.getResources().getDimension(
                                R.dimen.simple_grid_block_horizontal_padding_left);
                        rPadding = (int) containerView.getResources().getDimension(
                                R.dimen.simple_grid_block_horizontal_padding_right);
                        itemMargin = (int) containerView.getResources().getDimension(
                                R.dimen.simple_grid_item_margin);
                    } else {
                        lPadding = (int) containerView.getResources().getDimension(
                                R.dimen.grid_block_horizontal_padding_left);
                        rPadding = (int) containerView.getResources().getDimension(
                                R.dimen.grid_block_horizontal_padding_right);
                        itemMargin = (int) containerView.getResources().getDimension(
                                R.dimen.grid_item_margin);
                    }
                    int itemWidth, itemHeight;
                    // A non-negative override replaces the margin picked above.
                    int override = getItemMarginOverride(viewHolder);
					if (override >= 0) {
                        itemMargin = override;
                    }
                    // A positive ui_type padding, resolved through getPxDimension, wins over both
                    // the default and the override; a lookup that yields 0 leaves the margin
                    // unchanged.
                    if (block.ui_type.padding() > 0) {
                        int paddingSize = getPxDimension(viewHolder.view.getContext(),
                                block.ui_type.padding());
                        if (paddingSize > 0) {
                            itemMargin = paddingSize;
                        }
                    }

					//to specially treat the case where the items are initially given a fixed width. the width and height
                    //a card will have then are calculated
                    if (isFixedWidth()) {
                        // Width is split evenly after paddings and gaps; e.g. container 1920,
                        // paddings 100 and 100, 4 columns, margin 20 give (1920 - 200 - 60) / 4 =
                        // 415, and a ratio of 2 gives height 207.
                        itemWidth = (containerView.getWidth() - lPadding - rPadding - (columns - 1)
                                * itemMargin)
                                / columns;
                        itemHeight = (int) (itemWidth / block.ui_type.ratio());
                    } else {
                        // Otherwise the subclass hooks decide; both return 0 by default.
                        itemWidth = getItemOffset(block, viewHolder);
                        itemHeight = getRowPadding(block, viewHolder);
                    }
                    int topPadding = 0;

                    // The first block gets a top padding picked by build or mode; later blocks get
                    // one based on mode and whether they have a title.
                    if (position == 0) {
                        if (AppSettings.isDesktopSwitchOn() && openDsm) {
							Logger.info(
									"onBindRowViewHolder",
									"VerticalGridView position:" + position
											+ " title:" + block.title
											+ ", Config.isDSMDesktop() && openDsm"
											+ rootView.hashCode());
							topPadding = containerView
									.getResources()
									.getDimensionPixelOffset(
                                            R.dimen.simple_grid_block_vertical_padding);
                        } else if (AppSettings.cibnBuild) {
                            topPadding = containerView.getResources()
									.getDimensionPixelOffset(
                                            R.dimen.grid_item_margin);
                        } else {
                            topPadding = containerView.getResources().getDimensionPixelOffset(
									R.dimen.px30);
                        }
                    } else {
                        if (AppSettings.isDesktopSwitchOn() && openDsm) {
                            if (TextUtils.isEmpty(block.title)) {
								Logger.info(
										"onBindRowViewHolder",
										"VerticalGridView position:" + position
												+ " title:" + block.title
												+ ", TextUtils.isEmpty(block.title)"
												+ rootView.hashCode());
								topPadding = containerView
										.getResources()
										.getDimensionPixelOffset(
                                                R.dimen.simple_grid_item_margin);
                            } else {
                                topPadding = containerView.getResources().getDimensionPixelOffset(
                                        R.dimen.simple_grid_block_vertical_padding);
                            }
                            if (isLast) {
								Logger.info(
										"onBindRowViewHolder",
										"VerticalGridView position: isLast"
												+ position + " title:"
												+ block.title
												+ ", TextUtils.isEmpty(block.title)"
												+ rootView.hashCode());
							}
                        } else {
                            if (!TextUtils.isEmpty(block.title)) {
                                topPadding = containerView.getResources().getDimensionPixelOffset(
                                        R.dimen.grid_block_vertical_padding);
                            } else {
                                // An untitled block outside desktop mode is separated from the
                                // block above by one item margin.
                                topPadding = itemMargin;
                            }
                        }
                    }

					int contentHeight = 0;
                    int rowHeight = 0;

                    // Horizontal blocks become one scrolling row; vertical blocks become a grid of
                    // the block's column count.
                    if (viewHolder.gridView instanceof HorizontalGridView) {
						Logger.info("onBindRowViewHolder", "HorizontalGridView position:"
                                + position + " title:"
                                + block.title + ", (paddingTop, paddingBottom)=("
                                + topPadding + ",0)" + rootView.hashCode());

						// Horizontal rows get left and top padding only, so the row can scroll to
						// the right edge.
						rootView.setPadding(lPadding, topPadding, 0, 0);
                        dispPresenter.getCardHeight(containerView.getContext(), block.items.get(0));
                        // Horizontal items are given a fixed size and calwidth true; vertical
                        // items get calwidth false.
                        boolean needCalWidth = true;

                        for (int i = 0; i < block.items.size(); i++) {
                            DisplayItem dispItem = (DisplayItem) block.items.get(i);
                            // The block's DisplayItem objects are modified in place with their
                            // index and the computed size.
                            dispItem.position = i;
							dispItem.width = itemWidth;
							dispItem.height = itemHeight;
							dispItem.calwidth = needCalWidth;
                            adapter.add(dispItem);
                        }

                        // The item adapter is wrapped before the bridge is attached, so the grid
                        // sees the new items at once.
                        viewHolder.adapter.setAdapter(adapter);

						viewHolder.gridView.setAdapter(viewHolder.adapter);

						HorizontalGridView grid = (HorizontalGridView) viewHolder.gridView;
                        // One row with the chosen margin between cards.
                        grid.setNumRows(1);
                        grid.setItemMargin(itemMargin);

                        if (isFixedWidth()) {
                            dispPresenter.setSize(itemWidth, (int) (itemWidth / block.ui_type.ratio()));
                        } else {
                            dispPresenter.setSize(itemWidth, itemHeight);
                        }

                        // The grid height is the card height of the first item, so every card is
                        // assumed to share that height.
                        ViewGroup.LayoutParams params = grid.getLayoutParams();
                        if (block.items == null || block.items.size() == 0) {
                            rowHeight = 0;
                            Logger.error(TAG, "why come here, block.items should not be zeao",
                                    new Exception("for error log"));
                        } else {
                            rowHeight = dispPresenter.getCardHeight(containerView.getContext(), block.items.get(0));
                        }
                        params.height = rowHeight;
                        grid.setLayoutParams(params);
                        contentHeight = params.height;
                        // a horizontal row gets no row alignment sections
                        rows = -1;
                    } else if (viewHolder.gridView instanceof VerticalGridView) {
						Logger.info(
								"onBindRowViewHolder",
								viewHolder.hashCode()
										+ ",VerticalGridView position:"
                                        + position + " title:" + block.title
										+ ", (paddingTop, paddingBottom)=("
										+ topPadding + ",0)"
										+ rootView.hashCode());

						// Vertical blocks get left, top and right padding.
						rootView.setPadding(lPadding, topPadding, rPadding, 0);
                        boolean needCalWidth = false;

                        for (int i = 0; i < block.items.size(); i++) {
                            DisplayItem dispItem = (DisplayItem) block.items.get(i);
							// Vertical items carry -1 sizes plus baseWidth and itemMargin instead
							// of a fixed size.
							dispItem.width = -1;
							dispItem.height = -1;
							dispItem.position = i;
							dispItem.calwidth = needCalWidth;

							dispItem.itemMargin = itemMargin;
                            dispItem.baseWidth = itemWidth;

                            // The item is added straight from block.items.
                            adapter.add(block.items.get(i));
                        }

                        viewHolder.adapter.setAdapter(adapter);

						viewHolder.gridView.setAdapter(viewHolder.adapter);
                        VerticalGridView grid = (VerticalGridView) viewHolder.gridView;

                        // Column count and margin are set before the card size is given to the
                        // presenter.
                        grid.setNumColumns(columns);
                        grid.setItemMargin(itemMargin);
                        dispPresenter.setSize(itemWidth, itemHeight);

                        // Unlike the horizontal case, this height covers every row of the grid.
                        ViewGroup.LayoutParams params = grid.getLayoutParams();
                        if (block.items == null || block.items.size() == 0) {
                            rowHeight = 0;
                            Logger.error(TAG, "why come here, block.items should not be zeao",
                                    new Exception("for error log"));
                        } else {
                            rowHeight = dispPresenter.getCardHeight(containerView.getContext(), block.items.get(0));
                        }

						// Height stacks all rows with gaps and grid padding; e.g. card height 200,
						// 3 rows, horizontal margin 20 and no padding give 600 + 40 = 640.
						params.height = rowHeight
								* rows
								+ grid.getHorizontalMargin()
                                * (rows - 1)
								+ grid.getPaddingTop()
                                + grid.getPaddingBottom();
                        grid.setLayoutParams(params);
                        contentHeight = params.height;
                    } else {
                    }

					Logger.debug(TAG, "rows:" + rows + " item size:" + block.items.size()
                            + " columns:" + columns + " title:"
                            + block.title + " ui_type:" + block.ui_type.name()
                            + " item0_title:" + ((DisplayItem) block.items.get(0)).title);


					//alignment sections: a leading one followed by one for each row
                    if (rows > 1) {
                        ItemAlignmentFacet.ItemAlignmentDef[] aSetFstData = new ItemAlignmentFacet.ItemAlignmentDef[1 + rows];
                        ItemAlignmentFacet sectionsInfo = new ItemAlignmentFacet();

                        //leading section
                        ItemAlignmentFacet.ItemAlignmentDef aHeadSet = new ItemAlignmentFacet.ItemAlignmentDef();
                        // The leading definition aligns to the vertical middle of the row view.
                        aHeadSet.setItemAlignmentOffset(0);
                        aHeadSet.setItemAlignmentOffsetPercent(50.0F);
                        aSetFstData[0] = aHeadSet;

						// Title height, added to the offset of titled blocks in the centered case.
						int offset = (int) containerView.getResources().getDimension(
								R.dimen.grid_block_title_height);

                        //each row's section
						for (int i = 0; i < rows; ++i) {
                            ItemAlignmentFacet.ItemAlignmentDef aSet = new ItemAlignmentFacet.ItemAlignmentDef();
							// Each row's definition is tied to focus view id 100000 plus the row
							// index.
							aSet.setItemAlignmentFocusViewId(100000 + i); //tag of the row's section
                            if (!TextUtils.isEmpty(pos) && pos.equals("begin")) {
                                // 1st block
								aSet.setItemAlignmentOffset(i * rowHeight + itemMargin
										* i);
                            } else if (!TextUtils.isEmpty(pos) && pos.equals("end")) {
                                // Last block: shifted up by everything below the first row; e.g.
                                // contentHeight 640, rowHeight 200, row 2 gives 440 - 440 = 0.
                                if (contentHeight > 0) {
                                    // last block
									aSet.setItemAlignmentOffset(i * rowHeight
											+ itemMargin * i
											- (contentHeight - rowHeight));
                                }
                            } else {
								// Untitled middle block: the row is centered in the content, less
								// one margin; e.g. 200, 20, 640 for row 0 give 0 - 20 - (320 -
								// 100) = -240.
								if (TextUtils.isEmpty(block.title)) {
									if (contentHeight > 0) {
										aSet.setItemAlignmentOffset(i * rowHeight
												+ itemMargin * i
                                                - itemMargin
												- (contentHeight / 2 - rowHeight / 2));
                                    }
								} else {
									if (contentHeight > 0) {
										// Titled middle block: the same as the untitled case plus
										// the title height.
										aSet.setItemAlignmentOffset(i * rowHeight
												+ offset
												+ itemMargin
                                                * i
                                                - itemMargin
												- (contentHeight / 2 - rowHeight / 2));
                                    }
                                }
                            }
							aSetFstData[i + 1] = aSet;
						}

						sectionsInfo.setAlignmentDefs(aSetFstData);

                        // The sections are set on the row's wrapper view.
                        viewHolder.wrapper.setFacet(ItemAlignmentFacet.class, sectionsInfo);
                        // Each item gets its row index as a string in ui_type, created if missing;
                        // e.g. 7 items in 3 columns give item 6 the value "2".
                        for (int i = 0; i < block.items.size(); i++) {
                            if (((DisplayItem) block.items.get(i)).ui_type == null) {
                                ((DisplayItem) block.items.get(i)).ui_type = new DisplayItem.UI();
                            }
							((DisplayItem) block.items.get(i)).ui_type.put("rows",
                                    "" + i / columns);
                        }
                    } else {
						// Without sections, items that already have a ui_type get row "-1"; items
						// without one are left as they are.
						int size = (block != null && block.items != null) ? block.items
								.size() : 0;
                        for (int i = 0; i < size; i++) {
							if (block != null && block.items != null
									&& block.items.get(i) != null
									&& ((DisplayItem) block.items.get(i)).ui_type != null) {
                                ((DisplayItem) block.items.get(i)).ui_type.put("rows", "" + -1);
                            }
                        }
                    }
                }
            }
        } else {
			// A non-Block item must be a ListRow, or the cast throws; its adapter is shown without
			// any sizing.
			super.bindItem(holder, item);
            ListRow title = (ListRow) item;
            viewHolder.adapter.setAdapter(title.getAdapter());
            viewHolder.gridView.setAdapter(viewHolder.adapter);
        }

        Logger.debug("BlockBasePresenter-onBindRowViewHolder", "out " + viewHolder.hashCode() + ","
                + rootView.hashCode());
    }

    /**
     * Provide custom item width. Default 0.
     * <b>warning: only apply if isFixedWidth() return false.</b>
     */
    protected int getItemOffset(Block<DisplayItem> block, BlockViewHolder bvh) {
        // Default 0; used as item width only when isFixedWidth returns false.
        return 0;
    }

    /**
     * Provide custom height. <b>warning: only apply if isFixedWidth() return false.</b>
     */
    protected int getRowPadding(Block<DisplayItem> block, BlockViewHolder bvh) {
        // Default 0; used as item height only when isFixedWidth returns false.
        return 0;
    }

    /**
     * Override margin between items.
     * @return -1 use default.
     */
    protected int getItemMarginOverride(BlockViewHolder bvh) {
        // A negative result keeps the margin chosen by bindItem.
        return -1;
    }

    /**
     * Override width and height of items.
     * @return true enable item fixed width behavior.
     */
    protected boolean isFixedWidth() {
        // Fixed width by default, so item size comes from the container width and column count.
        return true;
    }

    /**
     * Override card adapter.
     */
    protected ArrayObjectAdapter createAdapter(CardPresenter cardPresenter) {
        // Hook to supply a different item adapter around the block's card presenter.
        return new ArrayObjectAdapter(cardPresenter);
    }

    @Override
	protected void unbindItem(RowViewHolder holder) {
        BlockViewHolder viewHolder = (BlockViewHolder) holder;
        // The grid drops the bridge adapter before the adapter is cleared, so the grid is not
        // holding it while it is emptied.
        if (viewHolder.gridView != null) {
            viewHolder.gridView.setAdapter(null);
        }
        viewHolder.adapter.clear();
        super.unbindItem(holder);
    }

    @Override
    public final boolean supportsForeground() {
        // Rows from this presenter never use the foreground.
        return false;
    }

    @Override
    protected void updateAlpha(RowViewHolder holder) {
        super.updateAlpha(holder);
    }

    @Override
    public void onRowSelected(RowViewHolder holder, boolean selected) {
        // Scrolling follows row selection, so only the selected row's grid scrolls.
        BlockViewHolder viewHolder = (BlockViewHolder) holder;
        if (viewHolder.gridView instanceof HorizontalGridView) {
            ((HorizontalGridView) viewHolder.gridView).setScrollEnabled(selected);
        } else if (viewHolder.gridView instanceof VerticalGridView) {
            ((VerticalGridView) viewHolder.gridView).setScrollEnabled(selected);
        }
    }
    
    @Override
	public void setChildVisibility(RowViewHolder holder, boolean visible) {
        super.setChildVisibility(holder, visible);
        // Child visibility of either grid type follows the row's visibility flag.
        if (((BlockViewHolder) holder).gridView instanceof HorizontalGridView) {
			((HorizontalGridView) ((BlockViewHolder) holder).gridView)
					.setChildrenVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        } else if (((BlockViewHolder) holder).gridView instanceof VerticalGridView) {
			((VerticalGridView) ((BlockViewHolder) holder).gridView)
					.setChildrenVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    public void setPresenterSelector(PresenterSelector presenterSelector) {
        this.presenterSelector = presenterSelector;
        // The selector must be a BasePresenterSelector, or this cast throws; its first three
        // presenters get 20 recycled views and the rest 10.
        for (int i = 0; i < ((BasePresenterSelector) this.presenterSelector).size(); i++) {
            if (i < 3) {
                setItemRecycleCount(((BasePresenterSelector) this.presenterSelector)
                        .getPresenter(i), 20);
            } else {
                setItemRecycleCount(((BasePresenterSelector) this.presenterSelector)
                        .getPresenter(i), 10);
            }
        }
    }

    @Override
    public void onPositionChanged(RowViewHolder holder, int index) {
        // Moves the grid's selection to the given child index.
        BlockViewHolder viewHolder = (BlockViewHolder) holder;
        if (viewHolder.gridView instanceof HorizontalGridView) {
            ((HorizontalGridView) viewHolder.gridView).setSelectedPosition(index);
        } else if (viewHolder.gridView instanceof VerticalGridView) {
            ((VerticalGridView) viewHolder.gridView).setSelectedPosition(index);
        }
    }


    @Override
    protected boolean shouldAnimateSelection() {
        // Selection animates only if the most recently bound block had heads.
        return hasHeads;
    }
    /**
     * Builds a dimen name from the number, e.g. 30 becomes "px30", and returns its pixel offset; a
     * missing resource throws, which is caught here and gives 0.
     */
    private int getPxDimension(Context ctx, int px) {
		int pxSize = 0;
        try {
            StringBuilder sdt = new StringBuilder();
            sdt.append("px").append(px);
            String name = sdt.toString();
			int resId = ctx.getResources().getIdentifier(name, "dimen",
                    ctx.getPackageName());
			pxSize = ctx.getResources().getDimensionPixelOffset(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pxSize;
    }
}
