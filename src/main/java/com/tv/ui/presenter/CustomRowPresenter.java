/*
 * Provides the base presenter for Leanback rows. onCreateViewHolder asks the subclass for a
 * RowViewHolder, builds a RowHeaderPresenter header view for it, and puts both into a padded
 * BlockRowContainer through WrappedRowViewHolder. Each public entry point unwraps the holder with
 * getRowViewHolder and then calls a protected hook that subclasses may override. Selected and
 * focused flags are turned into the view's activated state according to selectionMode. The header
 * presenter is bound, unbound, attached and detached together with the row, and a
 * ColorOverlayDimmer tints the container when selection is enabled.
 */
package com.tv.ui.presenter;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tv.R;
import com.tv.ui.view.BlockRowContainer;

public abstract class CustomRowPresenter extends Presenter {
    /**
     * This is private and assigned only here, so it is never null, and needsWrapper and every
     * bridgeAdapter null check below pass for each instance.
     */
    private RowHeaderPresenter bridgeAdapter = new RowHeaderPresenter();
    /**
     * When false, updateAlpha does nothing, so setItemAlpha only records the value.
     */
    boolean selectionEnabled = false;
    // 1: activation follows selection, 2: follows focus, 3: needs both
    int selectionMode = 1;
    /**
     * Holds the container built by the most recent onCreateViewHolder call; each holder reaches
     * its own container through wrapper.
     */
    private BlockRowContainer rowView;
    protected boolean openDsm = false;

    public CustomRowPresenter() {
        // With this set, a row whose header item is null gets a GONE header view instead of an
        // empty one.
        bridgeAdapter.setNullItemVisibilityGone(true);
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // initialized is cleared here so the check below can prove that the subclass's
        // setupRowViewHolder reached the base version.
        RowViewHolder heros = createRowViewHolder(parent);
        heros.initialized = false;
        Presenter.ViewHolder wrapped = heros;
        if (needsWrapper()) {
            rowView = new BlockRowContainer(parent.getContext());
            rowView.setOpenDsm(isOpenDsm());
            Context context = parent.getContext();
            rowView.setPadding(getPaddingLeft(context), getPaddingVertical(context),
                    getPaddingRight(context), 0);
            if (bridgeAdapter != null) {
                // The header holder is created with the row's own view as parent, so the
                // subclass's row view must be a ViewGroup or this cast throws.
                heros.bridgeHolder =
                        (RowHeaderPresenter.ViewHolder) bridgeAdapter
                        .onCreateViewHolder((ViewGroup) heros.view);
            }
            // The wrapper constructor sets heros.wrapper, and it runs before setupRowViewHolder so
            // that the container's clipping can be turned off there too.
            wrapped = new WrappedRowViewHolder(rowView, heros);
        }
        // Subclasses that override this must call super, or initialized stays false and the
        // exception below is thrown.
        setupRowViewHolder(heros);
        if (!heros.initialized) {
            throw new RuntimeException(
                    "super.initializeRowViewHolder() must be called");
        }
        return wrapped;
    }

    public void setOpenDsm(boolean openDsm) {
        this.openDsm = openDsm;
    }

    protected boolean isOpenDsm() {
        return openDsm;
    }

    protected boolean isClipDisabled() {
        return false;
    }

    protected void setupRowViewHolder(RowViewHolder rowViewHolder) {
        rowViewHolder.initialized = true;
        if (!isClipDisabled()) {
            // Clipping is disabled on the row and on its container, so children can draw outside
            // their bounds, for example when scaled on focus.
            if (rowViewHolder.view instanceof ViewGroup) {
                ((ViewGroup) rowViewHolder.view).setClipChildren(false);
            }
            if (rowViewHolder.wrapper != null) {
                ((ViewGroup) rowViewHolder.wrapper.view)
                .setClipChildren(false);
            }
        }
    }

    public final RowViewHolder getRowViewHolder(Presenter.ViewHolder holder) {
        if (holder instanceof WrappedRowViewHolder) {
            return ((WrappedRowViewHolder) holder).rowHolder;
        } else {
            return (RowViewHolder) holder;
        }
    }

    protected abstract RowViewHolder createRowViewHolder(ViewGroup parent);

    public final void setSelected(Presenter.ViewHolder holder, boolean selected) {
        RowViewHolder rowViewHolder = getRowViewHolder(holder);
        rowViewHolder.selected = selected;
        updateSelection(rowViewHolder, selected);
    }

    public final void setFocused(Presenter.ViewHolder holder, boolean focused) {
        RowViewHolder rowViewHolder = getRowViewHolder(holder);
        rowViewHolder.focused = focused;
        updateFocusState(rowViewHolder, focused);
    }

    /**
     * Selection changes skip notifySelectionChanged; only focus changes notify the listener.
     */
    protected void updateSelection(RowViewHolder vh, boolean selected) {
        updateFocusedView(vh);
        applySelectionMode(vh,vh.view);
    }

