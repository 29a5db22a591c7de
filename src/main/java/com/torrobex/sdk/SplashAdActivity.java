/*
 * A FragmentActivity that passes its lifecycle, saved-state, configuration, back-press and
 * new-intent callbacks to an OfferActivityHelper built in the constructor. It also reports resume
 * and pause to ActivityTracker. The helper is released in onDestroy before the superclass call.
 */
package com.torrobex.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.elderix.sdk.MultiOfferDelegate;
import com.elderix.sdk.OfferActivityHelper;

public class SplashAdActivity extends FragmentActivity {
    /**
     * Created in the constructor, before onCreate runs, and set to null in onDestroy. Most
     * callbacks skip it once it is null.
     */
    private OfferActivityHelper delegate = null;
    
    public SplashAdActivity() {
        delegate = new OfferActivityHelper(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (delegate != null) delegate.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
        if (delegate != null) delegate.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onActivityPaused(this);
        if (delegate != null) delegate.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if (delegate != null) delegate.onStop();
    }
    
    @Override
    protected void onDestroy() {
        if (delegate != null) {
            delegate.onDestroy();
            delegate = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (delegate != null) delegate.restoreState(outState);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onBackPressed() {
        // While the helper exists it handles back presses on its own, and the superclass back
        // handling is not run.
        if (delegate != null) {
            delegate.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (delegate != null) delegate.onNewIntent(intent);
    }

    /**
     * Returns the helper's multi-offer delegate, or null after destroy or if the lookup throws.
     */
    public MultiOfferDelegate getMultiOfferDelegate() {
        if (delegate != null) {
            try {
                return delegate.getMultiOffer();
            } catch (Exception e) {
            }
        }
        return null;
    }
}
