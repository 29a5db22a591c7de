/*
 * Seek bar that can mark chosen progress values as small round dots along its track. Callers pass
 * the values through setPoints and turn drawing on with setPaintPos. onSizeChanged computes the
 * dot radius, track width and vertical centre that each draw then uses to place the dots.
 */
package com.youku.tv.player.ui.viewsupport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.youku.tv.player.R;

import java.util.ArrayList;
import java.util.List;

public class PosSeekBar extends SeekBar {
    /**
     * Translucent white fill used by every dot; initPaint replaces this instance in the
     * constructor.
     */
    private Paint paint = new Paint();
    /**
     * Dots are drawn only while this is true, and it starts false.
     */
    private boolean paintPos = false;
    private List<Integer> points = new ArrayList<Integer>();
    private float centerY = 0;
    private float dotRadius = 0;
    private float trackWidth = 0;
    public PosSeekBar(Context context) {
        this(context , null);
    }

    public PosSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PosSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white_40));
        // 抗锯齿
        paint.setAntiAlias(true);
        // 设置拐角
        paint.setStrokeJoin(Paint.Join.ROUND);
        // 设置笔刷
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPoints(List<Integer> points){
        // The values are copied, so later changes to the caller's list do not move the dots;
        // passing null throws.
        this.points.clear();
        this.points.addAll(points);
    }

    /**
     * Maps a progress value to its share of the bar, so 30 with a max of 120 gives 0.25; a max of
     * 0 or less yields 0, which puts the dot at the left edge.
     */
    private float getFraction(int progress){
        float fraction = 0;
        float max = getMax();
        if(max > 0){
            fraction = progress / max;
        }
        return fraction;
    }

    public void setPaintPos(boolean paintPos) {
        this.paintPos = paintPos;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Dots are drawn before the normal seek bar, so the track and thumb paint over them.
        if(paintPos){
            drawDots(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Geometry is recomputed on every size change. centerY is the middle of the padded track
     * area, and trackWidth leaves room for one dot radius; for example width 500 with 10 padding
     * each side and radius 4 gives 476.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        dotRadius = getResources().getDimensionPixelOffset(R.dimen.px4);
        centerY = getPaddingTop() + (getHeight() - getPaddingBottom()- getPaddingTop())/2f;
        trackWidth = getWidth() - getPaddingLeft() - getPaddingRight() - dotRadius;
    }

    private void drawDots(Canvas canvas) {
        if(null != points){
            int length = points.size();
            if(length > 0){
                // Saving and restoring around the loop leaves the canvas state unchanged for the
                // seek bar drawing that follows.
                int srcCount = canvas.save();
                for(int i=0; i<length; i++){
                    drawDot(canvas, points.get(i));
                }
                canvas.restoreToCount(srcCount);
            }
        }
    }

    private void drawDot(Canvas canvas, int progress) {
        // With a 476 track and 10 left padding, a fraction of 0.25 gives 10 + 119 + 0.5 = 129.5.
        float centerX = getPaddingLeft() + trackWidth*getFraction(progress)+0.5f;
        canvas.drawCircle(centerX, centerY, dotRadius, paint);
    }
}
