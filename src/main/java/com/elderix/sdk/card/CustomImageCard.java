/*
 * Extends the image slideshow card with one more image, the CUSTOMCARD asset, placed under the
 * slideshow area at full card width. getDefaultCardHeight computes the scaled height of that extra
 * image and stores it in cardHeight. onLayoutSized reads that value through
 * createCustomLayoutParams, and it stays 0 until getDefaultCardHeight has run.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdFormat;

public class CustomImageCard extends ImageSlideCard {

	public static class Factory implements CardFactory {
		@Override
		public BaseAdView create(Activity activity, AdFormat format, AdData adData, AdCallback callback) {
			return new CustomImageCard(activity, format, adData, callback);
		}
	};

	private int cardHeight = 0;
	protected ImageView customImageView = null;

	public CustomImageCard(Activity activity, AdFormat format,
						   AdData adData, CardFactory.AdCallback callback) {
		super(activity, format, adData, callback);
	}

	/**
	 * Anchors below the view with id 100, which ImageSlideCard gives to its slideshow background.
	 */
	protected RelativeLayout.LayoutParams createCustomLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
		params.addRule(RelativeLayout.BELOW, 100);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		return params;
	}

	@Override
	public void onLayoutSized(RelativeLayout container, int expandableCardViewId, boolean useRic) {
		super.onLayoutSized(container, expandableCardViewId, useRic);

		customImageView = new ImageView(activity);
		customImageView.setId(5000);
		customImageView.setLayoutParams(createCustomLayoutParams());
		customImageView.setOnClickListener(clickListener);
		loadImage(AssetType.CUSTOMCARD, customImageView);
		container.addView(customImageView);

		addShadows(container);
	}

	@Override
	public int getDefaultCardHeight() {
		cardHeight = ((AdData.CoverResource) adData.getAsset(AssetType.CUSTOMCARD)).getHeight();

		AdData.CoverResource imageAsset = (AdData.CoverResource) adData.getAsset(AssetType.IMAGE1);
		int imageNativeWidth = imageAsset.getWidth();
		int imageNativeHeight = imageAsset.getHeight();
		if (imageNativeWidth == 0)
			return 0;
		// The extra image is scaled by the same factor as IMAGE1: card width 720, IMAGE1 360x200
		// and CUSTOMCARD height 100 give scale 2.0, cardHeight 200 and a content height of 400 +
		// 200 = 600.
		float scale = (float) cardWidth / imageNativeWidth;
		cardHeight = (int) (cardHeight * scale);
		contentHeight = (int) (imageNativeHeight * scale) + cardHeight;
		return contentHeight;
	}

}
