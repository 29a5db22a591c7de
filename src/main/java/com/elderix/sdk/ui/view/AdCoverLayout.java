/*
 * Shows either a static cover image or an ad player inside one fixed-size panel on a black
 * background, with a full-size mask image on top. The panel size and margins come from the
 * ScreenLayout FLIP_* values. init runs from the constructor and fetches the shared ScreenLayout,
 * BitmapCache and device id through the Activity. show runs only once per instance. With an ad,
 * show stores the ad, slot and a session id, builds a player from the factory registered for the
 * ad's format, and sends the player's playback callbacks to AdManager through trackEvent. play,
 * pause, resume and stop forward to that player only once it exists.
 */
package com.elderix.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.layout.BitmapCache;
import com.elderix.sdk.layout.BaseLayout.AspectRatio;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.layout.ScreenLayout.SizeKey;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.card.BaseAdView;
import com.elderix.sdk.card.CardFactory.AdCallback;
import com.elderix.sdk.card.CardFactoryRegistry;

public class AdCoverLayout extends LinearLayout {
	
	protected Activity activity = null;
	protected AdData adUnit = null;
	protected String sessionId = null;
	protected String slotId = null;
	protected String deviceId = null;
	protected String contentId = null;

	protected Handler handler = null;
	protected BitmapCache resourceLoader = null;
	protected ScreenLayout layoutSpec = null;
	/**
	 * This default is replaced by the ScreenLayout value in init.
	 */
	protected AspectRatio aspectRatio = AspectRatio.RATIO_178;
	protected BaseAdView player = null;
	
	
	/**
	 * The position passed to show; it is sent with every tracked event and given to the player as
	 * its display index.
	 */
	private int adPosition = 0;

	/**
	 * Set by the first show call and never cleared in this class, so every later show returns
	 * false.
	 */
	private boolean active = false;

	public AdCoverLayout(Context context, String contentId) {
		super(context);
		
		// The context must be an Activity, otherwise this cast throws ClassCastException; the
		// Activity is later used to build views and to reach singletons.
		this.activity = (Activity) context;
        this.contentId = contentId;

		this.init();
	}
	
	protected void init() {
        handler = new Handler();
		layoutSpec = ScreenLayout.getInstance(activity);
		resourceLoader = BitmapCache.getInstance(activity);
        deviceId = AppInfo.getInstance(activity).getDeviceId();
		aspectRatio = layoutSpec.getAspectRatio();
		
		this.setBackgroundColor(Color.BLACK);
	}
	
