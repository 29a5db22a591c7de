/*
 * Shows a web-card ad on a white background with a skip image button in the top-right corner that
 * triggers the activity's back press. It runs its own ticker, which calls onTick(0) on every
 * TickListener every 100 ms. releaseWebView starts the ticker only after the page load has timed
 * out and the view is resumed; hide stops it and pauses each listener. After a timeout, handleUrl
 * takes over URL loads: it opens each URL through TriggerResponse with device parameters and then
 * reports a click.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.event.AdEventJson;
import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.layout.DisplayScaler;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdData.ElementType;
import com.elderix.sdk.triggerresponse.RedirectResponse;
import com.elderix.sdk.triggerresponse.ResponseParams;
import com.elderix.sdk.triggerresponse.TriggerResponse;

import java.util.ArrayList;

public class SkipButtonTemplate extends WebCardView {
	private DisplayScaler sizeProvider = null;

	/**
	 * The ticker reposts itself every 100 ms for as long as handler is non-null, and it always
	 * reports progress 0.
	 */
	protected Runnable ticker = new Runnable() {
		@Override
		public void run() {
			for (TickListener tickListener : timerListeners) {
				tickListener.onTick(0);
			}
			if (handler != null) {
				handler.postDelayed(ticker, 100L);
			}
		}
	};

	public SkipButtonTemplate(Activity activity, AdFormat adType, AdData adData, CardFactory.AdCallback adCallback) {
		super(activity, adType, adData, adCallback);
		sizeProvider = DisplayScaler.getInstance(this.activity);
		timerListeners = new ArrayList<TickListener>();
	}

	@Override
	public void onLayout(RelativeLayout layout) {
		super.onLayout(layout);

		layout.setBackgroundColor(Color.WHITE);

		// With no resource loader, app keeps whatever value it already had before the
		// web view element is added.
		if (resourceLoader != null) {
			// The web view app is looked up only when a resource loader is present.
			app = resourceLoader.findApp(ElementType.WEBVIEW);
		}

		requestDismiss(ElementType.WEBVIEW);

		// The button size comes from the DisplayScaler skip width and height, and the button sits
		// in the top-right corner.
		RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(sizeProvider.getDimension(DisplayScaler.DimensionKey.G_SKIP_WIDTH), sizeProvider.getDimension(DisplayScaler.DimensionKey.G_SKIP_HEIGHT));
		buttonParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		buttonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		ImageButton skipButton = new ImageButton(activity);
		skipButton.setScaleType(ImageView.ScaleType.FIT_XY);
		skipButton.setLayoutParams(buttonParam);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skip behaves exactly like the back key, and does nothing if no activity is
				// attached.
				if (activity != null) {
					activity.onBackPressed();
				}
			}
		});

		skipButton.setBackgroundDrawable(this.imageLoader.loadDrawable("btn_skip_nm.png"));
		// Swaps between the pressed and normal skip images as the button is touched.
		skipButton.setOnTouchListener(ViewUtils.createTouchListener(this.imageLoader.loadDrawable("btn_skip_at.png"), this.imageLoader.loadDrawable("btn_skip_nm.png")));

		layout.addView(skipButton);
	}

	@Override
	protected boolean handleUrl(WebView web, String url) {
		// Any URL load cancels the pending load-timeout task.
		handler.removeCallbacks(this.loadTimeoutTask);
		if (loadTimedOut) {
			TriggerResponse triggerResponse = this.adData.getTriggerResponse("*", AdEventType.CLICK);
			AdManager adManager = AdManager.getInstance((Context) activity);
			ResponseParams responseParams = null;
			// Any failure while building the parameters is swallowed, so responseParams stays null
			// and the URL opens without them.
			try {
				String json = AdEventJson.build(adManager.getAppKey(), adManager.getPublisherId(), adManager.getDeviceId(), adManager.getCountry(), adManager.getLocale());
				if (json != null) {
					responseParams = ResponseParams.parse(json);
				}
			} catch (Exception e) {}
			// A redirect response for the wildcard click trigger decides whether the URL opens
			// in-app; otherwise false is passed.
			if (triggerResponse != null && triggerResponse instanceof RedirectResponse) {
				TriggerResponse.openUrl(triggerResponse.isInApp(), activity, url, responseParams);
			} else {
				TriggerResponse.openUrl(false, activity, url, responseParams);
			}
			// Reports the click with the web view as its source. Returning true tells the WebView
			// that the URL was handled here; before a timeout, false lets the WebView load it
			// itself.
			clickListener.onClick(web);
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onLoadTimeout() {
		releaseWebView();
	}

	private void releaseWebView() {
		if (loadTimedOut && resumed) {
			// Removing the ticker before posting it again keeps a single ticker running, and
			// nothing is posted when no listeners are registered.
			if (handler != null && this.timerListeners.size() > 0) {
				handler.removeCallbacks(ticker);
				handler.post(ticker);
			}
		}
	}

	@Override
	public boolean show() {
		// The ticker is considered only once the base show has succeeded.
		if (!super.show()) {
			return false;
		}

		releaseWebView();
		return true;
	}

	@Override
	public boolean hide() {
		if (!super.hide()) {
			return false;
		}

		// Stops the ticker and sends onPause to each listener, but only while a handler exists.
		if (handler != null) {
			handler.removeCallbacks(ticker);
			for (TickListener tickListener : this.timerListeners) {
				tickListener.onPause();
			}
		}
		return true;
	}

	public static class SkipButtonFactory implements CardFactory {
		@Override
		public BaseAdView create(Activity activity, AdFormat adType, AdData adData, CardFactory.AdCallback adCallback) {
			return new SkipButtonTemplate(activity, adType, adData, adCallback);
		}
	}
}
