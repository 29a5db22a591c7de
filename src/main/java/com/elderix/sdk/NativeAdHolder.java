/*
 * Loads one native ad for a placement through AdManager and shows it as a card view inside an
 * app-supplied RelativeLayout. load fetches the ad either synchronously or through an async
 * callback whose results are posted to the main looper. setAdListener wraps the app's
 * NativeAdListener so that exceptions from each callback are logged instead of thrown.
 * NativeAdRenderer takes a loaded holder, builds the card for the ad's format and turns card
 * events into tracking calls on the holder plus listener callbacks. render does nothing until the
 * holder has an ad, and it captures the holder's listener at that moment.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdLoader;
import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.device.StringUtils2;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.card.BaseAdView;
import com.elderix.sdk.card.CardFactory;
import com.elderix.sdk.card.CardFactoryRegistry;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.NativeAd;
import com.torrobex.sdk.NativeAdListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Holds one native ad for a placement and forwards its events to the app's NativeAdListener;
 * ad stays null until a load succeeds.
 */
public class NativeAdHolder extends AdEventTracker {
   
	/**
	 * Handles clicks and touches on the holder's behalf; it is created once, in the constructor.
	 */
	private TouchClickListener touchListener = null;
	private AdEventListener adListener = null;
	/**
	 * Weak, so the holder does not keep the app's touch listener alive; once it is cleared,
	 * onTouch returns false.
	 */
	private WeakReference<View.OnTouchListener> touchListenerRef = null;
	private boolean enabled = true;
	private Handler mainHandler = null;
	/**
	 * Gates onVideoStart, onVideoEnd and onProgress in the wrapper built by setAdListener.
	 */
	private boolean videoStarted = false;

	/**
	 * Internal callback set; onClick2 maps to the app listener's onClick.
	 */
	interface AdEventListener {
		public void onLoaded();
		public void onProgress(int current, int duration);
		public void onError(AdError error);
        public void onClick2();
		public void onExpand();
    	public void onClose();
		public void onFinish();
		public void onVideoStart();
		public void onVideoEnd();
	}

	/**
	 * slotIndex is fixed at 1 and passed to every fetch. The handler is bound to the context's
	 * main looper, so async load results reach the listener on the UI thread.
	 */
	public NativeAdHolder(Context context, String slotId) {
		this.appInfo = AppInfo.getInstance(context).get();
		this.store = AdManager.getInstance(context);
        this.slotId = slotId;
        this.touchListener = new TouchClickListener();
        this.slotIndex = 1;
		this.store.prepare(this.slotId);
		this.mainHandler = new Handler(context.getMainLooper());
	}

	protected AdEventListener getAdListener() {
		return this.adListener;
	}

	/**
	 * A null listener detaches. Callbacks that load has already posted check adListener again and
	 * are dropped.
	 */
	public void setAdListener(final NativeAdListener listener) {
		if ( listener == null )
			this.adListener = null;
		else {
			// Video callbacks are forwarded only to listeners that declare onVideoStart.
			if ( listener != null ) {
				// getMethods lists public methods including inherited ones, so a matching name
				// anywhere in the listener's class hierarchy sets the flag.
				Method methods[] = listener.getClass().getMethods();
				for ( Method m : methods) {
					if ( m.getName().equals("onVideoStart") ) {
						this.videoStarted = true;
						break;
					}
				}
			}
			this.adListener = new AdEventListener() {

				@Override
				public void onError(AdError error) {
					try {
						listener.onError(error);
					} catch ( Exception e) {
						Logger.error(e);
					}
				}

				@Override
				public void onLoaded() {
					try {
						listener.onLoaded();
					} catch ( Exception e ) {
						Logger.error(e);
					}
				}

				@Override
				public void onClick2() {
					try {
						listener.onClick();
					} catch (Exception e) {
						Logger.error(e);
					}
				}

				@Override
				public void onExpand() {
					try {
						listener.onExpand();
					} catch ( Exception e) {
						Logger.error(e);
					}
				}

				@Override
				public void onClose() {
					try {
						listener.onClose();
					} catch ( Exception e) {
						Logger.error(e);
					}
				}

				@Override
				public void onFinish() {
					try {
						listener.onFinish();
					} catch ( Exception e ) {
						Logger.error(e);
					}
				}

				@Override
				public void onVideoStart() {
					if ( videoStarted )
						try {
							listener.onVideoStart();
						} catch ( Exception e) {
							Logger.error(e);
						}
				}

				@Override
				public void onVideoEnd() {
					if ( videoStarted )
						try {
							listener.onVideoEnd();
						} catch ( Exception e) {
							Logger.error(e);
						}
				}

				@Override
				public void onProgress(int current, int duration) {
					if ( videoStarted )
						try {
							listener.onProgress(current, duration);
						} catch ( Exception e) {
							Logger.error(e);
						}
				}
			};
			// Fires onLoaded at once, on the caller's thread, when an ad was loaded before the
			// listener was attached.
			if ( this.ad != null && this.adListener != null )
				this.adListener.onLoaded();
		}
	}

