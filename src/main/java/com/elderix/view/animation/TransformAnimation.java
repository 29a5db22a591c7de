/*
 * Applies a lasting 3D transform and alpha to a view through the Animation mechanism, keeping one
 * instance per view in a weak map. Each setter records the view's transformed bounds before the
 * change, updates the value, and invalidates the union of old and new bounds in the parent so both
 * areas redraw. buildMatrix turns pivot, rotation, scale and translation into a Matrix, which is
 * used both for bounds and by applyTransformation at draw time. The animation has zero duration
 * and fills after, so the last applied transform stays on screen.
 */
package com.elderix.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * A View animation that can transform its view in 3D and control its alpha
 * property. This allows both position and opacity to be animated by the same
 * object.
 */
public final class TransformAnimation extends Animation {
	/**
	 * Build.VERSION.SDK is the API level as a string; 11 is the Honeycomb level, below which View
	 * has no built-in transform properties.
	 */
	public final static boolean preHoneycomb = (Integer
			.valueOf(Build.VERSION.SDK).intValue() < 11);
	/**
	 * Weak keys let a view and its entry be collected once nothing else refers to the view.
	 */
	private final static WeakHashMap<View, TransformAnimation> animators = new WeakHashMap<View, TransformAnimation>();

	private final WeakReference<View> viewRef;

	private boolean hasPivot;
	private float pivotX;
	private float pivotY;
	private float rotationY;
	private float rotationX;
	private float rotationZ;
	private float translationX;
	private float translationY;
	private float scaleX;
	private float scaleY;
	private float alpha;
	private final Camera camera = new Camera();

	// Cached bounds for input and output. Keep them around to avoid
	// reallocation.
	private final RectF bounds = new RectF();
	private final RectF tempBounds = new RectF();

	// Cached matrix, reused when computing bounds.
	private final Matrix matrix = new Matrix();

	/**
	 * Attach a TransformAnimation to the given view, or return the one that is
	 * still attached to it.
	 */
	public static TransformAnimation attachTo(View view) {
		TransformAnimation transform = null;
		// A stored instance is reused only while it is still the view's current animation; if
		// something replaced it, a new one is made and overwrites the map entry.
		if (null != animators.get(view)
				&& view.getAnimation() == animators.get(view)) {
			transform = animators.get(view);
		} else {
			transform = new TransformAnimation(view);
			animators.put(view, transform);
		}

		return transform;
	}

	private TransformAnimation(View view) {
		this.scaleX = 1.0f;
		this.scaleY = 1.0f;
		alpha = 1.0f;

		// Zero duration with fill-after keeps the transform applied after the animation ends
		// instead of reverting.
		setDuration(0L);
		setFillAfter(true);

		view.setAnimation(this);

		// Held weakly so the animation does not keep the view alive; every method tolerates the
		// view being gone.
		viewRef = new WeakReference<View>(view);
	}

	public float getAlpha() {
		return this.alpha;
	}

	public void setAlpha(float alpha) {
		if (this.alpha != alpha) {
			// Alpha does not move the view, so only the view itself is invalidated, not the parent
			// region.
			this.alpha = alpha;
			final View view = viewRef.get();
			if (view != null)
				view.invalidate();
		}
	}

	public float getPivotX() {
		return pivotX;
	}

	public void setPivotX(float pivotX) {
		// The first call always applies, because it switches from the centre default to an
		// explicit pivot. hasPivot is shared: on a 100x80 view, setPivotX(10) alone makes pivotY 0
		// instead of 40.
		if (!hasPivot || this.pivotX != pivotX) {
			captureBounds();
			hasPivot = true;
			this.pivotX = pivotX;
			invalidateParentRegion();
		}
	}

	public float getPivotY() {
		return pivotY;
	}

	public void setPivotY(float pivotY) {
		if (!hasPivot || this.pivotY != pivotY) {
			captureBounds();
			hasPivot = true;
			this.pivotY = pivotY;
			invalidateParentRegion();
		}
	}

	public float getRotationZ() {
		return this.rotationZ;
	}

	public void setRotationZ(float rotationZ) {
		if (this.rotationZ != rotationZ) {
			captureBounds();
			this.rotationZ = rotationZ;
			invalidateParentRegion();
		}
	}

	public float getRotationX() {
		return this.rotationX;
	}

	public void setRotationX(float rotationX) {
		if (this.rotationX != rotationX) {
			captureBounds();
			this.rotationX = rotationX;
			invalidateParentRegion();
		}
	}

	public float getRotationY() {
		return rotationY;
	}

	public void setRotationY(float rotationY) {
		if (this.rotationY != rotationY) {
			captureBounds();
			this.rotationY = rotationY;
			invalidateParentRegion();
		}
	}

	public float getScaleX() {
		return this.scaleX;
	}

	public void setScaleX(float scaleX) {
		if (this.scaleX != scaleX) {
			captureBounds();
			this.scaleX = scaleX;
			invalidateParentRegion();
		}
	}

	public float getScaleY() {
		return this.scaleY;
	}

