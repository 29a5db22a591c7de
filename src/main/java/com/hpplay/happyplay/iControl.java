package com.hpplay.happyplay;

/**
 * The player the embedding app hands to AllCast: AirPlay, DLNA and LeLink requests reach it with
 * the session id they belong to ("dlna_with_no_session_id" for DLNA).
 */
public interface iControl {

    /**
     * Loads a media url; start is the start position (a ratio of the duration for AirPlay), type
     * the protocol ("AIRPLAY", "DLNA", "AUDIO") and listener the receiver of the player's state.
     */
    void setVideoUrl(String sessionId, String url, float start, String type, String title, OnAirPlayEventListener listener);

    void play(String sessionId);

    void pause(String sessionId);

    void stop(String sessionId);

    boolean isPlaying(String sessionId);

    /**
     * In milliseconds; 0 or less when unknown.
     */
    int getDuration(String sessionId);

    /**
     * In milliseconds.
     */
    int getCurrentPosition(String sessionId);

    void seekTo(String sessionId, int msec);

    /**
     * volume runs from 0 to 100.
     */
    void setVolume(String sessionId, int volume);

    void setMute(String sessionId, boolean mute);

    /**
     * Shows the four-digit screen code the sender must type; timeout in milliseconds.
     */
    void onScreenCodeShow(String screenCode, int timeout);

    void onScreenCodeDispose(String screenCode);

    void onPhotoDisplay(String sessionId, String photoPath, String deviceName);

    void onPhotoDispose();
}
