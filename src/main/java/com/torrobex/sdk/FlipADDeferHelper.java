/*
 * Places ads on ViewPager pages lazily. getAD(position) returns the cached ad view for a page, or,
 * on an aligned page past the last placed ad, starts one ad request. The load result is posted
 * through the Handler to insertAD, or held in pendingAD until an IndexFinder is set. insertAD asks
 * the finder for a free page beyond the off-screen window and caches a new AdCoverLayout there.
 * The loading flag allows one outstanding request at a time, and the page callbacks switch
 * playback once scrolling settles.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;

import com.elderix.sdk.cache.AdLoader;
import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.ui.view.AdCoverLayout;

/**
 * Starts to preload an AD when getAD(N) is called and inserts loaded ADs
 * at the positions returned by the app's IndexFinder.
 */
public class FlipADDeferHelper implements ViewPager.OnPageChangeListener, AdLoadListener {
    
    /**
     * Implemented by the app: given the earliest page an ad may use, it returns the page to place
     * it on, or -1 to drop the ad.
     */
    public interface IndexFinder {
        public int findFreeIndex(int targetIndex);
    }

    class CachedAd {
        public AdCoverLayout ad;
        public int index;
        
        public CachedAd(AdCoverLayout ad, int index) {
            this.ad = ad;
            this.index = index;
        }
    }
    
    /**
     * Requests start only on pages firstIndex + k * preloadCount, and insertAD keeps each new ad
     * more than preloadCount pages past the previous one.
     */
    private int preloadCount = 3;
    private int firstIndex = 1;
    private Activity activity = null;
    private AdCoverLayout currentAD = null;
    private SparseArray<CachedAd> adCache = null;
    private String placementId = null;
    private String requestToken = null;
    private int requestSeq = 0;
    private AdLoader adLoader = null;
    /**
     * Page whose ad may be playing. It changes only when scrolling goes idle, while
     * selectedPosition follows onPageSelected at once.
     */
    private int currentPosition = -1;
    private AdData pendingAD = null;    
    private int selectedPosition = -1;
    private int lastLoadedIndex = -1;
    private int offScreenPageLimit = 2;
 
    private Handler handler = null;
    /**
     * Set when a request starts. It is cleared by insertAD, by onFailed, or by a load result that
     * arrives after destroy. While it is set, getAD starts no request.
     */
    private boolean loading = false;
    private boolean paused = false;
    private IndexFinder appADListener = null;
    
    private String requestId = null;
    
    public FlipADDeferHelper(Activity activity, String placementId) {
        this.activity = activity;
        handler = new Handler();

        this.placementId = placementId;
        currentAD = null;
        adCache = new SparseArray<CachedAd>();
        requestSeq = 1;
        adLoader = AdManager.getInstance(activity).getAdLoader();
        requestId = placementId + "_" + String.valueOf(System.currentTimeMillis());
        pendingAD = null;
        // With the defaults this is 1 - 3 - 1 = -3, so page 1 meets position >= lastLoadedIndex +
        // preloadCount (0) and can start the first request.
        lastLoadedIndex = firstIndex - preloadCount - 1;
    }
    
    public void destroy() {
        activity = null;
        handler = null;
        appADListener = null;
    }
    
    public void setOffScreenPageLimit(int limit) {
        this.offScreenPageLimit = limit;
    }
    
    public void setAppADListener(IndexFinder listener) {
        appADListener = listener;
        // check pending AD
        if (pendingAD != null) {
            insertAD(pendingAD);
            pendingAD = null;
        }
    }
    
    private synchronized void insertAD(AdData ad) {
        if (appADListener == null || activity == null) {
            loading = false;
            return;
        }
        // Example: selectedPosition 4, offScreenPageLimit 2 and lastLoadedIndex 1 give max(7, 4) +
        // 1 = 8, which lies beyond the off-screen pages kept around the selection.
        int availableIndex = Math.max(selectedPosition + offScreenPageLimit + 1, lastLoadedIndex + preloadCount) + 1;
        int index = appADListener.findFreeIndex(availableIndex);
        
        // On -1 the ad is dropped, but loading is still cleared and requestSeq still advances.
        if (index != -1) {
            lastLoadedIndex = index;

            AdCoverLayout newAD = new AdCoverLayout(activity, requestToken);
            newAD.show(ad, requestSeq, placementId);
            adCache.put(lastLoadedIndex, new CachedAd(newAD, lastLoadedIndex));
            if (currentPosition == index && !paused) {
                newAD.play();
                newAD.resume();
            }
        }
        
        loading = false;
        ++requestSeq;
    }
    
