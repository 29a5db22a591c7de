package com.tv.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * Grid of the settings pages (gv_feedback_options): items in numColumns equal columns with the
 * given spacing, one selected item moved by the D-pad, and a click on the selected item with the
 * centre or enter key. A move past the grid's edge is left unhandled, so the focus can leave.
 */
public class GridView extends SettingsListView {

    private int mNumColumns = 1;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    private int mColumnWidth;

    public GridView(Context context) {
        super(context);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNumColumns(int numColumns) {
        mNumColumns = Math.max(1, numColumns);
        requestLayout();
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        mHorizontalSpacing = horizontalSpacing;
        requestLayout();
    }

    public void setVerticalSpacing(int verticalSpacing) {
        mVerticalSpacing = verticalSpacing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        mColumnWidth = Math.max(0, (contentWidth - (mNumColumns - 1) * mHorizontalSpacing) / mNumColumns);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY);
        int contentHeight = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            int childHeightSpec = params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (i % mNumColumns == mNumColumns - 1 || i == getChildCount() - 1) {
                contentHeight += rowHeight + (contentHeight > 0 ? mVerticalSpacing : 0);
                rowHeight = 0;
            }
        }
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void layoutChildren(int left, int top, int right, int bottom) {
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int column = i % mNumColumns;
            int x = getPaddingLeft() + column * (mColumnWidth + mHorizontalSpacing);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (column == mNumColumns - 1) {
                y += rowHeight + mVerticalSpacing;
                rowHeight = 0;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int count = getCount();
        if (count == 0) {
            return super.onKeyDown(keyCode, event);
        }
        int position = Math.max(mSelectedPosition, 0);
        int target = position;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (position % mNumColumns > 0) {
                    target = position - 1;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (position % mNumColumns < mNumColumns - 1 && position + 1 < count) {
                    target = position + 1;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (position - mNumColumns >= 0) {
                    target = position - mNumColumns;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (position + mNumColumns < count) {
                    target = position + mNumColumns;
                } else if (position / mNumColumns < (count - 1) / mNumColumns) {
                    // The row below is shorter: go to its last item.
                    target = count - 1;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
        if (target == position) {
            // At the edge: the focus may move on to another view.
            return false;
        }
        setSelection(target);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                && mSelectedPosition >= 0 && mSelectedPosition < getCount()) {
            performItemClick(getSelectedView(), mSelectedPosition,
                    getItemIdAtPosition(mSelectedPosition));
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