	/**
	 * A timeout of 0 means a blocking fetch whose callbacks run on the caller's thread; any other
	 * value requests the ad asynchronously with that timeout. An empty slot id reports
	 * INVALID_PLACEMENT and a blocked slot reports NO_FILL, both before any reset. Exceptions are
	 * swallowed, so a throw inside the fetch reports nothing to the listener.
	 */
	public void load (final long timeout) {
		try {
			if ( StringUtils2.isEmpty(this.slotId) )
				if ( this.adListener != null )
					this.adListener.onError(AdError.INVALID_PLACEMENT);
				else;
			else if ( this.store.isBlocked(this.slotId) )
				if ( this.adListener != null )
					this.adListener.onError(AdError.NO_FILL);
				else;
			else {
				// Runs before the fetch, so a failed load leaves ad null rather than keeping
				// the old ad.
				this.reset();
				if ( timeout == 0 ) {
					this.ad = this.store.getAdLoader().fetchAd(this.slotId, this.slotId, this.slotIndex, null);
					if ( this.adListener != null ) {
						if ( this.ad != null )
							this.adListener.onLoaded();
						else
							this.adListener.onError(AdError.NO_FILL);
					} else;
				} else
					this.store.getAdLoader().requestAdAsync(this.slotId, this.slotIndex, new AdLoader.LoadCallback() {

						@Override
						public void onSuccess(AdData ad) {
							NativeAdHolder.this.ad = ad;
							// ad is set even when no listener is attached, so a listener set
							// later still gets onLoaded from setAdListener.
							if ( NativeAdHolder.this.adListener != null && NativeAdHolder.this.mainHandler != null )
								NativeAdHolder.this.mainHandler.post(new Runnable() {

									@Override
									public void run() {
										// Checked again because the listener can be removed
										// between posting and running.
										if ( NativeAdHolder.this.adListener != null )
											NativeAdHolder.this.adListener.onLoaded();
									}
								});
							else;
						}

						@Override
						public void onFailure() {
							NativeAdHolder.this.ad = null;
							if ( NativeAdHolder.this.adListener != null && NativeAdHolder.this.mainHandler != null )
								NativeAdHolder.this.mainHandler.post(new Runnable() {

									@Override
									public void run() {
										if ( NativeAdHolder.this.adListener != null )
											NativeAdHolder.this.adListener.onError(AdError.NO_FILL);
									}
								});
							else;
						}
					}, null, timeout);
			}
		} catch ( final Exception e ) {
		}
	}

	/**
	 * Returns null when no ad is loaded or the ad has no TITLE1 asset; the asset is read as an
	 * ElementStyle.
	 */
	public String getTitle() {
		String title = null;
		if ( this.ad == null )
			;
		else {
			AdData.Asset asset = this.ad.getAsset(AdData.AssetType.TITLE1);
			if ( asset != null )
				title = ((AdData.ElementStyle)asset).getText();
		}
		return title;
	}

	private class TouchClickListener implements View.OnClickListener, View.OnTouchListener {

		private boolean touched = false;

