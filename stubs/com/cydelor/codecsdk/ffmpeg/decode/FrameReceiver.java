// Stand-in for the FFmpeg SDK's frame upload target: the native decoder writes each decoded frame into its front buffer.
package com.cydelor.codecsdk.ffmpeg.decode;

public class FrameReceiver {
    public volatile byte[] frontBuffer;
    public int width;
    public int height;

    public FrameReceiver() {
    }

    /** Sizes the front buffer for NV21 frames of width x height. */
    public void initNv21Frame(int width, int height) {
        this.width = width;
        this.height = height;
        frontBuffer = new byte[width * height * 3 / 2];
    }

    /** Called by the decoder with each decoded frame. */
    public void onFrame(byte[] data) {
        frontBuffer = data;
    }

    public byte[] getCurrentFrontBuffer() {
        return frontBuffer;
    }

    public boolean hasBuffer() {
        return frontBuffer != null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void destroy() {
        frontBuffer = null;
    }
}
