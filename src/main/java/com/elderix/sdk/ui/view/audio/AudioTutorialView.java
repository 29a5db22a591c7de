/*
 * A hint button that pulses and then fades, driven by onTick calls. The first tick after a reset
 * shows the view, records startTime and makes the button fully opaque. After that, whenever 800 ms
 * or more have passed, the button switches between scale 1.0 and 0.8. Once 3000 ms have passed
 * with fade enabled, the button fades out over 2 seconds. cancel and onPause hide the view and
 * reset the timers, while pause only stops later ticks.
 */
package com.elderix.sdk.ui.view.audio;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.layout.BitmapCache;
import com.elderix.sdk.card.TickListener;

public class AudioTutorialView extends RelativeLayout implements TickListener {
	private boolean finished = false;
	private boolean cancelled = false;
	private boolean toggled = false;
	private boolean hiding = false;
	private boolean fadeEnabled = true;
	private boolean keepVisible = false;
	
	private View button = null;
	
	private long startTime = 0;
	private long lastToggleTime = 0;
	
	public AudioTutorialView(Context context) {
		super(context);
	}

	public void initButton(BitmapCache resourceLoader, LayoutParams layoutParams) {
		this.button = new View(this.getContext());
		this.button.setLayoutParams(layoutParams);
		this.button.setBackgroundDrawable(resourceLoader.loadDrawable("audio_tutorial_btn.png"));
		
		this.addView(this.button);
	}
	
	public static AudioTutorialView create(Activity activity, BitmapCache resourceLoader, LayoutParams layoutParams) {
		LayoutParams clickParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		clickParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		AudioTutorialView view = new AudioTutorialView(activity);
		view.setLayoutParams(clickParams);
		
		view.initButton(resourceLoader, layoutParams);
		
		view.setVisibility(View.GONE);
		
		return view;
	}

	public static AudioTutorialView createWithSeparateParams(Activity activity,
																BitmapCache resourceLoader,
																LayoutParams layoutParams,
																LayoutParams buttonParams) {
		AudioTutorialView view = new AudioTutorialView(activity);
		view.setLayoutParams(layoutParams);

		view.initButton(resourceLoader, buttonParams);

		view.setVisibility(View.GONE);

		return view;
	}
	
	@Override
	public void onTick(int msec) {
		// After a reset (startTime 0) finished is cleared so the sequence can replay, unless a
		// cancel or pause has set cancelled.
		if (this.startTime == 0 && this.cancelled == false) {
			this.finished = false;
		}
		
		if (this.cancelled || this.finished) {
			return;
		}

		long now = System.currentTimeMillis();
		
		if (this.startTime == 0) {
			this.hiding = false;
			
			// With keepVisible set, the caller controls visibility and ticks do not force the view
			// visible.
			if (!this.keepVisible) {
				this.setVisibility(View.VISIBLE);
			}
			
			this.startTime = now;
			
			ViewHelper.setAlpha(this.button, 1.0f);
		}
		
		// For example, startTime 1000 and now 4000 gives 3000, so the fade starts; with fade
		// disabled the button keeps pulsing.
		if (this.fadeEnabled == true && now - this.startTime >= 3000) {
			this.finished = true;
			
			this.fadeOut();
		} else {
			// lastToggleTime starts at 0, so the first tick always toggles at once.
			long reactTime = now - this.lastToggleTime;
			
			if (reactTime >= 800) {
				this.lastToggleTime = now;
				
				this.toggled = !this.toggled ? true : false;
				
				this.animateToState(this.toggled);
			}
		}
	}

	@Override
	public void onPause() {
		this.hideAndReset();
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onDestroy() {
		
	}
	
	/**
	 * Does nothing when fade is disabled. Otherwise cancelled stays true and every later tick
	 * returns early; only hideAndReset clears it.
	 */
	public synchronized void cancel() {
		if (!this.fadeEnabled) return;
		
		this.cancelled = true;
		
		if (this.button != null) {
			this.button.clearAnimation();
		}
		
		this.setVisibility(View.GONE);
		
		this.resetTimers();
		
		this.finished = true;
	}

	public void disableFade() {
		this.fadeEnabled = false;
	}

	public void setKeepVisible(boolean keepVisible) {
		this.keepVisible = keepVisible;
	}

	public synchronized void pause() {
		this.cancelled = true;
	}
	
	/**
	 * The hiding flag stops a nested call. finished is set and cancelled cleared, and with
	 * startTime back at 0 the next tick starts the sequence again.
	 */
	private synchronized void hideAndReset() {
		if (this.hiding) return;
		
		this.hiding = true;
		
		this.finished = true;
		this.cancelled = false;

		if (this.button != null) {
			this.button.clearAnimation();
		}
		
		this.setVisibility(View.GONE);
		
		this.resetTimers();
		
		this.hiding = false;
	}
	
	private void resetTimers() {
		this.startTime = 0;
		this.lastToggleTime = 0;
	}
	
	private synchronized void fadeOut() {
		if (this.button != null) {
			this.button.clearAnimation();
			ViewPropertyAnimator.animate(button)
				.setDuration(2000)
				.alpha(0.0f);
		}
	}
	
	private synchronized void animateToState(boolean toggled) {
		if (this.button == null) return;

		// toggled true gives 1.0 and 0.8 here, and false gives 0.8 and 1.0.
		float alpha = toggled == true ? 1.0f : 0.8f;
		float scale = toggled == false ? 1.0f : 0.8f;

		this.setViewAlpha(this.button, alpha);
		this.animateScale(toggled, scale);
	}

    /**
     * Sets the given value as the view's x and y scale immediately, before animateScale animates
     * toward its target.
     */
    private void setViewAlpha(View v, float alpha) {
        ViewHelper.setScaleX(v, alpha);
		ViewHelper.setScaleY(v, alpha);
    }

	private void animateScale(boolean toggled, float scale) {
		ViewPropertyAnimator.animate(button)
				.setDuration(800)
				.scaleX(scale);
		ViewPropertyAnimator.animate(button)
				.setDuration(800)
				.scaleY(scale);
	}
}
