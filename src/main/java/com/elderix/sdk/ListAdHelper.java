/*
 * Places stream ads into a scrolling list and keeps the ad views in the visible range active. A
 * load result arrives through onADLoaded and is checked against the helper key. It is then posted
 * to insertAd on the handler's thread. insertAd asks the position manager for a target row,
 * inserts through the position or item listener, records the ad under the returned id and
 * refreshes. Scroll callbacks feed the visible range into the position manager, and refreshAds
 * acts on that range only while the list is idle and ServeChecker allows serving.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.SparseArray;
import android.widget.AbsListView;

import com.elderix.sdk.device.Logger;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.card.BaseAdView;
import com.elderix.sdk.card.CardFactoryRegistry;
import com.torrobex.sdk.AdLoadListener;
import com.torrobex.sdk.AdRequest;
import com.torrobex.sdk.StreamAdBase;
import com.torrobex.sdk.StreamAdConfig;
import com.torrobex.sdk.StreamAdView;
import com.torrobex.sdk.StreamViews;

import java.util.Iterator;
import java.util.List;

public class ListAdHelper implements AbsListView.OnScrollListener, AdLoadListener {

	private boolean serving;

	private String helperKey;

	private int scrollState;
	/**
	 * Keyed by the id the listener returned from insertAd; each entry holds the ad with its
	 * placement, helper key, request index, id and the ad count at the time it was placed.
	 */
	private SparseArray<StreamAdConfig.AdItem> adItems;

	private Handler handler;

	private StreamAdConfig.ItemListener itemListener;
	private StreamAdConfig.PositionListener positionListener;
	private StreamAdConfig.AdSource adSource;
	private StreamAdConfig.PositionManager positionManager;
	private StreamAdConfig adConfig;

	private String[] allPlacements;

	private Context context;

	private boolean suspended;
	private boolean debug;
	/**
	 * Cleared by every load callback: at once on a rejected or failed load, and on an accepted
	 * load only after the posted insertAd has run.
	 */
	private boolean locked;

	public String getHelperKey() {
		return this.helperKey;
	}

	/**
	 * Returns -1 when nothing was inserted: no context, no listener, no valid target position, no
	 * card for the ad's format, or the listener itself returned -1. When both listeners are set,
	 * the position listener wins and receives a ListAdItem, while the item listener only receives
	 * the position.
	 */
	private int insertAd(final AdRequest request,
						final AdData ad) {

		int id = -1;

		do {
			if ( this.context == null || (this.itemListener == null && this.positionListener == null) ) {
				if ( this.debug )
					Logger.warn(this + " null context or listener, ID[" + ad.getId() + "]");
				else;
			} else {
				final int targetPosition = this.positionManager.getTargetPosition(request);
				if ( targetPosition == -1 ) {
					if ( this.debug )
						Logger.warn(this + " targetPosition non valid, " + "ID[" + ad.getId() + "]" + request.toString());
					else;
				} else {
					if ( this.positionListener != null ) {
						BaseAdView renderer = CardFactoryRegistry.getFactory(ad.getFormat()).create((Activity)this.context,
																				AdFormat.STREAM, ad, null);
						if ( renderer == null ) {
							if ( this.debug )
								Logger.warn(this + " format not support, ID[" + ad.getId() + "]");
							else;
							break;
						}
						renderer.setSize(request.getWidth(), request.getHeight());
						// The ListAdItem reads the renderer's preferred size here, before the
						// renderer is released.
						id = this.positionListener.insertAd(targetPosition, ListAdItem.create(ad, renderer));
						renderer.release();
					} else if ( this.itemListener != null ) {
						id = this.itemListener.insertAd(targetPosition);
					} else {
						if ( this.debug )
							Logger.warn(this + " null listener, ID[" + ad.getId() + "]");
						else;
						break;
					}
					// Only a real id is marked placed and recorded, and only then do update and
					// refreshAds run.
					if ( id != -1 ) {
						String placementId = request.getPlacementId();
						this.positionManager.markPlaced(placementId, id);
						this.adItems.put(id, new StreamAdConfig.AdItem(ad, new StreamAdConfig.AdPosition(placementId,
																	this.helperKey,
																	request.getIndex(),
																	id,
																	this.positionManager.getAdCount())));
						this.positionManager.update();
						this.refreshAds();
					} else;
					if ( this.debug )
						Logger.warn(this + " target[" + targetPosition + "]final[" + id + "]" +
									" ID[" + ad.getId() + "] request:" + request.toString());
					else break;
				}
			}
		} while ( false );

		return id;
	}

	/**
	 * Row payload for the position listener: the ad plus bounds of its card's preferred size, or
	 * an empty Rect when no renderer is given.
	 */
	public static class ListAdItem extends StreamAdBase {
		private Rect bounds;
		private AdData owner = null;
		private ListAdItem(final AdData ad) {
			this.bounds = new Rect();
			this.owner = ad;
		}

		public static ListAdItem create(AdData ad, BaseAdView renderer) {
			ListAdItem item = new ListAdItem(ad);
			if ( renderer != null )
				item.setBounds(new Rect(0, 0, renderer.getPreferredWidth(), renderer.getPreferredHeight()));
			else;
			return item;
		}

		public void setBounds(Rect bounds) {
			this.bounds = bounds;
		}
	}

	/**
	 * Returns without doing anything while the list scrolls or when serving is refused. Otherwise
	 * it tells StreamViews the current visible range before asking it for the views in that range.
	 */
	private void refreshAds() {
		do {
			if ( this.scrollState != SCROLL_STATE_IDLE || !ServeChecker.canServe(this.context, this.adConfig) )
				break;
			int start = this.positionManager.getFirstVisible();
			int end = this.positionManager.getLastVisible();
			StreamViews.updateRange(this.context, this.helperKey, start, end);
			final List<StreamAdView> views = StreamViews.getViews(this.context, this.helperKey, start, end);
			if ( views == null)
				break;
			else if ( this.suspended == true )
				break;
			else;
			// Only the first video view in range is activated; later ones are deactivated.
			boolean mixed = false;
			for ( Iterator<StreamAdView> i = views.iterator(); i.hasNext(); ) {
				StreamAdView view = i.next();
				if ( !view.isVideo() )
					view.activate();
				else if ( !mixed ) {
					view.activate();
					mixed = true;
				} else {
					view.deactivate();
				}
				view.updateVisibility();
			}
		} while ( false );
	}

	/**
	 * Only results whose placementId equals the helper key are inserted. The insert is posted to
	 * the handler, so insertAd and refreshAds run on that handler's thread rather than the
	 * loader's.
	 */
	@Override
	public void onADLoaded(final String placementId, final Object data,
						   final AdRequest request) {
		do {
			if ( this.handler == null || this.helperKey == null || placementId == null ) {
				this.locked = false;
				break;
			} else if ( !this.helperKey.equals(placementId) ) {
				this.locked = false;
				if ( this.debug )
					Logger.warn(this + " mHelperKey[" + this.helperKey + "] not equals[" + placementId + "]");
				else;
				break;
			} else
				this.handler.post(new Runnable() {

					@Override
					public void run() {
						insertAd(request, (AdData)data);
						locked = false;
					}
				});
		} while ( false );
	}

	@Override
	public void onFailed(final Object data, final int errorCode) {
		this.locked = false;
		if ( this.debug )
			Logger.warn(this + " onFailed");
		else;
	}

	/**
	 * Guards refreshAds with isNotReady; insertAd calls refreshAds directly, without this check.
	 */
	public void refresh() {
		if ( !this.isNotReady() )
			this.refreshAds();
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
						 final int totalItemCount) {
		do {
			if ( this.isNotReady() )
				break;
			// With 5 rows visible from row 10, the range becomes 10 to 14. With no rows visible
			// only the first index moves, to one before the stored last index.
			if ( visibleItemCount > 0 ) {
				this.positionManager.setFirstVisible(firstVisibleItem);
				this.positionManager.setLastVisible(firstVisibleItem + visibleItemCount - 1);
			} else {
				this.positionManager.setFirstVisible(this.positionManager.getLastVisible() - 1);
			}
			// While scrolling, only visibility is updated; activation and video deactivation wait
			// for the idle state.
			if ( this.scrollState == SCROLL_STATE_IDLE )
				this.refreshAds();
			else if ( this.suspended == false ) {
				List<StreamAdView> children = StreamViews.getViews(this.context, this.helperKey, this.positionManager.getFirstVisible(), this.positionManager.getLastVisible());
				if ( children != null )
					for ( Iterator<StreamAdView> i = children.iterator(); i.hasNext(); ) {
						StreamAdView child = i.next();
						if ( child != null )
							child.updateVisibility();
						else;
					}
				else;
			}
		} while ( false );
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// The state is stored before refresh, so a change to SCROLL_STATE_IDLE lets refreshAds run
		// at once.
		this.scrollState = scrollState;
		this.refresh();
	}

	/**
	 * Returns false only when serving is on and context, allPlacements and positionManager are all
	 * set; each failed check logs under debug.
	 */
	private boolean isNotReady() {
		boolean isNotReady = true;
		do {
			if ( !this.serving || this.context == null ) {
				if (this.debug)
					Logger.warn(this + " !mServing || mContext == null");
			} else if ( this.allPlacements == null ) {
				if (this.debug)
					Logger.warn(this + " allPlacements == null");
			} else if ( this.positionManager == null ) {
				if (this.debug)
					Logger.warn(this + " positionManager == null");
			} else isNotReady = false;
		} while ( false );
		return isNotReady;
	}

	/**
	 * Used in every debug log line, so it reports the key, the lock flag and the states of the
	 * position manager and ad source.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("[").append(this.helperKey).append("]");
		builder.append("lock[").append(this.locked).append("]");
		if ( this.positionManager != null )
			builder.append(this.positionManager.toString());
		else;
		if ( this.adSource != null )
			builder.append(this.adSource.toString());
		else;

		return builder.toString();
	}
}
