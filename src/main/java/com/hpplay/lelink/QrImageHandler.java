/*
 * Handler that ignores the message contents, decodes the owner's whole imageData buffer into a
 * bitmap and sets it on the QR image view, running on the handler's thread.
 */
package com.hpplay.lelink;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

final class QrImageHandler extends Handler {
	private QrCodeView owner;
	
	QrImageHandler(QrCodeView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message message) {
		Bitmap b = BitmapFactory.decodeByteArray(owner.imageData, 0,
				owner.imageData.length);
		owner.qrImage.setImageBitmap(b);
	}
}
