/*
 * Tracks the lifecycle of the Mirror's video surface. On creation, if not already ready, it copies
 * the screen size and the surface into mirror.state, and passes the surface to the engine when
 * useEngine is set. On destruction it clears the ready flags and the surface reference, so the
 * next creation runs setup again. Size changes are only logged.
 */
package com.hpplay.player;

import android.util.Log;
import android.view.SurfaceHolder;

import com.youku.util.log.Logger;

final class SurfaceCallback implements SurfaceHolder.Callback {
	private Mirror mirror;

	SurfaceCallback(Mirror mirror) {
		this.mirror = mirror;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int newWidth, int newHeight) {
		Log.i("MirrorPlayer", "mw=" + mirror.surfaceWidth + "mh=" + mirror.surfaceHeight);
		Log.i("MirrorPlayer", "SurfaceHolder Size Changed to " + newWidth + "x" + newHeight);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		Logger.info("MirrorPlayer", "SurfaceHolder Created");
		// This keeps the display awake for as long as the surface exists.
		holder.setKeepScreenOn(true);
		// The surfaceReady guard skips setup when a surface is created again without an
		// intervening destroy.
		if (!mirror.surfaceReady) {
			// The video size is taken from the screen, not from the surface's own dimensions.
			mirror.state.videoWidth = mirror.screenWidth;
			mirror.state.videoHeight = mirror.screenHeight;
			if (mirror.useEngine) {
				if (!mirror.surfaceReady) {
					mirror.surfaceReady = true;
					mirror.engine.func15(holder.getSurface());
					mirror.state.previewSurface = holder.getSurface();
				}
			} else {
				mirror.surfaceReady = true;
			}
			mirror.state.surface = holder.getSurface();
			mirror.state.surfaceReady = true;
			mirror.state.surfaceCreated = true;
			mirror.state.layoutChanged = true;
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		Logger.info("MirrorPlayer", "SurfaceHolder Destroyed");
		// Resetting surfaceReady lets the next surfaceCreated run the setup again.
		mirror.surfaceReady = false;
		mirror.state.surfaceCreated = false;
		mirror.state.layoutChanged = false;
		mirror.state.surfaceReady = false;
		// state no longer refers to the destroyed surface after this.
		mirror.state.surface = null;
	}

}
