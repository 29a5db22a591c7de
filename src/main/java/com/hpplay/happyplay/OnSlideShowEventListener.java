package com.hpplay.happyplay;

/**
 * The slideshow player's way back to the sender.
 */
public interface OnSlideShowEventListener {

    void postEventStop(String sessionId);

    /**
     * Asks the sender for the next (direction 1) or previous (-1) picture; false when the
     * request could not be sent.
     */
    boolean sendRequestSlidePic(String sessionId, int direction);
}
