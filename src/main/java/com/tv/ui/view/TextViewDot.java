/*
 * A TextView that shortens its text by hand to fit a pixel width, measuring with its own Paint and
 * dropping characters until the text plus "..." fits.
 */
package com.tv.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewDot extends TextView {
    public TextViewDot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewDot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewDot(Context context) {
        super(context);
    }

    /**
     * Shows the text, cut with "..." when it is wider than maxWidth pixels. Null shows nothing.
     */
    public void setTextWithMaxWidth(String text, int maxWidth) {
        if (text == null) {
            setText("");
            return;
        }
        setText(text);
        setEllipsizedText(text, maxWidth);
    }

    public void setEllipsizedText(String originalText, int componentWidth) {
        Paint textPaint = getPaint();
        float textSizeLength = textPaint.measureText(originalText);
        // Only the left padding is taken off the width.
        componentWidth = componentWidth - getPaddingLeft();
        if (textSizeLength > componentWidth) {
            // Starts by removing four characters: "abcdefgh" tries "abcd...", then "abc...", down
            // to "a..."; texts of four characters or fewer, or cases where nothing fits, keep the
            // full text set earlier.
            for (int numOfCharsToShow = originalText.length() - 4; numOfCharsToShow > 0; numOfCharsToShow--) {
                StringBuilder sb = new StringBuilder();
                sb.append(originalText.substring(0, numOfCharsToShow));
                sb.append("...");
                float newTextSizeLength = textPaint.measureText(sb.toString());
                if (newTextSizeLength <= componentWidth) {
                    setText(sb.toString());
                    break;
                }
            }
        }
    }

}
