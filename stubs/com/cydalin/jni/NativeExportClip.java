// Stand-in for the libNLE5x exporter (com.cydalin.jni.NativeExportClip): keeps the export settings, encodes nothing.
package com.cydalin.jni;

import com.cydalin.mid.export.AudioEncodePreference;
import com.cydalin.mid.export.VideoEncodePreference;

public class NativeExportClip {
    private String mExportPath;
    private long mProject;
    private VideoEncodePreference mVideo;
    private AudioEncodePreference mAudio;
    private boolean mPaused;

    public NativeExportClip() {
    }

    public void setExportPath(String path) {
        mExportPath = path;
    }

    public void setExportProject(long projectRef) {
        mProject = projectRef;
    }

    public void setExportPreference(VideoEncodePreference video, AudioEncodePreference audio) {
        mVideo = video;
        mAudio = audio;
    }

    /** The engine cannot encode here: always fails. */
    public int initMediaEncode() {
        return -1;
    }

    public void pauseExport() {
        mPaused = true;
    }

    public void resumeExport() {
        mPaused = false;
    }

    public void cancelExport() {
    }

    public void release() {
    }
}
