// Stand-in data class of the BZMedia recorder: one recorded segment (its file and length).
package com.cydelor.bzmedia.recorder;

public class RecorderItem {
    private final String videoPath;
    private final long duration;

    public RecorderItem(String videoPath, long duration) {
        this.videoPath = videoPath;
        this.duration = duration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public long getDuration() {
        return duration;
    }
}
