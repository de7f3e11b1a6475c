package com.cydelor.codecsdk.base.bean;

/**
 * Sample rate, channel count, bit rate and duration (ms) of an audio track.
 */
public class AudioInfo extends MediaInfo {
    public int sampleRate;
    public int channels;

    public AudioInfo() {
    }

    @Override
    public String toString() {
        return "AudioInfo{sampleRate=" + sampleRate + ", channels=" + channels + ", duration=" + duration
                + ", bitrate=" + bitrate + "}";
    }
}
