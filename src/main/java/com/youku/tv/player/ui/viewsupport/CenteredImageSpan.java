/*
 * Image span that centres its drawable vertically on a line of text, both when it reports the line
 * height and when it draws.
 */
package com.youku.tv.player.ui.viewsupport;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // The reported height equals the drawable height, split around a point a quarter of
            // the font height above the baseline; for font height 40 and drawable height 60,
            // descent is 30 - 10 = 20 and ascent is -(10 + 30) = -40.
            int descent = drHeight / 2 - fontHeight / 4;
            int ascent = -(fontHeight / 4 + drHeight / 2);

            fm.ascent = ascent;
            fm.top = ascent;
            fm.bottom = descent;
            fm.descent = descent;
        }

        // The width is the drawable's right bound, so the bounds must be set before the span is
        // measured.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // Centres the drawable in the line box; with top 0, bottom 80 and a drawable bottom of 60,
        // it is drawn 10 pixels down.
        int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
