package com.hpplay.happyplay;

import java.net.Socket;

/**
 * A mirroring connection decoded by the native HiSilicon mirror decoder (hisimirror) on the
 * Mirror screen's surface.
 */
final class MirrorSession extends MirrorSocketHandler {

    MirrorSession(mainServer server, Socket socket) {
        super(server, socket);
    }

    @Override
    boolean openDecoder(int width, int height) {
        if (server.hisiMirror == null) {
            server.hisiMirror = hisimirror.getInstance();
        }
        return MirrorSessionThread.waitForSurface(server.config) && server.hisiMirror.init(width, height, server.config.surface) >= 0;
    }

    @Override
    void decodeFrame(byte[] annexB, int length, long ptsUs) {
        if (server.hisiMirror.decode(annexB, length, ptsUs) < 0) {
            server.config.mirrorErrorCount++;
        }
    }

    @Override
    void closeDecoder() {
        if (server.hisiMirror != null) {
            server.hisiMirror.destroy(0);
        }
    }
}
