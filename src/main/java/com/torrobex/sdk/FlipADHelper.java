/*
 * Fills ViewPager pages with ads eagerly. A single ad is prefetched into pendingAD, and
 * requestAD(slotId) registers an empty AdCoverLayout for a page. When scrolling settles on a page
 * whose slot is unfilled and inactive, consume() hands over the prefetched ad if ProfileFilter
 * accepts it and queues the next prefetch. If no ad is available, the slot is shown with no data.
 * Failed loads retry through loadRunnable, and onStart and onStop restart or cancel prefetching
 * along with the playing ad.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.elderix.sdk.cache.AdLoader;
import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.cache2.ProfileFilter;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.ui.view.AdCoverLayout;

public class FlipADHelper implements ViewPager.OnPageChangeListener {
    
    /**
     * filled marks a slot that already received an ad, so returning to that page replays it
     * instead of consuming another.
     */
    class AdSlot {
        public AdCoverLayout ad;
        public int index;
        public boolean filled;
        public AdSlot(AdCoverLayout ad, int index) {
            this.ad = ad;
            this.index = index;
            this.filled = false;
        }
    }
    
    private Activity activity = null;
    private AdCoverLayout currentAD = null;
    private SparseArray<AdSlot> adCache = null;
    private String placementId = null;
 
    private int adIndexCounter = 0;
    private int lastPosition = -1;
    private int selectedPosition = -1;
    
    private AdLoader adLoader = null;   
    private AdData pendingAD = null;
    
    private Handler handler = null;
    
    /**
     * Pages that have already taken a request token. A later requestAD for the same page builds a
     * view with an empty token.
     */
    private SparseBooleanArray requestedFlags = new SparseBooleanArray();
    
    /**
     * A single shared runnable, so that removeCallbacks cancels any queued reload before a new one
     * is posted.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            loadAD();
        }
    };
    
    public FlipADHelper(Activity activity, String placementId) {
        this.activity = activity;
        handler = new Handler();

        this.placementId = placementId;
        currentAD = null;
        adCache = new SparseArray<AdSlot>();
        adIndexCounter = 1;
        adLoader = AdManager.getInstance(activity).getAdLoader();   
        pendingAD = null;
    }

    public void destroy() {
        activity = null;
        handler = null;
    }

    /**
     * Starts the first prefetch. Later loads are queued by consume, onFailure and onStart.
     */
    public void setActive() {
        AdManager.getInstance(activity).setActivePlacement(placementId);
        loadAD();
    }
    
    private void loadAD() {
        adLoader.requestAdAsync(
            placementId, 
            adIndexCounter, 
            new AdLoader.LoadCallback() {
                @Override
                public void onSuccess(AdData adData) {
                    // Takes the helper's lock so the store cannot interleave with consume or
                    // requestAD, which hold the same lock.
                    synchronized (FlipADHelper.this) {
                        pendingAD = adData;    
                    }
                }

                @Override
                public void onFailure() {
                    if (handler != null) {
                        // Retries after 250 ms until a load succeeds, onStop removes the callback,
                        // or destroy clears the handler.
                        handler.postDelayed(loadRunnable, 250);
                    }
                }
            }, 
            null,
            5000L
        );
    }
    
    private void cancelRequest() {
        adLoader.cancelRequest(placementId, adIndexCounter);
    }
    
    /**
     * Example: the first call for slot 5 takes token number 1 and advances adIndexCounter to 2. A
     * second call for slot 5 builds a new view with an empty token and replaces the cached slot,
     * which resets its filled flag. An exception before the view exists yields null.
     */
    public synchronized AdCoverLayout requestAD(int slotId) {
        AdCoverLayout adCover = null;
        try {
            // request a token only once per slot
            String requestToken = "";
            if (placementId != null && !requestedFlags.get(slotId)) {
                // check ad count
                if (AdManager.getInstance(activity).hasReachedAdLimit(placementId)) {
                    return adCover;
                }
                
                requestToken = AdManager.getInstance(activity).getRequestToken(placementId, adIndexCounter++);
                requestedFlags.put(slotId, true);
            }
            
            adCover = new AdCoverLayout(activity, requestToken);
            adCache.put(slotId, new AdSlot(adCover, slotId));
        } catch (Exception e) {}
        
        return adCover;
    }
    
    /**
     * Whether ProfileFilter accepts or rejects the prefetched ad, pendingAD is emptied and a
     * reload is queued 500 ms later, so a rejected ad is replaced. With nothing prefetched, it
     * returns null and schedules nothing.
     */
    public synchronized AdData consume() {
        AdData adData = null;
        if (pendingAD != null) {
            if (ProfileFilter.hasAllTags(pendingAD, AdManager.getInstance(activity).getProfileTags())) {
                adData = pendingAD;
                pendingAD = null;
                // schedule the next load
                handler.postDelayed(loadRunnable, 500);
            } else {
                pendingAD = null;
                handler.postDelayed(loadRunnable, 500);
            }
        }
        return adData;
    }
    
    public void onStart() {
        if (currentAD != null) {
            currentAD.play();
            currentAD.resume();
        }
        
        // Reloads only when nothing is waiting. Removing the callback first keeps at most one
        // reload queued.
        if (pendingAD == null) {
            handler.removeCallbacks(loadRunnable);
            handler.postDelayed(loadRunnable, 250);
        }
    }
    
    public void onStop() {
        if (currentAD != null) {
            currentAD.pause();
            currentAD.stop();
        }
        
        // Cancel requests
        handler.removeCallbacks(loadRunnable);
        cancelRequest();
    }
    
    /** ViewPager.OnPageChangeListener Implements **/
    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
        case ViewPager.SCROLL_STATE_IDLE:
            
            synchronized(this) {
                if (selectedPosition != lastPosition) {
                    if (currentAD != null) {
                        currentAD.pause();
                        currentAD.stop();
                        currentAD = null;
                    }

                    AdSlot adSlot = adCache.get(selectedPosition);
                    if (adSlot != null) {
                        // A filled slot replays its own ad. An unfilled slot takes the prefetched
                        // ad only if its view is not already active.
                        if (adSlot.filled) {
                            adSlot.ad.play();
                            adSlot.ad.resume();
                            currentAD = adSlot.ad;
                        } else if (!adSlot.ad.isActive()) {
                            AdData adData = consume();
                            if (adData != null) {
                                // adIndexCounter - 1 is the number of the most recent token handed
                                // out by requestAD.
                                adSlot.ad.show(adData, adIndexCounter - 1, placementId);
                                adSlot.ad.play();
                                adSlot.ad.resume();
                                currentAD = adSlot.ad;
                                adSlot.filled = true;
                            } else {
                                // No ad is available, so the view is shown with null data and the
                                // slot stays unfilled.
                                adSlot.ad.show(null, 0, null);
                            }
                        }
                    }
                    
                    lastPosition = selectedPosition;
                }
            }
            
            break;
        }
    }
    
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}
    @Override
    public void onPageSelected(int position) {
        selectedPosition = position;
    }
}
