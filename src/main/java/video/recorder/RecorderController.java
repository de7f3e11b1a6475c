/*
 * Drives a RecordEngine from the render loop: startRecord and stopRecord set the recording flag.
 * processFrame, called on each frame, then stops and resets the engine, skips the frame, stops at
 * the time limit, or draws the frame. Every engine call goes through the inner EngineProxy, whose
 * stopRecord also clears the flag, so setEngine must be called before any of them.
 */
package video.recorder;

import android.content.Context;

import com.cydelor.bzmedia.recorder.OnRecordPCMListener;

import app.log2.Logger;

// 主要处理录制进度的回调，以及录制时间最大值等业务逻辑
public class RecorderController {
    public RecordEngine engine;  // 录制引擎

    public EngineProxy impl;

    public Context appContext;


    public boolean useFixedSize = false;

    public int fixedWidth = -1, fixedHeight = -1;

    public int frameRate = 30;
    public int videoRotation = 0;

    /**
     * Cleared by both stopRecord methods; processFrame reads it to choose between drawing and
     * stopping.
     */
    public boolean recording = false;

    public RecorderController(Context context) {
        appContext = context.getApplicationContext();
        impl = new EngineProxy();
    }

    public EngineProxy getEngineProxy() {
        return impl;
    }


    public boolean isRecording() {
        return recording;
    }

    public void release() {
        impl.release();
    }


    public RecorderController setEngine(RecordEngine engine) {
        this.engine = engine;
        return this;
    }

    public RecorderController setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
        return this;
    }

    public RecorderController setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public void startRecord(String videoSize) {
        recording = true;
        Logger.error("RecorderController", "startRecord, current thread: " + Thread.currentThread().getId());
        impl.startRecord(appContext, videoSize, videoRotation);
    }

    public void stopRecord() {
        recording = false;
        Logger.error("RecorderController", "stop Record, current thread: " + Thread.currentThread().getId());
        // State 3 means the engine has already stopped, so stopping again is skipped.
        if (impl.getState() == 3) {
            return;
        }
        impl.stopRecord();
    }


    public void processFrame(int textureID, int width, int height) {
        // When not recording, stop and reset the engine unless it has already stopped.
        if (!recording) {
            if (impl.getState() == 3) {
                return;
            }
            impl.stopRecord();
            impl.resetRecord();
            return;
        }

        // Stopped or idle engines get no frames, and MpegRecorder ignores frames in those states
        // too.
        if (impl.getState() == 3 || impl.getState() == 4) {
            return;
        }

        // Stopping through the proxy clears recording, so the next frame takes the not-recording
        // path.
        if (impl.isEdgeTime()) {
            impl.stopRecord();
            return;
        }


        // The fixed size is used only when both fixed dimensions are positive; the -1 defaults
        // keep the frame's own size.
        useFixedSize = fixedWidth > 0 && fixedHeight > 0;
        int outWidth = useFixedSize ? fixedWidth : width;
        int outHeight = useFixedSize ? fixedHeight : height;


        impl.drawFrame(appContext, textureID, outWidth, outHeight, frameRate);
    }


    public class EngineProxy {

        public boolean isEdgeTime() {
            return engine.attachEdgeTime();
        }

        public void finish() {

            engine.finish();
        }

        public int getState() {
            return engine.getState();
        }

        public void release() {
            engine.release();
        }

        public void resetRecord() {
            engine.resetRecord();
        }


        public void setMaxRecordDuration(long maxRecordDuration) {
            engine.setMaxRecordDuration(maxRecordDuration);
        }

        public void setPcmListener(OnRecordPCMListener pcmListener) {
            engine.setPcmListener(pcmListener);
        }


        public void setListener(RecordListener listener) {
            engine.setListener(listener);
        }


        public void startRecord(Context context, String videoSize, int rotate) {

            engine.startRecord(context, videoSize, rotate);
        }

        public void stopRecord() {
            // Cleared here too, so a stop at the time limit also ends recording for processFrame.
            recording = false;

            engine.stopRecord();
        }

        public void drawFrame(Context context, int textureID, int width, int height, int rate) {
            engine.drawFrame(context, textureID, width, height, rate);
        }

    }


}
