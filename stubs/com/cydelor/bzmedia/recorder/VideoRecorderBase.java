// Stand-in for the BZMedia texture recorder (a GL/MediaCodec encoder): it writes no video, only an empty segment file per recording, and keeps the time.
package com.cydelor.bzmedia.recorder;

import android.os.SystemClock;

import com.cydelor.bzmedia.BZMedia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Only the start, stop and clock calls do anything here. startNewRecord creates an empty file at
 * the path and starts the clock, and stopRecord appends one RecorderItem per recording. The size,
 * rate, bitrate, flip, audio, key-frame and pixel-format setters only store values that nothing
 * reads, and the PCM listener is never called.
 */
public class VideoRecorderBase {

    public interface OnVideoRecorderStateListener {
        void onVideoRecorderStarted(boolean success);

        void onVideoRecorderStopped(List<RecorderItem> items, boolean success);
    }

    private final List<RecorderItem> items = new ArrayList<>();
    private OnVideoRecorderStateListener stateListener;
    private OnRecorderErrorListener errorListener;
    private OnRecordPCMListener pcmListener;
    private String currentPath;
    private long startTime;
    private boolean recording;
    private int previewWidth, previewHeight, recordWidth, recordHeight, videoRate, bitrateMode, videoRotate;
    private float bitrateRatio = 1f, recordSpeed = 1f;
    private boolean needFlipVertical, disableFrameRate, needAudio, allFrameIsKey;
    private BZMedia.PixelFormat pixelFormat;
    private int frames;

    public void setOnVideoRecorderStateListener(OnVideoRecorderStateListener listener) { stateListener = listener; }
    public void setOnRecorderErrorListener(OnRecorderErrorListener listener) { errorListener = listener; }
    public void setOnRecordPCMListener(OnRecordPCMListener listener) { pcmListener = listener; }
    public void setNeedFlipVertical(boolean flip) { needFlipVertical = flip; }
    public void setVideoRotate(int rotate) { videoRotate = rotate; }
    public void setPreviewWidth(int width) { previewWidth = width; }
    public void setPreviewHeight(int height) { previewHeight = height; }
    public void setRecordWidth(int width) { recordWidth = width; }
    public void setRecordHeight(int height) { recordHeight = height; }
    public void setVideoRate(int rate) { videoRate = rate; }
    public void setDisableFrameRate(boolean disable) { disableFrameRate = disable; }
    public void setBitrateRatio(float ratio) { bitrateRatio = ratio; }
    public void setBitrateMode(int mode) { bitrateMode = mode; }
    public void setNeedAudio(boolean audio) { needAudio = audio; }
    public void setRecordSpeed(float speed) { recordSpeed = speed; }
    public void setAllFrameIsKey(boolean key) { allFrameIsKey = key; }
    public void setRecordPixelFormat(BZMedia.PixelFormat format) { pixelFormat = format; }

    public synchronized void startNewRecord(String path) {
        currentPath = path;
        frames = 0;
        boolean ok = false;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            ok = file.exists() || file.createNewFile();
        } catch (IOException e) {
            if (errorListener != null) errorListener.onRecorderError(-1, e.getMessage());
        }
        recording = ok;
        startTime = SystemClock.uptimeMillis();
        if (stateListener != null) stateListener.onVideoRecorderStarted(ok);
    }

    public synchronized void updateTexture(int textureId) {
        if (recording) frames++;
    }

    public synchronized long getRecordTime() {
        if (!recording) return 0;
        // Elapsed time is divided by recordSpeed, so 4000 ms of uptime at speed 2 reports 2000.
        return (long) ((SystemClock.uptimeMillis() - startTime) / recordSpeed);
    }

    public void stopRecord() {
        List<RecorderItem> done;
        synchronized (this) {
            if (!recording) return;
            recording = false;
            items.add(new RecorderItem(currentPath, (long) ((SystemClock.uptimeMillis() - startTime) / recordSpeed)));
            done = new ArrayList<>(items);
        }
        if (stateListener != null) stateListener.onVideoRecorderStopped(done, true);
    }

    public synchronized RecorderItem getRecordItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public synchronized void clearRecordItem() {
        items.clear();
    }

    public void release() {
        stopRecord();
        stateListener = null;
    }
}
