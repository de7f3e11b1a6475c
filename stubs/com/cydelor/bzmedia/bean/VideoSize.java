// Stand-in data class of the BZMedia SDK: a video width and height.
package com.cydelor.bzmedia.bean;

public class VideoSize {
    public int width;
    public int height;

    public VideoSize() {
    }

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }
}
