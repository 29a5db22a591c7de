package com.hpplay.happyplay;

/**
 * The player states as the AirPlay events and the iControl listener name them.
 */
public final class PlaybackState {
    public static final String STOPPED = "stopped";
    public static final String PAUSED = "paused";
    public static final String PLAYING = "playing";
    public static final String LOADING = "loading";
    public static final String ENDED = "ended";
    public static final String ERROR = "error";
}
