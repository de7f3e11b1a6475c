/*
 * Base for extracting video frames at given times. Subclasses implement prepare, start, setSource
 * and single or batch extraction, and report frames to a FrameListener and errors to an
 * ErrorCallback; postError delivers errors on the main thread. Time lists come either from the
 * caller through setFrameTimes or from the frame rate and duration through computeFrameTimes.
 */
package media.codec;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import codec.listener.DataCallback;
import frame.buffer.ImageFrame;
import component.Component;
import pipeline.StageHolder;
import pipeline.StageListener;
import error.DecodeError;

public abstract class VideoFrameExtractor extends StageHolder implements Component {

    public Context appContext;

    public Handler mainHandler;
    public VideoInfo videoInfo = new VideoInfo();
    /**
     * After setFrameTimes, frameTimes and requestedTimes hold the same sorted times.
     */
    public final List<Long> frameTimes = new ArrayList<>();
    public final List<Long> requestedTimes = new ArrayList<>();
    public ErrorCallback errorCallback;
    public FrameListener frameListener;
    public volatile boolean released;
    public volatile boolean cancelled = false;
    public volatile boolean paused;
    public volatile boolean seeking;

    public boolean looping = false;
    public int maxThreads = 3;
    public int step = 1;
    public VideoPtsInfo ptsInfo = new VideoPtsInfo();

    public void notifyError(errors.DecodeError2 error) {
        if (errorCallback != null) {
            errorCallback.onError(this, error);
        }
    }

    public void postError(errors.DecodeError2 error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyError(error);
            }
        });
    }

    public abstract void prepare();

    public abstract void start();

    public abstract ImageFrame extractFrame(long ms);

    public abstract void extractFrames(long[] times);

    public abstract void setSource(Uri sourceUri);

    public void onPause() {
    }

    public void onResume() {
    }

    public void onTaskPosted(Runnable r) {
    }

    public void onStepChanged(int value) {
    }

    /**
     * Only sets the flag; subclasses act on it.
     */
    public void release6() {
        this.released = true;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setPtsInfo(VideoPtsInfo info) {
        this.ptsInfo = info;
    }

    public void setStep(int value) {
        this.step = value;
    }

    /**
     * Replaces any earlier lists and keeps duplicates; both lists end up ascending, e.g. {300, 0,
     * 300} gives [0, 300, 300].
     */
    public void setFrameTimes(long[] times) {
        requestedTimes.clear();
        frameTimes.clear();
        for (long time : times) {
            requestedTimes.add(time);
        }
        Collections.sort(requestedTimes);
        frameTimes.addAll(requestedTimes);
    }

    /**
     * One entry per step of 1000 / frame rate, plus the duration at the end: 30 fps with duration
     * 1000 gives step 33.33 and count 30, so 0, 33, 66 … 966, then 1000, 31 entries in all. A
     * frame rate of 0 makes the step infinite and count 0, so only the duration is returned.
     */
    public long[] computeFrameTimes() {
        float step = 1000.0f / videoInfo.frameRate;
        int count = (int) (videoInfo.duration / step);
        long[] values = new long[count + 1];
        for (int i = 0; i < count; i++) {
            values[i] = (long) (i * step);
        }
        // 最后拼上duration
        values[count] = videoInfo.duration;
        return values;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /* Construct method */
    public VideoFrameExtractor(Context context, int maxFrames) {
        this.appContext = context.getApplicationContext();
        // The second constructor argument is stored in maxThreads.
        this.maxThreads = maxFrames;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /* =================================================================================================================
     *          Interface definition
     * =================================================================================================================
     */
    public interface ErrorCallback {
        void onError(VideoFrameExtractor extractor, errors.DecodeError2 error);
    }

    public interface FrameListener extends DataCallback<VideoFrameExtractor> {
    }

    /**
     * Observers are added only while a stage exists and the listener is not null.
     */
    @Override
    public void addListener(StageListener mListener) {
        if (stage != null && mListener != null) {
            stage.addObserver(mListener);
        }
    }
}
