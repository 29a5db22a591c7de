/*
 * Stand-in for StringUtils of Alibaba's utdid2 library (com.ta.utdid2), which is not served; only the
 * member the app calls.
 */
package com.ta.utdid2.android.utils;

public class StringUtils {

    /** Whether the text is null or has no characters. */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
