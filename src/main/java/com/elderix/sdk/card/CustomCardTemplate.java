/*
 * Builds a video ad overlay that shows an optional custom card image at the bottom, over a white
 * strip of the same height and side margins. Both the body height and the card height come from
 * sizeConfig for MULTIOFFER, SPLASH and VIEW; any other format gets 0 for both. When the ad data
 * has no CUSTOMCARD asset, createCustomCard returns null and only the white strip is shown. Pause
 * and restart only stop and start the timer, with no state reset.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.layout.ScreenLayout.SizeKey;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.ui.view.ScalableImageView;

public class CustomCardTemplate extends ReplayOverlay {

	private ScalableImageView customCardView = null;
	private View divider = null;

	public CustomCardTemplate(Activity activity, AdFormat adType, AdData adData, CardFactory.AdCallback adCallback) {
		super(activity, adType, adData, adCallback);
	}

	@Override
	protected boolean usesFullWidth() {
		return true;
	}

	@Override
	protected int getBodyHeight() {
		// Formats not listed here leave v at 0.
		int v = 0;

		switch (this.adType) {
		case MULTIOFFER:
			v = sizeConfig.getSize(SizeKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT);
			break;
		case SPLASH:
			v = sizeConfig.getSize(SizeKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT);
			break;
		case VIEW:
			v = sizeConfig.getSize(SizeKey.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT);
			break;
		default:
		}

		return v;
	}

	private int getCardHeight() {
		// A format not listed here gives 0, so the divider and the card both collapse to zero
		// height.
		int v = 0;

		switch (this.adType) {
		case MULTIOFFER:
			v = sizeConfig.getSize(SizeKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
			break;
		case SPLASH:
			v = sizeConfig.getSize(SizeKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
			break;
		case VIEW:
			v = sizeConfig.getSize(SizeKey.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT);
			break;
		default:
		}

		return v;
	}

	@Override
	protected LayoutParams createLayoutParams() {
		LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoParams.leftMargin = videoParams.rightMargin = getSideMargin();
		return videoParams;
	}

	private ScalableImageView createCustomCard() {
		int w = getAdWidth();
		int h = getCardHeight();

		ScalableImageView customCard = null;

		if (this.adData.hasAsset(AssetType.CUSTOMCARD)) {
			// The layout width matches the parent less the side margins, while the image view
			// itself is created at the ad width w and card height h.
			LayoutParams customCardParams = new LayoutParams(LayoutParams.MATCH_PARENT, h);
			customCardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			customCardParams.leftMargin = customCardParams.rightMargin = getSideMargin();
			customCard = createImageView(w, h, customCardParams);
			customCard.setOnClickListener(clickListener);
			// Binds the CUSTOMCARD asset to the new view; the card also forwards taps to
			// clickListener.
			attachView(AssetType.CUSTOMCARD, customCard);
		}

		return customCard;
	}

	@Override
	public void onLayout(RelativeLayout layout) {
		super.onLayout(layout);

		// The white strip uses the card's height, bottom alignment and margins, so it fills
		// exactly the card's area even when the card is absent.
		LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, getCardHeight());
		dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dividerParams.leftMargin = dividerParams.rightMargin = getSideMargin();
		this.divider = new View(activity);
		this.divider.setBackgroundColor(Color.WHITE);
		this.divider.setLayoutParams(dividerParams);

		// Custom card
		customCardView = createCustomCard();

		// customCardView is null here when the ad data has no CUSTOMCARD asset.
		ViewUtils.addViews(layout, new View[] { background, divider, customCardView, headerView, iconView, frameView });

		// Add to main layout;
		addToLayout((ViewGroup) layout);

		finishLayout();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pausing only stops the timer; unlike the other templates, no state is reset and no view
		// is hidden.
		stopTimer();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		startTimer();
	}

	public static class CustomCardFactory implements CardFactory {
		@Override
		public BaseAdView create(Activity activity, AdFormat adType, AdData adData, CardFactory.AdCallback adCallback) {
			return new CustomCardTemplate(activity, adType, adData, adCallback);
		}
	}
}
