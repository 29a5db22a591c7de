/*
 * A custom view that draws a circular progress ring with the percentage number in the middle and a
 * smaller percent sign to its right. The constructor reads sizes and colors from resources.
 * onSizeChanged records the size, fits a square arc rectangle into the view and configures the
 * four paints, so colors and widths changed through the setters take effect only on the next size
 * change. setProgressPercent turns a value from 0 to 100 into a sweep angle and a text and
 * invalidates the view, and onDraw renders a background circle, the progress arc and the two texts
 * from that state.
 */
package com.tv.ui.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tv.R;
import com.youku.util.log.Logger;

public class ProgressWheel extends View {

    private final static String TAG = ProgressWheel.class.getSimpleName();
    //Sizes (with defaults)
    private int viewHeight = 0;
    private int viewWidth = 0;
    private int progressBarWidth = 20;
    private int textSize = 20;
    private int symbolTextSize = 20;

    //Colors
    private int progressColor;
    private int circleColor;
    private int textColor;
    private int symbolColor;

    //Paints
    private Paint progressPaint = new Paint();
    private Paint circlePaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint symbolPaint = new Paint();
    //Rectangles
    private RectF arcBounds = new RectF();

    /**
     * The sweep angle derived from the percent; for example, 25 percent gives 25 * 360 / 100 = 90
     * degrees.
     */
    int progress = 0;//sweep angle in degrees, [0, 360]
    private String progressText = "0";
    private String percentSymbol = "%";

    private int arcLeft;
    private int arcTop;
    private int arcRight;
    private int arcBottom;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBarWidth = context.getResources().getDimensionPixelSize(R.dimen.px6);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.px80);
        symbolTextSize = context.getResources().getDimensionPixelSize(R.dimen.px30);
        progressColor = context.getResources().getColor(R.drawable.drawable_1f73fe);
        circleColor = context.getResources().getColor(R.color.color_666666);
        textColor = context.getResources().getColor(R.drawable.drawable_1f73fe);
        symbolColor = context.getResources().getColor(R.color.color_666666);
        // Clears the will-not-draw flag so that onDraw is called for this view.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        computeBounds();
        // The paints are set up here rather than in the constructor, so setters called before the
        // first layout still affect the first draw.
        initPaints();
        invalidate();
    }

    private void initPaints() {
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressBarWidth);

        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(progressBarWidth);

        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        symbolPaint.setColor(symbolColor);
        symbolPaint.setStyle(Paint.Style.FILL);
        symbolPaint.setAntiAlias(true);
        symbolPaint.setTextSize(symbolTextSize);
    }

    private void computeBounds() {
        // The ring fits the largest square that fits the view, with the leftover space split
        // evenly on both sides. For example, a 400 by 300 view with no padding gives squareWidth
        // 300 and horizontalMargin 100, so arcLeft and arcRight are 50 and arcTop and arcBottom
        // are 0. With a stroke width of 6, the bounds become 56, 6, 344, 294, a 288-pixel square.
        int squareWidth = Math.min(viewWidth, viewHeight);
        int horizontalMargin = viewWidth - squareWidth;
        int verticalMargin = viewHeight - squareWidth;
        
        arcTop = getPaddingTop() + verticalMargin / 2;
        arcBottom = getPaddingBottom() + verticalMargin / 2;

        arcLeft = getPaddingLeft() + horizontalMargin / 2;
        arcRight = getPaddingRight() + horizontalMargin / 2;
        
        // Insetting by the stroke width keeps the stroke inside the view. The far edges use
        // the view's actual width and height as given to onSizeChanged.
        arcBounds = new RectF(arcLeft + progressBarWidth,
                arcTop + progressBarWidth,
                viewWidth - arcRight - progressBarWidth,
                viewHeight - arcBottom - progressBarWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.log(TAG, "onDraw, progress = " + progress + "; text = " + progressText);

        // A full 360-degree circle in the circle color is drawn first as the track, then the
        // progress arc starts at 270 degrees, the top, and sweeps clockwise by progress degrees.
        canvas.drawArc(arcBounds, 360, 360, false, circlePaint);
        canvas.drawArc(arcBounds, 270, progress, false, progressPaint);

        float textHeight = textPaint.descent() - textPaint.ascent();
        // The number is centered vertically by putting its baseline half the text height below the
        // center, raised by the descent. For example, ascent -60 and descent 20 give a height of
        // 80 and an offset of 40 - 20 = 20.
        float verticalTextOffset = (textHeight / 2) - textPaint.descent();
        float horizontalTextOffset = textPaint.measureText(progressText) / 2;
        float textLeft = getWidth() / 2 - horizontalTextOffset;
        float textTop = getHeight()/2 + verticalTextOffset;
        canvas.drawText(progressText, textLeft, textTop, textPaint);
        
        float symbotTextHeight = symbolPaint.descent() - symbolPaint.ascent();
        // The percent sign starts where the number ends, at the center plus half the number's
        // width, and its baseline moves by half the difference between the two text heights.
        float symbolLeft = getWidth()/2 + textPaint.measureText(progressText) / 2;
        float symbolTop = getHeight() / 2 + textHeight/2f - symbotTextHeight/2f;
        canvas.drawText(percentSymbol, symbolLeft, symbolTop, symbolPaint);
    }

    /**
     * Set the progress to a specific value
     * @param percent value in [0, 100]
     */
    public void setProgressPercent(int percent) {
        Logger.log(TAG, "setProgressPercent, progressPercent = " + percent);
        // Out-of-range values are logged and ignored, so the current text and angle stay as they
        // were.
        if (percent < 0 || percent > 100) {
            Logger.log(TAG, "setProgressPercent, progressPercent not invalid");
            return;
        }
        Logger.log(TAG, "setProgressPercent,  progressPercent = " + percent);
        progressText = String.valueOf(percent);
        // Integer math multiplies before dividing, so 1 percent gives 3 degrees and 99 percent
        // gives 35640 / 100 = 356.
        this.progress = percent * 360 / 100;
        invalidate();
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        // The value is only stored; the paint picks it up the next time initPaints runs, on a size
        // change. The color setters below work the same way.
        this.textSize = textSize;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getProgressBarWidth() {
        return progressBarWidth;
    }

    public void setProgressBarWidth(int strokeWidth) {
        // Changes both the arc inset and the stroke width, but only after onSizeChanged recomputes
        // the bounds and the paints.
        this.progressBarWidth = strokeWidth;
    }

}
