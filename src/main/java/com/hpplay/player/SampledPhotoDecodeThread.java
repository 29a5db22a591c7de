/*
 * Decodes the local file at photo.imageUrl on a worker thread, downsampled to fit within
 * 1080x1920, stores it in photo.bitmap and posts message 1 to photo.slideHandler.
 */
package com.hpplay.player;

import android.graphics.BitmapFactory;
import android.os.Message;

final class SampledPhotoDecodeThread extends Thread {

	private Photo photo;

	SampledPhotoDecodeThread(Photo photo) {
		this.photo = photo;
	}

	@Override
	public final void run() {
		if (photo.bitmap != null) {
			photo.bitmap = null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo.imageUrl, options);
			
		// find the smallest power-of-two sample size that fits 1080x1920
		int i = 0;
		// Each pass halves both sides by shifting. For example, 3000 wide by 4000 high: shift 1
		// leaves a height of 2000, still over 1920; shift 2 gives 750x1000, so inSampleSize is 4.
		// Failed bounds come back as -1 and end the loop at a sample size of 1.
		while (true) {
			if (options.outHeight >> i > 1920
					|| (options.outWidth >> i > 1080)) {
				i += 1;
			} else {
				options.inSampleSize = (1 << i);
				options.inJustDecodeBounds = false;

				photo.bitmap = BitmapFactory
						.decodeFile(photo.imageUrl, options);
				Message message = new Message();
				message.what = 1;
				photo.slideHandler.sendMessage(message);
				break;
			}
		}
	}
}
