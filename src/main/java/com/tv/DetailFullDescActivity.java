/*
 * Shows a full description in a scrollable TextView with a start image before it and an end image
 * after it. The intent's "desc" extra is wrapped with a placeholder character at each end, and a
 * FullDescImageSpan covers each of those two characters, so only the placeholders are replaced by
 * drawables. Each span draws its drawable at a height computed from the line bottom, a fixed
 * dimension, its own offset and, with baseline alignment, the font descent.
 */
package com.tv;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.youku.util.log.Logger;

public class DetailFullDescActivity extends BaseActivity {

	private TextView tv;

	@Override
	protected void setOnBackgroundListener() {
		Logger.debug(TAG, "setOnBackgroundListener");
	}

	@Override
	public void initLoadCallbackManage() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_fulldesc);
		tv = (TextView) findViewById(R.id.desc);
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());

		// The leading "a " and trailing "a" are placeholders for the image spans, and the space
		// keeps a gap after the start image; for example a desc of "Hi" gives "a Hia", whose spans
		// cover index 0 to 1 and 4 to 5.
		String desc = "a " + getIntent().getStringExtra("desc") + "a";

		SpannableString span = new SpannableString(desc);

		// The first drawable is the start marker and the second is the end marker, whatever the
		// variable names say.
		Drawable mFullDescEnd = getResources().getDrawable(R.drawable.detail_fulldesc_start);
		Drawable mFullDescEnd2 = getResources().getDrawable(R.drawable.detail_fulldesc_end);
		// Bounds must be set before drawing, because ImageSpan sizes the span from the drawable's
		// bounds and b.draw paints inside them; both markers get the same width and height.
		mFullDescEnd.setBounds(0, 0, (int) getResources().getDimension(R.dimen.px18),
				(int) getResources().getDimension(R.dimen.px34));
		mFullDescEnd2.setBounds(0, 0, (int) getResources().getDimension(R.dimen.px18),
				(int) getResources().getDimension(R.dimen.px34));
		FullDescImageSpan ims = new FullDescImageSpan(mFullDescEnd, DynamicDrawableSpan.ALIGN_BASELINE,
				(int) getResources().getDimension(R.dimen.px8));
		FullDescImageSpan ims2 = new FullDescImageSpan(mFullDescEnd2, DynamicDrawableSpan.ALIGN_BASELINE,
				(int) getResources().getDimension(R.dimen.px8));
		span.setSpan(ims, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(ims2, desc.length() - 1, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv.setText(span);
		
		tv.setSelected(true);
	}

	/**
	 * Only drawing is overridden, so the width the span takes on the line still comes from
	 * ImageSpan and the drawable bounds.
	 */
	public class FullDescImageSpan extends ImageSpan {
		private int offset;

		public FullDescImageSpan(Drawable d, int verticalAlignment, int offset) {
			super(d, verticalAlignment);
			this.offset = offset;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
				Paint paint) {
			Drawable b = getDrawable();
			// Saving and restoring the canvas keeps the translate from shifting anything drawn
			// after this span.
			canvas.save();
			// For example, a bottom of 100 with the dimension resolved to 42 and an offset of 8
			// gives transY 50, before any descent shift.
			int transY = (int) (bottom - DetailFullDescActivity.this.getResources().getDimension(R.dimen.px42) - offset);
			// The descent is subtracted at most once, because the loop breaks on the first letter
			// or digit. In this activity the text always starts with the placeholder "a", so the
			// shift always applies here.
			if (mVerticalAlignment == ALIGN_BASELINE) {
				final int size = text.length();
				for (int i = 0; i < size; ++i) {
					if (Character.isLetterOrDigit(text.charAt(i))) {
						transY -= paint.getFontMetricsInt().descent;
						break;
					}
				}
			}
			canvas.translate(x, transY);
			b.draw(canvas);
			canvas.restore();
		}
	}
}
