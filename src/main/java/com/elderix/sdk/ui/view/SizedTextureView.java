/*
 * A TextureView that always measures to the width and height given at construction, ignoring the
 * parent's measure specs.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.view.TextureView;

public class SizedTextureView extends TextureView {
	private int width = 0;
	private int height = 0;
	
	public SizedTextureView(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}
	
	
}
