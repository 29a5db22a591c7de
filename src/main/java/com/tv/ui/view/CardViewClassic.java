/*
 * FrameLayout form of the card, with the same focus border drawing. It hands focus changes to
 * CardViewBase.setFocusState, so both card layouts show and hide their title and text the same
 * way.
 */
package com.tv.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tv.R;
import com.tv.KeyNavigationHelper;

public class CardViewClassic extends FrameLayout {
	public final static int focusRectTag = R.id.focus_rect;
	FocusBorderHelper focusRectDrawer = new FocusBorderHelper(this);

	public CardViewClassic(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The focus_rect tag must hold a Boolean. The border goes under the children because it is
		// drawn before super.dispatchDraw.
		if ((boolean) (getTag(focusRectTag)) && !KeyNavigationHelper.isNavigating()) {
			focusRectDrawer.drawFocus(canvas);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		CardViewBase.setFocusState(this, gainFocus);
	}
}
