/*
 * Receives RTP-framed AAC audio from a UDP socket, optionally AES-CBC decrypts each payload, and
 * plays it through a MediaCodec decoder feeding an AudioTrack. The constructor builds a 512-slot
 * ring of 2048-byte frames and picks 44100 Hz when the StreamConfig carries both key and IV, or
 * 48000 Hz otherwise. It then configures the track and decoder and starts this thread. run() is
 * the producer: it fills the ring at writeIndex and wakes an OutputFrameThread, which consumes at
 * outIndex, decodes and writes PCM. shutdown() sets stopped and interrupts, and run() then closes
 * the socket and releases the track and codec.
 */
package com.hpplay.music;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.hpplay.happyplay.AppConfig;
import com.youku.util.log.Logger;
import com.hpplay.happyplay.PlayerConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.security.GeneralSecurityException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AacAudioPlayer extends Thread {
    String tag = "Audio";
    private SecretKeySpec aesKey; // AES解密key
    private Cipher cipher; // AES加密 / 解密类
    private AudioManager audioManager; // 音频管理
    private byte[] audioConfig = new byte[]{(byte) 0xf8, (byte) 0xe6, (byte) 0x40, 0}; // aac解码的配置参数
    /**
     * The sequence number of the packet being handled, read big-endian from the RTP header.
     */
    private int seqNum = 0; // 接收数据包 当前序列号
    /**
     * While prevSeqNum is 0 the ordering check in run() is skipped, so the first packet after
     * start is always accepted.
     */
    private int prevSeqNum = 0; // 接收数据包 末尾序列号
    private DatagramSocket socket; // audio数据接收的socket
    private Context context;
    private PlayerConfig appConfig = PlayerConfig.getInstance();
    /**
     * Read by both this thread's loop and OutputFrameThread's loop; set only by shutdown().
     */
    boolean stopped = false;
    /**
     * setDelay truncates toward zero when storing, so 1.9 becomes 1.
     */
    private volatile long delay = 65536;
    private float minVolume;
    private float maxVolume;
    private StreamConfig keyInfo;
    /**
     * Registered and abandoned only for one particular AppConfig.channel value.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioFocusHandler(this);// audio 焦点管理

    /**
     * Expects a non-null StreamConfig; if either its key or IV is null, the unencrypted 48000 Hz
     * path is taken and no cipher is created.
     */
    public AacAudioPlayer(final DatagramSocket audioSocket, final StreamConfig keyInfo,
                          final Context conText) {
        this.context = conText;
        socket = audioSocket;
        this.keyInfo = keyInfo;
        // create buffers
        frames = new AudioFrame[512];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new AudioFrame();
            frames[i].bytes = new byte[2048];
            frames[i].valid = false;
            frames[i].timestamp = 0;
        }
        outIndex = 0;
        writeIndex = 0;
        // These bounds are the range setVolume maps its dB value onto.
        maxVolume = AudioTrack.getMaxVolume();
        minVolume = AudioTrack.getMinVolume();
        Logger.info(tag, "max = " + maxVolume + "," + minVolume);
        MediaFormat format = null;
        if (this.keyInfo.getIv() != null && this.keyInfo.getKey() != null) {
            try {
                // The track is created in streaming mode with exactly the minimum buffer for
                // 16-bit stereo at this rate and started at once. If creation fails, the error is
                // only printed and audioTrack stays null.
                final int minBufferSize = AudioTrack.getMinBufferSize(44100,
                        AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                        AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                        minBufferSize, AudioTrack.MODE_STREAM);
                audioTrack.play();
                Logger.info(tag, "AudioTrack Init OK!");

            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
            } catch (final IllegalStateException e) {
                e.printStackTrace();
            }
            // The third codec-config byte is set differently in the two branches before the array
            // is wrapped into csd-0.
            audioConfig[2] = 0x50;
            try {
                aesKey = new SecretKeySpec(this.keyInfo.getKey(), "AES");
                // cipher-block chaining 密码分组连接模式
                cipher = Cipher.getInstance("AES/CBC/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(this.keyInfo.getIv()));
            } catch (final Exception e) {
                e.printStackTrace();
            }
            format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
            format.setInteger("aac-profile", 39);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(audioConfig, 0, audioConfig.length));

        } else {
            try {
                final int minBufferSize = AudioTrack.getMinBufferSize(48000,
                        AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
                        AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                        minBufferSize, AudioTrack.MODE_STREAM);
                audioTrack.play();
                Logger.info(tag, "AudioTrack Init OK!");
            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
            } catch (final IllegalStateException e) {
                e.printStackTrace();
            }
            audioConfig[2] = 0x40;
            format = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2);
            format.setInteger("aac-profile", 39);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(audioConfig, 0, audioConfig.length));
        }
        // If the decoder cannot be created, the IOException is swallowed and codec and both buffer
        // arrays stay null.
        try {
            Log.e(tag, "**********MediaCodec  audio**********************");
            codec = MediaCodec.createDecoderByType("audio/mp4a-latm");
            codec.configure(format, null, null, 0);
            codec.start();
            // Both arrays are cached. OutputFrameThread replaces outputBuffers when the codec
            // reports a buffer change.
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
        } catch (final IOException e) {
        }
        // Starts run() only after the decoder is set up, so the output thread that run() spawns
        // finds codec and its buffers assigned.
        start();

        // Audio focus is requested after the thread has started, and only for one particular
        // channel value.
        if (AppConfig.channel.equals("letv")) {
            audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Only flags and interrupts. Closing the socket and releasing the track and codec happen at
     * the end of run() once its loop exits.
     */
    public final synchronized void shutdown() {
        stopped = true;
        if (AppConfig.channel.equals("letv") && audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
        interrupt();
    }

    public final void setDelay(final double delay) {
        Logger.info(tag, delay + "");
        this.delay = (long) delay;
    }

    public final double getDelay() {
        return delay;
    }

    /**
     * AirPlay volume in dB: -30 or less (-144 is mute) is silent, up to 0 the gain rises linearly
     * over the track's range.
     */
    public final void setVolume(final double volume) {
        // For example, -15 dB gives (15/30) = 0.5, halfway between minVolume and maxVolume. 0 dB
        // gives maxVolume, and values above 0 give more than maxVolume.
        final float gain = volume <= -30.0 ? minVolume : (float) ((volume + 30.0) / 30.0) * (maxVolume - minVolume) + minVolume;
        if (audioTrack != null) {
            audioTrack.setStereoVolume(gain, gain);
        }
    }

    // 读取数据的线程
    @Override
    public final void run() {
        // One receive buffer is reused for every packet.
        final byte[] udpBuffer = new byte[2048];
        final DatagramPacket pkt = new DatagramPacket(udpBuffer, udpBuffer.length);
        // The consumer thread is started from inside this thread and shares this object's ring,
        // indices and lock.
        new OutputFrameThread(this).start();
        while (!stopped) {
            try {
                synchronized (socket) {
                    if (socket != null) {
                        // receive() shrinks the packet length to the size of the datagram it got,
                        // so the full capacity is restored before each call.
                        pkt.setLength(2048);
                        socket.receive(pkt);
                        int len = pkt.getLength();
                        // Adds the byte length of every received datagram, whatever its payload
                        // type.
                        appConfig.frameCount += len;
                        // Payload type is the low 7 bits of the second byte. Datagrams of any type
                        // other than the two accepted ones are read and ignored.
                        final int pt = udpBuffer[1] & 0x7F;
                        if (pt == 0x60 || pt == 0x56) {

                            // 12 byte RTP 数据头
                            final int aeshdrlen = pt == 0x56 ? 4 : 0;
                            if (len < 12 + aeshdrlen) {
                                continue;
                            }
                            seqNum = ((udpBuffer[2 + aeshdrlen] & 0xFF) << 8)
                                    | (udpBuffer[3 + aeshdrlen] & 0xFF);

                            // Drops packets numbered below the next expected one. For example,
                            // with prev 100, seq 99 is dropped and 101 is kept. The comparison
                            // is modulo 0x10000, so wrapping from 0xFFFF continues.
                            if ((short) (seqNum - prevSeqNum - 1) < 0
                                    && prevSeqNum != 0) {
                                continue;
                            }
                            // 跳过 [0x0,0x68,0x34,0x0] 的4字节包
                            if (len - 12 - aeshdrlen == 4 && udpBuffer[12] == 0
                                    && udpBuffer[13] == 0x68 && udpBuffer[14] == 0x34
                                    && udpBuffer[15] == 0) {
                                prevSeqNum = seqNum;
                                continue;
                            }
                            // Only whole blocks are decrypted and the tail is copied as-is. For
                            // example, a 250-byte payload gives encLen 240, so 240 bytes are
                            // decrypted and the last 10 are copied unchanged.
                            if (cipher != null) {
                                final int payloadLen = len - 12 - aeshdrlen;
                                final int encLen = payloadLen / 16 * 16;
                                try {
                                    cipher.doFinal(udpBuffer, 12 + aeshdrlen, encLen,
                                            frames[(writeIndex % 512)].bytes, 0);
                                } catch (final GeneralSecurityException e) {
                                    // A failed decrypt drops the packet without advancing
                                    // writeIndex or prevSeqNum.
                                    continue;
                                }
                                System.arraycopy(udpBuffer, 12 + aeshdrlen + encLen,
                                        frames[(writeIndex % 512)].bytes, encLen, payloadLen - encLen);
                            } else {
                                System.arraycopy(udpBuffer, 12 + aeshdrlen,
                                        frames[(writeIndex % 512)].bytes, 0, len - 12 - aeshdrlen);
                            }
                            frames[(writeIndex % 512)].length = len - 12 - aeshdrlen;
                            frames[(writeIndex % 512)].valid = true;
                            // Slots are addressed modulo 512, and writeIndex - outIndex is the
                            // number of frames queued for the consumer.
                            writeIndex++;
                            // Notifies only when more than 10 frames are queued and the consumer
                            // has flagged itself waiting. With outIndex at 100, the notify comes
                            // once writeIndex reaches 111.
                            if (writeIndex - outIndex > 10 && waitingForData) {
                                synchronized (lock) {
                                    lock.notify();
                                }
                            }
                            prevSeqNum = seqNum;
                        }
                    }
                }
            } catch (final SocketTimeoutException e) {
                e.printStackTrace();
            } catch (final ClosedByInterruptException e1) {
                e1.printStackTrace();
                break;
            } catch (final IOException e2) {
                break;
            }
        }
        // Each release step has its own try, so a failure in one, such as flush on an already
        // stopped track, does not skip the rest.
        if (socket != null) {
            socket.close();
        }
        socket = null;
        if (audioTrack != null) {
            try {
                audioTrack.flush();
            } catch (final IllegalStateException e) {
            }
            try {
                audioTrack.stop();
            } catch (final IllegalStateException e) {
            }
            try {
                audioTrack.release();
            } catch (final IllegalStateException e) {
            }
            audioTrack = null;
        }
        if (codec != null) {
            try {
                codec.flush();
            } catch (final IllegalStateException e) {
            }
            try {
                codec.stop();
            } catch (final IllegalStateException e) {
            }
            try {
                codec.release();
            } catch (final IllegalStateException e) {
            }
            codec = null;
        }
    }

    // 解码数据缓冲队列
    AudioFrame[] frames;
    int outIndex = 0;
    int writeIndex = 0;
    /**
     * Used as a plain monitor through synchronized, wait and notify, not through lock()/unlock().
     */
    final Lock lock = new ReentrantLock();
    /**
     * Set by OutputFrameThread before it waits. run() sends a notify only when this is true.
     */
    boolean waitingForData = false;

    MediaCodec codec;
    ByteBuffer[] inputBuffers;
    ByteBuffer[] outputBuffers;
    AudioTrack audioTrack;

}
