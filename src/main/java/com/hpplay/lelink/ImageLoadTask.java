/*
 * Stores the result of the view's getimage call in its test field, then sends message 0 to the
 * view's mhandle.
 */
package com.hpplay.lelink;

final class ImageLoadTask implements Runnable {
	private FloatWindowSmallView view;
	
	ImageLoadTask(FloatWindowSmallView view){
		this.view = view;
	}
	
	@Override
	public final void run() {
		view.test = view.getimage();
		view.mhandle.sendEmptyMessage(0);
	}
	
}
