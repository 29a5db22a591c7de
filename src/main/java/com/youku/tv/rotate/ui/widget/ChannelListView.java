package com.youku.tv.rotate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.youku.tv.rotate.ui.adapter.ChannelListAdapter;

/**
 * One column of the channel list (sources, channels or videos). The rows hold the focusable views;
 * the list keeps its selection on the row that has focus and scrolls a chosen row into view.
 */
public class ChannelListView extends ListView {
    private static final int SMOOTH_SCROLL_DURATION = 200;

    public ChannelListView(Context context) {
        this(context, null);
    }

    public ChannelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setItemsCanFocus(true);
        setVerticalScrollBarEnabled(false);
        setDividerHeight(0);
    }

    /**
     * Lets the adapter recolour every row on screen for the current focus and selection.
     */
    public void upVisibleItemStatus() {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof ChannelListAdapter)) {
            return;
        }
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            ((ChannelListAdapter) adapter).upItemStatus(getChildAt(i), first + i);
        }
    }

    /**
     * Moves the focus into the selected row.
     */
    public void requestSelectedViewFocus() {
        View selected = getSelectedView();
        if (selected != null) {
            selected.requestFocus();
        } else {
            requestFocus();
        }
    }

    /**
     * Selects the row at position and scrolls as little as needed to show it whole.
     */
    public void requestPositionToScreen(int position, boolean smooth) {
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        int itemHeight = getItemHeight();
        int top;
        if (position >= first && position <= last && getChildAt(position - first) != null) {
            View child = getChildAt(position - first);
            top = Math.max(getPaddingTop(), Math.min(child.getTop(), getHeight() - getPaddingBottom() - itemHeight));
        } else if (position < first) {
            top = getPaddingTop();
        } else {
            top = Math.max(getPaddingTop(), getHeight() - getPaddingBottom() - itemHeight);
        }
        moveTo(position, top, smooth);
    }

    /**
     * Selects the row at position and scrolls it to ratio of the list's height, 0.5f for the
     * middle.
     */
    public void requestPositionToScreen(int position, boolean smooth, float ratio) {
        int space = getHeight() - getPaddingTop() - getPaddingBottom() - getItemHeight();
        int top = getPaddingTop() + Math.max(0, (int) (space * ratio));
        moveTo(position, top, smooth);
    }

    private void moveTo(final int position, final int top, boolean smooth) {
        if (position < 0 || getAdapter() == null || position >= getAdapter().getCount()) {
            return;
        }
        if (smooth && isShown()) {
            smoothScrollToPositionFromTop(position, top, SMOOTH_SCROLL_DURATION);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSelectionFromTop(position, top);
                }
            }, SMOOTH_SCROLL_DURATION);
        } else {
            setSelectionFromTop(position, top);
        }
    }

    private int getItemHeight() {
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }
}
