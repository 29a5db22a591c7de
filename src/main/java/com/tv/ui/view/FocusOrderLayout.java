/*
 * A focus-order grid that decides which child receives focus when focus enters it. Directions with
 * the FOCUS_FORWARD bit scan visible children first to last, the rest scan last to first, and the
 * first child that accepts wins; FOCUS_UP instead goes to the child whose focused rect reaches
 * lowest. While nothing inside is focused it reports only itself as focusable, so an outside focus
 * search lands on the layout and then enters through onRequestFocusInDescendants. Each child focus
 * change redraws so the drawing order follows the newly focused child.
 */
package com.tv.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FocusOrderLayout extends ChildFocusGridLayout {
    public FocusOrderLayout( Context context ) {
        this( context, null, 0 );
    }

    public FocusOrderLayout( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        setChildrenDrawingOrderEnabled( true );
        setFocusable( true );
        setFocusableInTouchMode( true );
        setDescendantFocusability( ViewGroup.FOCUS_AFTER_DESCENDANTS );
    }

    @Override
    public void requestChildFocus( View child, View focused ) {
        super.requestChildFocus( child, focused );
        // The drawing order depends on the focused child, so a redraw is needed to bring the new
        // one on top.
        invalidate();
    }

    // Draws the focused child last so it stays on top
    @Override
    protected int getChildDrawingOrder( int childCount, int i ) {
        final View view = getFocusedChild();
        if ( view != null ) {
            final int position = indexOfChild( view );
            // The else pairs with the inner if; children before the focused one fall through to
            // return i, giving the same order as the parent class.
            if ( i >= position )
                if ( i < childCount - 1 )
                    return position + childCount - 1 - i;
                else
                    return position;
        }
        return i;


    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable savedState = super.onSaveInstanceState();
        return savedState;
    }

    @Override
    public boolean onRequestFocusInDescendants( int direction, Rect previouslyFocusedRect ) {
        int index;
        int increment;
        int end;
        int count = getChildCount();

        // FOCUS_FORWARD is 2, a bit also set in FOCUS_RIGHT (66) and FOCUS_DOWN (130), so those
        // scan from the first child; FOCUS_BACKWARD (1) and FOCUS_LEFT (17) scan from the last.
        if ( ( direction & FOCUS_FORWARD ) != 0 ) {
            index = 0;
            increment = 1;
            end = count;
        } else {
            index = count - 1;
            increment = -1;
            end = -1;
        }


        if ( direction != FOCUS_UP ) {

            for ( int i = index; i != end; i += increment ) {
                View child = getChildAt( i );
                if ( child.getVisibility() == VISIBLE ) {
                    if ( child.requestFocus( direction, previouslyFocusedRect ) ) {
                        return true;
                    }
                }
            }
            // Reached with no children, or when no visible child accepts focus.
            return false;
        } else {

            Rect mTempRect = new Rect();
            if ( getChildCount() == 0 )
                return false;

            // Child 0 seeds the comparison and stays the pick unless a visible child reaches
            // strictly lower; on equal bottoms the earlier index is kept.
            getChildAt( 0 ).getFocusedRect( mTempRect );
            offsetDescendantRectToMyCoords( getChildAt( 0 ), mTempRect );

            // Index of the visible child reaching lowest
            int maxBottom = 0;


            for ( int i = 1; i != count; ++i ) {


                View child = getChildAt( i );
                if ( child.getVisibility() == VISIBLE ) {
                    Rect rect = new Rect();
                    getChildAt( i ).getFocusedRect( rect );
                    // Both rects are mapped into this layout's coordinates so bottoms of different
                    // children can be compared.
                    offsetDescendantRectToMyCoords( child, rect );
                    if ( rect.bottom > mTempRect.bottom ) {
                        maxBottom = i;
                        mTempRect = rect;
                    }
                }
            }


            // The chosen child gets the original direction and rect.
            return maxBottom < count && getChildAt( maxBottom ).requestFocus( direction, previouslyFocusedRect );
        }
    }

    @Override
    public void addFocusables( ArrayList<View> views, int direction, int focusableMode ) {
        // Once focus is inside, normal descendant collection lets focus move between children;
        // otherwise only this layout is offered, and nothing at all if it is not focusable.
        if ( hasFocus() )
            super.addFocusables( views, direction, focusableMode );
        else if ( isFocusable() )
            views.add( this );
    }
}
