/*
 * Base for ad cards: it holds the ad data, the callback and shared helpers, and tracks whether the
 * card has been laid out, shown and resumed. The constructor routes clicks to AdCallback.onClick,
 * fetches the size, bitmap and storage singletons, and creates a Handler on the main looper for
 * subclasses. A card must be laid out first: until onLayout or onLayoutSized marks it attached,
 * show and hide return true without changing anything. show/hide and resume/pause each flip a flag
 * and report the change to AdCallback. release drops the activity, callback, handler and
 * listeners.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.cache.VideoPlayer;
import com.elderix.sdk.config.data.App;
import com.elderix.sdk.config.data.DeviceInfo;
import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.layout.BitmapCache;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.ui.view.ScalableImageView;
import com.elderix.sdk.card.CardFactory.AdCallback;
import com.elderix.sdk.interaction.FadingTextView;
import com.elderix.sdk.interaction.IdleTimer;

import java.util.List;

public abstract class BaseAdView {
	protected final int wrapSize = RelativeLayout.LayoutParams.WRAP_CONTENT;
	protected final int matchSize = RelativeLayout.LayoutParams.MATCH_PARENT;

	protected Activity activity = null;
	protected AdFormat adType = AdFormat.UNKNOWN;
	protected AdData adData = null;

	protected AdCallback adCallback = null;

	protected View.OnClickListener clickListener = null;
	protected View.OnTouchListener touchListener = null;

	protected ScreenLayout sizeConfig = null;
	protected BitmapCache imageLoader = null;
	protected Handler handler = null;

	protected boolean shown = false;
	protected VideoPlayer adStorage = null;

	protected String adId = null;
	protected int displayIndex = 1;

	private boolean attached = false;
	private boolean paused = false;
	private boolean impressionSent = false;

	protected String trackingUrl = null;
	protected String landingUrl = null;

	protected DeviceInfo resourceLoader = null;

	protected FadingTextView fadeHint = null;

	protected App app = null;
	protected long dismissMillis = -1;

	protected int closeCode = -1;

	protected List<TickListener> timerListeners = null;
	protected List<Resizable> resizables = null;

	public interface Listener {

	}

	protected Listener callback = null;
	protected boolean touchEnabled = true;

	public BaseAdView(Activity activity, AdFormat adType, AdData adData, AdCallback adCallback) {
		this.activity = activity;
		this.adType = adType;
		this.adData = adData;
		this.adCallback = adCallback;

		// Reads adCallback when the click happens, so once release() has cleared it the click is
		// ignored rather than delivered.
		this.clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseAdView.this.adCallback != null) {
					BaseAdView.this.adCallback.onClick();
				}
			}
		};

		this.sizeConfig = ScreenLayout.getInstance(activity);
		this.imageLoader = BitmapCache.getInstance(activity);
		// Anything posted to this handler runs on the activity's main thread, where views may be
		// changed.
		this.handler = new Handler(this.activity.getMainLooper());

		this.adStorage = AdManager.getInstance((Context) this.activity).getVideoPlayer();
		// Two cards of the same type and id get different ids unless they are built in the same
		// millisecond; e.g. type VIEW and id 7 give VIEW_7_ followed by the current time.
		this.adId = String.format("%s_%d_%d", adType, adData.getId(), System.currentTimeMillis());
	}

	public void onVisibilityChanged(boolean visibility) {

	}

	public void setDisplayIndex(int displayIndex) {
		this.displayIndex = displayIndex;
	}

	/**
	 * MULTIOFFER and VIEW have their own width keys, and every other format, UNKNOWN included,
	 * falls back to the SO key. BannerAd and CompactBannerAd replace this with the banner width.
	 */
	protected int getAdWidth() {
		int width = 0;

		switch (this.adType) {
			case MULTIOFFER: {
				width = this.sizeConfig.getSize(ScreenLayout.SizeKey.MO_BD_W);
				break;
			}
			case VIEW: {
				width = this.sizeConfig.getSize(ScreenLayout.SizeKey.FLIP_BD_W);
				break;
			}
			default: {
				width = this.sizeConfig.getSize(ScreenLayout.SizeKey.SO_BD_W);
				break;
			}
		}

		return width;
	}

	/**
	 * Chooses the height key the same way getAdWidth chooses the width key.
	 */
	protected int getAdHeight() {
		int height = 0;

		switch (this.adType) {
			case MULTIOFFER: {
				height = this.sizeConfig.getSize(ScreenLayout.SizeKey.MO_BD_H);
				break;
			}
			case VIEW: {
				height = this.sizeConfig.getSize(ScreenLayout.SizeKey.FLIP_BD_H);
				break;
			}
			default: {
				height = this.sizeConfig.getSize(ScreenLayout.SizeKey.SO_BD_H);
				break;
			}
		}

		return height;
	}

	/**
	 * The asset of the given type must be a CoverResource, or the cast throws. The cache key puts
	 * the ad id in front of the image name, e.g. id 7 and name a.png give 7_a.png, so two ads that
	 * use the same file name are cached apart; the URL is the app base URL followed by the name.
	 */
	protected void loadImage(AdData.AssetType type, ImageView imageView) {
		String imageName = ((AdData.CoverResource) this.adData.getAsset(type)).getName();
		String cacheKey = new StringBuilder().append(this.adData.getId()).append("_").append(imageName).toString();
		String imageUrl = new StringBuilder().append(AppInfo.getInstance(this.activity).getBaseUrl()).append(imageName).toString();

		ViewUtils.loadImage(this.activity, imageUrl, imageView, cacheKey, false);
	}

	/**
	 * Only marks the card attached. Subclasses add their views and must call this, or show and
	 * hide never take effect.
	 */
	public void onLayout(RelativeLayout rootLayout) {
		this.attached = true;
	}

	public void onLayoutSized(RelativeLayout rootLayout, int gravity, boolean center) {
		this.attached = true;
	}

	/**
	 * Returns true while unattached, with no state change and no onShow; false if already shown;
	 * otherwise it sets shown, calls onShow once and returns true.
	 */
	public boolean show() {
		boolean shown = true;

		if (!this.attached) {
			shown = true;
		} else if (this.shown) {
			shown = false;
		} else {
			this.shown = true;

			if (this.adCallback != null) {
				this.adCallback.onShow();
			}
		}

		return shown;
	}

	/**
	 * Returns true while unattached, false if not shown; otherwise it clears shown, calls onHide
	 * and returns true.
	 */
	public boolean hide() {
		boolean hidden = true;

		if (!this.attached) {
			hidden = true;
		} else if (!this.shown){
			hidden = false;
		} else {
			this.shown = false;

			if (this.adCallback != null) {
				this.adCallback.onHide();
			}
		}

		return hidden;
	}

	/**
	 * After this, clicks, resume and pause no longer reach the callback. RotatingImageAd's
	 * repeating task stops on its next run because it finds the handler null.
	 */
	public void release() {
		this.activity = null;
		this.adCallback = null;
		this.adStorage = null;
		this.handler = null;

		this.clickListener = null;
		this.touchListener = null;
	}

	public void onStateChanged(int state) {

	}

	public abstract int getPreferredWidth();
	public abstract int getPreferredHeight();

	public void onFlagChanged(int flag, boolean value) {

	}

	public void onBackgroundChanged(Drawable background) {

	}

	public void onWindowChanged(int window) {

	}

	/**
	 * The space a list gives the card: its width is passed on as the card width, bordered.
	 */
	public void setSize(int width, int height) {
		// Hands the width to onFlagChanged as the flag argument, with value true. The height is
		// ignored, and the base onFlagChanged does nothing.
		onFlagChanged(width, true);
	}

	public void setTrackingUrl(String trackingUrl) {
		this.trackingUrl = trackingUrl;
	}

	public void setResourceLoader(DeviceInfo resourceLoader) {
		this.resourceLoader = resourceLoader;
	}

	// return true on first call to its flow.
	public boolean resume() {
		boolean result = false;

		// Acts only while the paused flag is false: it sets the flag, reports the impression and
		// calls onResumed. While the flag is set it returns false, so resume and pause alternate.
		if (this.paused) {

		} else {
			this.paused = true;

			// impressionSent is never cleared, so later resume/pause cycles do not report again.
			// With no trackingUrl nothing is reported, and a URL set later can still be reported.
			if (!this.impressionSent && this.trackingUrl != null) {
				this.impressionSent = true;
				AdManager.getInstance((Context) this.activity).reportImpression(this.trackingUrl, System.currentTimeMillis());
			}

			if (this.adCallback != null) {
				this.adCallback.onResumed();
			}

			result = true;
		}

		return result;
	}

	// return true on first call to its flow.
	public boolean pause() {
		boolean result = false;

		// Only a previous resume() sets this flag, so pause() before any resume, or twice in a
		// row, returns false and sends no onPaused.
		if (this.paused) {
			this.paused = false;

			if (this.adCallback != null) {
				this.adCallback.onPaused();
			}

			result = true;
		}

		return result;
	}

	public void setCloseCode(int code) {
		this.closeCode = code;
	}

	/**
	 * Both overloads build a ScalableImageView of the given size, aligned to the top-left by
	 * FIT_START, with the caller's layout params; this one also passes a resize mode.
	 */
	protected ScalableImageView createImageView(int w, int h, RelativeLayout.LayoutParams params, Resizable.ResizeMode resizeMode) {
		ScalableImageView imageView = new ScalableImageView(this.activity, w, h, resizeMode);
		imageView.setScaleType(ImageView.ScaleType.FIT_START);
		imageView.setLayoutParams(params);

		return imageView;
	}

	protected ScalableImageView createImageView(int w, int h, RelativeLayout.LayoutParams params) {
		ScalableImageView imageView = new ScalableImageView(this.activity, w, h);
		imageView.setScaleType(ImageView.ScaleType.FIT_START);
		imageView.setLayoutParams(params);

		return imageView;
	}

	/**
	 * Looks up the setting for the element from the resource loader. Only a DISMISS action whose
	 * delayMillis is not -1 adds an IdleTimer, which calls adCallback.onTimeout. timerListeners
	 * must already exist, as RotatingImageAd creates it in its constructor. With no resource
	 * loader set, nothing happens.
	 */
	protected void requestDismiss(AdData.ElementType element) {
		if (this.resourceLoader != null) {
			this.app = this.resourceLoader.findApp(element);

			if (this.app != null) {
				if (this.app.action == AdData.ActionType.DISMISS) {
					this.dismissMillis = this.app.delayMillis;

					if (this.dismissMillis != -1) {
						timerListeners.add(IdleTimer.create(this.dismissMillis, this.adCallback));
					}
				}
			}
		}
	}

	public void setLandingUrl(String landingUrl) {
		this.landingUrl = landingUrl;
	}

	public void setTouchListener(View.OnTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public boolean isCloseable() {
		return true;
	}

	public void onPaused() {
	}

	public void onResumed() {
	}

	public void onMessage(String type) {
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}
}
