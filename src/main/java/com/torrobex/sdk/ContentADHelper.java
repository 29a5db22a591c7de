/*
 * Wraps a content-ad controller built from an activity and placement id and forwards lifecycle
 * calls, ad view requests and ViewPager page events to it, so the helper itself can be registered
 * as a page change listener. Every forwarding call checks the delegate for null first, and the
 * requestAD overloads return null in that case.
 */
package com.torrobex.sdk;

import android.app.Activity;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.elderix.sdk.ContentADController;

public class ContentADHelper implements ViewPager.OnPageChangeListener {
    
    private ContentADController delegate = null;
    
    public ContentADHelper(Activity activity, String placementId) {
        delegate = new ContentADController(activity, placementId);
    }

    /**
     * destroy and the three requestAD overloads share this object's lock, so a view request cannot
     * run at the same time as destroy. start, stop, setActive and the page callbacks take no lock.
     */
    public synchronized void destroy() {
        if (delegate != null) delegate.destroy();
    }
    
    public void setActive() {
        if (delegate != null) delegate.setActive();
    }

    public synchronized View requestAD(int slotId) {
        return (delegate != null) ? delegate.requestAD(slotId) : null;
    }
    
    public synchronized View requestAD(int slotId, boolean deferred) {
        return (delegate != null) ? delegate.requestAD(slotId, deferred) : null;
    }
    
    public synchronized View requestAD(int slotId, int frequencyCap, boolean needFlip) {
        return (delegate != null) ? delegate.requestAD(slotId, frequencyCap, needFlip) : null;
    }
    
    public void start() {
        if (delegate != null) delegate.start();
    }
    
    public void stop() {
        if (delegate != null) delegate.stop();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (delegate != null) delegate.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (delegate != null) delegate.onPageScrolled(arg0, arg1, arg2);
    }

    @Override
    public void onPageSelected(int position) {
        if (delegate != null) delegate.onPageSelected(position);
    }
    
}
