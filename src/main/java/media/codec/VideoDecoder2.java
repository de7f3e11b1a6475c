/*
 * Base for a video decoder: subclasses open a Uri, seek and decode frames, while this class holds
 * shared state and routes results to three listeners. Errors go to the error listener and, except
 * for the resize code, to the decode callback. Frames go to the data listener on the calling
 * thread. Init, seek and seek-finish events are posted to the main looper through mainHandler. The
 * constructor passes its VideoPtsManager timeline to DecodeStrategy.create, so pts info and seek
 * mode set here meet the same timeline.
 */
package media.codec;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;

import codec.listener.DataCallback;
import codec.listener.ResultCallback;
import app.log2.Logger;
import handler.FrameRenderer;
import frame.buffer.ImageFrame;
import app.render.GlRunner;
import media.decode.DecodeStrategy;
import media.decode.VideoPtsManager;
import pipeline.StageHolder;
import component.Component;
import app.decode.DecodeListener;
import error.DecodeError;
import error.DecodeErrorCodes;

public abstract class VideoDecoder2 extends StageHolder implements Component {

    public Context appContext;
    public Uri sourceUri;
    public VideoInfo videoInfo = new VideoInfo();
    public DecodeErrorListener decodeListener;
    public DecodeCallback decodeCallback;
    public FrameOutputListener dataListener;
    public boolean looping = false;
    public int rotation = 0;

    public final byte[] lock = new byte[0];
    public Handler mainHandler;
    public FrameRenderer renderer;
    public SurfaceTexture frameRenderer;
    public GlRunner outputListener;
    public volatile boolean started = false;
    public volatile boolean paused;
    public volatile boolean finished = false;
    public volatile long lastPts;
    public volatile int retryCount = 0;
    public volatile boolean seeking;
    public volatile boolean ended;

    public boolean autoPlay = true;
    public int speed = 5; // clamped to [1, 25]
    public int frameCount;

    public final VideoPtsManager timeline;
    public final DecodeStrategy ptsTracker;
    public int threadCount = 4;

    public abstract void open(Uri uri);

    public void onStart() {
    }

    public abstract void seek(long ms);

    public void onSeek(long ms) {
    }

    public long getLastPts() {
        return 0;
    }

    public void onPrepare() {
    }

    /** Called once open has read the video info. */
    public void onVideoInfoReady() {
    }

    public void onStop() {
    }

    public void onRelease() {
    }

    public void onSpeedChanged(int value) {
    }

    public void onLoopChanged(boolean loop) {
    }

    public boolean needsRefresh() {
        return false;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Out-of-range values are clamped, not rejected: 0 becomes 1, 30 becomes 25, and 7 stays 7.
     */
    public void setSpeed(int value) {
        this.speed = Math.min(Math.max(1, value), 25);
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void setDecodeListener(DecodeErrorListener decodeListener) {
        this.decodeListener = decodeListener;
    }

    public void setDataListener(FrameOutputListener listener) {
        this.dataListener = listener;
    }

    /**
     * Posted events read decodeCallback only when they run on the main thread, so any that are
     * still queued reach no callback after this.
     */
    public void releaseListeners() {
        decodeListener = null;
        decodeCallback = null;
        dataListener = null;
    }

    /** Subclasses holding frame buffers drop them here. */
    public void releaseBuffers() {
    }

    /**
     * timeline is the object passed to DecodeStrategy.create in the constructor.
     */
    public void updatePtsInfo(VideoPtsInfo info) {
        timeline.setInfo(info);
    }

    public void setOutputListener(GlRunner listener) {
        this.outputListener = listener;
    }

    public void setRotation(int value) {
        this.rotation = value;
    }

    /**
     * Only sets the tracker's mode; no seek is started here.
     */
    public void seekTo(int mode) {
        ptsTracker.setMode(mode);
    }

    public void setSurfaceTexture(SurfaceTexture texture) {
        this.frameRenderer = texture;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public abstract ImageFrame decodeFrame();

    public VideoDecoder2(Context context) {
        this.appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        // timeline must exist before the strategy is created from it.
        timeline = new VideoPtsManager();
        ptsTracker = DecodeStrategy.create(timeline);
    }

    /**
     * The base answer is false; getFrameFormat follows this, so a subclass returning true reports
     * format 1.
     */
    public boolean isHardwareDecoder() {
        return false;
    }

    /** 1: frames come as an OES texture (hardware decoder), 2: as YUV bytes. */
    public int getFrameFormat() {
        return isHardwareDecoder() ? 1 : 2;
    }

    // what: 1 = init finished, 7 = seek to
    public void dispatchEvent(String sTag, int what, long result) {
        // Without a decode callback the event is dropped; codes other than 1 and 7 are ignored,
        // and result is used only with 7.
        if (decodeCallback == null) {
            return;
        }
        if (what == 1) {
            Logger.i(sTag, "lifecycle-onDecodeInitFinish, self: " + this.hashCode());
            decodeCallback.onDecodeInitFinish(this);
        } else if (what == 7) {
            decodeCallback.onDecodeSeekTo(this, result);
        }
    }

    public void postEvent(String sTag, int what, int arg) {
        // Runs on the main thread; arg widens to the long result parameter of dispatchEvent.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchEvent(sTag, what, arg);
            }
        });
    }

    public void handleError(errors.DecodeError2 error) {
        if (decodeListener != null) {
            decodeListener.onError(VideoDecoder2.this, error);
        }
        // The resize error reaches only decodeListener; every other code reaches both listeners
        // that are set.
        if (decodeCallback != null && error.code != DecodeErrorCodes.ERROR_JNI_DECODE_RESIZE.code) {
            Logger.e("IVideoDecoder",
                "onDecodeError handleErrorCallback: " + error.message + " " +
                    decodeCallback
            );
            decodeCallback.onDecodeError(VideoDecoder2.this, error);
        }
    }

    /**
     * Called on whichever thread decodes, with no hop to mainHandler.
     */
    public void handleOutput(ImageFrame frame) {
        if (dataListener != null) {
            dataListener.onData(this, frame);
        }
    }

    public void notifySeekFinish(long presentationTimeUs) {
        // decodeCallback is read when the post runs, not when it is queued.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (decodeCallback != null) {
                    decodeCallback.onDecodeSeekFinish(VideoDecoder2.this, presentationTimeUs);
                }
            }
        });
    }

    public interface FrameOutputListener extends DataCallback<VideoDecoder2> {

    }

    public interface DecodeErrorListener extends ResultCallback<VideoDecoder2> {
    }

    /**
     * Adds the seek-finish event, which notifySeekFinish delivers on the main thread.
     */
    public interface DecodeCallback extends DecodeListener<VideoDecoder2> {
        void onDecodeSeekFinish(VideoDecoder2 decoder, long usec);
    }
}
