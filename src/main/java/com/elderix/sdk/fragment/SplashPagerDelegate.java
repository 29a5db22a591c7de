/*
 * Hosts a swipeable pager of AdData offers, built from the launching intent's extras or, after
 * recreation, from a bundle that stores each profile as a JSON string. layoutViews builds a black
 * root view with an optional title bar, a close button, the SplashViewPager and a page indicator,
 * and passes profiles, placements and token to the pager adapter. The pages share pageCallback:
 * they register PlaybackEvents per position in pageStates, and touching a page cancels auto
 * advance. The scroll listener commits a new currentIndex only when scrolling goes idle. Back, the
 * close button and dismiss all end in onError, which acts once, reports the first offer, finishes
 * the queue and closes the activity.
 */
package com.elderix.sdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.elderix.sdk.OfferActivityHelper;
import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.device.OfferNavigator;
import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.layout.BaseLayout.AspectRatio;
import com.elderix.sdk.layout.BitmapCache;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.layout.ScreenLayout.SizeKey;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.ui.view.PageIndicator;
import com.torrobex.sdk.ActivityTracker;
import com.elderix.sdk.MultiOfferDelegate;
import com.torrobex.sdk.PlaybackEvents;
import com.torrobex.sdk.SplashViewPager;
import com.torrobex.sdk.queue.OfferQueue;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashPagerDelegate implements OfferActivityHelper.OfferLifecycle {
	// ui
	private SplashViewPager viewPager = null;
	private ImageButton closeButton = null;

	// state
	private boolean justRestored = false;
	/**
	 * Guards onError, so the close report, the queue finish and activity.finish happen at most
	 * once per delegate.
	 */
	private boolean finishRequested = false;

	// data
	private ArrayList<AdData> profiles = null;
	/**
	 * Index of the page the pager last settled on. It is the key into pageStates and the index
	 * into profiles and placements.
	 */
	private int currentIndex = 0;

	// session
	private String token = null;
	/**
	 * Indexed by page position, as in onPause. onError pairs its first entry with the first
	 * profile.
	 */
	private String placements[] = null;

	// active item
	private SparseArray<PlaybackEvents> pageStates = new SparseArray<PlaybackEvents>();
	/**
	 * Bridge given to both the pager and the adapter, linking page touches and registrations back
	 * to this delegate.
	 */
	private MultiOfferDelegate pageCallback = new MultiOfferDelegate() {

		@Override
		public int getCurrentIndex() {
			return currentIndex;
		}

		@Override
		public void onTouchEnd() {
			// nothing
		}

		@Override
		public void onTouchStart() {
			// A touch removes the pending auto advance. onTouchEnd does not rearm it.
			cancelAutoAdvance();
		}

		@Override
		public void registerListener(int pos, PlaybackEvents avent) {
			// A later registration for the same position replaces the earlier one.
			pageStates.put(pos, avent);
		}

		@Override
		public void dismiss() {
			// After onDestroy has nulled activity, dismiss does nothing.
			if (activity != null) {
				onError();
			}
		}
	};

	// activity
	private FragmentActivity activity = null;

	// view pager
	private OfferPagerAdapter pagerAdapter = null;

	/**
	 * Page the pager has selected but not yet committed; during a swipe it differs from
	 * currentIndex.
	 */
	private int pendingIndex = 0;

	private PageIndicator pageIndicator;

	private ViewGroup rootLayout;

	/**
	 * Set only when there is no title bar, so that the floating close button is hidden while the
	 * pages move.
	 */
	private boolean hideCloseOnScroll = false;

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// This can fire in the middle of a swipe, so only the indicator moves here; the commit
			// waits for the idle state.
			pendingIndex = arg0;
			pageIndicator.setCurrentPage(pendingIndex);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// ignore
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// State 0 is ViewPager's idle state. Example: a swipe from page 1 to page 2 sets
			// pendingIndex to 2; on idle, page 1 gets onStop, currentIndex becomes 2, and every
			// registered page gets onPageSelected(2).
			if (arg0 == 0) {
				if (currentIndex != pendingIndex) {

					if (pageStates.get(currentIndex) != null) {
						pageStates.get(currentIndex).onStop();
					}

					// The adapter's selectedPosition is kept equal to currentIndex.
					pagerAdapter.selectedPosition = pendingIndex;
					currentIndex = pendingIndex;

					final int size = pageStates.size();
					PlaybackEvents armState;
					for (int i = 0; i < size; ++i) {
						armState = pageStates.get(i);
						// An exception in one page listener is swallowed, so the remaining pages
						// are still notified.
						try {
							armState.onPageSelected(currentIndex);
						} catch (Exception e) {
						}
					}
				}
			}

			// The button is hidden while the pager is dragging or settling, and shown again when
			// it goes idle.
			if (hideCloseOnScroll) {
				if (arg0 == 0) {
					closeButton.setVisibility(View.VISIBLE);
				} else {
					closeButton.setVisibility(View.GONE);
				}
			}

			// Every registered page receives every scroll state, idle or not.
			final int size = pageStates.size();
			PlaybackEvents aState;
			for (int i = 0; i < size; ++i) {
				aState = pageStates.get(i);
				try {
					aState.onPageScrollStateChanged(arg0);
				} catch (Exception e) {
				}
			}
		}

	};

	// auto advance
	private Handler handler = new Handler();
	/**
	 * Does nothing when there are no pages, when on the last page, or when the current profile's
	 * format blocks auto advance. Otherwise it swipes to the next page and rearms itself. Example:
	 * with 3 pages starting at index 0, it moves to 1 after about 3 s, to 2 after about 6 s, and
	 * then stops.
	 */
	private Runnable autoAdvanceTask = new Runnable() {

		@Override
		public void run() {
			if (viewPager == null || pagerAdapter == null || pagerAdapter.getCount() == 0
			 || currentIndex == pagerAdapter.getCount() - 1
			 || AdData.AdFormat.blocksAutoAdvance(profiles.get(currentIndex).getFormat())) {
				return;
			}

			viewPager.setSwipeSpeed(250);
			viewPager.setCurrentItem(currentIndex + 1, true);
			scheduleAutoAdvance();
		}

	};

	public SplashPagerDelegate(FragmentActivity act) {
		activity = act;

	}

	@Override
	public void onRestoreState(Bundle savedState) {
		// Writes the session into the given bundle; the "created" flag is what restoreState
		// checks.
		savedState.putBoolean("created", true);
		savedState.putInt("active_index", currentIndex);
		savedState.putString("token", token);

		if (profiles != null) {
			// restoreState parses these strings as JSON through AdData.fromJson, so a profile
			// round-trips only if its toString yields JSON that fromJson accepts.
			String[] profileStrings = new String[profiles.size()];
			for (int i = 0; i < profileStrings.length; ++i) {
				profileStrings[i] = profiles.get(i).toString();
			}

			savedState.putStringArray("profiles", profileStrings);
			// Placements are saved only when there are profiles to save with them.
			savedState.putStringArray("placements", placements);
		}
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("created")) {
				// justRestored makes the next onStop skip scheduling auto advance once.
				justRestored = true;
				currentIndex = savedInstanceState.getInt("active_index");

				String[] profileStrings = savedInstanceState.getStringArray("profiles");
				if (profileStrings != null) {
					profiles = new ArrayList<AdData>();
					for (String profString : profileStrings) {
						// A profile that fails to parse is logged and dropped, so the list can end
						// up shorter than the saved array.
						try {
							JSONObject profJson = new JSONObject(profString);
							AdData aProf = AdData.fromJson(profJson);
							profiles.add(aProf);
						} catch (JSONException e) {
							Logger.error(e);
						}
					}
				}

				placements = savedInstanceState.getStringArray("placements");
				token = savedInstanceState.getString("token");
				// pendingIndex is set to match, so the first idle scroll does not treat the
				// restored page as a change.
				pendingIndex = currentIndex;
			}

			// The bundle is emptied after reading, whether or not it held the flag.
			savedInstanceState.clear();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		final Window win = activity.getWindow();
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// profiles stays null when there was no saved state or no saved profiles, which sends
		// onCreate to the intent path below.
		restoreState(savedInstanceState);

		// not restored: read the session from the launching intent
		if (profiles == null) {
			final Bundle extras = activity.getIntent().getExtras();
			placements = extras.getStringArray("PLACEMENTS");
			token = extras.getString("TOKEN");
			String[] profileStrings = extras.getStringArray("PROFILES");
			if (profileStrings != null) {
				profiles = new ArrayList<AdData>();
				for (String adString : profileStrings) {
					try {
						JSONObject adJson = new JSONObject(adString);
						AdData profile = AdData.fromJson(adJson);
						profiles.add(profile);
					} catch (JSONException e) {
						Logger.error(e);
					}
				}
			}
		}

		// layoutViews reads profiles.size() for the dots, so one of the two sources must have
		// supplied profiles.
		layoutViews(ScreenLayout.getInstance(activity), BitmapCache.getInstance(activity));
	}

	@Override
	public void onBackPressed() {
		boolean consumed = false;
		// The current page handles back first. An exception counts as not consumed and leads to
		// onError.
		if (pageStates.get(currentIndex) != null) {
			try {
				consumed = pageStates.get(currentIndex).onBackPressed();
			} catch (Exception e) {
			}
		}

		if (!consumed) {
			onError();
		}
	}

	@Override
	public void onStop() {
		// Right after a restore this skips the timer once. Otherwise it rearms the 3 s auto
		// advance. In both cases the current page gets onStart.
		if (justRestored) {
			justRestored = false;
		} else {
			scheduleAutoAdvance();
		}

		if (pageStates.get(currentIndex) != null) {
			pageStates.get(currentIndex).onStart();
		}
	}

	@Override
	public void onPause() {
		// Stops the current page, reports the pause, and records the view time against the
		// placement at currentIndex.
		if (pageStates.get(currentIndex) != null) {
			pageStates.get(currentIndex).onStop();
		}

		ActivityTracker.onPause(activity.getApplicationContext());
		AdManager.getInstance((Context) activity).recordViewTime(placements[currentIndex], System.currentTimeMillis());
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
		ActivityTracker.onStart(activity.getApplicationContext());
	}

	private void layoutViews(ScreenLayout screenLayout, BitmapCache bitmapCache) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout = new RelativeLayout(activity);
		rootLayout.setBackgroundColor(0xff000000);
		rootLayout.setPadding(0, 0, 0, 0);
		rootLayout.setLayoutParams(lp);

		ViewGroup titleBar = createTitleBar(screenLayout, bitmapCache);

		// The square close button is sized MO_CLZ_BTN_SZ. The rules added to lp below still apply,
		// because lp is the same object already set on the button.
		lp = new RelativeLayout.LayoutParams(screenLayout.getSize(SizeKey.MO_CLZ_BTN_SZ), screenLayout.getSize(SizeKey.MO_CLZ_BTN_SZ));

		closeButton = new ImageButton(activity);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setScaleType(ScaleType.FIT_XY);
		closeButton.setPadding(0, 0, 0, 0);
		closeButton.setLayoutParams(lp);
		closeButton.setImageDrawable(bitmapCache.loadDrawable("btn_close_nm.png"));
		closeButton.setOnTouchListener(ViewUtils.createTouchListener(bitmapCache.loadDrawable("btn_close_at.png"),
				bitmapCache.loadDrawable("btn_close_nm.png")));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean consumed = false;
				// The current page gets onHomePressed first; only an unconsumed press closes the
				// offer.
				if (pageStates != null && pageStates.get(currentIndex) != null) {
					try {
						consumed = pageStates.get(currentIndex).onHomePressed();
					} catch (Exception e) {
					}
				}

				if (!consumed) {
					onError();
				}
			}
		});

		// With a title bar, the button sits right-aligned and vertically centred inside it.
		// Without one, it floats top-right over the pager and is added to the root later.
		if (titleBar != null) {
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			titleBar.addView(closeButton);
		} else {
			lp.topMargin = screenLayout.getSize(SizeKey.MO_TITLE_MG_T);
			lp.rightMargin = screenLayout.getSize(SizeKey.MO_BD_SIDE_MG);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}

		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenLayout.getSize(SizeKey.MO_PAGE_IDX_H));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.leftMargin = screenLayout.getSize(SizeKey.MO_BD_SIDE_MG);
		lp.rightMargin = screenLayout.getSize(SizeKey.MO_BD_SIDE_MG);
		RelativeLayout holder = new RelativeLayout(activity);
		holder.setLayoutParams(lp);

		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, screenLayout.getSize(SizeKey.MO_PAGE_IDX_ICON_SZ));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		pageIndicator = new PageIndicator(activity);
		pageIndicator.setLayoutParams(lp);
		pageIndicator.setupDots(profiles.size(), bitmapCache, screenLayout);

		holder.addView(pageIndicator);

		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenLayout.getSize(SizeKey.MO_BD_H));
		if (titleBar == null) {
			lp.topMargin = screenLayout.getSize(SizeKey.MO_TITLE_MG_T);
		} else {
			// 0x0501 is the id createTitleBar gives the title bar, so this places the pager below
			// it.
			lp.addRule(RelativeLayout.BELOW, 0x0501);
		}

		viewPager = new SplashViewPager(activity, pageCallback);
		viewPager.setId(0x0502);
		viewPager.setLayoutParams(lp);

		pagerAdapter = new OfferPagerAdapter(activity.getSupportFragmentManager(), pageCallback, profiles, placements, token);

		// The adapter starts at currentIndex, which may have been restored to a page other than
		// the first.
		pagerAdapter.selectedPosition = currentIndex;

		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentIndex, false);
		// Keeps two pages on each side of the current one alive, so their fragments and
		// registrations persist across nearby swipes.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(pageListener);

		pageIndicator.resetPage(pagerAdapter.getCount());
		pageIndicator.setCurrentPage(currentIndex);

		if (titleBar != null) {
			rootLayout.addView(titleBar);
		}

		// Views added later draw on top, so the floating close button and the indicator holder sit
		// above the pager.
		rootLayout.addView(viewPager);

		if (titleBar == null) {
			hideCloseOnScroll = true;
			rootLayout.addView(closeButton);
		}

		rootLayout.addView(holder);

		activity.setContentView(rootLayout);
	}

	private ViewGroup createTitleBar(ScreenLayout screenLayout, BitmapCache bitmapCache) {
		RelativeLayout view = null;
		final AspectRatio ar = screenLayout.getAspectRatio();

		// The title bar is built only for aspect ratios other than RATIO_16 and RATIO_15. For
		// those two it returns null, and layoutViews switches to the floating close button.
		if (ar != AspectRatio.RATIO_16 && ar != AspectRatio.RATIO_15) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenLayout.getSize(SizeKey.MO_TITLE_H));
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.leftMargin = screenLayout.getSize(SizeKey.MO_BD_SIDE_MG);
			lp.rightMargin = screenLayout.getSize(SizeKey.MO_BD_SIDE_MG);
			lp.topMargin = screenLayout.getSize(SizeKey.MO_TITLE_MG_T);

			view = new RelativeLayout(activity);
			view.setId(0x0501);
			view.setLayoutParams(lp);
			// RATIO_167 gets its own bar image; every other ratio that reaches this point uses the
			// 178 image.
			if (ar == AspectRatio.RATIO_167) {
				view.setBackgroundDrawable(bitmapCache.loadDrawable("topbar167.png"));
			} else {
				view.setBackgroundDrawable(bitmapCache.loadDrawable("topbar178.png"));
			}

			lp = new RelativeLayout.LayoutParams(screenLayout.getSize(SizeKey.MO_BD_W), screenLayout.getSize(SizeKey.MO_TITLE_H));
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

			ImageView mask = new ImageView(activity);
			mask.setImageDrawable(bitmapCache.loadDrawable("mask_top_.9.png"));
			mask.setScaleType(ScaleType.FIT_XY);
			mask.setLayoutParams(lp);
			view.addView(mask);
		}

		return view;
	}

	@Override
	public void onError() {
		// Later calls, from dismiss, back or the close button, do nothing.
		if (!finishRequested) {
			finishRequested = true;

			OfferQueue oQueue = (OfferQueue) AdManager.getInstance((Context) activity).getOfferQueue();
			if (oQueue != null) {
				// The first profile and first placement are reported whatever page is showing, and
				// only when both exist.
				AdData profile = (profiles != null && profiles.size() > 0) ? profiles.get(0) : null;
				String placement = (placements != null && placements.length > 0) ? placements[0] : null;
				if (profile != null && placement != null) {
					OfferNavigator.onSplashClosed(activity, profile, placement);
				}

				// When no offer queue is available, only the activity is finished.
				oQueue.onFinish();
			}
			activity.finish();
		}
	}

	public MultiOfferDelegate getCallback() {
		return pageCallback;
	}

	private void scheduleAutoAdvance() {
		if (handler != null) {
			// Removing the pending task before posting keeps a single 3000 ms timer.
			handler.removeCallbacks(autoAdvanceTask);
			handler.postDelayed(autoAdvanceTask, 3000);
		}
	}

	private void cancelAutoAdvance() {
		if (handler != null) {
			handler.removeCallbacks(autoAdvanceTask);
		}
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled before activity is cleared, and any later dismiss call is
		// ignored.
		cancelAutoAdvance();
		activity = null;
	}

}
