/*
 * Creates and caches one AdView per ViewPager page for a single placement, and switches those
 * views on and off as pages change. loadPageView builds a view the first time a page asks for one
 * and stores it in pageEntries under the page index; later calls return the cached view.
 * onPageSelected only hides the previous page, so the host must call showCurrentPage to start the
 * new one. All views share the one sessionKey built in the constructor.
 */
package com.elderix.sdk;

import android.app.Activity;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.elderix.sdk.cache.AdLoader;
import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.model.AdData;
import com.torrobex.sdk.AdRequest.AdRequestParams;
import com.torrobex.sdk.AdView;

/**
 * Listens to page changes and loads matching ads for the pages.
 */
public class AdSlotListener implements ViewPager.OnPageChangeListener {
	private Activity activity = null;
	private SparseArray<PageEntry> pageEntries = null;
	private String placementKey = null;
	private String sessionKey = null;

	private int displayMode = 0;
	private int currentPage = -1;
	private AdLoader adCache = null;

	public AdSlotListener(Activity activity, String placementKey) {
		this.activity = activity;
		this.placementKey = placementKey;
		this.pageEntries = new SparseArray<PageEntry>();
		// Display mode 1 is used for every fetch, request and cancel this listener makes.
		this.displayMode = 1;
		this.adCache = AdManager.getInstance(activity).getAdLoader();

		// For example, placementKey "home" gives "home_" followed by the current millisecond
		// count, so each listener gets its own session key.
		this.sessionKey = placementKey + "_"
				+ String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Release all the views currently loaded.
	 */
	public synchronized void releaseAllPages() {
		int key;

		// Only the views are destroyed. Entries stay in pageEntries with a null view, so a later
		// loadPageView for the same page returns null instead of loading again.
		for (int i = 0; i < pageEntries.size(); i++) {
			key = pageEntries.keyAt(i);
			if (pageEntries.get(key) != null) {
				pageEntries.get(key).release();
			}
		}
	}

	public void clearPlacement() {
		AdManager.getInstance(activity).clearPlacement(placementKey);
	}

	private void persistDisplayMode() {
		// Cancels the pending load for this placement and display mode; hideCurrentPage calls it
		// after hiding the page.
		adCache.cancelRequest(placementKey, displayMode);
	}

	/**
	 * Retrieve the view to be shown at the given page position.
	 */
	public synchronized View getPageView(int position) {
		return loadPageView(position, -1, true);
	}

	/**
	 * Retrieve the view to be shown at the given page position.
	 */
	public synchronized View getPageViewLazy(int position, boolean lazy) {
		return loadPageView(position, -1, lazy);
	}

	/**
	 * Retrieve the view to be shown at the given page position, loading an ad
	 * for it if none is loaded yet.
	 */
	public synchronized View loadPageView(int pageIndex, int slotIndex,
			boolean lazy) {
		PageEntry entry;
		AdView view = null;

		// A cached entry wins even if its view was released, so each page loads at most once per
		// listener.
		entry = pageEntries.get(pageIndex);
		if (entry != null) {
			view = entry.view;
		} else {
			// Any exception during lookup or loading is swallowed, and the page gets null.
			try {
				// No ad is fetched while the manager still has this placement registered; view
				// stays null in that case.
				if (!AdManager.getInstance(activity)
						.hasPlacement(placementKey)) {
					String work = AdManager.getInstance(activity)
							.getTrackingKey(placementKey, 1);

					// placementKey is passed for both keys. A null result caches nothing, so the
					// page is tried again on the next call.
					AdData ad = adCache.fetchAd(placementKey, placementKey,
							displayMode, null);

					if (ad != null) {
						AdView adView = new AdView(activity);

						AdRequestParams param = new AdRequestParams(
								placementKey, sessionKey, work, pageIndex,
								displayMode);

						// slotIndex is -1 when this is reached through getPageView or
						// getPageViewLazy.
						adView.load(placementKey, sessionKey, ad, param,
								slotIndex, lazy);
						pageEntries.put(pageIndex, new PageEntry(adView, param,
								pageIndex));
						view = adView;
					}
				}
			} catch (Exception e) {
			}
		}

		return view;
	}

	/**
	 * Proactively activate the view currently shown.
	 */
	public void showCurrentPage() {
		showPage(this.currentPage);
	}

	/**
	 * Proactively deactivate the view currently shown.
	 */
	public void hideCurrentPage() {
		hidePage(this.currentPage);
		persistDisplayMode();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// -1 means no page has been selected yet, so there is nothing to hide on the first
		// selection.
		if (this.currentPage != -1) {
			hidePage(this.currentPage);
		}
		this.currentPage = position;
	}

	private synchronized void showPage(int position) {
		PageEntry entry;

		entry = pageEntries.get(position);
		// The shown flag makes repeated calls do nothing: a second show, or a hide of a page not
		// shown, leaves the view untouched.
		if (entry != null && !entry.shown && entry.view != null) {
			entry.view.resume();
			entry.view.show();

			entry.shown = true;
		}
	}

	private synchronized void hidePage(int position) {
		PageEntry entry;

		entry = pageEntries.get(position);
		if (entry != null && entry.shown && entry.view != null) {
			entry.view.pause();
			entry.view.hide();

			entry.shown = false;
		}
	}

	class PageEntry {
		public int index;
		public boolean active;
		public boolean shown;
		public AdRequestParams request = null;
		public AdView view;

		public PageEntry(AdView view, AdRequestParams request, int index) {
			this.view = view;
			this.request = request;
			this.index = index;
			this.active = false;
		}

		public void release() {
			if (this.view != null) {
				view.destroy();
				view = null;
			}
		}
	}
}
