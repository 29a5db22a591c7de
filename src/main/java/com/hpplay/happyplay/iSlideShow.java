package com.hpplay.happyplay;

/**
 * A slideshow player the embedding app may hand to AllCast.
 */
public interface iSlideShow {

    void stop(String sessionId);
}
