/*
 * Draws a draggable scroll thumb at the right edge of a SettingsListView and, while dragging, a
 * bubble that shows the current section label. A small state machine drives it. NORMAL is hidden.
 * SCROLL shows the thumb after the list moves. DRAG means the finger holds the thumb. FADEOUT
 * shrinks and fades the thumb over 200 ms. onScroll places the thumb from the first visible item
 * and posts FadeTask. A touch on the thumb enters DRAG, and each move maps the thumb position to a
 * fraction that scrollToFraction turns into a list selection. The list view must forward its
 * touches, scroll callbacks, layout size and draw calls here.
 */
package com.tv.ui.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.SectionIndexer;

class FastScroller {
    private RectF bubbleRect;
    private boolean sectionsEnabled;
    
    /**
     * The thumb appears only when the total item count is at least this many times the visible
     * count, using integer division.
     */
    private static int MIN_VISIBLE_RATIO = 4;
    
    /**
     * The width of the scroll bar in pixels
     */
	private int thumbWidth;
    
    /**
     * The height of the scroll thumb in pixels
     */
    private int thumbHeight;
    
    private Drawable thumbBackground;

    /**
     * Size in pixels of the scroll bubble overlay
     */
    private int bubbleSize = 104;

    private Drawable bubbleDrawable;

    private boolean visible;

    private BaseAdapter adapter;

    private SettingsListView listView;

    private int lastFirstVisible;

    /**
     * Starts at -1 so the first onScroll with visible items always recomputes visibility.
     */
    private int lastTotal = -1;

    /**
     * One of the STATE_ constants, and changed only through setState, apart from init.
     */
    private int state;
    
    /**
     * Thumb offset from the list top in pixels; the thumb drawable itself is bounded from y 0 and
     * translated here at draw time.
     */
    private int thumbTop;

    private int headerCount;
    
    private SectionIndexer sectionIndexer;

    private Object[] sections;
    
    private Paint labelPaint;

    private String labelText;

    /**
     * Set while fading, because fading rewrites the thumb's alpha and bounds; the next onScroll
     * restores them through showThumb.
     */
    private boolean thumbDirty;

    private FadeTask fadeTask;
    
    private Handler handler = new Handler();

    private boolean showLabel;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_SCROLL = 2;
    private static final int STATE_DRAG = 3;
    private static final int STATE_FADEOUT = 4;

    /**
     * The alpha value for the drawables, from 0-255
     */
    private static final int ALPHA = 0xD0;
    
    /**
     * Posted on the handler after scrolling stops. Its first run switches to FADEOUT, after which
     * draw keeps invalidating until the alpha reaches 0.
     */
    public class FadeTask implements Runnable {
        long startTime;
        long duration;
        void start() {
            duration = 200;
            startTime = SystemClock.uptimeMillis();
            setState(STATE_FADEOUT);
        }
        /**
         * Falls linearly from ALPHA (208) to 0 over the duration; for example, 100 ms into a 200
         * ms fade gives 208 - 100*208/200 = 104.
         */
        int currentAlpha() {
            if (getState() != STATE_FADEOUT) {
                return ALPHA;
            }
            long now = SystemClock.uptimeMillis();
            if (now > startTime + duration) {
                return 0;
            }
            int alpha = (int) (ALPHA - ((now - startTime) * ALPHA / duration));
            return alpha;
        }
        
        @Override
        public void run() {
            // A run outside FADEOUT begins the fade; a run during the fade repaints it, or ends it
            // once the alpha is 0.
            if (getState() != STATE_FADEOUT) {
                start();
            } else {
                int alpha = currentAlpha();
                if (alpha > 0) {
                    listView.invalidate();
                } else {
                    setState(STATE_NORMAL);
                }
            }
        }
        
    }
    public FastScroller(Context context, SettingsListView listView) {
        this.listView = listView;
        init(context);
    }

    public void setState(int state) {
    	// SCROLL deliberately falls through to DRAG, so both cancel a pending fade. showThumb only
    	// runs when SCROLL is newly entered, which restores full alpha and width.
    	switch (state) {
        case STATE_NORMAL:
            handler.removeCallbacks(fadeTask);
            listView.invalidate();
            break;
        case STATE_SCROLL:
            if (this.state != STATE_SCROLL) {
                showThumb();
            }
        case STATE_DRAG:
            handler.removeCallbacks(fadeTask);
            break;
        case STATE_FADEOUT:
        	// Only the thumb's column is repainted, so the rest of the list is not redrawn for the
        	// fade.
        	final int listViewWidth = listView.getWidth();
        	listView.invalidate(listViewWidth - thumbWidth, thumbTop, listViewWidth,
        			thumbTop + thumbHeight);
            break;
        }
        this.state = state;
    }