	public void setScaleY(float scaleY) {
		if (this.scaleY != scaleY) {
			captureBounds();
			this.scaleY = scaleY;
			invalidateParentRegion();
		}
	}

	public int getScrollX() {
		final View view = viewRef.get();
		return view == null ? 0 : view.getScrollX();
	}

	public int getScrollY() {
		final View view = viewRef.get();
		return view == null ? 0 : view.getScrollY();
	}

	public float getTranslationX() {
		return translationX;
	}

	public void setTranslationX(float translationX) {
		if (this.translationX != translationX) {
			captureBounds();
			this.translationX = translationX;
			invalidateParentRegion();
		}
	}

	public float getTranslationY() {
		return translationY;
	}

	public void setTranslationY(float translationY) {
		if (this.translationY != translationY) {
			captureBounds();
			this.translationY = translationY;
			invalidateParentRegion();
		}
	}

	public float getX() {
		final View view = viewRef.get();
		// Example: left 20 with translationX 30 gives x 50, and setX(50) on the same view sets
		// translationX back to 30.
		return view == null ? 0 : view.getLeft() + translationX;
	}

	public void setX(float x) {
		final View view = viewRef.get();
		if (view != null) {
			setTranslationX(x - view.getLeft());
		}
	}

	public float getY() {
		final View view = viewRef.get();
		return view == null ? 0 : view.getTop() + translationY;
	}

	public void setY(float y) {
		final View view = viewRef.get();
		if (view != null) {
			setTranslationY(y - view.getTop());
		}
	}

	private void captureBounds() {
		final View view = viewRef.get();
		if (view != null) {
			// Called before a value changes, so bounds holds the area the view covered under the
			// old transform.
			computeBounds(bounds, view);
		}
	}

	private void invalidateParentRegion() {
		final View view = viewRef.get();
		if (view != null) {
			final ViewParent parent = view.getParent();
			if (parent != null) {
				final RectF tempBounds = this.tempBounds;
				computeBounds(tempBounds, view);
				// The union with the old bounds makes the parent redraw both where the view was
				// and where it is now. floor and ceil round outward, so partly covered pixels are
				// included.
				tempBounds.union(bounds);
				((View) view.getParent()).invalidate((int) Math
						.floor(tempBounds.left), (int) Math
						.floor(tempBounds.top), (int) Math
						.ceil(tempBounds.right), (int) Math
						.ceil(tempBounds.bottom));
			}
		}
	}

	private void computeBounds(RectF bounds, View view) {
		// Starts from the view's local size, maps it through the transform, then shifts it by left
		// and top into parent coordinates.
		bounds.set(0, 0, view.getWidth(), view.getHeight());

		final Matrix matrix = this.matrix;
		matrix.reset();
		buildMatrix(matrix, view);
		matrix.mapRect(bounds);
		bounds.offset(view.getLeft(), view.getTop());

		// A negative scale can flip edges; the swaps restore left <= right and top <= bottom
		// before the rect is used for invalidation.
		if (bounds.right < bounds.left) {
			final float left = bounds.right;
			bounds.right = bounds.left;
			bounds.left = left;
		}
		if (bounds.bottom < bounds.top) {
			final float top = bounds.top;
			bounds.top = bounds.bottom;
			bounds.bottom = top;
		}
	}

	private void buildMatrix(Matrix t, View view) {
		final float width = view.getWidth();
		final float height = view.getHeight();
		final boolean hasPivot = this.hasPivot;
		// Without an explicit pivot the centre is used, so a 100x80 view pivots at (50, 40).
		final float pX = hasPivot ? pivotX : width / 2.0f;
		final float pY = hasPivot ? pivotY : height / 2.0f;

		final float rX = rotationX;
		final float rY = rotationY;
		final float rZ = rotationZ;
		if ((rX != 0) || (rY != 0) || (rZ != 0)) {
			final Camera camera = this.camera;
			camera.save();
			camera.rotateX(rX);
			camera.rotateY(rY);
			camera.rotateZ(-rZ);
			camera.getMatrix(t);
			camera.restore();

			// The camera matrix rotates about the origin; translating by minus the pivot before
			// and plus the pivot after makes the rotation happen about the pivot.
			t.preTranslate(-pX, -pY);
			t.postTranslate(pX, pY);
		}

		final float sX = scaleX;
		final float sY = scaleY;
		if ((sX != 1.0f) || (sY != 1.0f)) {
			t.postScale(sX, sY);
			// This translation keeps the pivot fixed while scaling. With width 100, pivot 50 and
			// scale 2, sPX = -(50/100) * (200 - 100) = -50, so the pivot maps to 50 * 2 - 50 = 50.
			final float sPX = -(pX / width) * ((width * sX) - width);
			final float sPY = -(pY / height) * ((height * sY) - height);
			t.postTranslate(sPX, sPY);
		}
		// Translation is applied last, so it is in parent pixels and is neither scaled nor
		// rotated.
		t.postTranslate(translationX, translationY);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final View view = viewRef.get();
		if (view != null) {
			t.setAlpha(alpha);
			buildMatrix(t.getMatrix(), view);
		}
	}
}
