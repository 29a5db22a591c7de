package com.hpplay.music;

/**
 * Receives the RTP audio packets of an AirPlay audio stream.
 */
public interface DataListener {

    /**
     * packet holds length bytes; the buffer is reused for the next packet.
     */
    void onRtpPacket(byte[] packet, int length);
}
