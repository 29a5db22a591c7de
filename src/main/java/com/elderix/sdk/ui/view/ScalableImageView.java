/*
 * An ImageView whose measured size is always its stored width and height, whatever the parent asks
 * for. setSize scales its RelativeLayout params and copies the new width and height into those
 * fields, so the next measure uses them. The tick and lifecycle callbacks do nothing.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.card.Resizable;
import com.elderix.sdk.card.TickListener;

public class ScalableImageView extends ImageView implements Resizable, TickListener {
	private int width;
	private int height;

	private ResizeMode mode = ResizeMode.NORMAL;
	
	public ScalableImageView(Context context, int width, int height) {
		super(context);
		
		this.width = width;
		this.height = height;
	}

	public ScalableImageView(Context context, int width, int height, ResizeMode mode) {
		this(context, width, height);
		
		this.mode = mode;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored, so the view keeps exactly the size set by its
		// constructor, setters or setSize.
		setMeasuredDimension(width, height);
	}
	
	@Override
	public void onTick(int msec) {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void setSize(double scaleX, double scaleY) {
		// Requires RelativeLayout params to be set already. Sizes are floored after scaling, so a
		// width of 200 with scaleX 0.75 becomes 150, and 101 with 0.5 becomes 50.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
		
		params.width = (int)(Math.floor(params.width * scaleX));
		params.height = (int)(Math.floor(params.height * scaleY));
		
		// Left and right margins scale by scaleX, top and bottom by scaleY; zero margins stay
		// zero. Example: leftMargin 10 with scaleX 1.5 becomes 15.
		params.leftMargin = params.leftMargin != 0 ? (int)(Math.floor(params.leftMargin * scaleX)) : 0;
		params.topMargin = params.topMargin != 0 ? (int)(Math.floor(params.topMargin * scaleY)) : 0;
		params.rightMargin = params.rightMargin != 0 ? (int)(Math.floor(params.rightMargin * scaleX)) : 0;
		params.bottomMargin = params.bottomMargin != 0 ? (int)(Math.floor(params.bottomMargin * scaleY)) : 0;
		
		// The fields must follow the params, because onMeasure reports these fields and not the
		// params.
		this.setWidth(params.width);
		this.setHeight(params.height);
		
		this.setLayoutParams(params);
	}

	@Override
	public ResizeMode getMode() {
		return mode;
	}
}
