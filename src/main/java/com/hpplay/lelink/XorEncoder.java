/*
 * XORs the UTF-8 bytes of a string with a fixed key, repeating the key as often as needed, and
 * returns the altered bytes. XOR with the same key byte undoes itself, so the same key sequence
 * recovers the original bytes.
 */
package com.hpplay.lelink;

import java.nio.charset.Charset;

public final class XorEncoder {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static byte[] key = "XOR_KEY_PLACEHOLDER".getBytes(UTF8);

	public static byte[] xorEncode(String name){
		byte[] value = name.getBytes(UTF8);
		int index = 0;
		int valueLength = value.length;
		byte[] keyBytes = key;
		int keyLength = keyBytes.length;
		while (index < valueLength){
			for (int j = 0; j < keyLength; j++){
				// Byte i is combined with key byte i mod key length: with a 3-byte key, bytes 0, 1
				// and 2 use key bytes 0, 1 and 2, and byte 3 starts over at key byte 0.
				value[index] = (byte)(keyBytes[j] ^ value[index]);
				index++;
				if (index >= valueLength)
					return value;
			}
		}
		return value;
	}
}
