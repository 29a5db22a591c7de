/*
 * Base context for the player that wraps the given context. It keeps that context's application
 * context and one BroadcastHelper. The sendAction overloads all pass through that helper, so every
 * player event goes out on the same channel.
 */
package com.youku.tv.player.broadcast;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.youku.tv.player.common.broadcast.BroadcastHelper;

import java.util.HashMap;

public abstract class PlayerBaseContext extends ContextWrapper{
    protected final Context appContext;
    protected HashMap<String, String> extraParams = new HashMap<String,String>();
    private final BroadcastHelper eventDispatcher;
    public PlayerBaseContext(Context ctx) {
        super(ctx);
        // The application context is kept instead of ctx itself, so a singleton subclass does not
        // hold on to an Activity.
        appContext = ctx.getApplicationContext();
        eventDispatcher = new BroadcastHelper(ctx);
    }
    public Context getAppContext() {
        return appContext;
    }
    public BroadcastHelper getNotifier() {
        return eventDispatcher;
    }

    public void sendAction(String action,int actionCode, Bundle data) {
        getNotifier().sendBroadcast(action,actionCode, data);
    }
    public void sendAction(String action,int actionCode) {
        getNotifier().sendBroadcast(action,actionCode, null);
    }
    public void sendAction(String action){
        // The action-only form sends the fixed code 1048576 and null data.
        sendAction(action, 1048576);
    }
}
