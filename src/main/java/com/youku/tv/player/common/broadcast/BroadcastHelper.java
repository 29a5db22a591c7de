package com.youku.tv.player.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.youku.tv.plugin.common.localbroadcast.DataBroadcast;

/**
 * The player's local broadcast bus (actions action_ui_player_*): the plugin's DataBroadcast under
 * the names the player code uses.
 */
public class BroadcastHelper extends DataBroadcast {

    public BroadcastHelper(Context context) {
        super(context);
    }

    public BroadcastReceiver createReceiver(ReceiverCallback callback) {
        return getReceiver(callback);
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    public void unregister(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }

    /**
     * Gets (action, action code, data) of each player broadcast.
     */
    public interface ReceiverCallback extends DataBroadcastListener {
    }
}
