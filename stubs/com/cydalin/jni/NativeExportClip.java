// Stand-in for the libNLE5x exporter (com.cydalin.jni.NativeExportClip): keeps the export settings, encodes nothing.
package com.cydalin.jni;

import com.cydalin.mid.base.RectF;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.export.AudioEncodePreference;
import com.cydalin.mid.export.ExportCallBack;
import com.cydalin.mid.export.VideoEncodePreference;

import java.util.HashMap;
import java.util.Map;

public class NativeExportClip {
    private String mExportPath;
    private long mProject;
    private VideoEncodePreference mVideo;
    private AudioEncodePreference mAudio;
    private boolean mPaused;
    private ExportCallBack mCallBack;
    private final Map<String, String> mMediaPaths = new HashMap<>();
    private String mWatermarkPath;
    private RectF mWatermarkRect;
    private TimeRange mWatermarkRange;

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

    public void setCallBack(ExportCallBack callBack) {
        mCallBack = callBack;
    }

    /** Media paths to swap in the export (source path to replacement). */
    public void replaceMediaPath(long dataSourceId, HashMap<String, String> pathMap) {
        if (pathMap != null) mMediaPaths.putAll(pathMap);
    }

    public void setSetWatermarkParam(String path, RectF rect, TimeRange range, int type) {
        mWatermarkPath = path;
        mWatermarkRect = rect;
        mWatermarkRange = range;
    }

    /** The engine cannot encode here: the export does not start. */
    public boolean startExport() {
        return initMediaEncode() == 0;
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
