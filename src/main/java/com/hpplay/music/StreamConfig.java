/*
 * Holds a stream's decryption key and IV, ports, decoder and frame parameters, and builds the
 * PcmPlayer that AudioBuffer reports fill levels to. A 12-element config array supplies values
 * from index 1 onward; a 1-element array selects defaults of 480 frames, 16 bits, 2 channels and
 * 44100. Any other length leaves every parameter at 0.
 */
package com.hpplay.music;

import com.youku.util.log.Logger;
import com.hpplay.happyplay.aaceld;
import com.hpplay.plist.PropertyListUtils;

/**
 * ALAC音频流配置类，保存解码参数、端口、解密用的密钥和初始化向量(IV)，
 * 并负责创建PCM播放器。
 * 
 */
public final class StreamConfig {
    private PropertyListUtils alacDecoder;
    public aaceld decoder;
    private int frameLength;// 音频帧长度
    private int compatVersion;// 兼容版本
    private int bitDepth;// 位深度
    private int pb;// PB参数
    private int mb;// MB参数
    private int kb;// KB参数
    private int channels;// 通道数
    private int maxRun;
    private int reserved1;// 保留字段1
    private int reserved2;// 保留字段2
    private int sampleRate;// 采样率
    private int port;// 网络端口
    private int controlPort;// 控制端口
    private PcmPlayer pcmPlayer; // PCM音频播放器实例
    private byte[] key;
    private byte[] iv;

    public StreamConfig(byte[] key, byte[] iv, int[] config, int port, int controlPort, aaceld decoder) {
        super();

        this.key = key;
        this.iv = iv;
        this.port = port;
        this.controlPort = controlPort;
        this.decoder = decoder;
        if(config.length == 12) {
            // Index 0 of the config array is not read.
            this.frameLength = config[1];
            this.compatVersion = config[2];
            this.bitDepth = config[3];
            this.pb = config[4];
            this.mb = config[5];
            this.kb = config[6];
            this.channels = config[7];
            this.maxRun = config[8];
            this.reserved1 = config[9];
            this.reserved2 = config[10];
            this.sampleRate = config[11];
        }

        if(config.length == 1) {
            this.frameLength = 480;
            this.compatVersion = 0;
            this.bitDepth = 16;
            this.pb = 40;
            this.mb = 10;
            this.kb = 14;
            this.channels = 2;
            this.maxRun = 255;
            this.reserved1 = 0;
            this.reserved2 = 0;
            this.sampleRate = 44100;
        }

        // Only a depth of 16 creates alacDecoder; any other depth only logs the error.
        if(this.bitDepth != 16) {
            Logger.d("Music", "ERROR: 16 bits only!!!");
        }
        else {
            this.alacDecoder = new PropertyListUtils();
            if(this.alacDecoder == null) {
                Logger.d("Music", "ERROR: creating alac!!!");
            }
        }
    }

    /**
     * The size in bytes of a frame padded by three samples, and also the short count of every ring
     * slot. For example, 480 gives (480 + 3) * 4 = 1932.
     */
    public final int getBufferSize() {
        return (this.frameLength + 3) * 4;
    }

    /**
     * Needs createPlayer to have run first, because pcmPlayer is null until then.
     */
    public final void onFrameConsumed(int bufferedFrames) {
        this.pcmPlayer.setBufferedFrames(bufferedFrames);
    }

    // 创建PCM播放器实例并配置其基本属性
    public final void createPlayer() {
        this.pcmPlayer = new PcmPlayer(this.bitDepth, this.frameLength);
    }

    public final byte[] getKey() {
        return this.key;
    }

    public final byte[] getIv() {
        return this.iv;
    }

    public final int getPort() {
        return this.port;
    }

    public final int getControlPort() {
        return this.controlPort;
    }

    public final int getFrameLength() {
        return this.frameLength;
    }
}
