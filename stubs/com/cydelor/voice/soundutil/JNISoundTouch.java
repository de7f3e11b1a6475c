// Stand-in for the native SoundTouch/Speex library (libsoundtouch): keeps its settings and passes samples through unchanged (no pitch change, no denoising).
package com.cydelor.voice.soundutil;

import java.util.HashMap;
import java.util.Map;

public final class JNISoundTouch {
    private static final JNISoundTouch INSTANCE = new JNISoundTouch();

    public int sampleRate;
    public int channels;
    public float effectValue;
    public final Map<Integer, Integer> settings = new HashMap<>();
    private short[] pending = new short[0];

    public static JNISoundTouch getInstance() {
        return INSTANCE;
    }

    public void initSpeex() {
    }

    public void releaseSpeex() {
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setEffectValue(float value) {
        this.effectValue = value;
    }

    public void setSetting(int key, int value) {
        settings.put(key, value);
    }

    /** Denoises in place; the stand-in leaves the samples as they are. */
    public void speexDenose(short[] samples) {
    }

    public synchronized void putSamples(short[] samples, int count) {
        short[] merged = new short[pending.length + count];
        System.arraycopy(pending, 0, merged, 0, pending.length);
        System.arraycopy(samples, 0, merged, pending.length, count);
        pending = merged;
    }

    public synchronized short[] receiveSamples() {
        short[] out = pending;
        pending = new short[0];
        return out;
    }

    private JNISoundTouch() {
    }
}
