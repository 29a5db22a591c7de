/*
 * Formats a byte rate with 1024-based units: for 1536, log base 1024 is about 1.06, giving KB/S
 * and "1.5 KB/S". Zero or negative input gives an empty string.
 */
package com.youku.tv.player.util;

import java.text.DecimalFormat;

public class SpeedFormatter {
    public static String formatSpeed(long speed) {
        if (speed <= 0) {
            return "";
        }

        final String[] units = new String[]{"B/S", "KB/S", "MB/S", "GB/S", "TB/S"};
        int digitGroups = (int) (Math.log10(speed) / Math.log10(1024.));
        return new DecimalFormat("#,##0.#").format(speed / Math.pow(1024., (double) digitGroups)) + " " + units[digitGroups];
    }
}
