/*
 * Card container that paints a focus border under its children while its focus_rect tag is true
 * and key navigation is not running. On focus changes it calls a static routine that tells the
 * FocusFrameHelper instance for the context and swaps the title and text views. The routine is
 * static so other card layouts can share it.
 */
package com.tv.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tv.R;
import com.tv.KeyNavigationHelper;
import com.tv.ui.widget.FocusFrameHelper;

public class CardViewBase extends LinearLayout {
	public final static int focusRectTag = R.id.focus_rect;
	boolean focusZoomIn = true;
	FocusBorderHelper focusRectDrawer = new FocusBorderHelper(this);

	public CardViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The focus_rect tag must hold a Boolean. The border is drawn before super.dispatchDraw,
		// so children paint over it.
		if ((boolean) (getTag(focusRectTag)) && !KeyNavigationHelper.isNavigating()) {
			focusRectDrawer.drawFocus(canvas);
		}
		super.dispatchDraw(canvas);
	}

	public void setFocusZoomIn(boolean zoomIn) {
		this.focusZoomIn = zoomIn;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		setFocusState(this, gainFocus);
	}

	/**
	 * When both title and text exist, focus shows the title (scrolling) and hides the text, and
	 * losing focus does the reverse. If only the text exists, it stays visible.
	 */
	public static final void setFocusState(View view, boolean focused) {
		FocusFrameHelper helper = FocusFrameHelper.getInstance(view.getContext());
		if (focused) {
			// getInstance may return null, and then the frame helper is not told.
			if (helper != null) {
				helper.setFocusView(view);
			}
		} else {
			if (helper != null) {
				helper.onViewUnfocused(view);
			}
		}
		View title = view.findViewById(R.id.card_title);
		View text = view.findViewById(R.id.card_text);

		if (title != null) {
			title.setSelected(focused);//跑马灯效果根据此属性 开始滚动
		}
		if (title != null && text != null) {
			if (focused) {
				title.setVisibility(View.VISIBLE);
				text.setVisibility(View.GONE);
			} else {
				title.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
			}
		} else if (text != null) {
			text.setVisibility(View.VISIBLE);
		}
	}
}
