/*
 * Draws the img_focus nine-patch as a border around a view while it, or one of its direct
 * children, holds focus. It registers itself on that view: each attach turns off clipping on up to
 * three ancestors so the border can spill outside them, and each layout resizes the border. The
 * owning view must call drawFocus from its own drawing code, since nothing here triggers it.
 */
package com.tv.ui.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tv.R;

public class FocusBorderHelper implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener {

    View focusView;
    /**
     * Filled from the nine-patch's padding; used both to enlarge the border and to shift it up and
     * left.
     */
    Rect padding = new Rect();
    NinePatchDrawable focusDrawable;

    public FocusBorderHelper(View focusView) {
        this.focusView = focusView;
        // img_focus must resolve to a nine-patch, or this cast throws ClassCastException.
        focusDrawable = (NinePatchDrawable) focusView.getResources().getDrawable(
                R.drawable.img_focus);
        focusDrawable.getPadding(padding);
        focusView.addOnAttachStateChangeListener(this);
        focusView.addOnLayoutChangeListener(this);
    }

    // Lets the focus border draw outside the first three ancestors
    private void clipParents() {
        int depth = -1;
        ViewParent parent = focusView.getParent();
        // depth takes 0, 1 and 2, so at most three ancestors are changed, and the walk stops early
        // at the first parent that is not a ViewGroup.
        while (++depth < 3 & parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
            ((ViewGroup) parent).setClipToPadding(false);
            parent = parent.getParent();
        }
    }

    public void drawFocus(Canvas c) {
        if (focusView.isFocused() || focusView instanceof ViewGroup && ((ViewGroup) focusView).getFocusedChild() != null) {
            c.save();
            // With padding left 10 and top 8 the border starts at (-10, -8), so its inner area
            // lines up with the view's origin.
            c.translate(-padding.left, -padding.top);
            focusDrawable.draw(c);
            c.restore();
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        clipParents();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int
            oldRight, int oldBottom) {
        // A card_img child, when present, sets the size instead of the view itself; e.g. a 200x120
        // card with 10 px padding on every side gives bounds 220x140.
        View cardImage = focusView.findViewById(R.id.card_img);
        int width = right - left;
        int height = bottom - top;
        if (cardImage != null) {
            width = cardImage.getWidth();
            height = cardImage.getHeight();
        }
        focusDrawable.setBounds(0, 0, width + padding.left + padding.right, height + padding.top + padding.bottom);
    }

}
