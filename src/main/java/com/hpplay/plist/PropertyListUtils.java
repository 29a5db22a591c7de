package com.hpplay.plist;

/**
 * Holder of the pieces of the Chinese logo Mirror draws when showLogo is set. The logo data is
 * not part of this project's sources, so each piece is empty; StreamConfig creates one as its
 * ALAC decoder marker, the decoding itself being done by aaceld.
 */
public final class PropertyListUtils {

    public static byte[] getPayloadA() {
        return new byte[0];
    }

    public static byte[] getPayloadB() {
        return new byte[0];
    }

    public static byte[] getPayloadC() {
        return new byte[0];
    }
}
