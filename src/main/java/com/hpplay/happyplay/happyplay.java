package com.hpplay.happyplay;

import android.os.Build;
import android.view.Surface;

import com.youku.util.log.Logger;

/**
 * The native H.264 mirror decoder (library "happyplay"), rendering straight to a Surface. Used by
 * MirrorSocketHandler, Mirror and MirrorResetThread.
 */
public class happyplay {
    private static happyplay sInstance = null;
    public static boolean libraryLoaded;

    static {
        try {
            System.loadLibrary("happyplay");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            try {
                String abi = Build.VERSION.SDK_INT >= 21 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
                System.load((abi.startsWith("arm64-v8a") ? "/system/lib64/lib" : "/system/lib/lib") + "happyplay" + ".so");
                libraryLoaded = true;
            } catch (UnsatisfiedLinkError ignored) {
                libraryLoaded = false;
                Logger.info("happyplay", "catch load libhappyplay.so");
            }
        }
    }

    public static happyplay getInstance() {
        if (sInstance == null) {
            sInstance = new happyplay();
        }
        return sInstance;
    }

    /**
     * Releases the decoder.
     */
    public native int func1();

    /**
     * Decodes one Annex-B access unit (start codes before each NAL unit) presented at pts
     * microseconds; returns the bytes taken, or a negative error.
     */
    public native int func3(byte[] data, int length, long pts);

    /**
     * Opens the decoder for frames of width by height.
     */
    public native int func9(int width, int height, int flags);

    /**
     * Drops queued frames.
     */
    public native int func11(int flags);

    /**
     * Sets the Surface frames are drawn on; null detaches it.
     */
    public native int func15(Surface surface);

    /**
     * Tells the decoder the CPU tier (DeviceInfo.getChipCode's letter).
     */
    public native int func16(byte cpuTier);
}
