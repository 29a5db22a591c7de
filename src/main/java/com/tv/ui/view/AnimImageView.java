/*
 * Keeps an image's bottom edge on the parent's bottom, so a drawable taller than the parent sticks
 * out above it, and sets the scale pivot to that bottom edge. The pivot's horizontal position
 * comes from an alignment tag. setImageDrawable sets both pivots and asks the parent to lay out
 * again. onMeasure then works out the negative top margin and the vertical pivot again on every
 * measure pass.
 */
package com.tv.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tv.R;
import com.youku.util.log.Logger;

public class AnimImageView extends ImageView {
	public AnimImageView(Context context) {
		super(context);
	}

	public AnimImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AnimImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (drawable != null) {
			// Putting the pivot at the intrinsic height, the bottom edge, makes any scaling grow
			// upward from the bottom.
			setPivotY(drawable.getIntrinsicHeight());
			Logger.debug("setPivotY ", "setImageDrawable "
					+ drawable.getIntrinsicHeight());
		}
		super.setImageDrawable(drawable);
		// The break_img_align tag must be a String or null. "left" and "right" pin the pivot to
		// that edge, and any other value centres it.
		if (!TextUtils.isEmpty((String) getTag(R.id.break_img_align))) {	
			if ("left".equals(getTag(R.id.break_img_align))) {
				setPivotX(0);
			} else if ("right".equals(getTag(R.id.break_img_align))) {
				// This uses the current width, which is still 0 before the first layout pass.
				setPivotX(getWidth());
			} else {
				setPivotX(getWidth() / 2);
			}
		} else {
			setPivotX(getWidth() / 2);
		}
		// The parent is relaid out and redrawn only while the view has one.
		if (getParent() != null) {
			getParent().requestLayout();
			((View) getParent()).invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View parent = (View) (getParent());
		if (getDrawable() != null) {
			((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin = -(getDrawable().getIntrinsicHeight() - parent.getHeight());
			setPivotY(getDrawable().getIntrinsicHeight());
		} else {
			// With no drawable, the pivot sits below the parent's bottom, at 1.2 times its height.
			setPivotY(parent.getHeight() * 1.2f);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
