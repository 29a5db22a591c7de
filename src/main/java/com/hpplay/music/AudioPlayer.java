package com.hpplay.music;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.youku.util.log.Logger;

/**
 * Plays the decoded frames of an AirPlay audio stream: takes each frame from the AudioBuffer in
 * order and writes its 16-bit stereo samples to an AudioTrack at 44100 Hz.
 */
public final class AudioPlayer extends Thread {
    private static AudioPlayer current;
    private final StreamConfig stream;
    private final AudioBuffer buffer;
    private final int mode;
    private final Context context;
    private AudioTrack track;
    private int trackFrames;
    private volatile boolean stopped = false;
    private volatile float gain = 1.0f;

    public AudioPlayer(StreamConfig stream, AudioBuffer buffer, int mode, Context context) {
        this.stream = stream;
        this.buffer = buffer;
        this.mode = mode;
        this.context = context;
        setName("AudioPlayer");
        current = this;
    }

    /**
     * Drops what the playing track still holds, after a flush of the stream.
     */
    public static void reset() {
        AudioPlayer player = current;
        if (player != null && player.track != null) {
            try {
                player.track.pause();
                player.track.flush();
                player.track.play();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public final void shutdown() {
        stopped = true;
        // wakes readFrame if it waits for packets
        interrupt();
    }

    /**
     * AirPlay volume in dB: -30 or less (-144 is mute) is silent, up to 0 the gain rises linearly.
     */
    public final void setVolume(double volume) {
        gain = volume <= -30.0 ? 0.0f : (float) ((volume + 30.0) / 30.0);
        AudioTrack t = track;
        if (t != null) {
            t.setStereoVolume(gain * AudioTrack.getMaxVolume(), gain * AudioTrack.getMaxVolume());
        }
    }

    /**
     * The output latency of the track in samples per channel.
     */
    public final double getLatency() {
        return trackFrames;
    }

    @Override
    public final void run() {
        int minBuffer = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBuffer <= 0) {
            minBuffer = stream.getBufferSize() * 2;
        }
        trackFrames = minBuffer / 4;
        try {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, minBuffer, AudioTrack.MODE_STREAM);
            track.setStereoVolume(gain * AudioTrack.getMaxVolume(), gain * AudioTrack.getMaxVolume());
            track.play();
        } catch (IllegalArgumentException | IllegalStateException e) {
            Logger.error("Music", "AudioTrack not created: " + e);
            return;
        }
        Logger.info("Music", "AudioPlayer started, mode " + mode);
        short[] samples = new short[stream.getBufferSize()];
        int frameSamples = stream.getFrameLength() * 2;
        while (!stopped) {
            if (buffer.readFrame(samples)) {
                track.write(samples, 0, Math.min(frameSamples, samples.length));
            }
        }
        try {
            track.stop();
        } catch (IllegalStateException e) {
        }
        track.release();
        track = null;
        if (current == this) {
            current = null;
        }
        context.sendBroadcast(new Intent("com.hpplaysdk.music.AIRPLAY_STOP_MUSIC"));
        Logger.info("Music", "AudioPlayer stopped");
    }
}
