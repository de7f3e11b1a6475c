// Stand-in for the BZMedia recorder factory: builds the stand-in recorder.
package com.cydelor.bzmedia.recorder;

public final class VideoRecorderBuild {
    private VideoRecorderBuild() {
    }

    public static VideoRecorderBase build1() {
        return new VideoRecorderBase();
    }
}