    public int getState() {
        return state;
    }
    
    /**
     * Resets the thumb to full width and alpha at the right edge, undoing any shrink left by a
     * fade.
     */
    private void showThumb() {
        final int listViewWidth = listView.getWidth();

        thumbBackground.setBounds(listViewWidth - thumbWidth, 0, listViewWidth, thumbHeight);

        thumbBackground.setAlpha(ALPHA);
    }

    private void init(Context context) {
        context.getResources();
        
        visible = true;
        updateAdapter();
        bubbleRect = new RectF();
        fadeTask = new FadeTask();
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(bubbleSize / 2);
        
        Resources.Theme theme = context.getTheme();
        // The label color comes from the theme's primary text color, so it follows light or dark
        // themes.
        TypedArray typedArray = theme.obtainStyledAttributes(new int [] { android.R.attr.textColorPrimary });
        int textColorPrimary = typedArray.getColorStateList(typedArray.getIndex(0)).getDefaultColor();
        labelPaint.setColor(textColorPrimary);
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE); 
        state = STATE_NORMAL;
    }

    void hide() {
        setState(STATE_NORMAL);
    }
    
    public void draw(Canvas canvas) {
        if (state == STATE_NORMAL) {
            return;
        }
        final int y = thumbTop;
        final int listViewWidth = listView.getWidth();
        // Stays -1 outside FADEOUT; it is read only in the fade branches.
        int alpha = -1;
        if (state == STATE_FADEOUT) {
            FadeTask fade = fadeTask;
            alpha = fade.currentAlpha();
            // Overwrites original alpha to use fade-out alpha.
            if (alpha < ALPHA / 2) {
                // The alpha is overwritten only in the second half of the fade; alpha*2 makes the
                // thumb reach 0 at the same time as the fade. At 52 it draws at 104.
                thumbBackground.setAlpha(alpha * 2);
            }
            // Use fade-out alpha to shrink from wide to thin.
            int edge = listViewWidth - thumbWidth * alpha / ALPHA;
            // The width shrinks with the fade; at alpha 104 the left edge is width - thumbWidth/2,
            // so half the thumb remains.
            thumbBackground.setBounds(edge, 0, listViewWidth, thumbHeight);
            thumbDirty = true;
        }
        // Shifts the canvas by thumbTop and then back, so later drawing, such as the bubble, uses
        // unshifted coordinates.
        canvas.translate(0, y);
        thumbBackground.draw(canvas);
        canvas.translate(0, -y);
        if (state == STATE_DRAG && showLabel) {
            bubbleDrawable.draw(canvas);
            final Paint paint = labelPaint;
            float descent = paint.descent();
            final RectF rectF = bubbleRect;
            final String text = labelText;
            // The text is centered horizontally in the bubble. Its baseline is a quarter of the
            // bubble size below the center, minus the descent, which roughly centers the glyphs
            // vertically.
            canvas.drawText(text, (int) (rectF.right + rectF.left) / 2,
                    (int) (rectF.bottom + rectF.top) / 2
                    + bubbleSize / 4
                    - descent, paint);
        } else if (state == STATE_FADEOUT){
            // The fade ends here, from within draw; otherwise the invalidation below schedules the
            // next frame.
            if (alpha == 0) {
                setState(STATE_NORMAL);
            } else {
                listView.invalidate(listViewWidth - thumbWidth, y, listViewWidth,
                        y + thumbHeight);
            }
        }
    }
    
    void layoutThumb(int listViewWidth, int viewHeight, int rangeOffset, int rangeLength) {
        if (thumbBackground != null) {
            thumbBackground.setBounds(listViewWidth - thumbWidth, 0, listViewWidth, thumbHeight);
        }
        final RectF rectF = bubbleRect;
        // The bubble is centered horizontally, and its top sits a tenth of the way down; for a
        // width of 1280, left = (1280-104)/2 = 588.
        rectF.left = (listViewWidth - bubbleSize) / 2;
        rectF.right = rectF.left + bubbleSize;
        rectF.top = viewHeight / 10;
        rectF.bottom = rectF.top + bubbleSize;
        if (bubbleDrawable != null) {
            bubbleDrawable.setBounds((int) rectF.left, (int) rectF.top,
                    (int) rectF.right, (int) rectF.bottom);
        }
    }

    void onScroll(SettingsListView listView, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // This is recomputed only when the total changes. With 40 items and 10 visible, 40/10 = 4
        // and the thumb shows; with 39 items it gives 3, and the thumb hides.
        if (lastTotal != totalItemCount && visibleItemCount > 0) {
            lastTotal = totalItemCount;
            visible = (lastTotal / visibleItemCount >= MIN_VISIBLE_RATIO);
        }
        if (!visible) {
            if (state != STATE_NORMAL) {
                setState(STATE_NORMAL);
            }
            return;
        }
        if (totalItemCount - visibleItemCount > 0 && state != STATE_DRAG) {
            // The thumb maps the first visible item onto the free track; with height 600, thumb
            // 60, first 15, total 40 and visible 10: 540*15/30 = 270. Dragging owns thumbTop, so
            // the update is skipped in DRAG.
            thumbTop = (this.listView.getHeight() - thumbHeight) * firstVisibleItem / (totalItemCount - visibleItemCount);
            if (thumbDirty) {
                showThumb();
                thumbDirty = false;
            }
        }
        // Re-arms scrollToFraction, which clears this flag. So at most one jump per drag move
        // happens between scroll callbacks from the list.
        sectionsEnabled = true;
        if (firstVisibleItem != lastFirstVisible) {
            lastFirstVisible = firstVisibleItem;
            if (state != STATE_DRAG) {
                setState(STATE_SCROLL);
                // setState(SCROLL) removes any earlier pending fade, so only the latest 1.5 s
                // timer survives continued scrolling.
                handler.postDelayed(fadeTask, 1500);
            }
        }
    }

    private void updateAdapter() {
        Adapter adapter = listView.getAdapter();
        // Unwraps a HeaderViewListAdapter and keeps its header count, so the selections made later
        // skip the header rows. The adapter found must be a BaseAdapter, or the cast throws.
        sectionIndexer = null;
        if (adapter instanceof HeaderViewListAdapter) {
            headerCount = ((HeaderViewListAdapter)adapter).getHeadersCount();
            adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionIndexer) {
            this.adapter = (BaseAdapter) adapter;
            sectionIndexer = (SectionIndexer) adapter;
            sections = sectionIndexer.getSections();
        } else {
            this.adapter = (BaseAdapter) adapter;
            // A single blank placeholder makes scrollToFraction take its linear path and hide the
            // label.
            sections = new String[] { " " };
        }
    }

    private void cancelListTouch() {
        // Sends a synthetic ACTION_CANCEL so the list drops its own handling of the gesture that
        // the thumb has just taken over.
        MotionEvent cancel = MotionEvent.obtain(0,0,MotionEvent.ACTION_CANCEL,0f,0f,0);
        listView.onTouchEvent(cancel);
        cancel.recycle();
    }

    boolean onInterceptTouch(MotionEvent me) {
        // A down event only counts while the thumb is shown, in any state other than NORMAL.
        if (state > STATE_NORMAL) {
            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                if (hitsThumb(me.getX(), me.getY())) {
                    setState(STATE_DRAG);
                    return true;
                }
            }
        }
        return false;
    }

    boolean onTouch(MotionEvent me) {
        boolean result = false;
        if (state == STATE_NORMAL) {
            return false;
        }
        final int action = me.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (hitsThumb(me.getX(), me.getY())) {
                setState(STATE_DRAG);
                if (adapter == null && listView != null) {
                    updateAdapter();
                }
                cancelListTouch();
                result = true;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (state == STATE_DRAG) {
                setState(STATE_SCROLL);
                final Handler handler = this.handler;
                FadeTask fadeTask = this.fadeTask;
                handler.removeCallbacks(fadeTask);
                // Releasing the thumb restarts the fade timer with a shorter 1 s delay.
                handler.postDelayed(fadeTask, 1000);
                result = true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (state == STATE_DRAG) {
                final int viewHeight = listView.getHeight();
                // The finger sits 10 px above the thumb's bottom edge; the result is clamped to 0
                // .. height - thumbHeight.
                int newThumbTop = (int) me.getY() - thumbHeight + 10;
                if (newThumbTop < 0) {
                    newThumbTop = 0;
                } else if (newThumbTop + thumbHeight > viewHeight) {
                    newThumbTop = viewHeight - thumbHeight;
                }
                // Moves under 2 px are consumed without scrolling the list.
                if (Math.abs(thumbTop - newThumbTop) < 2) {
                    return true;
                }
                thumbTop = newThumbTop;
                if (sectionsEnabled) {
                    // 0 at the top and 1 at the bottom; at the 270 px position on a 540 px track
                    // it gives 0.5.
                    float fraction = (float) thumbTop
                            / (viewHeight - thumbHeight);
                    scrollToFraction(fraction);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * The test is strictly right of the thumb's left edge, and inclusive on both vertical edges.
     */
    boolean hitsThumb(float x, float y) {
        return (x > listView.getWidth() - thumbWidth) && y >= thumbTop && y <= thumbTop + thumbHeight;
    }

    /**
     * Turns a track fraction into a list selection. With a SectionIndexer it interpolates inside
     * the section that the fraction falls in; otherwise it scales across the whole list. It also
     * sets labelText and showLabel for the bubble.
     */
    private void scrollToFraction(float fraction) {
        final int count = listView.getCount();
        sectionsEnabled = false;
        // Stay on the section start while within an eighth of an item of it
        final float snapThreshold = 1.0f / count / 8.0f;
        // The snap width shrinks with the list; 100 items give 1/100/8 = 0.00125.
        final Object[] sections = this.sections;
        int labelIndex;
        if (sections != null && sections.length > 1) {
            final int nSections = sections.length;
            // The sections split the track evenly; 26 sections at fraction 0.5 give section 13,
            // and a fraction of 1.0 is clamped to the last one.
            int sectionIndex = (int) (nSections * fraction);
            if (sectionIndex >= nSections) {
                sectionIndex = nSections - 1;
            }
            int sectionPos = sectionIndexer.getPositionForSection(sectionIndex);
            int nextIndex = sectionIndex + 1;
            int nextSectionPos;
            if (sectionIndex < nSections - 1) {
                nextSectionPos = sectionIndexer.getPositionForSection(sectionIndex + 1);
            } else {
                nextSectionPos = count;
            }
            int exactSection = sectionIndex;
            labelIndex = sectionIndex;
            // Several sections may start at the same position; step back to the first distinct one
            if (nextSectionPos == sectionPos) {
                int prevIndex = sectionIndex;
                while (prevIndex > 0) {
                    prevIndex--;
                    int prevSectionPos = sectionIndexer.getPositionForSection(prevIndex);
                    if (prevSectionPos != sectionPos) {
                        sectionPos = prevSectionPos;
                        labelIndex = prevIndex;
                        exactSection = prevIndex;
                        break;
                    } else if (prevIndex == 0) {
                        labelIndex = 0;
                        break;
                    }
                }
            }
            // Skip following sections that start at the same position as the next one
            int scanIndex = nextIndex + 1;
            while (scanIndex < nSections && sectionIndexer.getPositionForSection(scanIndex) == nextSectionPos) {
                scanIndex++;
                nextIndex++;
            }
            float prevFraction = (float) exactSection / nSections;
            float nextFraction = (float) nextIndex / nSections;
            int newPos;
            // Interpolation example: with 4 sections at fraction 0.3, the index is 1, the fraction
            // range is 0.25 to 0.5 and the positions are 10 to 30, so (30-10)*(0.05/0.25) + 10 =
            // 14.
            if (exactSection == sectionIndex && fraction - prevFraction < snapThreshold) {
                newPos = sectionPos;
            } else {
                newPos = (int) ((nextSectionPos - sectionPos) * (fraction - prevFraction)
                        / (nextFraction - prevFraction)) + sectionPos;
            }
            // Keeps the target inside the adapter even when the interpolation runs past the end.
            if (newPos > count - 1) {
                newPos = count - 1;
            }
            // Adds the header rows back, because section positions count only the wrapped
            // adapter's items.
            listView.setSelection(newPos + headerCount);
        } else {
            // For example, 200 items at fraction 0.25 select item 50.
            int index = (int) (count * fraction);
            listView.setSelection(index + headerCount);
            labelIndex = -1;
        }

        if (labelIndex >= 0) {
            labelText = sections[labelIndex].toString();
            // A blank section title, such as the placeholder, shows no bubble.
            showLabel = !labelText.equals(" ") && labelIndex < sections.length;
        } else {
            showLabel = false;
        }
    }

}
