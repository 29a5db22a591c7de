package com.hpplay.happyplay;

/**
 * Receives the player's state for a session: state is one of the PlaybackState values, reason
 * the cause of a stop ("stopped", "ended", "error") or null.
 */
public interface OnAirPlayEventListener {

    void OnPostEvent(String sessionId, String state, String reason);
}
