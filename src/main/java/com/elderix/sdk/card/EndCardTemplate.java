/*
 * Builds a video ad overlay that slides an end card image up from below once playback progress
 * reaches presentationTime. presentationTime comes from the PRESENTATION_TIME1 flag, or else from
 * the video duration minus 3000. The tick listener created in onLayout does the reveal, at most
 * once while endCardShown is false. onPause hides the card and clears that flag. onRestart either
 * shows the card and slides it away after a delay (when restartPending is set) or resets state and
 * hides it.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.CoverResource;
import com.elderix.sdk.model.AdData.EngageFlag;
import com.elderix.sdk.model.AdData.VideoAsset;
import com.elderix.sdk.ui.view.ScalableImageView;

public class EndCardTemplate extends ReplayOverlay {

	protected ScalableImageView endCardView = null;
	private int presentationTime = 0;
	private boolean endCardShown = false;

	public EndCardTemplate(Activity activity, AdFormat adType, AdData adData, CardFactory.AdCallback adCallback) {
		super(activity, adType, adData, adCallback);

		if (!this.adData.hasFlag(EngageFlag.PRESENTATION_TIME1)) {
			VideoAsset videoAsset = (VideoAsset) this.adData.getAsset(AssetType.VIDEO);
			// For a 15000 duration the card is due at progress 12000. A duration under 3000 gives
			// a negative value, so the first allowed tick with progress of 0 or more reveals the
			// card.
			this.presentationTime = videoAsset.getDuration() - 3000;
		} else {
			// The flag value is floored before the int cast, so 4.7 becomes 4.
			this.presentationTime = (int) Math.floor(this.adData.getFlagValue(EngageFlag.PRESENTATION_TIME1));
		}
	}

	/**
	 * Scales the image height to the ad width while keeping its aspect ratio: a 600x300 image at
	 * an ad width of 720 gives 720 / 600 * 300 = 360.
	 */
	private int computeEndCardHeight() {
		int w = getAdWidth();
		CoverResource endCardElement = (CoverResource) this.adData.getAsset(AssetType.ENDCARD1);
		float endCardOriginalHeight = endCardElement.getHeight();
		return (int) ((float) w / endCardElement.getWidth() * endCardOriginalHeight);
	}

	private ScalableImageView createEndCardView() {
		int w = getAdWidth();
		int h = computeEndCardHeight();

		// The card is aligned to the bottom edge and spans the parent less the side margins, with
		// the image view created at the ad width and the scaled height.
		LayoutParams endCardParams = new LayoutParams(LayoutParams.MATCH_PARENT, h);
		endCardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		endCardParams.leftMargin = endCardParams.rightMargin = getSideMargin();

		ScalableImageView endCard = createImageView(w, h, endCardParams);
		attachView(AssetType.ENDCARD1, endCard);

		return endCard;
	}

	@Override
	protected LayoutParams createLayoutParams() {
		// Unlike the other templates, the body has a fixed size of ad width by body height instead
		// of filling the parent.
		LayoutParams videoParams = new LayoutParams(getAdWidth(), getBodyHeight());
		videoParams.leftMargin = videoParams.rightMargin = getSideMargin();
		return videoParams;
	}

	@Override
	public void onLayout(RelativeLayout layout) {
		super.onLayout(layout);

		// Create end card view.
		endCardView = createEndCardView();
		endCardView.setOnClickListener(clickListener);
		// The card stays hidden until the tick listener reveals it.
		endCardView.setVisibility(View.GONE);

		ViewUtils.addViews(layout, new View[] { background, headerView, iconView, frameView, endCardView });

		// Add to main layout;
		addToLayout((ViewGroup) layout);

		tickListener = new TickListener() {

			@Override
			public void onPause() {
			}

			@Override
			public void onTick(int progress) {
				// Ticks are ignored unless displayRules exists and allows this adId.
				if (displayRules == null || !displayRules.allows(adId)) {
					return;
				}

				// The card is offset down by its own height, then animated by -h back to its
				// resting position over 1000 ms.
				if (progress >= presentationTime && !endCardShown) {
					int h = computeEndCardHeight();
					endCardView.setVisibility(View.GONE);
					ViewHelper.setTranslationY(endCardView, h);
					endCardView.setVisibility(View.VISIBLE);
					// Slide the end card up from below its resting position
					ViewPropertyAnimator.animate(endCardView).translationYBy(-h).setDuration(1000L).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {
						}

						@Override
						public void onAnimationEnd(Animator animator) {
						}

						@Override
						public void onAnimationCancel(Animator animator) {
							ViewHelper.setTranslationY(endCardView, -h);
						}

						@Override
						public void onAnimationRepeat(Animator animator) {
						}
					});
					// The flag is set as soon as the animation starts rather than when it ends, so
					// later ticks do not start it again.
					endCardShown = true;
				}
			}

			@Override
			public void onResume() {
			}

			@Override
			public void onDestroy() {
			}
		};

		finishLayout();
	}

	/**
	 * Animates the card to an absolute translation equal to its height, moving it down by that
	 * amount from its resting position over 500 ms, and calls finishFadeIn when the animation
	 * ends. On cancel, the card jumps straight to that end offset.
	 */
	private Runnable endCardFadeIn = new Runnable() {

		@Override
		public void run() {
			final int endCardHeight = computeEndCardHeight();
			ViewPropertyAnimator.animate(endCardView).translationY(endCardHeight).setDuration(500L).setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					finishFadeIn();
				}

				@Override
				public void onAnimationCancel(Animator animator) {
					ViewHelper.setTranslationY(endCardView, endCardHeight);
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}
			});
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		stopTimer();
		// Clearing endCardShown lets the tick listener reveal the card again on the next play.
		endCardView.setVisibility(View.GONE);
		endCardShown = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		startTimer();

		// Removes any pending slide-away first, so repeated restarts queue at most one.
		handler.removeCallbacks(endCardFadeIn);
		if (restartPending) {
			restartPending = false;

			// The card is shown at once, and 2000 ms later endCardFadeIn slides it down out of
			// place.
			endCardView.setVisibility(View.VISIBLE);

			handler.postDelayed(endCardFadeIn, 2000L);
		} else {
			resetState();
			endCardView.setVisibility(View.GONE);
		}
	}

	public static class EndCardFactory implements CardFactory {
		@Override
		public BaseAdView create(Activity activity, AdFormat adType, AdData adData, CardFactory.AdCallback adCallback) {
			return new EndCardTemplate(activity, adType, adData, adCallback);
		}
	}
}
