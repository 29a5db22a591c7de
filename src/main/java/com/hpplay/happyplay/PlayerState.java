package com.hpplay.happyplay;

/**
 * The category the AirPlay state events carry for the video player.
 */
public final class PlayerState {
    public static final String MEDIA_TYPE = "video";
}
