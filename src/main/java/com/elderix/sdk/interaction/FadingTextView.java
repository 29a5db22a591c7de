/*
 * A TextView hint driven by ticks. The first tick after a reset records the start time and hides
 * the child views; after 3000 ms the text slides left by its own width over 1200 ms, and after
 * 3400 ms the child views fade in over 1000 ms. When the slide ends normally, paused is set and
 * later ticks are ignored. onPause cancels the animation and resets the timing so the next tick
 * starts over, and setShown switches visibility.
 */
package com.elderix.sdk.interaction;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.card.TickListener;

public class FadingTextView extends TextView implements TickListener {

	public boolean paused = false;
	public boolean enabled = true;
	public boolean fadeStarted = false;
	public boolean repeatEnabled = true;
	public boolean hidden = false;

	private long startMillis = 0;

	public View[] childViews = null;

	public FadingTextView(Context context) {
		super(context);
	}

	@Override
	public void onTick(int tick) {
		if (!this.enabled || this.paused)
			return;

		long currentMillis = System.currentTimeMillis();
		long interval = currentMillis - this.startMillis;

		// A startMillis of 0 marks a fresh cycle; the interval computed above is meaningless in
		// that case and is not used.
		if (this.startMillis == 0) {
			this.hidden = false;
			this.startMillis = currentMillis;

			if (this.childViews != null) {
				for (View view : this.childViews) {
					ViewHelper.setAlpha(view, 0.0f);
				}
			}

			ViewHelper.setTranslationX(this, 0.0f);

		} else if (!this.fadeStarted && interval >= 3000) {
			// After 3 seconds the text slides out to the left.
			this.fadeStarted = true;

			ViewPropertyAnimator.animate(this)
						.translationX(-this.getWidth())
						.setDuration(1200L)
						.setInterpolator(new AccelerateInterpolator())
						.setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {
								// A cancel from onPause sets hidden first, so an end callback that
								// follows the cancel leaves paused false and the cycle can run
								// again.
								if (!hidden)
									paused = true;
							}

							@Override
							public void onAnimationCancel(Animator animation) {
								hidden = true;
							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}
						});
		} else if (this.fadeStarted && this.repeatEnabled && interval >= 3400) {
			// The child views fade in once, shortly after the slide started.
			this.repeatEnabled = false;

			if (this.childViews != null) {
				for (View view : this.childViews) {
					ViewPropertyAnimator.animate(view).alpha(1.0f).setDuration(1000L);
				}
			}
		}
	}

	@Override
	public void onPause() {
		this.clearAnimation();
		ViewPropertyAnimator.animate(this).cancel();

		// Clearing startMillis makes the next tick begin a new cycle.
		this.fadeStarted = false;
		this.startMillis = 0;

		this.repeatEnabled = true;

		// If the slide already finished (paused), the text stays slid out and the children stay
		// visible; otherwise both go back to their starting state.
		if (!this.paused) {
			this.hidden = true;
			ViewHelper.setTranslationX(this, 0.0f);

			if (this.childViews != null) {
				for (View view : this.childViews) {
					ViewPropertyAnimator.animate(view).cancel();
					ViewHelper.setAlpha(view, 0.0f);
				}
			}
		}
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onDestroy() {

	}

	public void setShown(boolean shown) {
		this.enabled = shown;
		this.setVisibility(this.enabled ? View.VISIBLE : View.GONE);

		// A view frozen after a finished slide is left as it is. Otherwise hiding resets it
		// through onPause, and showing moves the text back into place.
		if (!this.paused) {
			if (!this.enabled) {
				this.onPause();
			} else {
				ViewHelper.setTranslationX(this, 0.0f);
			}
		}
	}
}
