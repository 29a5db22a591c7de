package com.hpplay.music;

/**
 * Receives the control packets (sync, timing, resent audio) of an AirPlay audio stream.
 */
public interface ControlListener {

    /**
     * packet holds length bytes; the buffer is reused for the next packet.
     */
    void onControlPacket(byte[] packet, int length);
}