	/**
	 * The mask is added after the cover or player content, so it is drawn over it and fills the
	 * whole panel.
	 */
	private void addMaskView(RelativeLayout parent) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView mask = new ImageView(this.activity);
		mask.setImageDrawable(resourceLoader.loadDrawable("bg_mask.9.png"));
		mask.setScaleType(ImageView.ScaleType.FIT_XY);
		mask.setLayoutParams(params);
		parent.addView(mask);
	}
	
	/**
	 * Requires adUnit to be set, which show does just before calling this. Callbacks that do not
	 * call trackEvent (skip, progress, error, buffering, load and close) are ignored.
	 */
	private void attachVideoPlayer(RelativeLayout parent) {
		player = CardFactoryRegistry.getFactory(adUnit.getFormat()).create(activity, AdFormat.VIEW, adUnit, new AdCallback() {
			
			@Override
			public void onSkip() {
			}
			
			@Override
			public void onProgress(int msec, int duration) {
			}

			@Override
			public void onImpression() {
				trackEvent(AdEventType.IMPRESSION);
			}

			@Override
			public void onError() {
				
			}

			@Override
			public void onFirstQuartile() {
                trackEvent(AdEventType.FIRST_QUARTILE);
			}

			@Override
			public void onComplete() {
                trackEvent(AdEventType.COMPLETE);
			}

			@Override
			public void onBufferStart() {
				
			}

			@Override
			public void onBufferEnd() {
				
			}

			@Override
			public void onMidpoint() {
                trackEvent(AdEventType.MIDPOINT);
			}

			@Override
			public void onThirdQuartile() {
                trackEvent(AdEventType.THIRD_QUARTILE);
			}

			@Override
			public void onAdLoaded() {
				
			}

			@Override
			public void onClick() {
				// A click reports two events, CLICK_TRACKING first and then CLICK.
				trackEvent(AdEventType.CLICK_TRACKING);
                trackEvent(AdEventType.CLICK);
			}

			@Override
			public void onClose() {
				
			}

            @Override
            public void onStart() {
                trackEvent(AdEventType.START);
            }

            @Override
            public void onReplay() {
                trackEvent(AdEventType.REPLAY);
            }

            @Override
            public void onMute() {
                trackEvent(AdEventType.MUTE);
            }

            @Override
            public void onUnmute() {
                trackEvent(AdEventType.UNMUTE);
            }
        });
		
		// The player gets slotId as its tracking URL and contentId as its landing URL; these are
		// set before onLayout places it in the panel.
		player.setDisplayIndex(adPosition);
		player.setTrackingUrl(slotId);
        player.setLandingUrl(contentId);
		
		player.onLayout(parent);
	}
	
	
	public synchronized boolean isActive() {
		return this.active;
	}
	
	/**
	 * Returns false with no changes if an earlier call already ran, and true otherwise. Both
	 * branches build the same panel and add the mask last; only the content differs.
	 */
	public synchronized boolean show(AdData ad, int position, String slotId) {
		if (this.active) {
			return false;
		}

		this.active = true;
		this.adPosition = position;
		
		// Without an ad only the cover image is shown. adUnit stays null, so trackEvent and the
		// playback methods do nothing.
		if (ad == null) {
            LayoutParams params = new LayoutParams(
                    this.layoutSpec.getSize(SizeKey.FLIP_BD_W),
                    this.layoutSpec.getSize(SizeKey.FLIP_BD_H));
            // The vertical margin applies to top and bottom, and the side margin to left and
            // right, which centres the panel's spacing.
            params.topMargin = params.bottomMargin = this.layoutSpec.getSize(SizeKey.FLIP_VERTICAL_MG);
            params.leftMargin = params.rightMargin = this.layoutSpec.getSize(SizeKey.FLIP_SIDE_MG);

            RelativeLayout contentView = new RelativeLayout(this.activity);
            contentView.setLayoutParams(params);

            LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            ImageView cover = new ImageView(this.activity);
            cover.setLayoutParams(coverParams);
            cover.setBackgroundDrawable(this.resourceLoader.loadDrawable("apple_daily_cover.jpg"));

            contentView.addView(cover);

            this.addMaskView(contentView);
			
			this.addView(contentView);
		} else {
			this.adUnit = ad;
			this.slotId = slotId;
			// The session id is the current time in milliseconds as a decimal string, so each
			// shown ad gets its own session value.
			this.sessionId = String.valueOf(System.currentTimeMillis());

            LayoutParams params = new LayoutParams(
                    this.layoutSpec.getSize(SizeKey.FLIP_BD_W),
                    this.layoutSpec.getSize(SizeKey.FLIP_BD_H));
            params.topMargin = params.bottomMargin = this.layoutSpec.getSize(SizeKey.FLIP_VERTICAL_MG);
            params.leftMargin = params.rightMargin = this.layoutSpec.getSize(SizeKey.FLIP_SIDE_MG);

            RelativeLayout contentView = new RelativeLayout(this.activity);
            contentView.setLayoutParams(params);

            this.attachVideoPlayer(contentView);

            this.addMaskView(contentView);

			this.addView(contentView);
		}
	
		this.invalidate();
		
		return true;
	}

    /**
     * Events are dropped while no ad is set. Otherwise each one carries the ad id, position, slot,
     * session and content ids, and the ad itself.
     */
    private void trackEvent(AdEventType eventType) {
        if (this.adUnit != null) {
            AdManager.getInstance((Context) this.activity).trackEvent(this.adUnit.getId(), this.adPosition, this.slotId, this.sessionId, "*", this.contentId, eventType, this.adUnit);
        }
    }
	
	public void play() {
		// Each playback call does nothing until show has set an ad and built its player.
		if (this.activity == null || this.adUnit == null || player == null) return;

		this.player.show();
	}
	
	public void pause() {
		if (this.activity == null || this.adUnit == null || player == null) return;
		
		this.player.hide();
	}
	
	public void resume() {
		if (this.activity == null || this.adUnit == null || player == null) return;
		
		this.player.resume();
	}
	
	public void stop() {
		if (this.activity == null || this.adUnit == null || player == null) return;
		
		this.player.pause();
	}
}
