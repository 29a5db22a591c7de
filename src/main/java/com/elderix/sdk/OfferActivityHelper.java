/*
 * Forwards an Activity's lifecycle calls to one OfferLifecycle delegate chosen from the launch
 * intent. A loading request gets a loading delegate; otherwise the ACTIVITY_TYPE ordinal picks a
 * single-offer or multi-offer delegate. The activity must be a FragmentActivity. The current
 * delegate is registered with AdManager on each resume and cleared on destroy, and exceptions in
 * most callbacks are passed to the delegate's onError.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.device.ExtrasUtils;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.fragment.LoadingDelegate;
import com.elderix.sdk.ui.fragment.SingleOfferDelegate;
import com.elderix.sdk.fragment.SplashPagerDelegate;
import com.torrobex.sdk.ActivityType;
import com.elderix.sdk.MultiOfferDelegate;

public class OfferActivityHelper {

    /**
     * Set once onStop has been forwarded and cleared by onPause, so each stop reaches the delegate
     * once and onResume can tell a restart from a first resume.
     */
    private boolean stopped = false;
    private OfferLifecycle lifecycle = null;
    private Activity activity = null;

    public OfferActivityHelper(final Activity activity) {
        this.activity = activity;
    }

    public void onCreate(final Bundle savedInstanceState) {
        try {
            do {
                final Bundle extra = this.activity.getIntent().getExtras();
                // getInt returns 0 when the key is missing, which selects the first ActivityType
                // constant.
                final ActivityType type = ActivityType.values()[extra.getInt("ACTIVITY_TYPE")];
                if ( ExtrasUtils.isLoadingRequest(extra) == true ) {
                    // A loading delegate receives the intent extras rather than the saved state.
                    this.lifecycle = new LoadingDelegate((FragmentActivity)this.activity);
                    this.lifecycle.onCreate(extra);
                    break;
                } else;

                if ( type == ActivityType.SINGLE_OFFER )
                    this.lifecycle = new SingleOfferDelegate((FragmentActivity)this.activity);
                else if ( type == ActivityType.MULTI_OFFER )
                    this.lifecycle = new SplashPagerDelegate((FragmentActivity)this.activity);
                // Any other type leaves lifecycle null, so this call throws; the catch logs the
                // exception, and handleError then has no delegate to notify.
                this.lifecycle.onCreate(savedInstanceState);
            } while ( false );
        } catch ( final Exception e ) {
            Logger.error(e);
            this.handleError(e);
        }
    }

    public void onStop() {
        try {
            if ( this.stopped == false ) {
                if ( this.lifecycle != null )
                    this.lifecycle.onStop();
                this.stopped = true;
            }
        } catch ( final Exception e ) {
            Logger.error(e);
            this.handleError(e);
        }
    }

    public void onPause() {
        try {
            if ( this.lifecycle != null )
                this.lifecycle.onPause();
            this.stopped = false;
        } catch ( final Exception e0 ) {
            this.handleError(e0);
        }
    }

    public void onResume() {
        try {
            // Trace: create then resume gives no onStart; pause, stop and resume then give onStart
            // followed by onResume.
            if ( this.lifecycle != null && this.stopped == true )
                this.lifecycle.onStart();
            AdManager.getInstance((Context)this.activity).setActiveDelegate(this.lifecycle);
            if ( this.lifecycle != null )
                this.lifecycle.onResume();
        } catch ( final Exception e ) {
            this.handleError(e);
        }
    }

    public void onDestroy() {
        try {
            if ( this.lifecycle != null ) {
                this.lifecycle.onDestroy();
                this.lifecycle = null;
            } else;
            // Cleared even when no delegate was ever set; exceptions here are swallowed without
            // logging.
            AdManager.getInstance((Context)this.activity).setActiveDelegate((Object) null);
        } catch ( final Exception e ) {}
    }

    public void restoreState(final Bundle savedState) {
        try {
            if ( this.lifecycle != null )
                this.lifecycle.onRestoreState(savedState);
        } catch ( final Exception e ) {
        }
    }

    public void onConfigurationChanged(final Configuration newConfig) {
    }

    public void onBackPressed() {
        try {
            if ( this.lifecycle != null )
                this.lifecycle.onBackPressed();
        } catch ( final Exception e ) {
        }
    }

    public void onNewIntent(final Intent intent) {
        try {
            do {
                // A loading intent replaces the delegate only if the current one is not already
                // loading. Any other intent creates a new single-offer delegate only when
                // AdManager reports a pending offer, and is ignored otherwise.
                final boolean newLoading = ExtrasUtils.isLoadingRequest(intent.getExtras());
                final boolean oldLoading = this.lifecycle instanceof LoadingDelegate;
                if ( newLoading == true ) {
                    if ( oldLoading == false ) {
                        this.lifecycle = new LoadingDelegate((FragmentActivity)this.activity);
                        this.lifecycle.onCreate(intent.getExtras());
                    } else;
                } else {
                    if ( AdManager.getInstance(this.activity.getApplicationContext()).hasPendingOffer() == true ) {
                        this.lifecycle = new SingleOfferDelegate((FragmentActivity)this.activity);
                        this.lifecycle.onCreate(null);
                    } else;
                }
            } while ( false );
        } catch ( final Exception e ) {
            this.handleError(e);
        }
    }

    public MultiOfferDelegate getMultiOffer() {
        // Null unless the current delegate is a SplashPagerDelegate.
        return ( this.lifecycle != null && this.lifecycle instanceof SplashPagerDelegate ) ? ((SplashPagerDelegate)this.lifecycle).getCallback() : null;
    }

    public interface OfferLifecycle {
        void onCreate(final Bundle savedInstanceState);
        void onStart();
        void onResume();
        void onPause();
        void onStop();
        void onDestroy();
        void onRestoreState(final Bundle savedInstanceState);
        void onBackPressed();
        void onError();
    }

    /**
     * With no delegate, the throwable is neither logged nor reported. Anything thrown by the
     * delegate's onError is swallowed.
     */
    private void handleError(final Throwable t) {
        if ( this.lifecycle != null )
            try {
                Logger.error(t);
                this.lifecycle.onError();
            } catch ( final Exception e ) {
            }
        else;
    }
}
