/*
 * Stand-in for Base64Coder of Alibaba's UT analytics SDK (com.ut.mini), which is not served: Base64
 * with the flags of android.util.Base64 (2 = NO_WRAP).
 */
package com.ut.mini.codec;

import android.util.Base64;

public class Base64Coder {

    public static byte[] encode(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }

    /**
     * Returns null when the input is not Base64.
     */
    public static byte[] decode(byte[] input, int flags) {
        try {
            return Base64.decode(input, flags);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
