/*
 * Lets only one seek run at a time: startSeek claims the slot when it is empty, and a non-repeated
 * key-up ends a left or right seek.
 */
package com.youku.tv.player.ui.helper;

import android.util.Log;
import android.view.KeyEvent;

public class SeekKeyHelper {
    private static final String TAG = SeekKeyHelper.class.getSimpleName();
    private int seekKeyCode;

    public void reset() {
        this.seekKeyCode = 0;
    }

    /**
     * Stores the key and returns true only when no key is held; later keys are refused until
     * reset.
     */
    public boolean startSeek(int keyCode) {
        boolean z = true;
        Log.d(TAG, "setState keyCode=" + keyCode);
        Log.d(TAG, "setState seekKeyCode=" + this.seekKeyCode);
        if (this.seekKeyCode != 0) {
            z = false;
        }
        if (z) {
            this.seekKeyCode = keyCode;
        }
        return z;
    }

    public int getSeekKeyCode() {
        return this.seekKeyCode;
    }

    public boolean handleKeyUp(KeyEvent event) {
        if (!isSeeking() || event.getRepeatCount() != 0) {
            return false;
        }
        reset();
        return true;
    }

    public boolean isSeeking() {
        // 21 and 22 are KEYCODE_DPAD_LEFT and KEYCODE_DPAD_RIGHT.
        return this.seekKeyCode == 22 || this.seekKeyCode == 21;
    }
}
