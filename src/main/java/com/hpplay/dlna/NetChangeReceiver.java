package com.hpplay.dlna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetChangeReceiver extends BroadcastReceiver {

    /**
     * Hold the states from the most recent broadcast only.
     */
    NetworkInfo.State wifiState = null;
    NetworkInfo.State EthernetState = null;

    @Override
    public void onReceive(Context ctx, Intent arg) {
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // devices without one of these interfaces report no network info
        NetworkInfo wifiInfo = cm.getNetworkInfo(cm.TYPE_WIFI);
        NetworkInfo ethernetInfo = cm.getNetworkInfo(cm.TYPE_ETHERNET);
        // A missing interface leaves its state null, and no branch below then sends anything.
        wifiState = wifiInfo != null ? wifiInfo.getState() : null;
        EthernetState = ethernetInfo != null ? ethernetInfo.getState() : null;
        //Ethernet
        if (wifiState != null && EthernetState != null
                && NetworkInfo.State.CONNECTED != wifiState
                && NetworkInfo.State.CONNECTED == EthernetState) {
            ctx.sendBroadcast(new Intent("com.hpplaysdk.happyplay.aw.MIRROR_NET_CHANGE"));
        } else if (wifiState != null && EthernetState != null
                && NetworkInfo.State.CONNECTED == wifiState
                && NetworkInfo.State.CONNECTED != EthernetState) {
            ctx.sendBroadcast(new Intent("com.hpplaysdk.happyplay.aw.MIRROR_NET_CHANGE"));
        } else if (wifiState != null && EthernetState != null
                && NetworkInfo.State.CONNECTED != wifiState) {
            if (NetworkInfo.State.CONNECTED == EthernetState) {
            }
        }
    }
}
