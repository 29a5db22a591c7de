/*
 * A RelativeLayout that acts as a single Checkable: its checked flag is mirrored onto every
 * Checkable descendant, and state_checked is added to its drawable state for state-based
 * drawables. Descendants are gathered only when inflation finishes, so anything added afterwards,
 * or any layout built in code without inflation, is left out of the sync.
 */
package com.tv.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.youku.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
	private boolean checked;
	private List<Checkable> checkables;

	public CheckableRelativeLayout(Context context) {
		super(context);
		initState(null);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initState(attrs);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initState(attrs);
	}

	private void initState(AttributeSet attrs) {
		checked = false;
		// Stays empty until onFinishInflate fills it, so checking before then affects only this
		// layout.
		checkables = new ArrayList<Checkable>(5);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		for (Checkable c : checkables) {
			c.setChecked(checked);
		}
		// Requests a new drawable state, which runs onCreateDrawableState and adds or drops
		// state_checked.
		refreshDrawableState();
		invalidate();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	/**
	 * setChecked syncs the children, so the children end up matching this layout.
	 */
	@Override
	public void toggle() {
		setChecked(!checked);
		for (Checkable c : checkables) {
			c.setChecked(checked);
		}
		refreshDrawableState();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			collectCheckables(getChildAt(i));
		}
		Logger.log("CheckableRelativeLayout", "Checkable size = " + checkables.size());
	}

	/**
	 * Recurses through nested groups. A view that is both Checkable and a ViewGroup is added, and
	 * its children are still visited.
	 */
	private void collectCheckables(View v) {
		if (v instanceof Checkable) {
			checkables.add((Checkable) v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			final int childCount = vg.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				collectCheckables(vg.getChildAt(i));
			}
		}
	}

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Asking super for one extra slot leaves room to merge in state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
}
