/*
 * Runs the consumer half of AacAudioPlayer's frame ring. It waits on the owner's lock while fewer
 * than 5 frames are queued. Each pass then feeds one frame into the MediaCodec input and drains at
 * most one decoded buffer into the AudioTrack. All state it uses (frames, indices, codec, buffers,
 * track) is read directly from the owner, and it loops until the owner's stopped flag is set.
 */
package com.hpplay.music;

import android.media.MediaCodec;

import com.youku.util.log.Logger;

import java.nio.ByteBuffer;

// 解码链表并发送出声卡
final class OutputFrameThread extends Thread {
    public OutputFrameThread(final AacAudioPlayer owner) {
        this.owner = owner;
    }

    private AacAudioPlayer owner;

    @Override
    public final void run() {
        Logger.info(owner.tag, "start outputFrame...");
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] outData = new byte[4096];
        while (!owner.stopped) {
            try {
                synchronized (owner.lock) {
                    // The producer notifies only once more than 10 frames are queued, so a wake by
                    // notify finds at least 11 frames ready.
                    if ((owner.writeIndex - owner.outIndex) < 5) {
                        owner.waitingForData = true;
                        try {
                            owner.lock.wait();
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Waits up to 10,000,000 µs (10 s) for an input buffer. The presentation time is
                // the current monotonic clock in microseconds.
                final int inIndex = owner.codec.dequeueInputBuffer(10000000);
                if (inIndex >= 0) {
                    owner.inputBuffers[inIndex].clear();
                    owner.inputBuffers[inIndex].put(owner.frames[(owner.outIndex % 512)].bytes, 0,
                            owner.frames[(owner.outIndex % 512)].length);
                    owner.codec.queueInputBuffer(inIndex, 0, owner.frames[(owner.outIndex % 512)].length,
                            System.nanoTime() / 1000, 0);
                    // outIndex advances only when the frame was actually queued. After a timeout
                    // the same slot is retried on the next pass.
                    owner.outIndex++;
                } else {
                    Logger.error(owner.tag, "dequeueInputBuffer Error");
                }

                // Waits at most 5000 µs (5 ms) for decoded output, so each pass drains at most one
                // buffer per frame fed.
                final int outIndex = owner.codec.dequeueOutputBuffer(info, 5000);
                if (outIndex >= 0) {
                    final ByteBuffer buffer = owner.outputBuffers[outIndex];
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    // Grows outData when a decoded chunk exceeds its current size.
                    if (info.size > outData.length) {
                        outData = new byte[info.size];
                    }
                    buffer.get(outData, 0, info.size);
                    owner.audioTrack.write(outData, 0, info.size);
                    owner.codec.releaseOutputBuffer(outIndex, false);
                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    owner.outputBuffers = owner.codec.getOutputBuffers();
                    Logger.info(owner.tag, "MediaCodec outputBuffers Changed  " + outIndex);
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Logger.info(owner.tag, "MediaCodec outputformat Changed  " + owner.codec.getOutputFormat());
                }
            } catch (final NullPointerException e) {
                e.printStackTrace();
            } catch (final IllegalStateException e) {
                e.printStackTrace();
            }
        }
        Logger.info(owner.tag, "exit outputFrame...");
    }
}
