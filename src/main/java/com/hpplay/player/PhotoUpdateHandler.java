/*
 * Reacts to two message codes on the handler's thread: 1 shows photo.bitmap in photo.imageView on
 * a black background, or calls resetAndFinish when either is null; 2 calls resetAndFinish
 * directly.
 */
package com.hpplay.player;

import android.os.Handler;
import android.os.Message;

final class PhotoUpdateHandler extends Handler {

	private Photo photo;

	PhotoUpdateHandler(Photo photo) {
		this.photo = photo;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			if(photo.bitmap == null || photo.imageView == null){
				photo.resetAndFinish();
				return;
			}
			photo.imageView.setImageBitmap(photo.bitmap);
			photo.imageView.setBackgroundColor(0xFF000000);
			System.gc();
			break;
		case 2:
			photo.resetAndFinish();
		}
	}
}
