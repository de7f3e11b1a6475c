package com.cydelor.codecsdk.base.param;

/**
 * What an encoder is set up with: the video and audio settings and the output file.
 */
public class EncodeParam {
    public final Video video = new Video();
    public final Audio audio = new Audio();
    public String savePath;

    public static class Video {
        public int width;
        public int height;
        public float frameRate;
        public int bitrate;
        /** MediaCodecInfo.EncoderCapabilities BITRATE_MODE_*; 0 is CQ, 1 VBR, 2 CBR. */
        public int bitrateMode = 1;
    }

    public static class Audio {
        public int sampleRate = 44100;
        public int channels = 2;
        public int bitrate = 128000;
    }
}
