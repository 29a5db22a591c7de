/*
 * Builds a video card whose lower strip is a white panel holding the ad's icon and up to two lines
 * of info text, placed under the video container that VideoCard builds. The panel, icon and text
 * each route taps to the inherited clickListener. After the panel is built, the wave strip and the
 * tag or countdown are added to the container, and container, cover and panel are attached to the
 * root. getDefaultCardHeight scales the cover to the card width and adds the panel height.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.layout.ScreenLayout.SizeKey;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.CoverResource;
import com.elderix.sdk.model.AdData.ElementStyle;
import com.elderix.sdk.device.ViewUtils;

public class BrandCard2 extends VideoCard {
	private ImageView iconView2 = null;
	private TextView infoView = null;
	private int cardHeight = 0;
	
	public static class Factory implements CardFactory {

		@Override
		public BaseAdView create(Activity activity, AdFormat adFormat,
				AdData adData, CardFactory.AdCallback adCallback) {
			return new BrandCard2(activity, adFormat, adData, adCallback);
		}
		
	}
	
	
	private BrandCard2(Activity activity, AdFormat adFormat,
			AdData adData, CardFactory.AdCallback adCallback) {
		super(activity, adFormat, adData, adCallback);
	}
	
	/**
	 * The panel spans the card width at the configured brand panel height, centred and anchored
	 * below the view with id 100, the video container.
	 */
	private RelativeLayout.LayoutParams createBrandCardParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				cardWidth, 
				sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_CARD_HEIGHT));
		params.addRule(RelativeLayout.BELOW, 100);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		return params;
	}

	@Override
	protected void onCardCreated(RelativeLayout rootLayout) {
		// Must run first, because the superclass sets container, mainImageView and contentHolder,
		// which are attached further down.
		super.onCardCreated(rootLayout);
		RelativeLayout.LayoutParams layoutParams = createBrandCardParams();
		
		cardLayout = new RelativeLayout(activity);
		cardLayout.setId(5000);
		cardLayout.setLayoutParams(layoutParams);
		cardLayout.setOnClickListener(clickListener);
		cardLayout.setBackgroundColor(Color.WHITE);
		
		// icon
		int iconSize = sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_ICON_SIZE);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconParams.leftMargin = sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN);
		
		iconView2 = new ImageView(activity);
		iconView2.setLayoutParams(iconParams);
		// The icon and the text register the click listener themselves as well, so taps on either
		// reach clickListener directly.
		iconView2.setOnClickListener(clickListener);
		loadImage(AssetType.ICON, iconView2);
		
		cardLayout.addView(iconView2);
		// info view
		RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
				sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_TEXT_WIDTH), 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		infoParams.addRule(RelativeLayout.CENTER_VERTICAL);
		infoParams.leftMargin = sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN);
		infoView = new TextView(activity);
		infoView.setMaxLines(2);
		infoView.setEllipsize(TextUtils.TruncateAt.END);
		infoView.setTextColor(Color.BLACK);
		infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_TEXT_SIZE));
		infoView.setLayoutParams(infoParams);
		infoView.setOnClickListener(clickListener);
		
		// The info asset is cast to ElementStyle, so the ad data must store it in that form.
		ElementStyle infoText = (ElementStyle) adData.getAsset(AssetType.INFO);		
		infoView.setText(infoText.getText());
		cardLayout.addView(infoView);

		// Children added here sit above the container's TextureView, which was added first.
		container.addView(contentHolder);
		addTagView();
		
		// card layout
		ViewUtils.addViews(rootLayout, new View[] { container, mainImageView, cardLayout });

		addShadows((ViewGroup) rootLayout);
	}
	
	@Override
	public int getDefaultCardHeight() {
		CoverResource mediaAsset = (CoverResource) adData.getAsset(AssetType.COVER);

		int mediaWidth = mediaAsset.getWidth();
		int mediaHeight = mediaAsset.getHeight();
		int height;

		// unknown
		if (mediaWidth == 0) {
			height = 0;
		}
		// known width and height
		else {
			// Example: a 1280x720 cover on a 640-pixel card gives 720 * (640 / 1280) = 360, plus
			// the brand panel height, truncated to an int.
			cardHeight = (int)(mediaHeight * ((float)cardWidth/mediaWidth)) + sizeConfig.getSize(SizeKey.EXPANDABLE_BRANDCARD_CARD_HEIGHT);
			height = cardHeight;
		}

		return height;
	}
	
}
