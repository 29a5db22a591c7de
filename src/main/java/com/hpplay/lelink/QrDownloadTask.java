/*
 * Runnable that downloads the image bytes into the owning view's buffer, then sends an empty
 * message to the view's handler so it decodes and shows them.
 */
package com.hpplay.lelink;

final class QrDownloadTask implements Runnable {
	private QrCodeView owner;
	
	QrDownloadTask(QrCodeView owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.imageData = QrCodeView.downloadQrCode();
		owner.handler.sendEmptyMessage(0);
	}
}