		@Override
		public void onClick(View v) {
			if ( NativeAdHolder.this.adListener != null )
				NativeAdHolder.this.adListener.onClick2();
			// The click is tracked even when no app listener is attached.
			NativeAdHolder.this.trackClick();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A DOWN is marked as touched only while a view is bound. Returning false when no app
			// touch listener exists leaves the event unconsumed, so the view's own click handling
			// still runs.
			if ( event.getAction() == MotionEvent.ACTION_DOWN &&  NativeAdHolder.this.viewRef != null && NativeAdHolder.this.viewRef.get() != null )
				this.touched = true;
			else;

			if ( NativeAdHolder.this.touchListenerRef != null && NativeAdHolder.this.touchListenerRef.get() != null )
				return NativeAdHolder.this.touchListenerRef.get().onTouch(v, event);
			else
				return false;
		}
    }

	/**
	 * Read by NativeAdRenderer.render through isEnabled, so a change reaches a card only at the
	 * next render.
	 */
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	protected boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * render overwrites this with a rect of the card's preferred size.
	 */
	public void setBounds(Rect visibleRect) {
		this.visibleRect = visibleRect;
	}

	/**
	 * Owns one card view inside the given container; play, pause, stop, setFullScreenMode and
	 * setTouchListener only act on a card once render has built one.
	 */
	public static class NativeAdRenderer {

		private NativeAdHolder owner = null;
		private BaseAdView renderer = null;
		private Boolean autoPlay = false;
		private RelativeLayout container = null;
		private View.OnTouchListener touchListener = null;
		private AdEventListener listener = null;
		/**
		 * Passed to the card as its close code; it stays -1 unless setPosition runs before render.
		 */
		private int position = -1;

		public NativeAdRenderer(RelativeLayout container) {
			this.container = container;
		}

		/**
		 * Exceptions are swallowed, so teardown never throws to the caller.
		 */
		public void destroy() {
			try {
				if ( this.renderer != null ) {
					this.renderer.hide();
					this.renderer.release();
				}
				this.container.removeAllViews();
			} catch ( final Exception e ) {
			}
		}

        public void setPosition (int pos) {
            this.position = pos;
        }

