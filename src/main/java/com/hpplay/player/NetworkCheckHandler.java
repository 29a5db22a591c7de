/*
 * Handles messages for one NetworkCheckView. Message 101 sets its status text to a fixed message
 * meaning "check complete, your router signal is poor". Message 103 closes the view through
 * AppNavigator, and other codes are ignored.
 */
package com.hpplay.player;

import android.os.Handler;
import android.os.Message;

import com.hpplay.happyplay.AppNavigator;

final class NetworkCheckHandler extends Handler {

    private NetworkCheckView view;

    NetworkCheckHandler(NetworkCheckView netCheckView) {
        super();
        this.view = netCheckView;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 101: {
                this.view.statusText.setText("检测完成，您的路由器信号不佳！");
                break;
            }
            case 103: {
                AppNavigator.closeNetworkCheckView(view.getContext());
                break;
            }
        }
    }

}
