package com.hpplay.happyplay;

/**
 * Holder of the pieces of the logo Mirror draws outside Chinese locales when showLogo is set. The
 * logo data is not part of this project's sources, so each piece is empty.
 */
public final class DialogHelper {

    public static byte[] getPayloadOne() {
        return new byte[0];
    }

    public static byte[] getPayloadTwo() {
        return new byte[0];
    }

    public static byte[] getPayloadThree() {
        return new byte[0];
    }

    public static byte[] getPayloadFour() {
        return new byte[0];
    }
}
