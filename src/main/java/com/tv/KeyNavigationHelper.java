/*
 * Remembers whether the last key code given to onKeyCode was a D-pad direction, and reports
 * navigation only while that holds and the helper is enabled. dispatchKey separately forwards a
 * code to each listener in the shared static list, and does nothing while that list is null.
 */
package com.tv;

import android.view.KeyEvent;

import java.util.List;

public class KeyNavigationHelper {

	public interface KeyListener {
		void onKey(int keycode);
	}

	static boolean enabled = false;
	static List<KeyListener> listeners;
	static boolean directionKeyActive = false;

	public static void setEnabled(boolean enable){
		enabled = enable;
	}

	public static void dispatchKey(int keycode) {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onKey(keycode);
			}
		}
	}

	public static void onKeyCode(int keycode){
		if (keycode == KeyEvent.KEYCODE_DPAD_DOWN ||
				keycode == KeyEvent.KEYCODE_DPAD_UP ||
				keycode == KeyEvent.KEYCODE_DPAD_RIGHT ||
				keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
			directionKeyActive = true;
		}else{
			directionKeyActive = false;
		}
	}

	public static boolean isNavigating(){
		return directionKeyActive && enabled;
	}

}
