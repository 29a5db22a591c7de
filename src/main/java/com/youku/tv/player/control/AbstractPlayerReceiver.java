/*
 * Base class for objects that listen for player broadcasts. On construction, if the subclass
 * enables it, a receiver is created through PlayerManager's BroadcastHelper, given a
 * subclass-configured IntentFilter, and registered.
 */
package com.youku.tv.player.control;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.youku.tv.player.broadcast.PlayerManager;
import com.youku.tv.player.common.broadcast.BroadcastHelper;

public abstract class AbstractPlayerReceiver implements BroadcastHelper.ReceiverCallback {
    private BroadcastReceiver receiver;

    public AbstractPlayerReceiver() {
        // Runs from the base constructor, before subclass field initializers. isReceiverEnabled
        // and configureFilter therefore must not depend on subclass instance fields. When enabled,
        // PlayerManager must already be initialized.
        initReceiver();
    }

    private void initReceiver() {
        if (isReceiverEnabled()) {
            receiver = getNotifier().createReceiver(this);
            IntentFilter filter = new IntentFilter();
            configureFilter(filter);
            getNotifier().register(receiver, filter);
        }
    }

    protected abstract void configureFilter(IntentFilter filter);

    protected abstract boolean isReceiverEnabled();

    protected BroadcastHelper getNotifier() {
        return PlayerManager.getInstance().getNotifier();
    }
    @Override
    public void onReceive(String action, int actionCode, Bundle data){

    }
}