    /**
     * With the default mode 1, a row whose selected is true and focused is false gets
     * activationMode 1 and is activated. Mode 3 would leave that same row deactivated.
     */
    private void applySelectionMode(RowViewHolder vh, View v) {
        switch (selectionMode) {
        case 1:
            vh.setActivationMode(vh.isSelected());
            break;

        case 2:
            vh.setActivationMode(vh.isFocused());
            break;

        case 3:
            vh.setActivationMode(vh.isSelected() && vh.isFocused());
            break;

        // An unknown mode leaves activationMode as it was, so applyActivation repeats the previous
        // decision, or does nothing while it is still 0.
        default:
            break;
        }
        vh.applyActivation(v);
    }

    protected void notifySelectionChanged(RowViewHolder vh, boolean selected) {
        // Only gaining selection is reported, and with a null item holder and item; only the row
        // holder and its Row are passed.
        if (selected && vh.selectListener != null) {
            vh.selectListener.onItemSelected(null, null, vh, vh.getItem());
        }
    }

    protected void updateFocusState(RowViewHolder vh, boolean hasFocus) {
        notifySelectionChanged(vh, hasFocus);
        updateFocusedView(vh);
        applySelectionMode(vh,vh.view);
    }

    private void updateFocusedView(RowViewHolder vh) {
        // bridgeHolder is set only on the wrapped path, so whenever it is non-null vh.wrapper
        // exists and its view is a BlockRowContainer.
        if (bridgeAdapter != null && vh.bridgeHolder != null) {
            ((BlockRowContainer) vh.wrapper.view).applyHeaderState(
                    vh.isSelected(), shouldAnimateSelection());
        }
    }

    public final void setItemAlpha(Presenter.ViewHolder holder, float a) {
        RowViewHolder rv = getRowViewHolder(holder);
        rv.alpha = a;
        updateAlpha(rv);
    }

    public final float getItemAlpha(Presenter.ViewHolder holder) {
        return getRowViewHolder(holder).alpha;
    }

    protected void updateAlpha(RowViewHolder rowViewHolder) {
        if (isSelectionEnabled()) {
            // The dimmer's active level follows the alpha: 1.0 is fully active and lower values
            // dim more.
            rowViewHolder.shadowHelper.setActiveLevel(rowViewHolder.alpha);
            if (rowViewHolder.bridgeHolder != null) {
                bridgeAdapter.setSelectLevel(rowViewHolder.bridgeHolder, rowViewHolder.alpha);
            }
            // The container's foreground takes the dimmer's current paint colour, so the whole
            // row, header included, is tinted to match.
            if (supportsForeground()) {
                ((BlockRowContainer) rowViewHolder.wrapper.view)
                .setForegroundColor(rowViewHolder.shadowHelper.getPaint()
                        .getColor());
            }
        }
    }

