/*
 * Shows an image ad as one view centred in the given layout and, while the ad is shown, calls
 * every registered TickListener about every 100 ms through the base class handler. The constructor
 * fetches the two singleton helpers and starts with an empty listener list. onLayout builds and
 * fills the image view. show starts the tick loop only when listeners exist, and hide stops it and
 * pauses each listener; a nested factory lets CardFactory callers create the card.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.layout.DisplayScaler;
import com.elderix.sdk.layout.ScreenLayout2;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.ScalableImageView;

import java.util.ArrayList;

public class ImageAdView extends BaseAdView {
	protected ScalableImageView adView = null;
	protected ImageButton closeButton = null;
	protected DisplayScaler bitmapCache = null;
	protected ScreenLayout2 bitmapLoader = null;
	
	/**
	 * Each run reports progress 0 to every listener and then reposts itself with a 100 ms delay,
	 * so one post keeps the loop going until removeCallbacks drops the pending run.
	 */
	protected Runnable tickTask = new Runnable() {
		@Override
		public void run() {
			for (TickListener timerListener : timerListeners) {
				timerListener.onTick(0);
			}
			
			if(handler != null) {
				handler.postDelayed(tickTask, 100);	
			}
			
		}
	};
	
	public static class ImageAdViewFactory implements CardFactory {
		@Override
		public BaseAdView create(Activity activity, AdFormat adType, AdData adData, CardFactory.AdCallback adCallback) {
			return new ImageAdView(activity, adType, adData, adCallback);
		}		
	}
	
	public ImageAdView(Activity activity, AdFormat adType, AdData adData,
			CardFactory.AdCallback adCallback) {
		super(activity, adType, adData, adCallback);
		
		bitmapLoader = ScreenLayout2.getInstance(this.activity);
		bitmapCache = DisplayScaler.getInstance(this.activity);
		// A fresh empty list, so show starts no tick loop unless listeners are added after
		// construction.
		timerListeners = new ArrayList<TickListener>();
	}
	
	@Override
	public void onLayout(RelativeLayout layoutView) {
		super.onLayout(layoutView);
		requestDismiss(AdData.ElementType.IMAGE);
		final int imageAdWidth = getAdWidth();
		final int imageAdHeight = getAdHeight();
		
		AdData.AssetType imageAssetType = AdData.AssetType.IMAGE1;
		
		// Sized to getAdWidth by getAdHeight and centred in the parent layout.
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(imageAdWidth, imageAdHeight);
		adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		adView = createImageView(imageAdWidth, imageAdHeight, adViewLayoutParams);
		adView.setOnClickListener(this.clickListener);
		loadImage(imageAssetType, adView);		
		layoutView.addView(adView);
	}
	
	@Override
	public boolean show() {
		if(!super.show()) {
			return false;			
		}
		
		if(handler != null && timerListeners.size() > 0) {
			// Removing any pending run before posting stops a second show call from starting a
			// second loop, which would double the tick rate.
			handler.removeCallbacks(tickTask);
			handler.post(tickTask);
		}

		return true;
	}

	@Override
	public boolean hide() {
		if(!super.hide()) {
			return false;			
		}
		
		if(handler != null) {
			handler.removeCallbacks(tickTask);
			for(TickListener timerListener : timerListeners) {
				timerListener.onPause();
			}
		}
		
		return true;
	}

	protected ImageButton createCloseButton(final int closerWidth, final int closerHeight, final String btnClosePath, final String btnCloseSelPath) {
	
		ImageButton sdkCloseButton = null;
		
		// For the VIEW format no button is built and null is returned, so callers must accept
		// null; otherwise the button sits top-right, taps call onBackPressed and touches swap in
		// the selected drawable.
		if(adType == AdFormat.VIEW) {
			sdkCloseButton = null;
		}else{
			RelativeLayout.LayoutParams closeBtnLayoutParams = new RelativeLayout.LayoutParams(closerWidth, closerHeight);
			closeBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			closeBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);						
			
			sdkCloseButton = new ImageButton(activity);
			sdkCloseButton.setScaleType(ImageView.ScaleType.FIT_XY);
			sdkCloseButton.setLayoutParams(closeBtnLayoutParams);
			sdkCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(activity != null) {
						activity.onBackPressed();		
					}
				}
			});
			
			sdkCloseButton.setBackgroundDrawable(imageLoader.loadDrawable(btnClosePath));
			sdkCloseButton.setOnTouchListener(ViewUtils.createTouchListener(imageLoader.loadDrawable(btnCloseSelPath), imageLoader.loadDrawable(btnClosePath)));
		}
		return sdkCloseButton;
	}
	
	@Override
	public int getPreferredWidth() {
		return getAdWidth();
	}

	@Override
	public int getPreferredHeight() {
		return getAdHeight();  
	}
}