		/**
		 * Needs a holder with a loaded ad. Views from earlier renders are removed first. The
		 * holder's listener is captured here, so a listener set on the holder later does not reach
		 * this card.
		 */
		public void render(final NativeAdHolder holder) {
			if ( holder == null || holder.ad == null )
				;
			else {
				this.owner = holder;
				this.listener = this.owner.getAdListener();
				try {
					this.container.removeAllViews();
					// Card events map as follows: complete tracks completion and fires onFinish,
					// start tracks start and fires onExpand, and stop tracks stop and fires
					// onClose only for video formats. Quartile, replay and engage events are
					// tracked without any listener call, and mute, unmute, collapse and expand
					// from the card are ignored.
					this.renderer = CardFactoryRegistry.getFactory(holder.ad.getFormat()).create((Activity)this.container.getContext(), AdFormat.NATIVE, holder.ad,
																 new CardFactory.AdCallback() {

						@Override
						public void onUnmute() {
						}

						@Override
						public void onMute() {
						}

						@Override
						public void onComplete() {
							try {
								if ( holder != null )
									holder.trackComplete();
								if ( NativeAdRenderer.this.listener != null)
									NativeAdRenderer.this.listener.onFinish();

							} catch ( final Exception e0 ) {
							}
						}

						@Override
						public void onClose() {
							try {
								if ( holder != null )
									holder.trackClose();
								if ( NativeAdRenderer.this.listener != null )
									NativeAdRenderer.this.listener.onClose();
							} catch ( final Exception e ) {
							}
						}

						@Override
						public void onClick() {
							try {
								if ( holder != null )
									holder.trackClick();
								if ( NativeAdRenderer.this.listener != null )
									NativeAdRenderer.this.listener.onClick2();
							} catch ( final Exception e ) {
							}
						}

						@Override
						public void onStop() {
							try {
								if ( holder != null ) {
									holder.trackStop();
									if ( NativeAdRenderer.this.listener != null && AdData.AdFormat.isVideo(holder.ad.getFormat()) )
										NativeAdRenderer.this.listener.onClose();
								}
							} catch ( final Exception e ) {
							}
						}

						@Override
						public void onStart() {
							try {
								if ( holder != null )
									holder.trackStart();
								if ( NativeAdRenderer.this.listener != null )
									NativeAdRenderer.this.listener.onExpand();
							} catch ( final Exception e ) {
								Logger.error(e);
							}

						}

						@Override
						public void onProgress(int offset, int duration) {
							try {
								if ( NativeAdRenderer.this.listener != null )
									NativeAdRenderer.this.listener.onProgress(offset, duration);
							} catch ( final Exception e ) {
							}
						}

						@Override
						public void onVideoStart() {
							try {
		                        if ( NativeAdRenderer.this.listener != null )
									NativeAdRenderer.this.listener.onVideoStart();
							} catch ( final Exception e ) {
							}
						}

						@Override
						public void onVideoEnd() {
							try {
								if ( NativeAdRenderer.this.listener != null )
									NativeAdRenderer.this.listener.onVideoEnd();
							} catch ( final Exception e ) {
							}
						}
						@Override
						public void onCollapse() {
						}

						@Override
						public void onExpand() {
						}

						@Override
						public void onFirstQuartile() {
							try {
								if ( holder != null )
									holder.trackFirstQuartile();
							} catch ( final Exception e ) {
							}
						}

						@Override
						public void onMidpoint() {
							try {
								if ( holder != null )
									holder.trackMidpoint();
							} catch ( final Exception e ) {
							}
						}

						@Override
						public void onThirdQuartile() {
							try {
								if ( holder != null )
									holder.trackThirdQuartile();
							} catch ( final Exception e0 ) {
							}
						}


						@Override
						public void onReplay() {
                            try {
                                if ( holder != null )
                                    holder.trackReplay();
                            } catch ( final Exception e0 ) {
                            }
						}

						@Override
						public void onEngage() {
                            try {
                                if ( holder != null )
                                    holder.trackEngage();
                            } catch ( final Exception e0 ) {
                            }
						}
					});
					do {
						// A null card means the factory built nothing for this format. Nothing is
						// configured, and the play, pause, stop and setFullScreenMode calls that
						// follow do nothing.
						if ( this.renderer == null )
							break;
						// The card is given the holder's slot id as its tracking value.
						this.renderer.setTrackingUrl(holder.slotId);
						this.renderer.setLandingUrl(holder.landingUrl);
						this.renderer.setTouchListener(this.touchListener);
						this.renderer.setTouchEnabled(holder.isEnabled());
						this.renderer.setCloseCode(this.position);
						this.renderer.onLayout(this.container);
						// The holder's visibleRect come from the card's preferred size, measured after
						// layout.
						this.owner.setBounds(new Rect(0, 0, this.renderer.getPreferredWidth(), this.renderer.getPreferredHeight()));
					} while ( false );
				} catch ( final Exception e ) {
					Logger.error(e);
				}
			}
		}

		/**
		 * Applied at once when a card exists; otherwise render passes the stored listener to the
		 * card it builds.
		 */
		public void setTouchListener(final View.OnTouchListener listener) {
			this.touchListener = listener;
			if ( this.renderer != null )
				this.renderer.setTouchListener(this.touchListener);
			else;
		}

		public void play() {
			if ( this.renderer != null ) {
				this.renderer.show();
				this.renderer.resume();
			} else;
		}

		public void pause () {
			if ( this.renderer != null ) {
				this.renderer.hide();
				this.renderer.pause();
			}
		}

		/**
		 * Acts only when the card reports that it can be closed; it then calls the card's
		 * onResumed and records completion on the owning holder.
		 */
		public void stop () {
			if ( this.renderer != null && this.renderer.isCloseable() ) {
				this.renderer.onResumed();
				if ( this.owner != null )
					this.owner.trackComplete();
			} else;
		}

		public void setAutoPlay(boolean autoPlay) {
			this.autoPlay = autoPlay;
		}

		public void setFullScreenMode(final NativeAd.FullScreenMode mode) {
			do {
				if ( this.renderer == null || mode == null )
					break;
				// Locale.ROOT keeps the upper-case mapping independent of the device language.
				this.renderer.onMessage(mode.toString().toUpperCase(Locale.ROOT));
			} while ( false );
		}

		public void onWindowVisibilityChanged(int visibility) {
			// Only VISIBLE is handled, and only with autoPlay set; other visibility values change
			// nothing.
			if ( visibility == View.VISIBLE ) {
				if ( this.autoPlay == true )
					this.play();
				else;
			}
		}
	}
}
