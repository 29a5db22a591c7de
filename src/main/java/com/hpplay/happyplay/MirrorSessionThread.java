package com.hpplay.happyplay;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.youku.util.log.Logger;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * A mirroring connection decoded by the platform's MediaCodec on the Mirror screen's surface:
 * the stream is read on a ConnectionWorkerThread while this thread renders the decoded frames.
 */
final class MirrorSessionThread extends MirrorSocketHandler {
    private volatile boolean reading;

    MirrorSessionThread(mainServer server, Socket socket) {
        super(server, socket);
    }

    /**
     * Waits up to three seconds for the Mirror screen's surface.
     */
    static boolean waitForSurface(PlayerConfig config) {
        for (int i = 0; i < 60 && config.surface == null; i++) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return config.surface != null;
    }

    @Override
    public void run() {
        reading = true;
        Thread worker = new ConnectionWorkerThread(this);
        worker.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (reading) {
            MediaCodec codec = server.config.mediaCodec;
            if (codec == null || !server.config.codecStarted) {
                sleepQuietly();
                continue;
            }
            try {
                int index = codec.dequeueOutputBuffer(info, 10000L);
                if (index >= 0) {
                    codec.releaseOutputBuffer(index, true);
                }
            } catch (IllegalStateException e) {
                sleepQuietly();
            }
        }
    }

    @Override
    boolean openDecoder(int width, int height) {
        closeDecoder();
        if (!waitForSurface(server.config)) {
            return false;
        }
        try {
            MediaCodec codec = server.mirrorCodec.equals("") ? MediaCodec.createDecoderByType("video/avc")
                    : MediaCodec.createByCodecName(server.mirrorCodec);
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
            codec.configure(format, server.config.surface, null, 0);
            codec.start();
            server.config.mediaCodec = codec;
            server.config.codecStarted = true;
            return true;
        } catch (IOException | RuntimeException e) {
            Logger.warn("Server", "MediaCodec not opened: " + e);
            return false;
        }
    }

    @Override
    void decodeFrame(byte[] annexB, int length, long ptsUs) {
        MediaCodec codec = server.config.mediaCodec;
        try {
            int index = codec.dequeueInputBuffer(100000L);
            if (index < 0) {
                server.config.mirrorErrorCount++;
                return;
            }
            ByteBuffer buffer = codec.getInputBuffers()[index];
            buffer.clear();
            buffer.put(annexB, 0, length);
            codec.queueInputBuffer(index, 0, length, ptsUs, ptsUs == 0 ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0);
        } catch (IllegalStateException | NullPointerException e) {
            server.config.mirrorErrorCount++;
        }
    }

    @Override
    void closeDecoder() {
        MediaCodec codec = server.config.mediaCodec;
        if (codec != null && server.config.codecStarted) {
            server.config.codecStarted = false;
            try {
                codec.stop();
            } catch (IllegalStateException e) {
            }
            try {
                codec.release();
            } catch (IllegalStateException e) {
            }
        }
        server.config.mediaCodec = null;
    }

    /**
     * The stream, read on the ConnectionWorkerThread; the session ends with it.
     */
    @Override
    void runConnection() {
        try {
            super.runConnection();
        } finally {
            reading = false;
            endSession();
        }
    }

    private static void sleepQuietly() {
        try {
            Thread.sleep(10L);
        } catch (InterruptedException e) {
        }
    }
}
