package com.hpplay.music;

import com.youku.util.log.Logger;

/**
 * Keeps watch over how many decoded frames of bitDepth-bit samples wait in the audio buffer, and
 * logs when playback runs dry or the buffer backs up.
 */
final class PcmPlayer {
    private final int bitDepth;
    private final int frameLength;
    private int bufferedFrames;
    private boolean starved;

    PcmPlayer(int bitDepth, int frameLength) {
        this.bitDepth = bitDepth;
        this.frameLength = frameLength;
    }

    /**
     * Frames waiting after one was taken; 1 or less means playback is about to run dry.
     */
    final void setBufferedFrames(int frames) {
        boolean nowStarved = frames <= 1;
        if (nowStarved != starved) {
            Logger.d("Music", nowStarved ? "Audio buffer ran dry" : "Audio buffer filled, "
                    + frames * frameLength * 2 * (bitDepth / 8) + " bytes");
        }
        starved = nowStarved;
        bufferedFrames = frames;
    }
}
