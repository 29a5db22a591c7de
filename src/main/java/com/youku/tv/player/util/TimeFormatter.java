/*
 * Formats a time as mm:ss, or as hh:mm:ss once it reaches an hour.
 */
package com.youku.tv.player.util;

public class TimeFormatter {
    private static final String TAG = TimeFormatter.class.getSimpleName();

    /**
     * Integer division drops the milliseconds, so 125999 ms becomes 125 seconds, printed as 02:05.
     */
    public static String formatTime(int milliSeconds) {
        int seconds = milliSeconds / 1000;
        return formatDuration(seconds);
    }

    public static String formatDuration(int seconds) {
        String time;
        int hour = 0;
        int min = 0;

        if (seconds >= 3600) {
            hour = seconds / 3600;
        }

        if ((seconds - hour * 3600) >= 60) {
            min = (seconds - hour * 3600) / 60;
        }

        // Hours appear only when non-zero; 3725 seconds gives 1 hour, 2 minutes and 5 seconds,
        // printed as 01:02:05.
        if (hour == 0) {
            time = String.format("%1$02d:%2$02d", min, (seconds - hour * 3600 - min * 60));
        } else {
            time = String.format("%1$02d:%2$02d:%3$02d", hour, min, (seconds - hour * 3600 - min * 60));
        }

        return time;
    }
}
