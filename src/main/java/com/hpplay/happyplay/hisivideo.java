package com.hpplay.happyplay;

import android.view.Surface;

import com.youku.util.log.Logger;

/**
 * The native HiSilicon video decoder (library "hisivideo"), rendering to a Surface; used by mainServer and
 * MirrorSession3.
 */
public class hisivideo {
    private static hisivideo sInstance = null;
    public static boolean libraryLoaded;

    static {
        try {
            System.loadLibrary("hisivideo");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            libraryLoaded = false;
            Logger.info("hisivideo", "catch load libhisivideo.so");
        }
    }

    public static hisivideo getInstance() {
        if (sInstance == null) {
            sInstance = new hisivideo();
        }
        return sInstance;
    }

    /**
     * Opens the decoder for frames of width by height drawn on surface.
     */
    public native int init(int width, int height, Surface surface);

    /**
     * Decodes one Annex-B access unit presented at pts microseconds; returns the bytes taken, or
     * a negative error.
     */
    public native int decode(byte[] data, int length, long pts);

    public native int destroy(int type);
}
