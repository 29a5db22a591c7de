/*
 * A LinearLayout that behaves as one Checkable: it keeps its own checked flag, copies each change
 * to every Checkable view found anywhere below it, and adds state_checked to its drawable state so
 * state-based backgrounds can react. The descendant list is built once, when inflation finishes,
 * so views added later are never synced, and neither are those of a layout built in code without
 * inflation.
 */
package com.tv.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.youku.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
	private boolean checked;
	private List<Checkable> checkables;

	public CheckableLinearLayout(Context context) {
		super(context);
		initState(null);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initState(attrs);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initState(attrs);
	}

	private void initState(AttributeSet attrs) {
		checked = false;
		// Filled only in onFinishInflate. Until then, setChecked changes just this layout's own
		// flag and drawable state.
		checkables = new ArrayList<Checkable>(5);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		for (Checkable c : checkables) {
			c.setChecked(checked);
		}
		// refreshDrawableState makes the framework call onCreateDrawableState again, which is
		// where state_checked is added.
		refreshDrawableState();
		invalidate();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	/**
	 * setChecked already syncs the children to the new state. Each of them is set to the
	 * same state as this layout again afterwards.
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
	 * Walks the tree depth first. A Checkable that is also a ViewGroup is added, and its own
	 * children are then searched as well.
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
		// One extra slot is requested so mergeDrawableStates has room to add state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
}
