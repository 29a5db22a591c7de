/*
 * List row for a search suggestion that finds its title text view after inflation and shows the
 * suggestion's title, or its keyword when the title is null.
 */
package com.tv.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tv.R;
import com.tv.ui.model.HotSuggestBase;

public class SearchResultItem extends RelativeLayout {
	private static final String TAG = SearchResultItem.class.getSimpleName();
	TextView titleView;
	TextView subtitleView;

	public SearchResultItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// bind needs titleView, so it relies on this lookup having run.
		titleView = (TextView) findViewById(R.id.media_item_text);
		subtitleView = (TextView) findViewById(R.id.media_item_sub_text);
	}

	public void bind(HotSuggestBase item) {
		// A null item leaves the previous text in place.
		if (item != null) {
			// Shows the title when present, or else the keyword.
			String text = item.title == null ? item.keyword : item.title;
			titleView.setText(text);
		}
	}
}
