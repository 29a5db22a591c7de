/*
 * Adds a white brand strip under the image slideshow, holding the ICON asset on the left and,
 * beside it, the INFO text at most two lines long and ellipsized at the end. The strip, the icon
 * and the text each forward taps to the shared click listener. getDefaultCardHeight adds the fixed
 * strip height to the scaled IMAGE1 height.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.layout.ScreenLayout.SizeKey;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.ElementStyle;
import com.elderix.sdk.model.AdFormat;

public class ExpandableBrandCard extends ImageSlideCard {

	public static class Factory implements CardFactory {
		@Override
		public BaseAdView create(Activity activity, AdFormat format, AdData adData, AdCallback callback) {
			return new ExpandableBrandCard(activity, format, adData, callback);
		}
	};

	public ExpandableBrandCard(Activity activity, AdFormat format,
							   AdData adData, CardFactory.AdCallback callback) {
		super(activity, format, adData, callback);
	}

	/**
	 * Anchored below the id 100 slideshow background, at full card width and the configured strip
	 * height.
	 */
	protected RelativeLayout.LayoutParams createBrandLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth, sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_CARD_HEIGHT));
		params.addRule(RelativeLayout.BELOW, 100);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		return params;
	}

	@Override
	public void onLayoutSized(RelativeLayout container, int expandableCardViewId, boolean useRic) {
		super.onLayoutSized(container, expandableCardViewId, useRic);

		RelativeLayout.LayoutParams params = createBrandLayoutParams();

		contentLayout = new RelativeLayout(activity);
		contentLayout.setId(5000);
		contentLayout.setLayoutParams(params);
		contentLayout.setOnClickListener(clickListener);
		contentLayout.setBackgroundColor(Color.WHITE);

		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_ICON_SIZE), sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_ICON_SIZE));
		imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageParams.leftMargin = sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN);
		actionImageView = new ImageView(activity);
		actionImageView.setLayoutParams(imageParams);
		actionImageView.setOnClickListener(clickListener);
		loadImage(AssetType.ICON, actionImageView);
		contentLayout.addView(actionImageView);

		// The text has no rule tying it to the icon, so its left margin is measured from the
		// strip's left edge, not from the icon, and is set by its own size key.
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_TEXT_WIDTH), RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textParams.leftMargin = sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN);
		titleView = new TextView(activity);
		titleView.setMaxLines(2);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextColor(Color.BLACK);
		// Unit 0 means the configured size is in raw pixels.
		titleView.setTextSize(0, sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_TEXT_SIZE));
		titleView.setLayoutParams(textParams);
		titleView.setOnClickListener(clickListener);
		ElementStyle style = (ElementStyle) adData.getAsset(AssetType.INFO);
		titleView.setText(style.getText());
		contentLayout.addView(titleView);

		// The strip joins the container after the slideshow views from super.onLayoutSized, so it
		// is drawn above them where they overlap.
		container.addView(contentLayout);
		addShadows(container);
	}

	@Override
	public int getDefaultCardHeight() {
		AdData.CoverResource imageAsset = (AdData.CoverResource) adData.getAsset(AssetType.IMAGE1);
		int imageNativeWidth = imageAsset.getWidth();
		int imageNativeHeight = imageAsset.getHeight();
		if (imageNativeWidth == 0)
			return 0;
		// Card width 720 and IMAGE1 360x200 give a scaled image height of 400, to which the
		// configured strip height is added.
		contentHeight = (int) (imageNativeHeight * ((float) cardWidth / imageNativeWidth)) + sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_CARD_HEIGHT);
		return contentHeight;
	}

}
