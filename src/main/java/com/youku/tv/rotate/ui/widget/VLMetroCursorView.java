package com.youku.tv.rotate.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The focus frame of the channel list: a frame drawn over the focused item, sliding from the
 * previous item to the new one. The view covers the whole list; the item is located relative to
 * it.
 */
public class VLMetroCursorView extends View {
    private static final long MOVE_DURATION = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF from = new RectF();
    private final RectF to = new RectF();
    private final RectF current = new RectF();
    private long moveStart;
    private boolean squareFrame;
    private int lastType;

    public VLMetroCursorView(Context context) {
        this(context, null);
    }

    public VLMetroCursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        setFocusable(false);
        setWillNotDraw(false);
    }

    /**
     * @param square true for square corners, false for rounded ones
     */
    public void setDestIsSquareDrawable(boolean square) {
        squareFrame = square;
        invalidate();
    }

    /**
     * Moves the frame onto view, with a slide.
     *
     * @param type which column the view belongs to, kept for getLastType
     */
    public void setFocusBg(View view, int type) {
        setFocusBg(view, type, true);
    }

    public void setFocusBg(View view, int type, boolean animate) {
        lastType = type;
        if (view == null) {
            return;
        }
        moveFrame(view, view.getWidth(), view.getHeight(), 0, 0, animate);
    }

    /**
     * Puts a frame of width x height onto view, shifted by dx, dy from its top-left corner.
     *
     * @param animate slide the frame when true
     */
    public void setFocusBg(View view, float width, float height, boolean animate, float dx, float dy,
            boolean square) {
        squareFrame = square;
        if (view == null) {
            return;
        }
        moveFrame(view, width, height, dx, dy, animate);
    }

    public int getLastType() {
        return lastType;
    }

    private void moveFrame(View view, float width, float height, float dx, float dy, boolean animate) {
        int[] mine = new int[2];
        int[] target = new int[2];
        getLocationInWindow(mine);
        view.getLocationInWindow(target);
        float left = target[0] - mine[0] + dx;
        float top = target[1] - mine[1] + dy;
        from.set(current);
        to.set(left, top, left + width, top + height);
        if (!animate || current.isEmpty()) {
            current.set(to);
            moveStart = 0;
        } else {
            moveStart = System.currentTimeMillis();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (moveStart != 0) {
            float fraction = Math.min(1f, (System.currentTimeMillis() - moveStart) / (float) MOVE_DURATION);
            current.set(from.left + (to.left - from.left) * fraction, from.top + (to.top - from.top) * fraction,
                    from.right + (to.right - from.right) * fraction, from.bottom + (to.bottom - from.bottom) * fraction);
            if (fraction < 1f) {
                postInvalidateOnAnimation();
            } else {
                moveStart = 0;
            }
        }
        if (current.isEmpty()) {
            return;
        }
        if (squareFrame) {
            canvas.drawRect(current, paint);
        } else {
            float radius = paint.getStrokeWidth() * 2;
            canvas.drawRoundRect(current, radius, radius, paint);
        }
    }
}
