package com.cydelor.codecsdk.base.bean;

/**
 * What is known of one track of a media source. Durations are in milliseconds.
 */
public class MediaInfo {
    public long duration;
    public int bitrate;
    /** The file the track was read from, when known. */
    public String path;

    /**
     * 1 audio, 2 video; any other type gets a plain MediaInfo.
     */
    public static MediaInfo create(int type) {
        if (type == 1) {
            return new AudioInfo();
        } else if (type == 2) {
            return new VideoInfo();
        }
        return new MediaInfo();
    }
}
