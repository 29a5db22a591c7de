package com.hpplay.happyplay;

import java.net.Socket;

/**
 * A mirroring connection decoded by the native HiSilicon video decoder (hisivideo), for the
 * HiSilicon platforms whose mirror decoder does not fit.
 */
final class MirrorSession3 extends MirrorSocketHandler {

    MirrorSession3(mainServer server, Socket socket) {
        super(server, socket);
    }

    @Override
    boolean openDecoder(int width, int height) {
        if (server.hisiVideo == null) {
            server.hisiVideo = hisivideo.getInstance();
        }
        return MirrorSessionThread.waitForSurface(server.config) && server.hisiVideo.init(width, height, server.config.surface) >= 0;
    }

    @Override
    void decodeFrame(byte[] annexB, int length, long ptsUs) {
        if (server.hisiVideo.decode(annexB, length, ptsUs) < 0) {
            server.config.mirrorErrorCount++;
        }
    }

    @Override
    void closeDecoder() {
        if (server.hisiVideo != null) {
            server.hisiVideo.destroy(0);
        }
    }
}
