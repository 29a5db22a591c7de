/*
 * Changes how a leanback VerticalGridView picks a child when focus moves into it from outside. It
 * acts only when the grid has children and a previously focused rectangle is given, and otherwise
 * it returns false without trying the default. When that rectangle is as wide as the first child,
 * it picks the visible child nearest in the move's direction by squared centre distance. For an
 * upward move, it picks the visible child whose bottom edge lies lowest. In all other cases, the
 * first child is asked.
 */
package com.tv.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import androidx.leanback.widget.VerticalGridView;
import android.util.AttributeSet;
import android.view.View;

public class FocusVerticalGridView extends VerticalGridView {
	
	final String TAG = FocusVerticalGridView.class.getSimpleName();

	public FocusVerticalGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public FocusVerticalGridView(Context context) {
		this(context, null);
	}

	public FocusVerticalGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {

		System.out.println("onRequestFocusInDescendants " + direction + " " + previouslyFocusedRect);  

		// map forward/backward traversal onto horizontal directions
		if (direction == FOCUS_FORWARD) {  
            direction = FOCUS_RIGHT;  
        } else if (direction == FOCUS_BACKWARD) {  
            direction = FOCUS_LEFT;  
        }  

		// After this mapping, only the four arrow directions reach isCandidate, which throws for
		// any other value.
		int childCount = getChildCount();
		int index;
          
		if ((getChildCount() > 0) && previouslyFocusedRect != null) {
			// A previous rectangle as wide as the first child selects the nearest-candidate path.
			if (previouslyFocusedRect.width() == getChildAt(0).getWidth()) {
				index = 0;
				// minDistance holds the index of the best child so far, not a distance. If no
				// child qualifies, it stays 0 and the first child is asked.
				int minDistance = 0;
				Rect bestRect = null;
				for (int i = index; i != childCount; i++) {
					int backIndex = i;
					if (getChildAt(backIndex).getVisibility() != View.VISIBLE) {
						continue;
					}
					Rect tempRect = new Rect();
					getChildAt(backIndex).getFocusedRect(tempRect);
					offsetDescendantRectToMyCoords(getChildAt(backIndex), tempRect);
					if (isCandidate(previouslyFocusedRect, tempRect,
							direction)) {
						if (bestRect == null) {
							minDistance = i;
							bestRect = tempRect;
						} else {
							// Only a strictly smaller distance replaces the current best, so ties
							// keep the earlier child.
							if (centerDistance(tempRect, previouslyFocusedRect) < centerDistance(
									bestRect, previouslyFocusedRect)) {
								minDistance = i;
								bestRect = tempRect;
							}
						}

					}
				}
				if ((minDistance < childCount)
						&& getChildAt(minDistance).requestFocus(direction,
								previouslyFocusedRect)) {
					return true;
				} 
			} else if (direction == FOCUS_UP) {
				if (getChildCount() > 0) {
					// Starts from child 0's rectangle even if that child is hidden. A later child
					// replaces it only when its bottom edge is strictly lower: for bottoms of 100,
					// 300 and 300, child 1 is chosen.
					index = 0;  
		            Rect tempRect = new Rect();  
		            getChildAt(index).getFocusedRect(tempRect);  
		            offsetDescendantRectToMyCoords(getChildAt(index), tempRect);  
		              
		            int backIndex = 0;  
		            for(int i = index+1; i != childCount; i++){  
		                View item = getChildAt(i);  
		                if(item.getVisibility() != View.VISIBLE){  
		                    continue;  
		                }  
		                Rect itemRect = new Rect();  
		                item.getFocusedRect(itemRect);  
		                offsetDescendantRectToMyCoords(item, itemRect);  
		                if(itemRect.bottom > tempRect.bottom){  
		                    tempRect = itemRect;  
		                    backIndex = i;  
		                }  
		            }  
		              
		            if(backIndex < childCount  
		                    && getChildAt(backIndex).requestFocus(direction, previouslyFocusedRect)){  
		                return true;  
		            } 
					   
				}
			} else {
				// Any other direction with a narrower previous rectangle sends focus to the first
				// child, whatever its position.
				if (getChildAt(0).requestFocus(direction, previouslyFocusedRect)) {
					return true;
				}
			}
		}
		// Also reached when the chosen child refuses focus. false tells the framework that no
		// descendant took it.
		return false;
	}
	
	@Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }
	 
	/**
	 * Returns the squared distance between the two centres, each centre rounded down by integer
	 * division. Centres (50, 25) and (250, 25) give 200 squared, which is 40000.
	 */
	public int centerDistance(Rect r1, Rect r2) {  
        return (int) (Math.pow( (r1.left + (r1.right - r1.left) / 2) - (r2.left + (r2.right - r2.left) / 2), 2) + Math  
                .pow( (r1.top + (r1.bottom - r1.top) / 2) - (r2.top + (r2.bottom - r2.top) / 2), 2));  
    } 
	
	/**
	 * For FOCUS_RIGHT, the destination must start right of the source's left edge and end right of
	 * its right edge. A source from 0 to 100 and a destination from 120 to 220 pass, while an
	 * identical rectangle fails. The other three directions mirror this on their own edges, and
	 * any other value throws IllegalArgumentException.
	 */
	boolean isCandidate(Rect srcRect, Rect destRect, int direction) {
		// source and destination edges: left, top, right, bottom
		int xSrc = srcRect.left, ySrc = srcRect.top, xSrcPlusW = srcRect.right, ySrcPlusH = srcRect.bottom;
		int xDest = destRect.left, yDest = destRect.top, xDestPlusW = destRect.right, yDestPlusH = destRect.bottom;

		switch (direction) {
		case FOCUS_LEFT:
			return (xSrcPlusW > xDestPlusW || xSrc >= xDestPlusW)
					&& xSrc > xDest;
		case FOCUS_RIGHT:
			return (xSrc < xDest || xSrcPlusW <= xDest) && xSrcPlusW < xDestPlusW;
		case FOCUS_UP:
			return (ySrcPlusH > yDestPlusH || ySrc >= yDestPlusH)
					&& ySrc > yDest;
		case FOCUS_DOWN:
			return (ySrc < yDest || ySrcPlusH <= yDest) && ySrcPlusH < yDestPlusH;
		default:
			throw new IllegalArgumentException(
					"direction must be one of "
							+ "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
		}
	}

}
