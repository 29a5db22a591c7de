package com.youku.tv.player.common.handler;

import android.os.Message;

import com.tv.ui.widget.WeakHandler;

/**
 * A WeakHandler for posting runnables only; messages are ignored.
 */
public class DefaultWeakHandler<T> extends WeakHandler<T> {

    public DefaultWeakHandler(T target) {
        super(target);
    }

    @Override
    public void handleMessage(T target, Message msg) {
    }
}
