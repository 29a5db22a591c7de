/*
 * Builds a video ad overlay with a tappable download bar pinned to the bottom, holding the app's
 * name and description. Heights come from sizeConfig and depend on the ad format: getBodyHeight
 * gives the body and getCardHeight gives the bar. onLayout runs the inherited layout first, then
 * adds the bar to the inherited background, header, icon, frame, footer and logo views. Pausing
 * stops the timer and resets state. Restarting starts the timer again, then either replays the
 * loop or goes back to the reset, paused state, depending on restartPending.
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.layout.ScreenLayout.SizeKey;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.ElementStyle;

public class AppCardTemplate extends ReplayOverlay {

	/**
	 * Grey used only for the description text, so it reads as secondary to the black app name.
	 */
	protected static final int descriptionColor = Color.parseColor("#999999");

	private RelativeLayout downloadButton = null;
	private LinearLayout textContainer = null;
	private TextView appNameView = null;
	private TextView descriptionView = null;

	@Override
	protected int getBodyHeight() {
		// Formats other than MULTIOFFER, SPLASH and VIEW fall through the empty default and return
		// a body height of 0.
		int v = 0;

		switch (this.adType) {
		case MULTIOFFER:
			v = sizeConfig.getSize(SizeKey.MO_VIDEO_APPCARD_BODY_HEIGHT);
			break;
		case SPLASH:
			v = sizeConfig.getSize(SizeKey.SO_VIDEO_APPCARD_BODY_HEIGHT);
			break;
		case VIEW:
			v = sizeConfig.getSize(SizeKey.FLIP_VIDEO_APPCARD_BODY_HEIGHT);
			break;
		default:
		}

		return v;
	}

	@Override
	protected boolean usesFullWidth() {
		return true;
	}

	@Override
	protected LayoutParams createLayoutParams() {
		// Fills the parent and keeps the same getSideMargin inset on both sides.
		LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoParams.leftMargin = videoParams.rightMargin = getSideMargin();
		return videoParams;
	}

	/**
	 * Unlike getBodyHeight, any format other than MULTIOFFER or VIEW falls back to the splash card
	 * height, so this never returns 0 through the default branch.
	 */
	private int getCardHeight() {
		int v = 0;
		switch (this.adType) {
		case MULTIOFFER:
			v = sizeConfig.getSize(SizeKey.MO_VIDEO_APPCARD_CARD_HEIGHT);
			break;
		case VIEW:
			v = sizeConfig.getSize(SizeKey.FLIP_VIDEO_APPCARD_CARD_HEIGHT);
			break;
		default:
			v = sizeConfig.getSize(SizeKey.SO_VIDEO_APPCARD_CARD_HEIGHT);
		}

		return v;
	}

	@Override
	protected boolean isAutoHeight() {
		return true;
	}

	@Override
	public void onLayout(RelativeLayout layout) {
		// The inherited layout runs first; this method then adds its own bar to the same layout.
		super.onLayout(layout);

		// Create download button
		LayoutParams buttonParams = new LayoutParams(getAdWidth(), getCardHeight());
		// The bar spans the ad width, is centred horizontally and sits on the bottom edge, with
		// its height taken from getCardHeight.
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		this.downloadButton = new RelativeLayout(activity);
		this.downloadButton.setLayoutParams(buttonParams);
		this.downloadButton.setBackgroundDrawable(this.imageLoader.loadDrawable("splash_btn_download_nm.jpg"));
		this.downloadButton.setOnClickListener(clickListener);
		this.downloadButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((RelativeLayout) view).setBackgroundDrawable(imageLoader.loadDrawable("splash_btn_download_at.jpg"));
					break;
				case MotionEvent.ACTION_UP:
					((RelativeLayout) view).setBackgroundDrawable(imageLoader.loadDrawable("splash_btn_download_nm.jpg"));
					clickListener.onClick(view);
					break;
				case MotionEvent.ACTION_CANCEL:
					((RelativeLayout) view).setBackgroundDrawable(imageLoader.loadDrawable("splash_btn_download_nm.jpg"));
					break;
				}
				return true;
			}

		});

		// Create text container
		LayoutParams textContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The name and description stack is centred vertically inside the bar and inset from its
		// left edge.
		textContainerParams.leftMargin = sizeConfig.getSize(SizeKey.SPLASH_APPCARD_APPNAME_LEFT_MARGIN);

		this.textContainer = new LinearLayout(activity);
		this.textContainer.setOrientation(LinearLayout.VERTICAL);
		this.textContainer.setLayoutParams(textContainerParams);

		// TextView
		LayoutParams textParams = new LayoutParams(sizeConfig.getSize(SizeKey.SPLASH_APPCARD_TEXT_AREA_WIDTH), LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textParams.leftMargin = sizeConfig.getSize(SizeKey.SPLASH_APPCARD_APPNAME_LEFT_MARGIN);

		this.appNameView = new TextView(activity);
		this.appNameView.setId(101);
		// The app name stays on one line, and longer names end in an ellipsis.
		this.appNameView.setSingleLine(true);
		this.appNameView.setEllipsize(TextUtils.TruncateAt.END);
		this.appNameView.setTextColor(Color.BLACK);
		this.appNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeConfig.getSize(SizeKey.SPLASH_APPCARD_APPNAME_TEXT_SIZE));
		this.appNameView.setLayoutParams(textParams);
		// The APP_NAME asset must be an ElementStyle, or this cast throws a ClassCastException;
		// the same holds for APP_DESCRIPTION below.
		ElementStyle appNameElement = (ElementStyle) this.adData.getAsset(AssetType.APP_NAME);
		this.appNameView.setText(appNameElement.getText());

		this.descriptionView = new TextView(activity);
		// The description may wrap to two lines before it is cut with an ellipsis.
		this.descriptionView.setMaxLines(2);
		this.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
		this.descriptionView.setTextColor(descriptionColor);
		this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeConfig.getSize(SizeKey.SPLASH_APPCARD_APPDESC_TEXT_SIZE));
		ElementStyle appDescElement = (ElementStyle) this.adData.getAsset(AssetType.APP_DESCRIPTION);
		this.descriptionView.setText(appDescElement.getText());

		this.textContainer.addView(this.appNameView);
		this.textContainer.addView(this.descriptionView);
		this.downloadButton.addView(this.textContainer);

		// logoView must exist before the view array below is built, because it is passed in that
		// array.
		this.logoView = createLogoView();

		ViewUtils.addViews(layout, new View[] { background, downloadButton, headerView, iconView, frameView, footerView, logoView });

		// Add to main layout;
		addToLayout((ViewGroup) layout);

		finishLayout();
	}

	@Override
	protected void onPause() {
		super.onPause();

		stopTimer();
		// Resetting here means a later onRestart without a pending restart starts from a cleared
		// state.
		resetState();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		startTimer();

		// When restartPending is set, the loop replays. Otherwise the state is reset again and
		// onPaused is called, leaving the overlay in its paused presentation.
		if (this.restartPending) {
			restartLoop();
		} else {
			resetState();
			onPaused();
		}
	}

	/**
	 * Creates an AppCardTemplate, passing the activity, format, ad data and callback straight
	 * through.
	 */
	public static class AppCardFactory implements CardFactory {
		@Override
		public BaseAdView create(Activity activity, AdFormat adType, AdData adData, CardFactory.AdCallback adCallback) {
			return new AppCardTemplate(activity, adType, adData, adCallback);
		}
	}

	public AppCardTemplate(Activity activity, AdFormat adType, AdData adData, CardFactory.AdCallback adCallback) {
		super(activity, adType, adData, adCallback);
	}
}
