package com.cydelor.slideplayersdk.provider;

/** Decodes one video layer for the slide engine. */
public interface ISPVideoProvider {
    void initDecoder(String path);

    void initGL();

    void unInitGL();

    void decodeVideo(long timestamp);

    int getPixelFormat();

    long getVideoDuration();

    int getVideoWidth();

    int getVideoHeight();

    int getTexId();

    byte[] getNV21();

    void release();
}
