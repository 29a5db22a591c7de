/*
 * Shows up to three image assets in one centered spot and cycles them with crossfades. onLayout
 * adds one hidden view for each IMAGE1–IMAGE3 asset present and shows the first. show() starts a
 * Runnable that calls onTick on every entry of timerListeners every 100 ms; the list holds this
 * card and, when one is configured, an idle-dismiss timer. onTick adds up wall-clock time and
 * crossfades to the next image once the display time is exceeded. hide() stops the Runnable and
 * calls onPause on every listener.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.layout.DisplayScaler;
import com.elderix.sdk.layout.ScreenLayout2;
import com.elderix.sdk.ui.view.ScalableImageView;
import com.elderix.sdk.card.CardFactory.AdCallback;

import java.util.ArrayList;
import java.util.List;

public class RotatingImageAd extends BaseAdView implements TickListener {
	private static final AdData.AssetType[] IMAGE_TYPES = new AdData.AssetType[] {
		AdData.AssetType.IMAGE1,
		AdData.AssetType.IMAGE2,
		AdData.AssetType.IMAGE3
	};

	/**
	 * Defaults in milliseconds. The constructor replaces them with the DISPLAY_TIME and
	 * TRANSITION_TIME flags when present and raises negative values to 0.
	 */
	private long displayMillis = 3000L;
	private long transitionMillis = 500L;

	private List<View> imageViews = null;

	/**
	 * Stays -1 until onLayout finds at least one image. onTick skips rotation while it is -1,
	 * which also keeps the modulo from dividing by a zero size.
	 */
	private int currentIndex = -1;

	/**
	 * -1 means the next tick only records the time and adds nothing to elapsedMillis.
	 */
	private long lastTickTime = -1;
	private long elapsedMillis = 0;

	protected DisplayScaler timingConfig = null;
	protected ScreenLayout2 assetConfig = null;

	public RotatingImageAd(Activity activity, AdFormat adType, AdData adData, AdCallback adCallback) {
		super(activity, adType, adData, adCallback);

		this.assetConfig = ScreenLayout2.getInstance(this.activity);
		this.timingConfig = DisplayScaler.getInstance(this.activity);

		this.timerListeners = new ArrayList<TickListener>();

		if (this.adData.hasFlag(AdData.EngageFlag.TRANSITION_TIME)) {
			this.transitionMillis = (long)this.adData.getFlagValue(AdData.EngageFlag.TRANSITION_TIME);
		}

		if (this.adData.hasFlag(AdData.EngageFlag.DISPLAY_TIME)) {
			this.displayMillis = (long)this.adData.getFlagValue(AdData.EngageFlag.DISPLAY_TIME);
		}

		if (this.transitionMillis < 0) {
			this.transitionMillis = 0;
		}

		if (this.displayMillis < 0) {
			this.displayMillis = 0;
		}
	}

	@Override
	public void onLayout(RelativeLayout rootLayout) {
		super.onLayout(rootLayout);

		// May add an IdleTimer to timerListeners before this card is added at the end of the
		// method.
		this.requestDismiss(AdData.ElementType.IMAGE);

		this.imageViews = new ArrayList<View>();

		int w = this.getAdWidth();
		int h = this.getAdHeight();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Missing assets are skipped, so with only IMAGE1 and IMAGE3 the list has two views at
		// indices 0 and 1.
		for (AdData.AssetType type : IMAGE_TYPES) {
			if (this.adData.hasAsset(type)) {
				ScalableImageView imageView = this.createImageView(w, h, params);
				imageView.setOnClickListener(this.clickListener);

				// Every view starts transparent and GONE; crossfade makes a view visible when it
				// fades it in.
				ViewHelper.setAlpha(imageView, 0.0f);
				imageView.setVisibility(View.GONE);

				this.loadImage(type, imageView);

				this.imageViews.add(imageView);

				rootLayout.addView(imageView);
			}
		}

		this.lastTickTime = -1;

		if (this.imageViews.size() > 0) {
			this.currentIndex = 0;

			View imageView = this.imageViews.get(this.currentIndex);
			imageView.setVisibility(View.VISIBLE);

			ViewHelper.setAlpha(imageView, 1.0f);
		}

		// The card is registered here rather than in show, so ticks reach it only after layout.
		this.timerListeners.add(this);
	}

	/**
	 * Both fades run at the same time for transitionMillis. The outgoing view goes to alpha 0 and
	 * is set GONE when its fade ends; the incoming view is made VISIBLE when its fade starts and
	 * goes to alpha 1.
	 */
	private void crossfade(int currentIndex, int nextIndex) {
		final View currView = this.imageViews.get(currentIndex);
		final View nextView = this.imageViews.get(nextIndex);

		ViewPropertyAnimator.animate(currView).alpha(0.0f).setDuration(this.transitionMillis).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				currView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		}).start();

		ViewPropertyAnimator.animate(nextView).alpha(1.0f).setDuration(this.transitionMillis).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				nextView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		}).start();
	}

	@Override
	public void onTick(int tick) {
		long currTime = System.currentTimeMillis();

		if (this.lastTickTime == -1) {
			this.lastTickTime = currTime;
		} else {
			this.elapsedMillis += (currTime - this.lastTickTime);
			this.lastTickTime = currTime;

			// With displayMillis 3000 and transitionMillis 500, a tick that takes elapsedMillis to
			// about 3050 switches images and resets it to -500. The next switch then comes about
			// 3500 ms later: the fade plus 3000 ms fully shown. The test is strict, so exactly
			// 3000 does not switch.
			if (this.elapsedMillis > this.displayMillis && this.currentIndex != -1) {
				int oldIndex = this.currentIndex;
				// Wraps past the last image, e.g. with three images index 2 goes back to 0.
				this.currentIndex = (this.currentIndex + 1) % this.imageViews.size();
				this.crossfade(oldIndex, this.currentIndex);

				// The transition time counts towards the next display period.
				this.elapsedMillis = -this.transitionMillis;
			}
		}
	}

	/**
	 * TickListener hooks with nothing to do for this card; hide() still calls onPause on it along
	 * with the other listeners.
	 */
	@Override
	public void onPause() {

	}

	@Override
	public boolean show() {
		boolean result = false;

		// Runs whenever the base show returns true, which includes the unattached case. The timing
		// restarts: elapsed time is zeroed and the direct onTick(0) only records the start time.
		if (super.show()) {
			result = true;

			this.lastTickTime = -1;
			this.elapsedMillis = 0;

			if (this.handler != null) {
				this.onTick(0);

				// Removing any pending run first means a repeated show never runs two rotateTask
				// loops at once.
				this.handler.removeCallbacks(this.rotateTask);
				this.handler.postDelayed(this.rotateTask, 100);
			}
		}

		return result;
	}

	@Override
	public boolean hide() {
		boolean result = false;

		// Only a successful base hide stops the loop. Each listener's onPause then resets its own
		// state; e.g. an IdleTimer starts its countdown again on the next tick.
		if (!super.hide()) {

		} else {
			result = true;

			if (this.handler != null) {
				this.handler.removeCallbacks(this.rotateTask);

				for (TickListener listener : this.timerListeners) {
					listener.onPause();
				}
			}
		}

		return result;
	}

	/**
	 * Posts itself again every 100 ms until hide removes it or release sets handler to null. It
	 * ticks listeners in list order, this card included.
	 */
	private Runnable rotateTask = new Runnable() {
		@Override
		public void run() {
			if (handler == null) {
				return;
			}

			for (TickListener listener : timerListeners) {
				listener.onTick(0);
			}

			handler.postDelayed(rotateTask, 100);
		}
	};

	@Override
	public void onResume() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public int getPreferredWidth() {
		return this.getAdWidth();
	}

	@Override
	public int getPreferredHeight() {
		return this.getAdHeight();
	}

	public static class RotatingImageAdFactory implements CardFactory {

		@Override
		public BaseAdView create(Activity activity, AdFormat adType, AdData adData, AdCallback adCallback) {
			return new RotatingImageAd(activity, adType, adData, adCallback);
		}
	}
}
