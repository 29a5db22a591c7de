package com.tv.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tv.config.R;
import com.youku.util.log.Logger;

/**
 * ProgressWheel class
 * It can only display a percentage 0~100.
 * 
 */
public class ProgressWheel extends View {

	private static final String TAG = ProgressWheel.class.getSimpleName();

	private int viewHeight = 0;
	private int viewWidth = 0;

	// Sizes (with defaults)
	private int progressBarWidth = 20;
	private int textSize = 20;
	private int percentTextSize = 20;

	// Paints
	private Paint progressPaint = new Paint();
	private Paint circlePaint = new Paint();
	private Paint textPaint = new Paint();
	private Paint percentPaint = new Paint();

	// Rectangles
	private RectF arcBounds = new RectF();

	// Progress data
	int sweepAngle = 0;

	// progress will be displayed in the center.
	private String progressText = "0"; 
	
	private String percentSign = "%";

	private int progressColor;
	private int circleColor;
	private int textColor;
	private int percentColor;

	// layout offset
	private int offsetTop;
	private int offsetBottom;
	private int offsetLeft;
	private int offsetRight;
	
	/**
	 * Sizes and colours are read here, but the paints only get them in onSizeChanged, so nothing
	 * is styled until the first layout.
	 */
	public ProgressWheel(Context context, AttributeSet attrs) {  
		super(context, attrs);
		
		// init attrs.
		progressBarWidth = context.getResources().getDimensionPixelSize(R.dimen.px6);
		textSize = context.getResources().getDimensionPixelSize(R.dimen.px80);
		percentTextSize = context.getResources().getDimensionPixelSize(R.dimen.px30);
		
		progressColor = context.getResources().getColor(R.drawable.drawable_1f73fe);
		circleColor = context.getResources().getColor(R.color.color_666666);
		textColor = context.getResources().getColor(R.drawable.drawable_1f73fe);
		percentColor = context.getResources().getColor(R.color.color_666666);
		
		// init draw layer.
		setWillNotDraw(false);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
		
		// Bounds must be computed before invalidate, or onDraw uses the empty default RectF.
		computeBounds();
		
		// Paints are rebuilt on each size change, so setters called after layout take effect only
		// at the next size change.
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
		
		//注意抗锯齿
		textPaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		
		percentPaint.setColor(percentColor);
		percentPaint.setStyle(Paint.Style.FILL);
		percentPaint.setAntiAlias(true);
		percentPaint.setTextSize(percentTextSize);
	}
	
	/**
	 * Fits a square inside the view and insets it by the stroke width so the ring is not clipped.
	 * Example: a 300x200 view gives minValue 200, so 50 is added to the left and right offsets,
	 * and 0 to the top and bottom.
	 */
	private void computeBounds() {
		int minValue = Math.min(viewWidth, viewHeight);
		int offsetWidth = viewWidth - minValue; 
		int offsetHeight = viewHeight - minValue;
		
		// Center the square drawing area inside the view
		offsetTop = getPaddingTop() + offsetHeight / 2;
		offsetBottom = getPaddingBottom() + offsetHeight / 2;
		offsetLeft = getPaddingLeft() + offsetWidth / 2;
		offsetRight = getPaddingRight() + offsetWidth / 2;
		
		// The right and bottom edges use the actual view size passed to onSizeChanged.
		arcBounds = new RectF(offsetLeft + progressBarWidth, offsetTop + progressBarWidth, 
				(viewWidth - offsetRight - progressBarWidth),
				(viewHeight - offsetBottom - progressBarWidth));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Logger.debug(TAG, "onDraw, progress = " + sweepAngle + "; text = " + progressText);
		// Draw the background circle
		canvas.drawArc(arcBounds, 360, 360, false, circlePaint);
		
		// Draw the progress arc
		canvas.drawArc(arcBounds, 270, sweepAngle, false, progressPaint);
		
		// The baseline is shifted by half the text height minus the descent so the digits sit
		// vertically centred on the view centre.
		float progressCy = textPaint.descent() - textPaint.ascent();
		float progressYOfWidth = progressCy / 2 - textPaint.descent();
		float progressXOfWidth = textPaint.measureText(progressText) / 2;
		float xProgressPos = (getWidth() / 2) - progressXOfWidth ;
		float yProgressPos = (getHeight() / 2)  + progressYOfWidth;
		canvas.drawText(progressText, xProgressPos, yProgressPos, textPaint);
		
		float percentCy = percentPaint.descent() - percentPaint.ascent();
		// The "%" starts where the number ends, so the pair as a whole is off centre to the right.
		float xPercent = (getWidth() / 2) + textPaint.measureText(progressText) / 2;
		// Lowers the smaller "%" so that its bottom lines up near the bottom of the larger digits.
		float yPercent = (getHeight() / 2) + progressCy / 2 - percentCy / 2;
		canvas.drawText(percentSign, xPercent, yPercent, percentPaint);
	}
	
	/**
	 * Set the progress to a specific value
	 */
	public void setProgressPercent(int progressPercent) {
		 
		Logger.debug(TAG, "setProgressPercent, progressPercent = " + progressPercent);
		// Out-of-range values are ignored, so the previous progress stays on screen.
		if (progressPercent < 0 || progressPercent > 100) {
			Logger.debug(TAG, "setProgressPercent, progressPercent not invalid");
			return;
		}
		Logger.debug(TAG, "setProgressPercent,  progressPercent = " + progressPercent);
		progressText = String.valueOf(progressPercent);
		// Integer math multiplies before dividing: 33 gives 11880 / 100 = 118 degrees, and 100
		// gives a full 360.
		sweepAngle = (int) (progressPercent * 360 / 100);
		invalidate();
	}

	/**
	 * @return the text size in pixels
	 */
	public int getTextSize() {
		return textSize;
	}

	/**
	 * Get the circle color
	 *
	 * @return the color of the circle
	 */
	public int getCircleColor() {
		return circleColor;
	}

	/**
	 * Get the color of the text in the middle of the progress bar
	 *
	 * @return the color of the middle text
	 */
	public int getTextColor() {
		return textColor;
	}

	/**
	 * Get the width of the progress spinner
	 *
	 * @return the width in pixels
	 */
	public int getProgressBarWidth() {
		return progressBarWidth;
	}

	/**
	 * Sets the size of the text in the middle.
	 *
	 * @param textSize the text size in pixels.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Sets the color of the outer circle.
	 *
	 * @param circleColor the color of the outer circle.
	 */
	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	/**
	 * Sets the color of the text
	 *
	 * @param textColor the color of the text
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * Sets the width of the progressbar
	 *
	 * @param progressBarWidth the width in pixels.
	 */
	public void setProgressBarWidth(int progressBarWidth) {
		this.progressBarWidth = progressBarWidth;
	}
}
