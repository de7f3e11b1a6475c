package com.cydelor.codecsdk.base.bean;

import java.nio.ByteBuffer;

/**
 * A track handed to a muxer: type 1 audio, 2 video, with its format values and codec data.
 */
public class TrackInfo {
    public final int type;
    public int width;
    public int height;
    public float frameRate;
    public int sampleRate;
    public int channels;
    public int bitrate;
    public ByteBuffer csd0;
    public ByteBuffer csd1;

    public TrackInfo(int type) {
        this.type = type;
    }
}
