/*
 * A GridLayout that draws its focused child last and tells an optional listener about each child
 * focus change. The layout can take focus itself, but only when no descendant takes it.
 */
package com.tv.ui.view;

import android.content.Context;
import androidx.gridlayout.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ChildFocusGridLayout extends GridLayout {

    public interface OnChildFocusListener {
        void onChildFocus(View child, View focused);
    }

    /**
     * Protected so subclasses can use it; null means no callback.
     */
    protected OnChildFocusListener childFocusListener;

    public ChildFocusGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChildFocusGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChildrenDrawingOrderEnabled(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    // Draws the focused child last so it stays on top
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        final View view = getFocusedChild();
        if (view != null) {
            final int position = indexOfChild(view);
            // Example with 5 children and focus on index 1: i=0 gives 0, i=1 gives 4, i=2 gives 3,
            // i=3 gives 2, i=4 gives 1, so the focused child is drawn last and those after it are
            // drawn in reverse.
            if (i >= position) {
                if (i < childCount - 1) {
                    return position + childCount - 1 - i;
                }
                return position;
            }
            return i;
        }
        return i;
    }


    @Override
    public void requestChildFocus(View child, View focused) {
        // The superclass runs first so the focus state is updated before the listener sees it.
        super.requestChildFocus(child, focused);
        if (childFocusListener != null) {
            childFocusListener.onChildFocus(child, focused);
        }
    }

    public void setOnChildFocusListener(OnChildFocusListener childFocusListener) {
        this.childFocusListener = childFocusListener;
    }

}
