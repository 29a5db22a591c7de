/*
 * Handler bound to a TutorialView that reacts only to message 101, so other codes, such as 0 from
 * TutorialUrlTask, are ignored.
 */
package com.hpplay.player;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

final class TutorialHandler extends Handler {
	private TutorialView tutorial;

	TutorialHandler(TutorialView tutorial) {
		this.tutorial = tutorial;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 101:
			TextView tv = null;
			if (tv != null) {
				tv.setText("检测完成，您的路由器信号不佳！");
			}
			break;
		}
	}
}
