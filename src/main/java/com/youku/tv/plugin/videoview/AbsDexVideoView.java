/*
 * A RelativeLayout base that, when the subclass's registerReceiver() returns true, subscribes
 * itself to the plugin's shared DataBroadcast. The receiver is built with this view as its
 * listener, and the subclass fills the IntentFilter in setBroadcastFilter. Detaching from the
 * window unregisters the receiver and sets a flag. The next attach then runs init again, so a new
 * receiver is obtained and registered. Subclasses override onReceive to handle the data that
 * arrives.
 */
package com.youku.tv.plugin.videoview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.youku.tv.plugin.application.PluginContext;
import com.youku.tv.plugin.common.localbroadcast.DataBroadcast;

public abstract class AbsDexVideoView extends RelativeLayout implements DataBroadcast.DataBroadcastListener{
    private BroadcastReceiver receiver;
    private boolean detached;

    public AbsDexVideoView(Context context) {
        this(context, null);
    }

    public AbsDexVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsDexVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init runs inside the super constructor chain, so subclass overrides of registerReceiver
        // and setBroadcastFilter are called before any subclass field initializers have run.
        init();
    }

    private void init(){
        if(registerReceiver()){
            receiver = getDataBroadcast().getReceiver(this);
            IntentFilter filter = new IntentFilter();
            setBroadcastFilter(filter);
            getDataBroadcast().registerReceiver(receiver, filter);
        }
    }

    protected void unRegisterReceiver(){
        if(registerReceiver()){
            try {
                getDataBroadcast().unregisterReceiver(receiver);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    protected DataBroadcast getDataBroadcast(){
        return PluginContext.getInstance().getDataBroadcast();
    }

    protected abstract boolean registerReceiver();
    protected abstract void setBroadcastFilter(IntentFilter filter);

    @Override
    public void onReceive(String action, int what, Bundle bundle) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens only after an earlier detach, because the constructor already
        // registered for the first attach; without the flag, every attach would register again.
        if(detached){
            detached = false;
            init();
        }
    }

    /**
     * Detaching unregisters, and reattaching registers again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unRegisterReceiver();
        detached = true;
    }
}
