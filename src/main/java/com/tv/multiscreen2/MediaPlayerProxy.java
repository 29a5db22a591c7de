/*
 * Playback controls and queries that a player implements so MultiScreenProxy can forward calls to
 * it.
 */
package com.tv.multiscreen2;

public interface MediaPlayerProxy {

    public int getCurrentPosition();

    public void seekTo(int msec);

    public int getDuration();

    public boolean isPlaying();

    public void start();

    public void pause();

    public void stop();

}
