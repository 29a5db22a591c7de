package com.elderix.sdk;

import android.app.Activity;
import android.view.View;

import com.torrobex.sdk.FlipADHelper;

/**
 * Flip ads between the pages of a ViewPager, through a FlipADHelper: requestAD gives the ad view
 * for a page slot. A deferred request, or one whose frequency cap the placement has reached, gives
 * no view.
 */
public class ContentADController {
    private FlipADHelper helper;
    private Activity activity;
    private String placementId;
    private int served = 0;

    public ContentADController(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
        this.helper = new FlipADHelper(activity, placementId);
    }

    public void destroy() {
        this.helper.destroy();
    }

    public void setActive() {
        this.helper.setActive();
    }

    public View requestAD(int slotId) {
        View view = this.helper.requestAD(slotId);
        if (view != null) {
            this.served++;
        }
        return view;
    }

    public View requestAD(int slotId, boolean deferred) {
        return deferred ? null : requestAD(slotId);
    }

    /**
     * frequencyCap: at most that many ads from this controller (0 for no limit); needFlip false
     * asks for no ad.
     */
    public View requestAD(int slotId, int frequencyCap, boolean needFlip) {
        if (!needFlip || (frequencyCap > 0 && this.served >= frequencyCap)) {
            return null;
        }
        return requestAD(slotId);
    }

    public void start() {
        this.helper.onStart();
    }

    public void stop() {
        this.helper.onStop();
    }

    public void onPageScrollStateChanged(int state) {
        this.helper.onPageScrollStateChanged(state);
    }

    public void onPageScrolled(int position, float offset, int offsetPixels) {
        this.helper.onPageScrolled(position, offset, offsetPixels);
    }

    public void onPageSelected(int position) {
        this.helper.onPageSelected(position);
    }
}
