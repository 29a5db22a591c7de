/*
 * Reorders, decrypts and decodes incoming audio packets into a ring of 512 frames, indexed by the
 * 16-bit sequence number modulo 512, and hands them one at a time to a reading thread. Producers
 * call putPacket, which detects gaps and asks the RtpSession for resends, or putDecodedPacket,
 * which takes the sequence number as given. readFrame waits on the monitor of the lock object
 * until enough frames are queued, and producers notify that monitor. writeSeq, readSeq, started
 * and waiting are shared by both sides under that monitor. A slot's valid flag is set when a frame
 * is stored and cleared when it is read, so a slot is not returned again until it is refilled.
 */
package com.hpplay.music;

import com.youku.util.log.Logger;
import com.hpplay.happyplay.PlayerConfig;
import com.hpplay.happyplay.aaceld;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AudioBuffer {
    /**
     * Frames between readSeq and the snapshot of writeSeq taken by the last readFrame, counted
     * across the 65536 wrap.
     */
    private int available;
    /**
     * A frame count set per mode: a waiting reader is woken above half of it, and five times it
     * triggers the overrun skip in readFrame.
     */
    private int latency;
    private final Lock lock;
    /**
     * False until the first packet anchors both sequence counters; resetStarted and clearValid
     * clear it so the next packet re-anchors them.
     */
    private boolean started;
    /**
     * True only while readFrame is blocked in wait; producers call notify only in that state.
     */
    private boolean waiting;
    private int queued;
    /**
     * readSeq and writeSeq stay in 0..65535: the next frame to hand out and the next sequence
     * number expected from the sender.
     */
    private int readSeq;
    private int writeSeq;
    public AudioFrame[] frames;

    private int mode;
    /**
     * Set from whether the stream has both a key and an IV; when true, payloads are AES-decrypted
     * before decoding.
     */
    private boolean isAlac;
    private StreamConfig stream;
    private RandomAccessFile dumpFile;
    /**
     * Receives each decrypted or copied payload, so inputSize must not exceed 2048 bytes.
     */
    private byte[] scratch;
    private ByteBuffer dumpBuffer;
    private PlayerConfig settings;
    /**
     * The reader blocks while fewer than this many frames are queued.
     */
    private int minFill;
    private aaceld Ldecoder;
    private SecretKeySpec keySpec;
    private Cipher cipher;
    private RtpSession listener;

    /**
     * Mode picks latency and minFill: mode 0 uses 202 and 50, or 10 when settings.maxConnections
     * is 14 or more; mode 1 uses 20 and 10, or 5. Any other mode keeps 282 and 10 and creates no
     * player or decoder.
     */
    public AudioBuffer(StreamConfig stream, RtpSession listener, int mode) {
        super();

        this.latency = 282;
        this.lock = new ReentrantLock();
        this.started = false;
        this.waiting = false;
        this.scratch = new byte[2048];
        this.mode = 0;
        this.isAlac = true;
        this.settings = PlayerConfig.getInstance();
        this.minFill = 10;
        this.stream = stream;
        this.listener = listener;
        this.mode = mode;
        if(this.mode == 0) {
            this.latency = 202;
            if(this.settings.maxConnections < 14) {
                this.minFill = 50;
            }
            else {
                this.minFill = 10;
            }

            // createPlayer must run before onFrameConsumed, because onFrameConsumed calls the
            // player that createPlayer builds.
            this.stream.createPlayer();
            this.stream.onFrameConsumed(1);
            this.Ldecoder = this.stream.decoder;
            // When settings.isUpdating is set, alac.pcm is recreated under settings.deviceVersion
            // and made world-readable. If that fails, dumpFile stays null, and putPacket checks
            // for that before dumping.
            if(this.settings.isUpdating) {
                try {
                    File file = new File(this.settings.deviceVersion + "/alac.pcm");
                    if(file.exists()) {
                        file.delete();
                    }

                    file.createNewFile();
                    file.setReadable(true, false);
                    this.dumpFile = new RandomAccessFile(file, "rw");
                    this.dumpBuffer = ByteBuffer.allocate(this.stream.getBufferSize());
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else if(this.mode == 1) {
            this.latency = 20;
            if(this.settings.maxConnections < 14) {
                this.minFill = 10;
            }
            else {
                this.minFill = 5;
            }

            this.stream.createPlayer();
            this.stream.onFrameConsumed(1);
            this.Ldecoder = this.stream.decoder;
        }

        if(this.stream.getKey() != null && this.stream.getIv() != null) {
            this.isAlac = true;
            try {
                this.keySpec = new SecretKeySpec(this.stream.getKey(), "AES");
                this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
                // Opmode 2 is Cipher.DECRYPT_MODE. With NoPadding the cipher accepts only whole
                // 16-byte blocks, which is why decode splits off any remainder.
                this.cipher.init(2, this.keySpec, new IvParameterSpec(this.stream.getIv()));
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        else {
            this.isAlac = false;
        }

        // Each slot's samples array is allocated once here and decoded into in place. Since 512
        // divides 65536, slots stay contiguous across the wrap: seq 65535 uses slot 511 and seq 0
        // uses slot 0.
        this.frames = new AudioFrame[512];
        int index;
        if(this.mode == 0) {
            for(index = 0; index < 512; ++index) {
                this.frames[index] = new AudioFrame();
                this.frames[index].samples = new short[this.stream.getBufferSize()];
            }

            return;
        }

        for(index = 0; index < 512; ++index) {
            this.frames[index] = new AudioFrame();
            this.frames[index].samples = new short[this.stream.getBufferSize()];
        }
    }

    /**
     * Returns the number of bytes update wrote into outputBuffer, or -1 when update throws.
     */
    private int decryptBlocks(byte[] inputBuffer, int inputOffset, int inputLen, byte[] outputBuffer, int outputOffset) {
        int result;
        try {
            result = this.cipher.update(inputBuffer, 0, inputLen, outputBuffer, 0);
        }
        catch(Exception e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    private int decode(byte[] packetBuffer, short[] outputSamples, int inputSize) {
        int result = 0;
        if(this.isAlac) {
            // Rounds the payload down to whole AES blocks. For example, 355 bytes gives 352
            // decrypted bytes, and the loop below copies the last 3 bytes unchanged.
            int blockBytes = inputSize / 16 << 4;
            if(blockBytes > 0) {
                try {
                    this.decryptBlocks(packetBuffer, 0, blockBytes, this.scratch, 0);
                    // doFinal resets the cipher to its initialised state, so every packet is
                    // decrypted from the same IV rather than chaining on from the previous packet.
                    this.cipher.doFinal();
                }
                catch(IllegalBlockSizeException e) {
                    e.printStackTrace();
                }
                catch(BadPaddingException e) {
                    e.printStackTrace();
                }
            }

            int index;
            for(index = 0; index < inputSize % 16; ++index) {
                this.scratch[blockBytes + index] = packetBuffer[blockBytes + index];
            }
        }
        else {
            System.arraycopy(packetBuffer, 0, this.scratch, 0, inputSize);
        }

        // If the decoder throws NullPointerException or index errors, the frame is zeroed and
        // result stays 0. putPacket treats 0 as success, so silence is stored as a valid frame.
        try {
            result = this.Ldecoder.alacDecode(outputSamples, 0, this.scratch, inputSize);
        }
        catch(NullPointerException e) {
            e.printStackTrace();
            Arrays.fill(outputSamples, (short)0);
        }
        catch(ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            Arrays.fill(outputSamples, (short)0);
        }

        return result;
    }

    /**
     * Decrypts or copies the payload the same way as decode, then runs the FDK path. Exceptions
     * thrown by FdkDecodeAudio are not caught here and reach the caller.
     */
    private int decodeFdk(byte[] packetBuffer, short[] outputSamples, int inputSize) {
        if(this.isAlac) {
            int blockBytes = inputSize / 16 << 4;
            if(blockBytes > 0) {
                try {
                    this.decryptBlocks(packetBuffer, 0, blockBytes, this.scratch, 0);
                    this.cipher.doFinal();
                }
                catch(IllegalBlockSizeException e) {
                    e.printStackTrace();
                }
                catch(BadPaddingException e) {
                    e.printStackTrace();
                }
            }

            int index;
            for(index = 0; index < inputSize % 16; ++index) {
                this.scratch[blockBytes + index] = packetBuffer[blockBytes + index];
            }
        }
        else {
            System.arraycopy(packetBuffer, 0, this.scratch, 0, inputSize);
        }

        Integer outputOffset = 0;
        return this.Ldecoder.FdkDecodeAudio(outputSamples, outputOffset, this.scratch, inputSize);
    }

    /**
     * Marks every slot empty and clears started, so the next put re-anchors both counters and
     * reads report lost frames until slots are refilled.
     */
    public final void clearValid() {
        int index;
        for(index = 0; index < 512; ++index) {
            this.frames[index].valid = false;
            this.started = false;
        }
    }

    /**
     * The frame index is reduced modulo 512, so it lands in the same slot that putPacket and
     * putDecodedPacket use for that sequence number.
     */
    public final void setTimestamp(int frameIndex, long timestamp) {
        this.frames[frameIndex % 512].timestamp = timestamp;
    }

    public final void putPacket(int seqNumber, byte[] inputSamples, int inputSize) {
        synchronized(this.lock) {
            // The first packet after a start or reset sets both counters to its sequence number,
            // so nothing before it counts as missing.
            if(!this.started) {
                this.writeSeq = seqNumber;
                this.readSeq = seqNumber;
                this.started = true;
            }

            if(seqNumber != this.writeSeq) {
                // A jump ahead means loss. For example, with writeSeq 100 and seq 103, a resend of
                // 100..102 is requested, 103 is stored, and writeSeq becomes 104. The log shows
                // only the first missing number.
                if(seqNumber > this.writeSeq) {
                    this.listener.requestResend(this.writeSeq, seqNumber - 1);
                    int result = this.decode(inputSamples, this.frames[seqNumber % 512].samples, inputSize);
                    if(result < 0) {
                        this.frames[seqNumber % 512].valid = false;
                    }
                    else {
                        this.frames[seqNumber % 512].valid = true;
                    }

                    Logger.d("Music", "Lost packet with seq. numb.: " + this.writeSeq);
                    this.writeSeq = seqNumber + 1;
                }
                else if(seqNumber > this.readSeq) {
                    int result = this.decode(inputSamples, this.frames[seqNumber % 512].samples, inputSize);
                    if(result < 0) {
                        this.frames[seqNumber % 512].valid = false;
                    }
                    else {
                        this.frames[seqNumber % 512].valid = true;
                    }
                }
                else {
                    Logger.info("Music", "Late packet with seq. numb.: " + seqNumber + ",skipped");
                }
            }
            else {
                int result = this.decode(inputSamples, this.frames[seqNumber % 512].samples, inputSize);
                if(result < 0) {
                    this.frames[seqNumber % 512].valid = false;
                }
                else {
                    this.frames[seqNumber % 512].valid = true;
                }

                ++this.writeSeq;
            }

            // Writes frameLength samples as 4-byte ints and then the whole backing array, so each
            // packet appends getBufferSize() bytes to the dump.
            if(this.settings.isUpdating) {
                if(this.dumpFile != null) {
                    this.dumpBuffer.clear();
                    int index;
                    for(index = 0; index < this.stream.getFrameLength(); ++index) {
                        this.dumpBuffer.putInt(this.frames[seqNumber % 512].samples[index]);
                    }

                    this.dumpBuffer.position(0);
                    try {
                        this.dumpFile.write(this.dumpBuffer.array());
                    }
                    catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Distance counted across the wrap. For example, readSeq 65530 and writeSeq 4 give
            // 65536 - 65530 + 4 = 10.
            this.queued = this.writeSeq - this.readSeq;
            if(this.queued < 0) {
                this.queued = 65536 - this.readSeq + this.writeSeq;
            }

            // Wakes the reader once more than latency/2 frames are queued: more than 101 in mode
            // 0, more than 10 in mode 1.
            if(this.waiting && this.queued > this.latency / 2) {
                this.lock.notify();
            }

            // Wraps only after all uses above, so writeSeq can briefly hold 65536 within this
            // block.
            if(this.writeSeq == 65536) {
                this.writeSeq = 0;
            }
        }
    }

    /**
     * Copies a whole slot, getBufferSize() shorts, into outputSamples and returns true. It returns
     * false when the slot is not valid or the wait is interrupted, leaving outputSamples
     * untouched.
     */
    public final boolean readFrame(short[] outputSamples) {
        boolean success = false;
        // writeSeq is read before the monitor is taken, so a put that runs in between is not
        // counted in available.
        int seq = this.writeSeq;
        synchronized(this.lock) {
            this.available = seq - this.readSeq;
            if(this.available < 0) {
                this.available = seq + (65536 - this.readSeq);
            }

            // After being woken, exactly one frame is consumed; the fill level is not checked
            // again.
            if(this.available < this.minFill || !this.started) {
                try {
                    this.waiting = true;
                    this.lock.wait();
                    this.waiting = false;
                    int frameSeq = this.readSeq;
                    int next = frameSeq + 1;
                    this.readSeq = next;
                    if(next >= 65536) {
                        this.readSeq = 0;
                    }

                    if(this.mode == 1) {
                        if(!this.frames[frameSeq % 512].valid) {
                            Logger.d("Music", "Frame Lost " + frameSeq);
                        }
                        else {
                            this.frames[frameSeq % 512].valid = false;
                            System.arraycopy(this.frames[frameSeq % 512].samples, 0, outputSamples, 0, this.frames[frameSeq % 512].samples.length);
                            success = true;
                        }
                    }
                    else if(!this.frames[frameSeq % 512].valid) {
                        Logger.d("Music", "Frame Lost " + frameSeq);
                    }
                    else {
                        this.frames[frameSeq % 512].valid = false;
                        System.arraycopy(this.frames[frameSeq % 512].samples, 0, outputSamples, 0, this.frames[frameSeq % 512].samples.length);
                        success = true;
                    }
                }
                catch(InterruptedException e) {
                }
            }
            else {
                // When the reader falls far behind, it skips ahead. In mode 0, 1010 or more queued
                // frames moves readSeq to writeSeq - 601. In mode 1, 100 or more moves it to
                // writeSeq - 55.
                if(this.available >= this.latency * 5) {
                    Logger.warn("Music", "overrunning uh-oh " + this.available);
                    this.readSeq = this.writeSeq - this.latency * 3 + 5;
                    if(this.readSeq < 0) {
                        this.readSeq += 65536;
                    }
                }

                seq = this.readSeq;
                this.readSeq = seq + 1;
                if(this.readSeq >= 65536) {
                    this.readSeq = 0;
                }

                // Reports the current fill to the PcmPlayer through the stream.
                this.stream.onFrameConsumed(this.available);
                if(this.mode == 1) {
                    if(!this.frames[seq % 512].valid) {
                        this.frames[seq % 512].valid = false;
                        Logger.d("Music", "Frame Lost " + seq);
                    }
                    else {
                        this.frames[seq % 512].valid = false;
                        System.arraycopy(this.frames[seq % 512].samples, 0, outputSamples, 0, this.frames[seq % 512].samples.length);
                        success = true;
                    }
                }
                else if(!this.frames[seq % 512].valid) {
                    this.frames[seq % 512].valid = false;
                    Logger.d("Music", "Frame Lost " + seq);
                }
                else {
                    this.frames[seq % 512].valid = false;
                    System.arraycopy(this.frames[seq % 512].samples, 0, outputSamples, 0, this.frames[seq % 512].samples.length);
                    success = true;
                }
            }
        }

        return success;
    }

    public final void closeDump() {
        if(this.dumpFile != null) {
            try {
                this.dumpFile.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }

            if(this.dumpBuffer != null) {
                this.dumpBuffer.clear();
            }
        }
    }

    /**
     * Stores a packet without gap detection or resend requests. writeSeq is set to seqNumber, so
     * an older number moves it backwards. On a decode error, the slot's previous valid flag is
     * left unchanged.
     */
    public final void putDecodedPacket(int seqNumber, byte[] inputSamples, int inputSize) {
        synchronized(this.lock) {
            if(!this.started) {
                this.writeSeq = seqNumber;
                this.readSeq = seqNumber;
                this.started = true;
            }

            this.writeSeq = seqNumber;
            if(this.writeSeq >= 65536) {
                this.writeSeq = 0;
            }

            int result = this.decodeFdk(inputSamples, this.frames[this.writeSeq % 512].samples, inputSize);
            if(result < 0) {
                Logger.d("Music", "Audio Decode Error " + result);
            }
            else {
                this.frames[this.writeSeq % 512].valid = true;
            }

            this.queued = this.writeSeq - this.readSeq;
            if(this.queued < 0) {
                this.queued = 65536 - this.readSeq + this.writeSeq;
            }

            if(this.waiting && this.queued > this.latency / 2) {
                this.lock.notify();
            }
        }
    }

    /**
     * Makes the next put re-anchor readSeq and writeSeq on its own sequence number.
     */
    public final void resetStarted() {
        if(this.started) {
            this.started = false;
        }
    }

    /**
     * Returns the RTP timestamp of the slot the reader will take next; RtpSession compares it with
     * the newest packet's timestamp.
     */
    public final long getTimestamp() {
        return this.frames[this.readSeq % 512].timestamp;
    }

    /**
     * Read without the monitor, so the value may already be stale when the caller uses it.
     */
    public final boolean isWaiting() {
        return this.waiting;
    }
}
