package com.hpplay.happyplay;

import android.view.Surface;

import com.youku.util.log.Logger;

/**
 * The native HiSilicon mirror decoder (library "hisimirror"), rendering to a Surface; used by mainServer and
 * MirrorSession.
 */
public class hisimirror {
    private static hisimirror sInstance = null;
    public static boolean libraryLoaded;

    static {
        try {
            System.loadLibrary("hisimirror");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            libraryLoaded = false;
            Logger.info("hisimirror", "catch load libhisimirror.so");
        }
    }

    public static hisimirror getInstance() {
        if (sInstance == null) {
            sInstance = new hisimirror();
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
