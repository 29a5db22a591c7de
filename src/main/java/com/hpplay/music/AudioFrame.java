/*
 * One ring slot of AudioBuffer: decoded samples, a valid flag and the packet's RTP timestamp.
 */
package com.hpplay.music;

// 音频帧数据结构定义
public final class AudioFrame {  
    public boolean valid;
    public int sampleCount;
    public short[] samples;
    public byte[] bytes;
    public long timestamp;
    public int length;
    
    public AudioFrame() {
        super();
        return;
    }
}