    public void setActive() {
        AdManager.getInstance(activity).setActivePlacement(placementId);
    }
    
    private void loadNextAD() {
        adLoader.requestAd(
            requestId, 
            placementId,
            requestSeq,
            this, 
            null, 
            5000L,
            null
        );
    }

    public void onStart() {
        paused = false;
        
        // Resume the current ad
        if (isFlipAd(currentPosition)) {
            if (currentAD != null) {
                currentAD.play();
                currentAD.resume();
            }
        }
    }
    
    /**
     * While paused, getAD, insertAD and the idle-scroll switch skip play and resume until onStart.
     */
    public void onStop() {
        paused = true;
        
        if (currentAD != null) {
            currentAD.pause();
            currentAD.stop();
        }
    }
    
    public boolean isFlipAd(int position) {        
        return (adCache.get(position) != null);
    }
    
    public synchronized AdCoverLayout getAD(int position) {

        // Pages before firstIndex, and any call after destroy, get null. Pages without an ad also
        // get null, though the call may start a request.
        if (position < firstIndex || activity == null) return null;

        AdCoverLayout retAD = null;
        CachedAd cachedAd = adCache.get(position);
        if (cachedAd == null) {
            // Example with preloadCount 3, firstIndex 1 and lastLoadedIndex 9: page 12 passes this
            // test but fails the alignment check (11 % 3 = 2), so the next request waits for page
            // 13.
            if (!loading && position >= lastLoadedIndex + preloadCount) {
                // only request at positions aligned to the preload interval
                int relativePos = position - firstIndex; 
                if (relativePos % preloadCount != 0) {
                    return null;
                }
                
                // check ad count
                if (AdManager.getInstance(activity).hasReachedAdLimit(placementId)) {
                    return null;
                }

                // Prepare next AD
                requestToken = AdManager.getInstance(activity).getRequestToken(placementId, requestSeq);
                loading = true;
                loadNextAD();
            }
        } else {
            retAD = cachedAd.ad;
            // When the pager asks again for the settled page, its ad becomes currentAD so that
            // onStop and the next page change can stop it.
            if (currentPosition == position) {
                currentAD = cachedAd.ad;
                if (!paused) {
                    currentAD.play();
                    currentAD.resume();
                }
            }
        }
        
        return retAD;
    }
 
    
    /** ViewPager.OnPageChangeListener Implements **/
    @Override
    public void onPageScrollStateChanged(int state) {
        // Playback switches only at SCROLL_STATE_IDLE. The old ad is stopped before the one on
        // selectedPosition starts.
        switch (state) {
        case ViewPager.SCROLL_STATE_IDLE:

            synchronized(this) {
                if (selectedPosition != currentPosition) {
                    if (currentAD != null) {
                        currentAD.pause();
                        currentAD.stop();
                        currentAD = null;
                    }
                    
                    CachedAd cachedAd = adCache.get(selectedPosition);
                    if (cachedAd != null) {
                        currentAD = cachedAd.ad;
                        if (!paused) {
                            cachedAd.ad.play();
                            cachedAd.ad.resume();
                        }
                    }
                    
                    currentPosition = selectedPosition;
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

    @Override
    public void onADLoaded(String placementId, final Object adObject, AdRequest listenerData) {
        // A null handler means destroy has run, so the ad is discarded and loading is cleared.
        if (handler == null) {
            loading = false;
            return;
        }
        
        if (appADListener == null) {
            // loading stays true here, so no new request starts until setAppADListener inserts
            // this ad.
            pendingAD = (AdData)adObject;
        } else {
            // Posting runs insertAD, which builds a view, on the thread that constructed this
            // helper and its Handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    insertAD((AdData)adObject);
                }
            });
        }
    }

    @Override
    public void onFailed(Object arg0, int arg1) {
        // Only reopens loading, so the next qualifying getAD call requests again.
        loading = false;
    }
}
