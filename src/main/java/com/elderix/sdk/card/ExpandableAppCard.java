/*
 * Adds a tappable app strip under the image slideshow: a fixed-height panel with a drawable
 * background that shows the app name in black and up to two lines of gray description. Its touch
 * listener swaps the background between a normal and a pressed drawable and fires the shared click
 * listener on release. getDefaultCardHeight reports the scaled slideshow height plus the fixed
 * strip height, which the strip's layout params also use.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.layout.ScreenLayout.SizeKey;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.ElementStyle;
import com.elderix.sdk.model.AdFormat;

public class ExpandableAppCard extends ImageSlideCard {

	public static class Factory implements CardFactory {
		@Override
		public BaseAdView create(Activity activity, AdFormat format, AdData adData, AdCallback callback) {
			return new ExpandableAppCard(activity, format, adData, callback);
		}
	};

	private static final int descriptionColor = Color.parseColor("#999999");

	public ExpandableAppCard(Activity activity, AdFormat format,
							 AdData adData, CardFactory.AdCallback callback) {
		super(activity, format, adData, callback);
	}

	/**
	 * Places the strip under the view with id 100, the slideshow background from ImageSlideCard,
	 * at the configured strip height.
	 */
	protected RelativeLayout.LayoutParams createExpandedLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth, sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_CARD_HEIGHT));
		params.addRule(RelativeLayout.BELOW, 100);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		return params;
	}

	@Override
	public void onLayoutSized(RelativeLayout container, int expandableCardViewId, boolean useRic) {
		super.onLayoutSized(container, expandableCardViewId, useRic);

		RelativeLayout.LayoutParams params = createExpandedLayoutParams();

		contentLayout = new RelativeLayout(activity);
		contentLayout.setId(5000);
		contentLayout.setLayoutParams(params);
		contentLayout.setBackgroundDrawable(imageLoader.loadDrawable("btn_download_nm.jpg"));
		contentLayout.setOnClickListener(clickListener);
		// Returning true consumes every touch event, so the view's own click handling never runs;
		// the click listener set above is reached only through the explicit call on ACTION_UP.
		contentLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// A cancelled gesture restores the normal background without counting as a click.
				case MotionEvent.ACTION_CANCEL:
					((RelativeLayout)v).setBackgroundDrawable(imageLoader.loadDrawable("btn_download_nm.jpg"));
					break;
				case MotionEvent.ACTION_UP:
					((RelativeLayout)v).setBackgroundDrawable(imageLoader.loadDrawable("btn_download_nm.jpg"));
					clickListener.onClick(v);
					break;
				case MotionEvent.ACTION_DOWN:
					((RelativeLayout)v).setBackgroundDrawable(imageLoader.loadDrawable("btn_download_at.jpg"));
					break;
				}
				return true;
			}
		});

		// Vertical column holding the two text views, centered vertically in the strip and offset
		// by the app-name margin.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
		buttonLayout = new LinearLayout(activity);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLayout.setLayoutParams(params);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH), RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleParams.leftMargin	 = sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
		descriptionView  = new TextView(activity);
		// descriptionView here holds the APP_NAME text, while actionTextView below holds
		// APP_DESCRIPTION.
		AdData.ElementStyle appNameStyle = (ElementStyle) adData.getAsset(AssetType.APP_NAME);
		ViewUtils.setupTextView(descriptionView, 101, appNameStyle.getText(),
				sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE),
				Color.BLACK, titleParams, true, false, 0);

		actionTextView = new TextView(activity);
		actionTextView.setMaxLines(2);
		actionTextView.setTextColor(descriptionColor);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the configured size is taken as raw pixels.
		actionTextView.setTextSize(0, sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE));
		AdData.ElementStyle appDescStyle = (ElementStyle) adData.getAsset(AssetType.APP_DESCRIPTION);
		actionTextView.setText(appDescStyle.getText());

		buttonLayout.addView(descriptionView);
		buttonLayout.addView(actionTextView);

		// The text column goes into the strip, and the strip goes into the card container before
		// shadows are added.
		contentLayout.addView(buttonLayout);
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
		// Card width 720 and IMAGE1 360x200 give 200 * 2.0 = 400, plus the configured strip
		// height.
		contentHeight = (int) (imageNativeHeight * ((float) cardWidth / imageNativeWidth)) + sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_CARD_HEIGHT);
		return contentHeight;
	}

}
