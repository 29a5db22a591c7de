/*
 * Builds a video card whose lower strip is a pressable panel showing the app's name and a
 * description of up to two lines. onCardCreated first lets VideoCard build the video container,
 * cover and wave strip. It then builds the panel, puts the wave strip and the tag or countdown
 * into the container, and attaches container, cover and panel to the root in that order.
 * getDefaultCardHeight scales the cover to the card width and adds the panel height.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.layout.ScreenLayout.SizeKey;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.CoverResource;
import com.elderix.sdk.model.AdData.ElementStyle;
import com.elderix.sdk.device.ViewUtils;

public class AppCard2 extends VideoCard {
	private LinearLayout infoLayout = null;
	private TextView appNameView = null;
	private TextView appDescView = null;
	private int cardHeight = 0;
		
	/**
	 * The constructor is private, so this factory is the only way to build the card from outside;
	 * each create call returns a new instance.
	 */
	public static class Factory implements CardFactory {

		@Override
		public BaseAdView create(Activity activity, AdFormat adFormat,
				AdData adData, CardFactory.AdCallback adCallback) {
			return new AppCard2(activity, adFormat, adData, adCallback);
		}
		
	}
	
	private AppCard2(Activity activity, AdFormat adFormat,
			AdData adData, CardFactory.AdCallback adCallback) {
		super(activity, adFormat, adData, adCallback);
	}
	
	/**
	 * The panel spans the card width at the configured panel height, centred and placed below the
	 * view with id 100, which is the video container built in VideoCard.createVideoLayout.
	 */
	private RelativeLayout.LayoutParams createAppCardParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				cardWidth, 
				sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_CARD_HEIGHT));
		params.addRule(RelativeLayout.BELOW, 100);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		return params;
	}
	
	@Override
	protected void onCardCreated(RelativeLayout rootLayout) {
		// Must run first, because the superclass sets container, mainImageView and contentHolder,
		// which are attached further down.
		super.onCardCreated(rootLayout);
		RelativeLayout.LayoutParams layoutParams = createAppCardParams();
		
		cardLayout = new RelativeLayout(activity);
		cardLayout.setId(5000);
		cardLayout.setLayoutParams(layoutParams);
		cardLayout.setBackgroundDrawable(imageLoader.loadDrawable("btn_download_nm.jpg"));
		cardLayout.setOnClickListener(clickListener);
		// Swaps between pressed and normal backgrounds and fires the click itself on release. This
		// listener always returns true, so the view's own touch-driven click handling never runs
		// and the onClick at ACTION_UP is what delivers clicks. A cancelled gesture only restores
		// the normal background.
		cardLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((RelativeLayout)v).setBackgroundDrawable(imageLoader.loadDrawable("btn_download_at.jpg"));
					break;
				case MotionEvent.ACTION_UP:
					((RelativeLayout)v).setBackgroundDrawable(imageLoader.loadDrawable("btn_download_nm.jpg"));
					clickListener.onClick(v);
					break;
				case MotionEvent.ACTION_CANCEL:
					((RelativeLayout)v).setBackgroundDrawable(imageLoader.loadDrawable("btn_download_nm.jpg"));
					break;
				}
				return true;
			}

		});

		RelativeLayout.LayoutParams textAreaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textAreaParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textAreaParams.leftMargin = sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
		
		infoLayout = new LinearLayout(activity);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setLayoutParams(textAreaParams);
		
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
				sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH), 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		webViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		webViewParams.leftMargin = sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
		appNameView = new TextView(activity);
		appNameView.setId(101);
		appNameView.setSingleLine(true);
		appNameView.setEllipsize(TextUtils.TruncateAt.END);
		appNameView.setTextColor(Color.BLACK);
		appNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE));
		appNameView.setLayoutParams(webViewParams);
		
		// The name and description are cast to ElementStyle, so the ad data must store both assets
		// in that form.
		ElementStyle appName = (ElementStyle) adData.getAsset(AssetType.APP_NAME);
		appNameView.setText(appName.getText());

		appDescView = new TextView(activity);
		// The description wraps to at most two lines before ending in an ellipsis, drawn in the
		// inherited gray.
		appDescView.setMaxLines(2);
		appDescView.setEllipsize(TextUtils.TruncateAt.END);
		appDescView.setTextColor(grayColor);
		appDescView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE));
		
		ElementStyle appDesc = (ElementStyle) adData.getAsset(AssetType.APP_DESCRIPTION);
		appDescView.setText(appDesc.getText());
		infoLayout.addView(appNameView);
		infoLayout.addView(appDescView);
		
		cardLayout.addView(infoLayout);

		// The wave strip and the tag or countdown go into the container after its TextureView, so
		// they are drawn above the video.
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
			// the panel height; the float cast keeps the ratio fractional before the result is
			// truncated.
			cardHeight = (int)(mediaHeight * ((float)cardWidth/mediaWidth)) + sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_CARD_HEIGHT);
			height = cardHeight;
		}

		return height;
	}
	
}
