package com.torrobex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elderix.sdk.cache.AdManager;

/**
 * Receives the repeating background-fetch alarm the session handler sets and starts the fetch.
 */
public class ScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AdManager.getInstance(context).onBackgroundFetch();
    }
}