    public final void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
    }

    public final boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    public boolean supportsForeground() {
        return true;
    }

    final boolean isActiveForeground() {
        return supportsForeground() && isSelectionEnabled();
    }

    /**
     * With bridgeAdapter never null this returns true, so every holder from onCreateViewHolder is
     * a WrappedRowViewHolder.
     */
    final boolean needsWrapper() {
        return bridgeAdapter != null || isActiveForeground();
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        RowViewHolder rowHolder = getRowViewHolder(viewHolder);
        bindItem(rowHolder, item);
    }

    protected void bindItem(RowViewHolder holder, Object item) {
        // The item must be a Row, or this cast throws.
        holder.item = (Row) item;
        if (holder.bridgeHolder != null) {
            bridgeAdapter.onBindViewHolder(holder.bridgeHolder, item);
            // Binding resets the header to full select level, whatever alpha the recycled holder
            // had.
            bridgeAdapter.setSelectLevel(holder.bridgeHolder, 1.0f);
        }

		// A row counts as selected only when its header has a non-empty name. A header name of ""
		// calls setSelected(false), which with mode 1 deactivates the row view.
		if(holder.item.getHeaderItem() == null
				|| TextUtils.isEmpty(holder.item.getHeaderItem().getName())){
			setSelected(holder, false);
		}else{
			setSelected(holder, true);
		}
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        RowViewHolder rowHolder = getRowViewHolder(viewHolder);
        unbindItem(rowHolder);
    }

    protected void unbindItem(RowViewHolder rowHolder) {
        if (rowHolder.bridgeHolder != null) {
            bridgeAdapter.onUnbindViewHolder(rowHolder.bridgeHolder);
        }
        // Clearing item lets getItem and the select listener see null for an unbound holder.
        rowHolder.item = null;
    }

    @Override
    public final void onViewAttachedToWindow(Presenter.ViewHolder viewHolder) {
        RowViewHolder rowHolder = getRowViewHolder(viewHolder);
        attachItem(rowHolder);
    }

    protected void attachItem(RowViewHolder rowHolder) {
        if (rowHolder.bridgeHolder != null) {
            bridgeAdapter.onViewAttachedToWindow(rowHolder.bridgeHolder);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(Presenter.ViewHolder viewHolder) {
        RowViewHolder rowHolder = getRowViewHolder(viewHolder);
        detachItem(rowHolder);
    }

    protected void detachItem(RowViewHolder rowHolder) {
        if (rowHolder.bridgeHolder != null) {
            bridgeAdapter.onViewDetachedFromWindow(rowHolder.bridgeHolder);
        }
        // Animations still running on the row's views are cancelled so that a recycled view does
        // not finish an old animation.
        cancelAnimationsRecursive(rowHolder.view);
    }

    public static class RowViewHolder extends Presenter.ViewHolder {
        Row item;
        RowHeaderPresenter.ViewHolder bridgeHolder;
        boolean selected;
        boolean focused;
        /**
         * 0 means no decision yet, so applyActivation leaves the view alone; 1 activates the view
         * and 2 deactivates it.
         */
        int activationMode = 0;
        /**
         * Starts at 1.0 (fully active) and is changed only through setItemAlpha.
         */
        float alpha = 1.0f;
        public WrappedRowViewHolder wrapper;
        protected final androidx.leanback.graphics.ColorOverlayDimmer shadowHelper;
        private View.OnKeyListener keyListener;
        boolean initialized;

        public final Row getItem() {
            return item;
        }

        public final boolean isSelected() {
            return selected;
        }

        public final boolean isFocused() {
            return focused;
        }

        public final void setActivationMode(boolean activated) {
            activationMode = activated ? 1 : 2;
        }

        /**
         * Only sets the view's activated flag; what that looks like depends on the view's
         * state-list drawables.
         */
        public final void applyActivation(View target) {
            if (activationMode == 1) {
                target.setActivated(true);
            } else if (activationMode == 2) {
                target.setActivated(false);
            }
        }

        public View.OnKeyListener getKeyListener() {
            return keyListener;
        }

        public final void setSelectListener(RowItemSelectListener listener) {
            selectListener = listener;
        }

        public final RowItemSelectListener getSelectListener() {
            return selectListener;
        }

        public final void setClickListener(RowItemActionListener listener) {
            clickListener = listener;
        }

        public final RowItemActionListener getClickListener() {
            return clickListener;
        }

        private RowItemSelectListener selectListener;
        private RowItemActionListener clickListener;

        public RowViewHolder(View view) {
            super(view);
            shadowHelper = androidx.leanback.graphics.ColorOverlayDimmer.createDefault(view.getContext());
        }
    }

    public interface RowItemActionListener {
        void onItemAction(Presenter.ViewHolder itemViewHolder, Object item,
                RowViewHolder rowHolder, Row row);
    }

    public interface RowItemSelectListener {
        void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                RowViewHolder rowHolder, Row row);
    }

    /**
     * Pairs the outer container holder with the inner row holder, so getRowViewHolder can unwrap
     * it.
     */
    static class WrappedRowViewHolder extends Presenter.ViewHolder {
        final RowViewHolder rowHolder;

        public WrappedRowViewHolder(BlockRowContainer rowView,
                RowViewHolder rv) {
            super(rowView);
            // The row view is added first and the header after it, when a header holder exists.
            rowView.addRowView(rv.view);
            if (rv.bridgeHolder != null) {
                rowView.addHeaderView(rv.bridgeHolder.view);
            }
            rowHolder = rv;
            // This back-link is what updateFocusedView, updateAlpha and setupRowViewHolder use to
            // reach the container.
            rowHolder.wrapper = this;
        }
    }

    public void onRowSelected(RowViewHolder vh, boolean selected) {
    }

    public void setChildVisibility(RowViewHolder vh, boolean visible) {
        // A header that RowHeaderPresenter made GONE for a null header item stays GONE; only a
        // header that is shown is switched between VISIBLE and INVISIBLE, so its space is kept.
        if (vh.bridgeHolder != null && vh.bridgeHolder.view.getVisibility() != View.GONE) {
            vh.bridgeHolder.view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }


    public void onPositionChanged(RowViewHolder vh, int position){
    }

    /**
     * Each getDimension result is truncated to int, and the bottom padding of the container is
     * always 0.
     */
    protected int getPaddingLeft(Context context) {
        return (int) context.getResources().getDimension(
                R.dimen.grid_block_horizontal_padding_left);
    }

    protected int getPaddingVertical(Context context) {
        return (int) context.getResources().getDimension(
                R.dimen.grid_block_vertical_padding);
    }

    protected int getPaddingRight(Context context) {
        return (int) context.getResources().getDimension(
                R.dimen.grid_block_horizontal_padding_right);
    }

    protected boolean shouldAnimateSelection(){
        return true;
    }
}
