/*
 * Shows up to three images (IMAGE1 to IMAGE3) stacked in one full-width area over a white
 * background and cross-fades from one to the next in a loop. When a handler is present, show
 * starts a 100 ms tick. Each tick feeds the current time to advance, which accumulates elapsed
 * time and starts a fade once the display time has passed. hide removes the pending tick. Display
 * and fade durations come from ad flags. The background view gets id 100 so subclasses can place
 * their extra content below it.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.EngageFlag;
import com.elderix.sdk.model.AdFormat;

import java.util.ArrayList;

public class ImageSlideCard extends BannerCard {

	public static class Factory implements CardFactory {
		@Override
		public BaseAdView create(Activity activity, AdFormat format, AdData adData, AdCallback callback) {
			return new ImageSlideCard(activity, format, adData, callback);
		}
	};

	/**
	 * Order of the slides; assets absent from the ad are skipped, so the list may hold fewer than
	 * three views.
	 */
	private static final AssetType[] imageTypes = new AssetType[]{
		AssetType.IMAGE1,
		AssetType.IMAGE2,
		AssetType.IMAGE3
	};

	/**
	 * Index into shadowViews of the visible slide; -1 until onLayoutSized finds at least one
	 * image.
	 */
	protected int currentIndex = -1;
	protected long lastTimeMillis = -1;
	protected long elapsedMillis = 0;
	protected long displayMillis = 3000;
	protected long transitionMillis = 500;

	protected View backgroundView = null;

	// re-schedules itself every 100 ms while the slideshow is running
	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			// If advance throws, the exception is swallowed and no new tick is posted, so the
			// slideshow stops until the next show.
			try {
				if (advance(System.currentTimeMillis()) && handler != null)
					handler.postDelayed(tickRunnable, 100);
			} catch (Exception e) {
			}
		}
	};

	public ImageSlideCard(Activity activity, AdFormat format, AdData adData, CardFactory.AdCallback callback) {
		super(activity, format, adData, callback);

		if (this.adData.hasFlag(EngageFlag.TRANSITION_TIME))
			transitionMillis = (long) this.adData.getFlagValue(EngageFlag.TRANSITION_TIME);

		if (this.adData.hasFlag(EngageFlag.DISPLAY_TIME))
			displayMillis = (long) this.adData.getFlagValue(EngageFlag.DISPLAY_TIME);

		// Negative flag values are clamped to 0; with displayMillis 0 the slide changes on the
		// first tick that sees any elapsed time.
		if (transitionMillis < 0)
			transitionMillis = 0;

		if (displayMillis < 0)
			displayMillis = 0;
	}

	protected RelativeLayout.LayoutParams createImageLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth, getMediaHeight(AssetType.IMAGE1));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = borderSize + (bordered ? sizeConfig.getSize(ScreenLayout.SizeKey.CARD_T_BTM_PD) : 0);
		return params;
	}

	@Override
	public void onLayoutSized(RelativeLayout container, int expandableCardViewId, boolean useRic) {
		super.onLayoutSized(container, expandableCardViewId, useRic);

		RelativeLayout.LayoutParams params = createImageLayoutParams();

		backgroundView = new View(activity);
		backgroundView.setLayoutParams(params);
		backgroundView.setBackgroundColor(Color.WHITE);
		backgroundView.setId(100);
		container.addView(backgroundView);

		addShadows(container);
		// shadowViews is recreated here to hold exactly the slide image views that advance and
		// crossFade index.
		shadowViews = new ArrayList<View>();
		for (AssetType imageType : imageTypes) {
			if (adData.hasAsset(imageType)) {
				ImageView imageView = new ImageView(activity);
				imageView.setScaleType(ImageView.ScaleType.FIT_START);
				// Every slide shares the background's layout params, so all images occupy the same
				// rectangle and only alpha and visibility tell which one is shown.
				imageView.setLayoutParams(params);
				imageView.setOnClickListener(clickListener);
				ViewHelper.setAlpha(imageView, 0.0f);
				imageView.setVisibility(View.INVISIBLE);

				loadImage(imageType, imageView);

				shadowViews.add(imageView);
				container.addView(imageView);
			}
		}

		// Resetting lastTimeMillis makes the next advance call only record a baseline time instead
		// of adding a stale delta.
		lastTimeMillis = -1;
		if (shadowViews.size() > 0) {
			currentIndex = 0;
			View targetView = shadowViews.get(currentIndex);
			targetView.setVisibility(View.VISIBLE);
			ViewHelper.setAlpha(targetView, 1.0f);
		}
	}

	@Override
	public int getDefaultCardHeight() {
		AdData.CoverResource imageAsset = (AdData.CoverResource) adData.getAsset(AssetType.IMAGE1);
		int imageNativeWidth = imageAsset.getWidth();
		int imageNativeHeight = imageAsset.getHeight();
		// Returns 0 when the width is 0, since the scale cannot be computed.
		if (imageNativeWidth == 0)
			return 0;
		contentHeight = (int) (imageNativeHeight * ((float) cardWidth / imageNativeWidth));
		return contentHeight;
	}

	/**
	 * Both animations run at once for transitionMillis: v fades out and is hidden at the end,
	 * while u is made visible at the start and fades in.
	 */
	private void crossFade(final int vindex, final int uindex) {
		final View v = shadowViews.get(vindex);
		final View u = shadowViews.get(uindex);

		ViewPropertyAnimator.animate(v)
		.alpha(0.0f)
		.setDuration(transitionMillis)
		.setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				v.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationStart(Animator animator) {

			}
		}).start();

		ViewPropertyAnimator.animate(u)
		.alpha(1.0f)
		.setDuration(transitionMillis)
		.setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {

			}

			@Override
			public void onAnimationStart(Animator animator) {
				u.setVisibility(View.VISIBLE);
			}
		}).start();
	}

	protected boolean advance(long timeMillis) {
		if (lastTimeMillis == -1)
			lastTimeMillis = timeMillis;
		else {
			long deltaTime = timeMillis - lastTimeMillis;
			elapsedMillis += deltaTime;
			lastTimeMillis = timeMillis;
			// With displayMillis 3000 and transitionMillis 500, a switch happens once elapsed
			// passes 3000; elapsed then restarts at -500, so the next switch comes about 3500 ms
			// later.
			if (elapsedMillis > displayMillis && shadowViews.size() > 0) {
				int vindex = currentIndex;
				// Wraps past the last slide back to 0; with two images the order is 0, 1, 0, 1.
				currentIndex = (currentIndex + 1) % shadowViews.size();
				int uindex = currentIndex;
				crossFade(vindex, uindex);
				// the display time starts counting once the fade is over
				elapsedMillis = -transitionMillis;
			}
		}
		return true;
	}

	@Override
	public boolean show() {
		if(!super.show()) return false;

		lastTimeMillis = -1;
		elapsedMillis = 0;
		// This first advance call only stores the baseline time; removing pending ticks first
		// keeps a repeated show from running two tick chains.
		if (advance(System.currentTimeMillis()) && handler != null) {
			handler.removeCallbacks(tickRunnable);
			handler.postDelayed(tickRunnable, 100);
		}

		return true;
	}

	@Override
	public boolean hide() {
		if(!super.hide()) return false;

		if (handler != null)
			handler.removeCallbacks(tickRunnable);

		return true;
	}

}
