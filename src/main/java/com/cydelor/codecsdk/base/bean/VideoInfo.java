/*
 * Extends MediaInfo with the frame size, rotation and frame rate of a video track.
 * MediaInfo.create(2) returns one with every field at zero.
 */
package com.cydelor.codecsdk.base.bean;

/**
 * Size, rotation, frame rate and duration (ms) of a video track.
 */
public class VideoInfo extends MediaInfo {
    public int width;
    public int height;
    public int rotation;
    public float frameRate;

    public VideoInfo() {
    }

    /**
     * Sets every field except frameRate, bitrate and path, which stay 0, 0 and null; duration is
     * stored in the field inherited from MediaInfo.
     */
    public VideoInfo(int width, int height, long duration, int rotation) {
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.rotation = rotation;
    }

    @Override
    public String toString() {
        return "VideoInfo{" + width + "x" + height + ", rotation=" + rotation + ", frameRate=" + frameRate
                + ", duration=" + duration + ", bitrate=" + bitrate + "}";
    }
}
