/*
 * Gives a RelativeLayout the focus search and child focus hooks of the leanback BrowseFrameLayout,
 * in the same order. The search listener is asked before the default search, and a null answer
 * falls back to that search. A child focus listener, when set, fully takes over focus entry from
 * outside and is told after a child gains focus. Every hook also writes a line through Logger,
 * focusSearch additionally logs the current thread's whole stack, and key dispatch logs whether
 * the event was handled.
 */
package com.tv.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.youku.util.log.Logger;

public class BrowseRelativeLayout extends RelativeLayout {
	private androidx.leanback.widget.BrowseFrameLayout.OnFocusSearchListener focusSearchListener;
	private androidx.leanback.widget.BrowseFrameLayout.OnChildFocusListener childFocusListener;

	public BrowseRelativeLayout(Context context) {
		this(context, null, 0);
	}

	public BrowseRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BrowseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	private static final String TAG = "BrowseRelativeLayout";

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
	 * While a child focus listener is set, its answer is final. The RelativeLayout default runs
	 * only when no listener is set.
	 */
	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {

		Logger.log(TAG, "!!==!! BrowseRelativeLayout onRequestFocusInDescendants " + direction + " " + childFocusListener);
		return childFocusListener != null ? 
				childFocusListener.onRequestFocusInDescendants(direction, previouslyFocusedRect) : 
					super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
	}

	@Override
	public View focusSearch(View focused, int direction) {
		Logger.log(TAG, "!!==!! BrowseRelativeLayout focusSearch  " + direction + " " + focusSearchListener + " focused:" + focused);
		
		// Each search writes one log line per frame of the current thread's stack, so a single
		// move can produce many lines.
		StackTraceElement[] stacks = Thread.currentThread().getStackTrace();

		for (StackTraceElement s : stacks) {
			Logger.log(TAG, "!!==!! focusSearch 1111 " + s);
		}
		
		// A null answer from the listener falls through to the normal RelativeLayout search.
		if (focusSearchListener != null) {
			View view = focusSearchListener.onFocusSearch(focused, direction);

			if (view != null) {
				return view;
			}
		}

		View view = super.focusSearch(focused, direction);

		return view;
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		Logger.log(TAG, "!!==!! BrowseRelativeLayout requestChildFocus");
		// super runs first so the parent chain records the newly focused child before the listener
		// hears about it.
		super.requestChildFocus(child, focused);
		if (childFocusListener != null) {
			childFocusListener.onRequestChildFocus(child, focused);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The event is dispatched as usual and its handled flag is returned unchanged. Only a log
		// line is added.
		boolean ret = super.dispatchKeyEvent(event);
		Logger.log(TAG, "!!==!! BrowseRelativeLayout dispatchKeyEvent " + ret);
		
		return ret;
	}
}
