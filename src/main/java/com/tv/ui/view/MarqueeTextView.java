package com.tv.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line text that scrolls as a marquee only while it is switched on, for example while its
 * card has focus. Off, the text is cut with an ellipsis at the end.
 */
public class MarqueeTextView extends TextView {
    private boolean marquee;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Turns the scrolling on or off. The framework runs a marquee for a selected view, so the
     * selected state follows the flag.
     */
    public void setMarquee(boolean marquee) {
        if (this.marquee == marquee) {
            return;
        }
        this.marquee = marquee;
        if (marquee) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            setMarqueeRepeatLimit(-1);
        } else {
            setEllipsize(TextUtils.TruncateAt.END);
        }
        setSelected(marquee);
    }

    /**
     * Called by cards when their focus changes: selected text scrolls, unselected text stops.
     */
    public void setSelectedIndeed(boolean selected) {
        setMarquee(selected);
    }
}
