/*
 * Gives a LinearLayout the two focus hooks of the leanback BrowseFrameLayout and reuses its
 * listener interfaces. During a focus search, the search listener is asked first, and the normal
 * LinearLayout search runs only when it returns null. When focus enters from outside, a child
 * focus listener, if set, alone decides where it lands, and the same listener is told after a
 * child takes focus. Each hook also prints a trace line to standard output. Both listeners start
 * null, so without them the layout acts as a plain LinearLayout.
 */
package com.tv.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BrowseLinearLayout extends LinearLayout {
	private androidx.leanback.widget.BrowseFrameLayout.OnFocusSearchListener focusSearchListener;
	private androidx.leanback.widget.BrowseFrameLayout.OnChildFocusListener childFocusListener;

	public BrowseLinearLayout(Context context) {
		this(context, null, 0);
	}

	public BrowseLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BrowseLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Sets the listener consulted before the default focus search.
	 */
	public void setOnFocusSearchListener(androidx.leanback.widget.BrowseFrameLayout.OnFocusSearchListener listener) {
		focusSearchListener = listener;
	}
	
	public androidx.leanback.widget.BrowseFrameLayout.OnFocusSearchListener getOnFocusSearchListener() {
		return focusSearchListener;
	}

	/**
	 * Sets the listener to be called when a descendant is focused.
	 */
	public void setOnChildFocusListener(androidx.leanback.widget.BrowseFrameLayout.OnChildFocusListener listener) {
		childFocusListener = listener;
	}
	
	public androidx.leanback.widget.BrowseFrameLayout.OnChildFocusListener getOnChildFocusListener() {
		return childFocusListener;
	}
	
	/**
	 * A set child focus listener fully replaces the default descent. super is not called even when
	 * the listener returns false, and false then means no child took focus.
	 */
	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {

		System.out.println("!!==!! BrowseLinearLayout onRequestFocusInDescendants " + direction + " " + childFocusListener);
		return childFocusListener != null ? 
				childFocusListener.onRequestFocusInDescendants(direction, previouslyFocusedRect) : 
					super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
	}

	@Override
	public View focusSearch(View focused, int direction) {
		System.out.println("!!==!! BrowseLinearLayout focusSearch  " + direction + " " + focusSearchListener + " focused:" + focused);

		// A null answer from the listener means it has no opinion, so the default LinearLayout
		// search decides.
		if (focusSearchListener != null) {
			View view = focusSearchListener.onFocusSearch(focused, direction);

			if (view != null) {
				System.out.println("!!==!! BrowseLinearLayout focusSearch mListener.onFocusSearch " + 
						direction + " " + focusSearchListener + " focused:" + focused + " view:" + view);
				return view;
			}
		}

		View view = super.focusSearch(focused, direction);

		return view;
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		System.out.println("!!==!! BrowseLinearLayout requestChildFocus");
		// super runs first so the parent chain already records the new focused child before the
		// listener is told which child and view now hold focus.
		super.requestChildFocus(child, focused);
		if (childFocusListener != null) {
			childFocusListener.onRequestChildFocus(child, focused);
		}
	}
}
