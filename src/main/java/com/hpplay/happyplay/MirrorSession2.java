package com.hpplay.happyplay;

import java.net.Socket;

/**
 * A mirroring connection on Amlogic boxes: the frames go to the native amlogiccast decoder, which
 * draws on the video layer under the Mirror screen's transparent SurfaceView ("amlogicPort").
 */
final class MirrorSession2 extends MirrorSocketHandler {
    private static final int TYPE_H264 = 1;
    private amlogicvideo decoder;

    MirrorSession2(mainServer server, Socket socket) {
        super(server, socket);
    }

    @Override
    String surfaceAction() {
        return "amlogicPort";
    }

    @Override
    boolean openDecoder(int width, int height) {
        decoder = amlogicvideo.getInstance();
        return amlogicvideo.libraryLoaded && decoder.init(TYPE_H264, width, height) >= 0;
    }

    @Override
    void decodeFrame(byte[] annexB, int length, long ptsUs) {
        if (decoder.queueInputBuffer(annexB, length, ptsUs) < 0) {
            server.config.mirrorErrorCount++;
        }
    }

    @Override
    void closeDecoder() {
        if (decoder != null) {
            decoder.destroy(TYPE_H264);
        }
    }
}
