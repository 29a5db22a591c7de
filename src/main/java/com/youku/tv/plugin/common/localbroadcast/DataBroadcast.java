package com.youku.tv.plugin.common.localbroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 本地广播: in-process broadcasts of an action with an int type and an optional Bundle, delivered
 * on the main thread to the receivers registered for that action.
 */
public class DataBroadcast {
    private static final String EXTRA_TYPE = "data_broadcast_type";
    private static final String EXTRA_DATA = "data_broadcast_data";

    private final LocalBroadcastManager broadcastManager;

    public DataBroadcast(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    /**
     * @param action 广播Action
     * @param type   what happened, e.g. 1048580 for succeeded
     * @param data   may be null
     */
    public void sendBroadcast(String action, int type, Bundle data) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_TYPE, type);
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * A receiver that hands each broadcast to the listener as (action, type, data).
     */
    public BroadcastReceiver getReceiver(final DataBroadcastListener listener) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (listener != null && intent != null) {
                    listener.onReceive(intent.getAction(), intent.getIntExtra(EXTRA_TYPE, 0),
                            intent.getBundleExtra(EXTRA_DATA));
                }
            }
        };
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (receiver != null && filter != null) {
            broadcastManager.registerReceiver(receiver, filter);
        }
    }

    /**
     * A null receiver, one that was never registered, is ignored.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    public interface DataBroadcastListener {
        void onReceive(String action, int type, Bundle data);
    }
}
