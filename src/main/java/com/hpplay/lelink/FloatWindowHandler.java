/*
 * On message 0 from the small float window, this handler broadcasts the DOWN_APK action through
 * the view's context. It then hides the small window through FloatWindowManager and ignores every
 * other message code.
 */
package com.hpplay.lelink;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class FloatWindowHandler extends Handler {
	private FloatWindowSmallView view;
	FloatWindowHandler(FloatWindowSmallView view) {
		super();
		this.view = view;
	}
	
	@Override
	public final void handleMessage(Message msg){
        switch (msg.what) {
        case 0:
		   	view.mContext.sendBroadcast(new Intent("com.hpplaysdk.happyplay.aw.DOWN_APK"));
		   	FloatWindowManager.hideSmallWindow(view.getContext());	
           break;  
        default:
        	break;
        }
	}
}
