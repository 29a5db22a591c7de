/*
 * Handles messages for one AutoHideImageView. Message 103 asks AppNavigator to close that view,
 * using the view's own context. Every other message code is ignored.
 */
package com.hpplay.player;

import android.os.Handler;
import android.os.Message;

import com.hpplay.happyplay.AppNavigator;

final class AutoHideImageHandler extends Handler {

    private AutoHideImageView view;

    AutoHideImageHandler(AutoHideImageView view) {
        super();
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 103:
                AppNavigator.closeAutoHideImageView(view.getContext());
                break;
            default:
                break;
        }
    }

}
