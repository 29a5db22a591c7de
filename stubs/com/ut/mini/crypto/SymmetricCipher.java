/*
 * Stand-in for SymmetricCipher of Alibaba's UT analytics SDK (com.ut.mini), which is not served. Its
 * one call both encrypts and decrypts, as a stream cipher does: this one is RC4 under the key the
 * caller hands it.
 */
package com.ut.mini.crypto;

public class SymmetricCipher {

    /**
     * Returns a new array; null for a null input or an empty key.
     */
    public static byte[] crypt(byte[] data, byte[] key) {
        if (data == null || key == null || key.length == 0) {
            return null;
        }
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
