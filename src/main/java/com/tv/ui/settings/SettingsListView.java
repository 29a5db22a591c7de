package com.tv.ui.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

/**
 * Scrolling list base of the settings pages. It builds one child per adapter item, keeps the
 * selected item, draws the selector behind it while the list has focus, and scrolls the
 * children smoothly so the selected item stays inside the list. Subclasses place the children.
 */
public abstract class SettingsListView extends SettingsItemView<ListAdapter> {

    private static final int SCROLL_DURATION = 200;

    private ListAdapter mAdapter;
    private Drawable mSelector;
    private final Rect mSelectorRect = new Rect();
    /**
     * How far the children are scrolled up, in pixels.
     */
    protected int mScrollOffset;
    private final ScrollRunnable mScrollRunnable;

    public SettingsListView(Context context) {
        this(context, null);
    }

    public SettingsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setWillNotDraw(false);
        mScrollRunnable = new ScrollRunnable(this) {
            @Override
            protected void onScrollFinished() {
            }

            @Override
            protected void onScrollBy(int delta) {
                mScrollOffset += delta;
                ViewOffsetHelper.offsetChildren(SettingsListView.this, -delta);
                invalidate();
            }
        };
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        mScrollOffset = 0;
        mSelectedPosition = getCount() > 0 ? 0 : INVALID_POSITION;
        onDataChanged();
    }

    @Override
    protected void onDataChanged() {
        removeAllViewsInLayout();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            addViewInLayout(child, -1, params, true);
        }
        if (mSelectedPosition >= count) {
            mSelectedPosition = count - 1;
        }
        updateSelectedState();
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setSelector(int resId) {
        setSelector(getResources().getDrawable(resId));
    }

    public void setSelector(Drawable selector) {
        if (mSelector != null) {
            mSelector.setCallback(null);
        }
        mSelector = selector;
        if (mSelector != null) {
            mSelector.setCallback(this);
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mSelector || super.verifyDrawable(who);
    }

    @Override
    public void setSelection(int position) {
        int count = getCount();
        if (count == 0) {
            mSelectedPosition = INVALID_POSITION;
        } else {
            mSelectedPosition = Math.max(0, Math.min(position, count - 1));
        }
        updateSelectedState();
        ensureSelectionVisible();
        fireSelectionChanged();
        invalidate();
    }

    private void updateSelectedState() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(hasFocus() && i == mSelectedPosition);
        }
    }

    /**
     * Places the children at their unscrolled positions; the scroll offset is applied after.
     */
    protected abstract void layoutChildren(int left, int top, int right, int bottom);

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(l, t, r, b);
        if (mScrollOffset != 0) {
            ViewOffsetHelper.offsetChildren(this, -mScrollOffset);
        }
    }

    /**
     * Scrolls so the selected child lies between the top and bottom padding.
     */
    protected void ensureSelectionVisible() {
        View selected = getSelectedView();
        if (selected == null || getHeight() == 0) {
            return;
        }
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int distance = 0;
        if (selected.getTop() < top) {
            distance = selected.getTop() - top;
        } else if (selected.getBottom() > bottom) {
            distance = selected.getBottom() - bottom;
        }
        if (distance != 0) {
            mScrollRunnable.start(distance, SCROLL_DURATION);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus && mSelectedPosition == INVALID_POSITION && getCount() > 0) {
            mSelectedPosition = 0;
        }
        updateSelectedState();
        if (gainFocus) {
            fireSelectionChanged();
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View selected = getSelectedView();
        if (mSelector != null && selected != null && hasFocus()) {
            mSelectorRect.set(selected.getLeft(), selected.getTop(), selected.getRight(),
                    selected.getBottom());
            mSelector.setBounds(mSelectorRect);
            mSelector.setState(new int[] {android.R.attr.state_focused, android.R.attr.state_selected});
            mSelector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }
}
