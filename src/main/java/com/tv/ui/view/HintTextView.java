/*
 * View that draws up to three hint strings from a DisplayItem on one baseline: left-aligned,
 * centred, and right-aligned over a rounded background. Dimensions, colours, the paint and the
 * background drawable are static fields. The first constructed instance loads them, and every
 * instance then shares them. setItem swaps the item and redraws.
 */
package com.tv.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.PaintDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tv.R;
import com.tv.ui.model.DisplayItem;

public class HintTextView extends View {
	/**
	 * -1 marks values not yet loaded; the constructor fills them all once paddingLeft is still -1.
	 */
	private static int paddingLeft = -1, paddingRight = -1, paddingBottom = -1;
	private static int textSize = -1;
	private static int textColor = -1;
	private static int bgColor = -1;
	private static int itemHeight = -1;
	private static TextPaint textPaint;
	private static PaintDrawable bgDrawable;
	private static int textHeight = -1;
	private static int baseline = -1;

	private DisplayItem item;

	public HintTextView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	public HintTextView(Context context){
		this(context,null);
	}
	public HintTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (paddingLeft == -1) {
			paddingLeft = getResources().getDimensionPixelSize(R.dimen.item_hint_padding_horizontal);
			paddingRight = getResources().getDimensionPixelSize(R.dimen.item_hint_padding_horizontal);
			paddingBottom = getResources().getDimensionPixelOffset(R.dimen.item_hint_padding_bottom);
			textSize = getResources().getDimensionPixelSize(R.dimen.item_hint_text_size);
			textColor = getResources().getColor(R.color.text_blue);
			bgColor = getResources().getColor(R.color.hint_text_bg_color);
			itemHeight = getResources().getDimensionPixelSize(R.dimen.item_hint_height);
			if (textPaint == null) {
				textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
				textPaint.density = getResources().getDisplayMetrics().density;
				textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.item_title_text_size));
				textPaint.setColor(getResources().getColor(R.color.text_blue));
				textPaint.bgColor = getResources().getColor(R.color.hint_text_bg_color);
			}
			if (bgDrawable == null) {
				bgDrawable = new PaintDrawable(getResources().getColor(R.color.hint_text_bg_color));
				bgDrawable.setCornerRadius(5);
			}
			// Text height is measured from the font's top to its descent.
			textHeight = (int) (textPaint.getFontMetrics().descent - textPaint.getFontMetrics().top);
			// Example: itemHeight 40, paddingBottom 4 and textHeight 20 give a baseline of 40 - 4
			// - 5 = 31.
			baseline = itemHeight - paddingBottom - textHeight * 1 / 4;
		}
	}

	public void setItem(DisplayItem item) {
		this.item = item;
		// The paint is static, so this text size applies to every instance. It replaces the title
		// text size set in the constructor.
		textPaint.setTextSize(textSize);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without an item or a hint, nothing is drawn.
		if (item == null || item.hint == null) {
			return;
		}
		int left;
		if (!TextUtils.isEmpty(item.hint.left())) {
			float textWidth = textPaint.measureText(item.hint.left());
			left = paddingLeft;
			canvas.drawText(item.hint.left(), left, baseline, textPaint);
		}
		if (!TextUtils.isEmpty(item.hint.mid())) {
			float textWidth = textPaint.measureText(item.hint.mid());
			// Centres the text, for example width 300 and text 100 give left 100. Text wider than
			// the view starts at 0.
			left = textWidth > getWidth() ? 0 : (int) ((getWidth() - textWidth) / 2);
			canvas.drawText(item.hint.mid(), left, baseline, textPaint);
		}
		if (!TextUtils.isEmpty(item.hint.right())) {
			float textWidth = textPaint.measureText(item.hint.right());
			// Right-aligns the text inside paddingRight and clamps it to 0 when it would start off
			// the left edge.
			left = (int) (getWidth() - textWidth - paddingRight);
			left = (textWidth > getWidth() || left < 0) ? 0 : left;
			// The background reaches 5 px past the text on each side and from the top to 5 px
			// below the baseline. It is drawn before the text so the text sits on top.
			bgDrawable.setBounds(left - 5, 0, (int) (left + textWidth + 5), baseline + 5);
			bgDrawable.draw(canvas);
			canvas.drawText(item.hint.right(), left, baseline, textPaint);
		}
	}
}
