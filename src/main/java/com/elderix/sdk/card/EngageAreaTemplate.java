/*
 * Puts a plain rectangle over the video that forwards taps to clickListener, created only when the
 * ad's engage data has the ENGAGE_AREA flag. Its position and size come from the engage area,
 * scaled from a 720-pixel-wide reference to the screen width and measured from the top-left corner
 * of the layout. onPause makes the rectangle visible and onRestart sets it to GONE, so it takes
 * taps while playback is paused.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdData.Engage;
import com.elderix.sdk.model.AdData.EngageFlag;

public class EngageAreaTemplate extends ReplayOverlay {

	private View engageView = null;
	private Engage.EngageArea engageArea = null;

	public EngageAreaTemplate(Activity activity, AdFormat adType, AdData adData, CardFactory.AdCallback adCallback) {
		super(activity, adType, adData, adCallback);
	}

	private View createEngageView() {
		View v = null;

		// Without the flag this returns null, and every caller checks for null.
		if (this.adData.getEngage().hasFlag(EngageFlag.ENGAGE_AREA)) {
			engageArea = adData.getEngage().getArea();
			// Engage area coordinates are given for a 720 pixel wide screen
			float scale = sizeConfig.getScreenWidth() / 720.0F;
			LayoutParams videoParams = new LayoutParams((int) (engageArea.getWidth() * scale), (int) (engageArea.getHeight() * scale));
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			videoParams.leftMargin = (int) (engageArea.getLeft() * scale);
			videoParams.topMargin = (int) (scale * engageArea.getTop());
			v = new View(activity);
			v.setLayoutParams(videoParams);
		}

		return v;
	}

	@Override
	protected LayoutParams createLayoutParams() {
		LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoParams.leftMargin = videoParams.rightMargin = getSideMargin();
		return videoParams;
	}

	@Override
	public void onLayout(RelativeLayout layout) {
		super.onLayout(layout);

		// Create engage area view.
		engageView = createEngageView();
		if (engageView != null) {
			engageView.setOnClickListener(clickListener);
		}

		// engageView is null here when the engage area flag is absent.
		ViewUtils.addViews(layout, new View[] { background, engageView, headerView, iconView, frameView });

		// Add to main layout;
		addToLayout((ViewGroup) layout);

		finishLayout();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopTimer();
		if (engageView != null) {
			engageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (engageView != null) {
			engageView.setVisibility(View.GONE);
		}
		// The rectangle is removed before the timer starts again, so it takes no taps during
		// playback.
		startTimer();
	}

	@Override
	protected boolean usesFullWidth() {
		return true;
	}

	public static class EngageAreaFactory implements CardFactory {
		@Override
		public BaseAdView create(Activity activity, AdFormat adType, AdData adData, CardFactory.AdCallback adCallback) {
			return new EngageAreaTemplate(activity, adType, adData, adCallback);
		}
	}
}
