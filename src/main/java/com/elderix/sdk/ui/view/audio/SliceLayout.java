/*
 * Four side-by-side slice views, each drawing a top cap, a stretchable middle and a bottom cap
 * stacked against its bottom edge, sized from a shared SliceSource. create builds the slices and
 * chains them left to right, overlapping each pair by the source's left offset, then hides the
 * layout. Each onTick at least 190 ms after the last refresh animates every slice's middle height
 * toward a new random value over 150 ms. Every 40 ms or more, onTick also matches visibility to
 * the visible flag. Changes to the layout size, through setLayoutParams or setSize, rescale all
 * slices by the ratio of new to old size.
 */
package com.elderix.sdk.ui.view.audio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.elderix.sdk.card.Resizable;
import com.elderix.sdk.card.TickListener;

import java.util.Random;

public class SliceLayout extends RelativeLayout implements Resizable, TickListener {
	/**
	 * Supplies pixel sizes at scale 1.0 and the images each slice draws. Images must be
	 * BitmapDrawables, because toBitmap casts them.
	 */
	public static interface SliceSource {
		public int getSliceCount();
		public int getSliceSpacing();
		public int getSliceOffset();
		public int getTopOffset();
		public int getHeight();
		public int getWidth();
		public int getTopSliceHeight();
		public int getLeftOffset();
		public Drawable getTopImage();
		public Drawable getBottomImage();
		public Drawable getMiddleImage();
		public Drawable getFlippedMiddleImage();
	}

	private static class SliceView extends View {
		/**
		 * Moves middleOffset linearly from startOffset toward targetOffset; from 20 to 60 at
		 * interpolatedTime 0.5 it gives 40. Nothing is written at 1.0, and the listener records
		 * the target in currentOffset instead.
		 */
		private class OffsetAnimation extends Animation {
			private int targetOffset = 0;
			private int startOffset = 0;
			
			private int offsetDelta = 0;
			
			public OffsetAnimation(View v, int to, int from, long duration) {
				this.setDuration(duration);
				
				this.targetOffset = to;
				this.startOffset = from;
				
				offsetDelta = this.targetOffset - this.startOffset;
			}
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				
				if (interpolatedTime < 1.0f) {
					SliceView.this.middleOffset = startOffset + (int)(offsetDelta * interpolatedTime);
					
					SliceView.this.invalidate();
				}
			}
		}
		
		/**
		 * currentOffset is where the next animation starts, baseOffset is the lowest middle
		 * height, and offsetRange is how far above it random targets may go.
		 */
		private int currentOffset = 0;

		private int baseOffset = 0;
		private int offsetRange = 0;
		
		private float middleOffset = 0;
		private float middleHeight = 0;
		private float middleTop = 0;

		private double scale = 1.0d;
		private int width = 0;
		private int sliceHeight = 0;
		private int totalHeight = 0;

		private OffsetAnimation offsetAnimation = null;

		private SliceSource source = null;
		private Bitmap topImage = null;
		private Bitmap bottomImage = null;
		private Bitmap middleImage = null;
		
		private RectF topRect = null;
		private RectF middleRect = null;
		private RectF bottomRect = null;
		
		public SliceView(Context context) {
			super(context);
		}
		
		/**
		 * Starts with the flipped middle image and creates the rects that onDraw fills. A
		 * non-BitmapDrawable image throws ClassCastException here.
		 */
		public void setSource(SliceSource source) {
			this.source = source;
			
			if (this.source != null) {
				topImage = this.toBitmap(this.source.getTopImage());
				bottomImage = this.toBitmap(this.source.getBottomImage());
				middleImage = this.toBitmap(this.source.getFlippedMiddleImage());
				
				this.topRect = new RectF();
				this.middleRect = new RectF();
				this.bottomRect = new RectF();
				
				this.applyScale(1.0d);
			}
		}

		public void applyScale(double rate) {
			if (this.source == null) {
				return;
			}

			// Ratios are relative to the previous size, so they accumulate against the source size.
			rate = this.scale *= rate;
			this.width = (int)Math.floor(this.source.getWidth() * rate);
			sliceHeight = (int)Math.floor(this.source.getTopSliceHeight() * rate);
			totalHeight = (int)Math.floor(this.source.getHeight() * rate);
			
			currentOffset = (int)Math.floor(this.source.getTopOffset() * rate);

			baseOffset = (int)Math.floor(this.source.getTopOffset() * rate);
			// For example, height 100, top offset 10 and top slice height 8 give a range of 82, so
			// random targets fall between 10 and 91.
			offsetRange = totalHeight - baseOffset - (int)Math.floor(this.source.getTopSliceHeight() * rate);
			middleOffset = baseOffset;
		}
		
