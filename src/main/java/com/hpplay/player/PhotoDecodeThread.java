/*
 * Downloads photo.imageUrl on a worker thread into photo.bitmap, then posts message 1 to
 * photo.slideHandler so another thread can display it.
 */
package com.hpplay.player;

import android.os.Message;

final class PhotoDecodeThread extends Thread {

	private Photo photo;

	PhotoDecodeThread(Photo photo) {
		this.photo = photo;
	}

	@Override
	public final void run() {
		if (photo.bitmap != null) {
			photo.bitmap = null;
		}
		photo.bitmap = photo.downloadBitmap(photo.imageUrl);
		Message message = new Message();
		message.what = 1;
		photo.slideHandler.sendMessage(message);
	}
}
