/*
 * Draws a bitmap through a BitmapShader, clipped to a rounded rectangle or an oval, with an
 * optional stroked border on top. Bounds and scale-type changes recompute the shader matrix and
 * the shared fill and border rectangles, and draw only reads them. setBorderWidth changes the
 * geometry only at the next bounds or scale-type change, because it does not recompute the matrix.
 * wrap converts other drawables into this type, recursing into layers.
 */
package com.tv.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView.ScaleType;

import com.youku.util.log.Logger;

public class RoundedImageDrawable extends Drawable {
	public static final String TAG = RoundedImageDrawable.class.getSimpleName();
	/**
	 * The drawable's current bounds, copied in onBoundsChange.
	 */
	private final RectF boundsRect = new RectF();
	// The bounds of the bitmap within the drawable.
	private final RectF fillRect = new RectF();

	/**
	 * Source rectangle at the bitmap's own pixel size, mapped through shaderMatrix to find where
	 * the image lands.
	 */
	private final RectF bitmapRect = new RectF();

	private final BitmapShader shader;

	private final int bitmapWidth;

	private final int bitmapHeight;

	/**
	 * Rectangle the border stroke is centred on. It is inset by half the border width so the
	 * stroke stays inside the image area.
	 */
	private final RectF borderRect = new RectF();

	private final Paint fillPaint;

	private final Paint borderPaint;

	/**
	 * Maps bitmap pixels to drawable coordinates. It stays the identity until bounds are first
	 * set.
	 */
	private final Matrix shaderMatrix = new Matrix();

	private float cornerRadius = 0.0F;

	private boolean oval = false;

	private float borderWidth = 0.0F;

	private ColorStateList borderColor = ColorStateList
			.valueOf(View.MEASURED_STATE_MASK);

	private ScaleType scaleType = ScaleType.FIT_CENTER;

	public RoundedImageDrawable(final Bitmap bitmap) {
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();

		bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);

		shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setShader(shader);

		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor.getColorForState(getState(),
				View.MEASURED_STATE_MASK));
		borderPaint.setStrokeWidth(borderWidth);
	}

	public static RoundedImageDrawable fromBitmap(Bitmap paramBitmap) {
		if (paramBitmap != null) {
			return new RoundedImageDrawable(paramBitmap);
		} else {
			// A null bitmap yields null, not an exception.
			return null;
		}
	}

	public static Drawable wrap(final Drawable source) {
		Drawable wrapDrawable = source;
		if (wrapDrawable != null && !(wrapDrawable instanceof RoundedImageDrawable)) {
			// Each layer is wrapped recursively, so nested layer drawables are converted down to
			// their leaves.
			if (wrapDrawable instanceof LayerDrawable) {
				LayerDrawable layerDrawable = (LayerDrawable) wrapDrawable;
				final int layerCount = layerDrawable.getNumberOfLayers();
				final int tempId = unusedLayerId(layerDrawable);
				Drawable layerItem;
				for (int layerIndex = 0; layerIndex < layerCount; layerIndex++) {
					layerItem = layerDrawable.getDrawable(layerIndex);
					int layerId = layerDrawable.getId(layerIndex);
					// setDrawableByLayerId replaces by id, and layers may share ids (all -1, for
					// example). Giving this layer a unique temporary id makes the replacement hit
					// exactly this layer; its own id is then restored.
					layerDrawable.setId(layerIndex, tempId);
					layerDrawable.setDrawableByLayerId(tempId, wrap(layerItem));
					layerDrawable.setId(layerIndex, layerId);
				}

				wrapDrawable = layerDrawable;
			} else {
				Bitmap bitmap = toBitmap(wrapDrawable);
				if (bitmap != null) {
					wrapDrawable = new RoundedImageDrawable(bitmap);
				} else {
					// The original drawable is returned unchanged when it cannot be rasterised.
					Logger.d(TAG, "Failed to create bitmap from drawable!");
				}
			}
		}
		return wrapDrawable;
	}

	private static int unusedLayerId(final LayerDrawable layerDrawable) {
		int id = 0;
		for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
			// Returns one past the largest id and never less than 0. Ids -1 and 3 give 4.
			id = Math.max(id, layerDrawable.getId(i) + 1);
		}
		return id;
	}

	/**
	 * The drawable must be non-null. A BitmapDrawable yields its own bitmap; any other drawable is
	 * rasterised at its intrinsic size.
	 */
	public static Bitmap toBitmap(final Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Intrinsic sizes are -1 for drawables without one, so they are clamped to 1 pixel to
			// keep createBitmap valid.
			int width = Math.max(drawable.getIntrinsicWidth(), 1);
			int height = Math.max(drawable.getIntrinsicHeight(), 1);
			try {
				bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
				Canvas drawCanvas = new Canvas(bitmap);
				// This resets the source drawable's bounds as a side effect of rasterising it.
				drawable.setBounds(0, 0, drawCanvas.getWidth(), drawCanvas.getHeight());
				drawable.draw(drawCanvas);
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
		}

		return bitmap;
	}

	public boolean isStateful() {
		// Only the border colour depends on state; the fill does not.
		return borderColor.isStateful();
	}

	protected boolean onStateChange(final int[] state) {
		int newColor = borderColor.getColorForState(state, 0);
		if (borderPaint.getColor() != newColor) {
			borderPaint.setColor(newColor);
			// Returning true tells the framework the drawable needs redrawing with the new border
			// colour.
			return true;
		} else {
			return super.onStateChange(state);
		}
	}

	private void updateShaderMatrix() {
		float scale;
		float dx;
		float dy;
		switch (scaleType) {
			case CENTER:
				this.borderRect.set(boundsRect);
				borderRect.inset(borderWidth / 2.0F, borderWidth / 2.0F);
				shaderMatrix.set(null);
				// No scaling is applied, only a centring offset rounded to whole pixels. A
				// 100-pixel bitmap in a 200-wide rectangle gives (100 * 0.5 + 0.5) truncated to
				// 50.
				shaderMatrix.setTranslate((int) ((borderRect.width()
						- bitmapWidth) * 0.5f + 0.5f), (int) ((borderRect.height()
						- bitmapHeight) * 0.5f + 0.5f));

				break;
			case CENTER_CROP:
				borderRect.set(boundsRect);
				borderRect.inset(borderWidth / 2.0F, borderWidth / 2.0F);
				shaderMatrix.set(null);
				dx = 0.0F;
				dy = 0.0F;
				// Compares aspect ratios by cross-multiplying. A 400x200 bitmap in 100x100 takes
				// this branch with scale 0.5; its scaled width is 200, so dx = -50 and the sides
				// are cropped.
				if (bitmapWidth * borderRect.height() > borderRect.width() * bitmapHeight) {
					scale = borderRect.height() / bitmapHeight;
					dx = (borderRect.width() - bitmapWidth * scale) * 0.5F;
				} else {
					scale = borderRect.width() / bitmapWidth;
					dy = (borderRect.height() - bitmapHeight * scale) * 0.5F;
				}

				shaderMatrix.setScale(scale, scale);
				shaderMatrix.postTranslate((int) (dx + 0.5F) + borderWidth,
						(int) (dy + 0.5f) + borderWidth);
				break;
			case CENTER_INSIDE:
				shaderMatrix.set(null);
				// Only shrinks, never enlarges. A 300x150 bitmap in 100x100 gets scale min(0.333,
				// 0.667) = 0.333, giving 100x50 and dy = 25.
				if (bitmapWidth <= boundsRect.width() && bitmapHeight <= boundsRect.height()) {
					scale = 1.0F;
				} else {
					scale = Math.min(boundsRect.width() / bitmapWidth, boundsRect.height() / bitmapHeight);
				}

				dx = (int) ((boundsRect.width() - bitmapWidth * scale) * 0.5f + 0.5f);
				dy = (int) ((boundsRect.height() - bitmapHeight * scale) * 0.5f + 0.5f);
				shaderMatrix.setScale(scale, scale);
				shaderMatrix.postTranslate(dx, dy);
				borderRect.set(bitmapRect);
				shaderMatrix.mapRect(borderRect);
				borderRect.inset(borderWidth / 2.0F, borderWidth / 2.0F);
				// After mapping the image's on-screen rectangle and insetting it for the border,
				// the matrix is rebuilt to fill that inset rectangle so the image sits inside the
				// stroke.
				shaderMatrix.setRectToRect(bitmapRect, borderRect, ScaleToFit.FILL);
				break;
			case FIT_END:
				borderRect.set(bitmapRect);
				shaderMatrix.setRectToRect(bitmapRect, boundsRect, ScaleToFit.END);
				shaderMatrix.mapRect(borderRect);
				borderRect.inset(borderWidth / 2.0F, borderWidth / 2.0F);
				shaderMatrix.setRectToRect(bitmapRect, borderRect, ScaleToFit.FILL);
				break;
			case FIT_START:
				borderRect.set(bitmapRect);
				shaderMatrix.setRectToRect(bitmapRect, boundsRect, ScaleToFit.START);
				shaderMatrix.mapRect(borderRect);
				borderRect.inset(borderWidth / 2.0F, borderWidth / 2.0F);
				shaderMatrix.setRectToRect(bitmapRect, borderRect, ScaleToFit.FILL);
				break;
			case FIT_XY:
				borderRect.set(boundsRect);
				borderRect.inset(borderWidth / 2.0F, borderWidth / 2.0F);
				shaderMatrix.set(null);
				shaderMatrix.setRectToRect(bitmapRect, borderRect, ScaleToFit.FILL);
				break;
			// FIT_CENTER and any other scale type, such as MATRIX, take this branch.
			default:
				borderRect.set(bitmapRect);
				shaderMatrix.setRectToRect(bitmapRect, boundsRect, ScaleToFit.CENTER);
				shaderMatrix.mapRect(borderRect);
				borderRect.inset(borderWidth / 2.0F, borderWidth / 2.0F);
				shaderMatrix.setRectToRect(bitmapRect, borderRect, ScaleToFit.FILL);
				break;
		}

		// Fill and border share one rectangle, so the stroke's inner half overlaps the image edge.
		fillRect.set(borderRect);
		shader.setLocalMatrix(shaderMatrix);
	}

	protected void onBoundsChange(Rect oldBounds) {
		super.onBoundsChange(oldBounds);

		// Despite the parameter name, Drawable passes the new bounds here.
		boundsRect.set(oldBounds);

		updateShaderMatrix();
	}

	public void draw(Canvas canvas) {
		if (oval) {
			if (borderWidth > 0.0F) {
				canvas.drawOval(fillRect, fillPaint);
				// The border is drawn after the fill so it lies on top.
				canvas.drawOval(borderRect, borderPaint);
			} else {
				canvas.drawOval(fillRect, fillPaint);
			}
		} else if (borderWidth > 0.0F) {
			// Negative radii are clamped to 0 for the fill in this branch only.
			canvas.drawRoundRect(fillRect, Math.max(this.cornerRadius, 0.0F), Math.max(this.cornerRadius, 0.0F), fillPaint);
			canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
		} else {
			canvas.drawRoundRect(this.fillRect, this.cornerRadius, this.cornerRadius, this.fillPaint);
		}
	}

	public int getOpacity() {
		// Rounded or oval clipping leaves transparent corners, so the drawable is never opaque.
		return PixelFormat.TRANSLUCENT;
	}

	public void setAlpha(final int alpha) {
		// Alpha, colour filter, dither and filtering affect only the image fill, not the border.
		fillPaint.setAlpha(alpha);
		invalidateSelf();
	}

	public void setColorFilter(final ColorFilter colorFilter) {
		fillPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	public void setDither(boolean dither) {
		fillPaint.setDither(dither);
		invalidateSelf();
	}

	public void setFilterBitmap(boolean filterBitmap) {
		fillPaint.setFilterBitmap(filterBitmap);
		invalidateSelf();
	}

	public int getIntrinsicWidth() {
		return bitmapWidth;
	}

	public int getIntrinsicHeight() {
		return bitmapHeight;
	}

	public RoundedImageDrawable setCornerRadius(float radius) {
		this.cornerRadius = radius;
		return this;
	}

	public RoundedImageDrawable setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
		borderPaint.setStrokeWidth(this.borderWidth);
		return this;
	}

	public RoundedImageDrawable setBorderColor(ColorStateList borderColor) {
		if (borderColor == null) {
			// A null list becomes colour 0, which draws a fully transparent border.
			borderColor = ColorStateList.valueOf(0);
		}

		this.borderColor = borderColor;
		borderPaint.setColor(this.borderColor.getColorForState(getState(),
				View.MEASURED_STATE_MASK));
		return this;
	}

	public RoundedImageDrawable setOval(boolean oval) {
		this.oval = oval;
		return this;
	}

	public RoundedImageDrawable setScaleType(ScaleType scaleType) {
		if (scaleType == null)
			scaleType = ScaleType.FIT_CENTER;

		// The matrix is recomputed only when the type actually changes.
		if (this.scaleType != scaleType) {
			this.scaleType = scaleType;
			updateShaderMatrix();
		}

		return this;
	}
}
