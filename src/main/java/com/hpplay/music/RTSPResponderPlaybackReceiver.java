/*
 * Passes each broadcast intent it receives, unchanged, to the RTSPResponder supplied at
 * construction.
 */
package com.hpplay.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RTSPResponderPlaybackReceiver extends BroadcastReceiver {
    private RTSPResponder responder;

    public RTSPResponderPlaybackReceiver(RTSPResponder responder) {
        super();
        this.responder = responder;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // No filtering happens here, so the responder receives every intent matching the filter
        // this receiver was registered with.
        this.responder.onPlaybackBroadcast(intent);
    }
}
