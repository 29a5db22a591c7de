/*
 * A horizontal row of dot images that marks the current page. setupDots must run first: it stores
 * the BitmapCache and builds one square dot of dotSize per page, separated by dotSpacing.
 * setCurrentPage and resetPage then redraw every dot, white for the current index and gray for the
 * rest.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elderix.sdk.layout.BitmapCache;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.layout.ScreenLayout.SizeKey;

public class PageIndicator extends LinearLayout {
	private ImageView[] dots;

	private int currentPage = 0;
	
	private int dotSpacing = 0;
	private int dotSize = 0;
	private BitmapCache resourceLoader = null;
	
	public PageIndicator(Context context) {
		super(context);
	}

	public void resetPage(int numPages) {
		this.currentPage = 0;

		this.refreshDots();
	}
	
	public void setCurrentPage(int page) {
		this.currentPage = page;
		
		this.refreshDots();
	}
	
	public void setupDots(int numPages, BitmapCache resourceLoader, ScreenLayout layoutSpec) {
		this.resourceLoader = resourceLoader;
		dotSpacing = layoutSpec.getSize(SizeKey.MO_PAGE_IDX_ICON_MG);
		dotSize = layoutSpec.getSize(SizeKey.MO_PAGE_IDX_ICON_SZ);
		
        this.removeAllViews();
		dots = new ImageView[numPages];
		
		for (int i = 0; i < numPages; i++) {
			dots[i] = new ImageView(this.getContext());
			// The dot is added before its params are read, because addView gives it LinearLayout
			// params; reading them earlier would return null.
			this.addView(dots[i]);
			((LayoutParams)dots[i].getLayoutParams()).width = dotSize;
			((LayoutParams)dots[i].getLayoutParams()).height = dotSize;

			// Only the gaps between dots get a right margin, so the last dot has none.
			if (i < numPages - 1) {
				((LayoutParams)dots[i].getLayoutParams()).rightMargin = dotSpacing;
			} else {
				((LayoutParams)dots[i].getLayoutParams()).rightMargin = 0;
			}
		}
	}

	/**
	 * An index outside the dot range, such as page 5 with 3 dots, leaves every dot gray.
	 */
	public void refreshDots() {
		for (int i = 0; i < dots.length; i++) {
			if (i == this.currentPage) {
				dots[i].setImageDrawable(this.resourceLoader.loadDrawable("page_index_white.png"));
			} else {
				dots[i].setImageDrawable(this.resourceLoader.loadDrawable("page_index_gray.png"));
			}
		}
	}
}