		private Bitmap toBitmap(Drawable drawable) {
			Bitmap bitmap = null;
			
			if (drawable != null) {
				bitmap = ((BitmapDrawable)drawable).getBitmap();
				
				if (bitmap != null && !bitmap.isRecycled()) {
					return bitmap;
				}
			}
			
			return null;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// For example, totalHeight 100, sliceHeight 8 and middleOffset 30 give middleTop 54:
			// the top cap covers 54 to 62, the middle 62 to 92 and the bottom 92 to 100.
			this.middleHeight = this.sliceHeight * 2 + this.middleOffset;
			this.middleTop = this.totalHeight - this.middleHeight;
			
			if (this.topImage != null && !this.topImage.isRecycled()) {
				this.topRect.set(0, this.middleTop, this.width, this.middleTop + this.sliceHeight);
				canvas.drawBitmap(this.topImage, null, this.topRect, null);
			}

			if (this.middleImage != null && !this.middleImage.isRecycled()) {
				this.middleRect.set(0, this.middleTop + this.sliceHeight, this.width, this.middleTop + this.sliceHeight + this.middleOffset);
				canvas.drawBitmap(this.middleImage, null, this.middleRect, null);
			}

			if (this.bottomImage != null && !this.bottomImage.isRecycled()) {
				this.bottomRect.set(0, this.middleTop + this.sliceHeight + this.middleOffset, this.width, this.totalHeight);
				canvas.drawBitmap(this.bottomImage, null, this.bottomRect, null);
			}
		}
		
		
		/**
		 * Only the bitmap reference changes; the new image appears at the next redraw.
		 */
		public void showFlippedMiddle() {
			if (this.source != null) {
				this.middleImage = this.toBitmap(this.source.getFlippedMiddleImage());
			}
		}
		
		public void showNormalMiddle() {
			if (this.source != null) {
				this.middleImage = this.toBitmap(this.source.getMiddleImage());
			}
		}
		
		/**
		 * Cancels any running animation and resets the drawn middle height. currentOffset keeps
		 * the last target, so the next animation starts from there.
		 */
		public synchronized void resetPosition() {
			this.clearAnimation();
			
			this.middleOffset = baseOffset;
		}
		
