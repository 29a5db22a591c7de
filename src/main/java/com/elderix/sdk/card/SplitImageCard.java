/*
 * Splits the card area into two halves. The left half cycles through IMAGE1 to IMAGE3 with
 * cross-fades, using the same tick, advance and fade logic as ImageSlideCard, while the right half
 * shows the MAIN_IMAGE asset unchanged. Both halves sit in an image container with id 100, sized
 * from IMAGE1 scaled to half the card width. show starts the 100 ms tick on the inherited handler
 * and hide stops it.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.layout.ScreenLayout.SizeKey;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.EngageFlag;
import com.elderix.sdk.model.AdFormat;

import java.util.ArrayList;

public class SplitImageCard extends BannerCard {

	public static class Factory implements CardFactory {
		@Override
		public BaseAdView create(Activity activity, AdFormat format, AdData adData, AdCallback callback) {
			return new SplitImageCard(activity, format, adData, callback);
		}
	};

	/**
	 * Slides for the left half; missing assets are skipped.
	 */
	private static final AssetType[] imageTypes = new AssetType[]{
			AssetType.IMAGE1,
			AssetType.IMAGE2,
			AssetType.IMAGE3
	};

	/**
	 * Same slideshow state as ImageSlideCard; currentIndex stays -1 if the ad has none of the
	 * three images.
	 */
	protected int currentIndex = -1;
	protected long lastTimeMillis = -1;
	protected long elapsedMillis = 0;
	protected long displayMillis = 3000;
	protected long transitionMillis = 500;

	private RelativeLayout imageContainer = null;
	private ImageView mainImageView2 = null;

	public SplitImageCard(Activity activity, AdFormat format, AdData adData, CardFactory.AdCallback callback) {
		super(activity, format, adData, callback);

		if (this.adData.hasFlag(EngageFlag.TRANSITION_TIME))
			transitionMillis = (long) this.adData.getFlagValue(EngageFlag.TRANSITION_TIME);

		if (this.adData.hasFlag(EngageFlag.DISPLAY_TIME))
			displayMillis = (long) this.adData.getFlagValue(EngageFlag.DISPLAY_TIME);
	}

	// re-schedules itself every 100 ms while the slideshow is running
	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			// Unlike ImageSlideCard's tick, an exception from advance is not caught here and
			// leaves the run method.
			if (advance(System.currentTimeMillis()) && handler != null)
				handler.postDelayed(tickRunnable, 100);
		}
	};

	/**
	 * cardWidth / 2 is integer division done before the float cast, so an odd width drops a pixel
	 * (721 gives 360); with cardWidth 720 and IMAGE1 300x500 the scale is 1.2 and the height
	 * floor(600.0) = 600.
	 */
	private int computeImageHeight() {
		AdData.CoverResource imageAsset = (AdData.CoverResource) adData.getAsset(AssetType.IMAGE1);
		float scale = (float)(cardWidth / 2) / imageAsset.getWidth();
		return (int) Math.floor(imageAsset.getHeight() * scale);
	}

	/**
	 * The container has the same height that getDefaultCardHeight computes, and its top margin
	 * adds the configured top padding to the border without checking bordered.
	 */
	private RelativeLayout.LayoutParams createContainerParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth, computeImageHeight());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = borderSize + sizeConfig.getSize(SizeKey.CARD_T_BTM_PD);
		return params;
	}

	/**
	 * Each half takes half the width and the full container height; the slides share the left
	 * params, so they stack in one spot.
	 */
	private RelativeLayout.LayoutParams createLeftParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth / 2, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		return params;
	}

	private RelativeLayout.LayoutParams createRightParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth / 2, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		return params;
	}

	@Override
	public void onLayoutSized(RelativeLayout container, int expandableCardViewId, boolean useRic) {
		super.onLayoutSized(container, expandableCardViewId, useRic);

		RelativeLayout.LayoutParams params = createContainerParams();

		imageContainer = new RelativeLayout(activity);
		imageContainer.setLayoutParams(params);
		// Id 100 matches the id ImageSlideCard gives its background, the view its subclasses
		// anchor below.
		imageContainer.setId(100);
		container.addView(imageContainer);

		addShadows(container);

		RelativeLayout.LayoutParams params2 = createLeftParams();

		// shadowViews is recreated to hold only the left-half slides, which advance and crossFade
		// index.
		shadowViews = new ArrayList<View>();
		for (AssetType imageType : imageTypes) {
			if (adData.hasAsset(imageType)) {
				ImageView imageView = new ImageView(activity);
				imageView.setScaleType(ImageView.ScaleType.FIT_START);
				imageView.setLayoutParams(params2);
				imageView.setOnClickListener(clickListener);
				ViewHelper.setAlpha(imageView, 0.0f);
				imageView.setVisibility(View.INVISIBLE);

				loadImage(imageType, imageView);

				shadowViews.add(imageView);
				imageContainer.addView(imageView);
			}
		}

		RelativeLayout.LayoutParams params3 = createRightParams();
		// The right image is added after the slides and is not in shadowViews, so the slideshow
		// never fades it.
		mainImageView2 = new ImageView(activity);
		mainImageView2.setScaleType(ImageView.ScaleType.FIT_START);
		mainImageView2.setLayoutParams(params3);
		mainImageView2.setOnClickListener(clickListener);
		loadImage(AssetType.MAIN_IMAGE, mainImageView2);
		imageContainer.addView(mainImageView2);
		// Clearing lastTimeMillis makes the next advance only record a baseline.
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
		if (imageNativeWidth == 0)
			return 0;
		// Same value as computeImageHeight, stored in contentHeight; the zero-width check above
		// returns 0 first.
		contentHeight = (int) Math.floor(imageNativeHeight * ((float)(cardWidth / 2) / imageNativeWidth));
		return contentHeight;
	}

	/**
	 * Runs both fades together for transitionMillis: v fades out and is hidden when done, and u is
	 * shown when its fade starts.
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
			// Same timing as ImageSlideCard.advance: a switch every displayMillis plus
			// transitionMillis; with no image loaded it never switches. Always returns
			// true so the tick re-posts until hide().
			if (elapsedMillis > displayMillis && shadowViews.size() > 0) {
				int vindex = currentIndex;
				// Cycles through the left-half slides only; with three images the order is 0, 1,
				// 2, 0.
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
		// The first advance only stores a baseline time; pending ticks are removed before posting,
		// so repeated show calls keep a single tick chain.
		if (advance(System.currentTimeMillis()) && handler != null) {
			handler.removeCallbacks(tickRunnable);
			handler.postDelayed(tickRunnable, 100);
		}

		return true;
	}

	@Override
	public boolean hide() {
		if(!super.hide()) return false;

		// Removing the tick leaves the current slide and its alpha as they are; the next show
		// resumes from it with fresh timing.
		if (handler != null)
			handler.removeCallbacks(tickRunnable);
		return true;
	}

}
