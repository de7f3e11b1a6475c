// Stand-in for the FFmpeg SDK's encoder parameters handed to the native encoder.
package com.cydelor.codecsdk.ffmpeg.encode;

public class Param {
    public int srcWidth;
    public int srcHeight;
    public float frameRate;
    public int videoBitrate;
    public int videoBitrateMode;
    public int audioBitrate;
    public int sampleRate;
    public int channels;

    public Param() {
    }
}