		public synchronized boolean animateToRandomOffset() {
			Random r = new Random();
			// Random.nextInt needs a positive bound, so offsetRange must be above zero or this
			// call throws.
			final int target = baseOffset + r.nextInt(offsetRange);
			
			this.offsetAnimation = new OffsetAnimation(this, target, this.currentOffset, 150);
			this.offsetAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					SliceView.this.currentOffset = target;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});

			this.startAnimation(this.offsetAnimation);
			
			return true;
		}
	};
	
	/**
	 * Four fixed slots; create fills them in order, and an exception stops it partway through.
	 */
	private final SliceView[] slices = new SliceView[4];

	private long lastAnimationTime = 0;
	private long lastRefreshTime = 0;

	private boolean visible = true;

	private ResizeMode mode = ResizeMode.NORMAL;
	
	private int width = 0;
	private int height = 0;

	public SliceLayout(Context context) {
		super(context);
	}
	
	public SliceLayout(Context context, ResizeMode mode) {
		this(context);
		
		this.mode = mode;
	}
	
	public void setSlice(int index, SliceView sliceView) {
		this.slices[index] = sliceView;
		this.addView(this.slices[index]);
	}
	
	public synchronized void showFrontImages() {
		for (int i = 0; i < 4; i++) {
			if (this.slices[i] != null) {
				this.slices[i].showFlippedMiddle();
			}
		}
	}
	
	public synchronized void showBackImages() {
		for (int i = 0; i < 4; i++) {
			if (this.slices[i] != null) {
				this.slices[i].showNormalMiddle();
			}
		}
	}
	
	public static SliceLayout create(Activity activity, SliceSource source, LayoutParams layoutParams, ResizeMode mode) {
		SliceLayout layout = new SliceLayout(activity, mode);
		
		layout.setLayoutParams(layoutParams);
		
		try {
			for (int i = 0; i < 4; i++) {
				SliceView slice = new SliceView(activity);
				slice.setSource(source);
				
				LayoutParams sliceParams = new LayoutParams(source.getWidth(), source.getHeight());
				sliceParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				slice.setLayoutParams(sliceParams);
				// Ids run from 1 to 4, so slice i can refer to the previous slice through its id
				// i.
				slice.setId(i + 1);
				
				if (i > 0) {
					sliceParams.addRule(RelativeLayout.RIGHT_OF, i);
					// A negative left margin makes each slice overlap the one to its left.
					sliceParams.leftMargin = -source.getLeftOffset();
				} else {
					sliceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				
				layout.setSlice(i, slice);
			}
		} catch (Exception e) {
			// stop adding slices and keep the ones already added
		}
		
		// The layout starts hidden; the first onTick makes it visible, because visible defaults to
		// true.
		layout.setVisibility(View.GONE);
		
		return layout;
	}
	
	/**
	 * The first call, made by create while width is 0, stores the size without scaling. Later
	 * calls use the height ratio when both heights are positive and differ, or else the width
	 * ratio under the same test, or else 1. For example, a height change from 200 to 100 scales
	 * the slices by 0.5.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		
		if (width != 0) {
			double scale = 1;
			
			if (params.height <= 0 || this.height <= 0 || params.height == this.height) {
				if (params.width > 0 && this.width > 0 && params.width != this.width) {
					scale = ((double)params.width) / this.width;
				}
			} else {
				scale = ((double)params.height) / this.height;
			}
			
			this.scaleSlices(scale);
		}
		
		this.width = params.width;
		this.height = params.height;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		
		this.setVisibility(this.visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onTick(int msec) {
		long now = System.currentTimeMillis();
		
		// Slices get a new random target only after more than 190 ms, so each 150 ms animation
		// normally finishes first.
		if (now - this.lastRefreshTime > 190) {
			for (int i = 0; i < 4; i++) {
				if (this.slices[i] != null) {
					this.slices[i].animateToRandomOffset();
				}
			}
			
			this.lastRefreshTime = now;
		}
		
		// Visibility is applied on the tick rather than in setVisible alone, so a later change
		// made elsewhere is corrected within about 40 ms.
		if (System.currentTimeMillis() - this.lastAnimationTime >= 40) {
			if (this.visible) {
				if (this.getVisibility() != View.VISIBLE) {
					this.setVisibility(View.VISIBLE);
				}
			} else {
				if (this.getVisibility() != View.GONE) {
					this.setVisibility(View.GONE);
				}
			}
			this.lastAnimationTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onPause() {
		for (int i = 0; i < 4; i++) {
			if (this.slices[i] != null) {
				this.slices[i].resetPosition();
				this.slices[i].invalidate();
			}
		}
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onDestroy() {
		
	}

	/**
	 * The first slice keeps its margin because it is aligned to the parent's left edge; the other
	 * slices' negative overlap margins scale with their width.
	 */
	private void scaleSlices(double rate) {
		for (int i = 0; i < this.slices.length; i++) {
			SliceView view = this.slices[i];
			
			if (view != null) {
				LayoutParams params = (LayoutParams)view.getLayoutParams();
				
				params.width = (int)(Math.floor(params.width * rate));
				params.height = (int)(Math.floor(params.height * rate));

				if (i > 0) {
					params.leftMargin = (int)(Math.floor(params.leftMargin * rate));
				}
				
				view.applyScale(rate);
			}
		}
	}

	@Override
	public void setSize(double scaleX, double scaleY) {
		// Only height, top margin and left margin change here; the width is kept, so
		// setLayoutParams takes the height ratio. For example, height 100 with scaleY 1.2 becomes
		// 120, and the slices scale by 1.2.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();

		params.height = (int)(Math.floor(params.height * scaleY));
		params.topMargin = (int)(Math.floor(params.topMargin * scaleY));
		params.leftMargin = (int)(Math.floor(params.leftMargin * scaleX));
		
		this.setLayoutParams(params);
	}

	@Override
	public ResizeMode getMode() {
		return this.mode;
	}

}
