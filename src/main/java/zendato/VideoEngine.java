/*
 * Drives a VideoDecoder2 from CodecFactory and turns its frame and error events into queued
 * FrameCallback runs. The constructor picks a decode mode, turns off auto play and registers
 * itself as the data, decode and error listener. seekWithCallback queues on seekCallbacks and
 * seekAlignedWithCallback on playCallbacks, stamping each callback with its target time. onFrame
 * and onDecodeError then flush the queues, chosen by decoder.isSeeking(). Most control methods do
 * nothing until isReady() is true.
 */
package zendato;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import app.codec2.CodecFactory;
import app.render.GlRunner;
import app.util4.CodecUtil;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;
import error.DecodeError;
import errors.DecodeError2;
import frame.buffer.ImageFrame;
import app.log2.Logger;
import media.codec.VideoDecoder2;
import zendato.listener.ResultCallback;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 视频引擎
 */
public class VideoEngine implements VideoDecoder2.DecodeCallback, VideoDecoder2.FrameOutputListener, VideoDecoder2.DecodeErrorListener {

    public VideoInfo videoInfo = new VideoInfo();
    public final VideoDecoder2 player;

    public final ConcurrentLinkedQueue<FrameCallback> seekCallbacks;
    public final ConcurrentLinkedQueue<FrameCallback> playCallbacks;

    public VideoEngine(Context context, boolean allowLoopEndFix, boolean allowLoopStartFix) {
        Context appContext = context.getApplicationContext();
        seekCallbacks = new ConcurrentLinkedQueue<>();
        playCallbacks = new ConcurrentLinkedQueue<>();
        player = CodecFactory.createAutoVideoDecoder(appContext, selectDecodeMode(allowLoopEndFix, allowLoopStartFix));
        player.setRotation(0);
        player.setAutoPlay(false);
        player.setDataListener(this);
        player.setDecodeCallback(this);
        player.setDecodeListener(this);
    }

    // 选择解码模式：特殊机型或 Android 6.0 及以下时使用模式 2，其余使用模式 1
    public static int selectDecodeMode(boolean allowLoopEndFix, boolean allowLoopStartFix) {
        // Each condition also needs its flag: a special model counts only with allowLoopStartFix,
        // and SDK at or below M only with allowLoopEndFix. With both flags false the result is
        // always 1.
        if ((CodecUtil.isSpecialModel() && allowLoopStartFix) || (allowLoopEndFix && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
        ) {
            return 2;
        }
        return 1;
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setErrorListener(ResultCallback<VideoEngine> kResultCallback) {
        errorListener = kResultCallback;
    }

    public void setOutputMode(int mode) {
        player.onSpeedChanged(mode);
    }

    public void setPtsInfo(VideoPtsInfo ptsInfo) {
        player.updatePtsInfo(ptsInfo);
    }

    public void setEffect(GlRunner glOutput) {
        player.setOutputListener(glOutput);
    }

    public void setRepeatCount(int repeatCount) {
        player.seekTo(repeatCount);
    }

    public void seekTo(float time) {
        // Seeks without queueing anything, so no callback is tied to the resulting frame.
        if (!isReady()) {
            return;
        }
        player.seek((long) time);
    }

    public void seekWithCallback(float time, FrameCallback callback) {
        if (!isReady()) {
            return;
        }
        // frameTime is written before queueing, so the flush log and the shift-to-soft retry in
        // onError read the requested time.
        callback.frameTime = time;
        seekCallbacks.offer(callback);
        player.seek((long) time);
    }

    public void release() {
        Logger.debug("SPVideoEngine", "lifecycle-destroy ");
        releaseEngine();
    }

    /**
     * true drains seekCallbacks and false drains playCallbacks, running each callback in FIFO
     * order on the calling thread.
     */
    public final void dispatchCallbacks(boolean isBefore) {
        // Callback to the drop frame.
        ConcurrentLinkedQueue<FrameCallback> queue = isBefore ? seekCallbacks : playCallbacks;
        while (!queue.isEmpty()) {
            FrameCallback callback = queue.poll();
            if (callback != null) {
                callback.run();
                Logger.e("SPVideoEngine", "align drop callback, frame: " + callback.frameTime + " isSeek: " + isBefore);
            }
        }
    }

    public ImageFrame getCurrentFrame() {
        if (!isReady()) {
            return null;
        }
        return player.decodeFrame();
    }

    public float getDuration() {
        return videoInfo.duration;
    }

    public final FrameCallback pollCallback(boolean isBefore) {
        return isBefore ? playCallbacks.poll() : seekCallbacks.poll();
    }

    public void play() {
        if (!isReady()) {
            return;
        }
        player.onPrepare();
    }

    public void pause() {
        if (!isReady()) {
            return;
        }
        player.onStop();
    }

    public void resume() {
        if (!isReady()) {
            return;
        }
        player.onRelease();
    }

    /**
     * Drains the queue that dispatchCallbacks selects. pollCallback then takes at most one
     * callback from the other queue (playCallbacks for true, seekCallbacks for false) and runs it.
     */
    public final void flushCallbacks(boolean isBefore) {
        dispatchCallbacks(isBefore);
        Runnable runnable = pollCallback(isBefore);
        if (runnable != null) {
            runnable.run();
        }
    }

    public void setMuted(boolean muted) {
        if (!isReady()) {
            return;
        }
        player.onLoopChanged(muted);
    }

    public boolean isPlaying() {
        return player.isFinished();
    }

    public boolean isReady() {
        return player.isHardwareDecoder();
    }

    /**
     * videoInfo is replaced after open; until then getDuration reads the default VideoInfo.
     */
    public void setDataSource(String videoPath) {
        Uri uri = Uri.parse(videoPath);
        player.open(uri);
        videoInfo = player.getVideoInfo();
    }

    @Override
    public void onDecodeError(VideoDecoder2 decoder, DecodeError2 error) {
        // Pending callbacks run before the error listener is told, so waiters are released even
        // when decoding fails.
        flushCallbacks(decoder.isSeeking());
        ResultCallback<VideoEngine> callback = errorListener;
        if (callback != null) {
            callback.onResult(this, error.code, error.msg);
        }
    }

    @Override
    public void onError(VideoDecoder2 decoder, DecodeError2 error) {
        // Only the shift-to-soft code is handled. When not seeking, the head of seekCallbacks is
        // peeked but not removed and seeked again through seekTo, which queues nothing, so that
        // callback still runs on a later flush. When seeking, one playCallbacks entry is removed
        // and run at once.
        if (error.code == DecodeError.SHIFT_TO_SOFT.code) {
            Logger.log("SPVideoEngine", "align error shift2Soft");
            if (!decoder.isSeeking()) {
                FrameCallback cb = seekCallbacks.peek();
                if (cb != null) {
                    seekTo(cb.frameTime);
                }
            } else {
                FrameCallback cb = playCallbacks.poll();
                if (cb != null) {
                    cb.run();
                }
            }
        }
    }

    @Override
    public void onFrame(VideoDecoder2 decoder, ImageFrame frame) {
        // The frame itself is unused; each frame only triggers a flush keyed on whether the
        // decoder is seeking.
        flushCallbacks(decoder.isSeeking());
    }

    public final void releaseEngine() {
        if (!isReady()) {
            return;
        }
        player.onStart();
    }

    public void seekAligned(float time) {
        if (!isReady()) {
            return;
        }
        player.onSeek((long) time);
    }

    public void seekAlignedWithCallback(float time, FrameCallback callback) {
        if (!isReady()) {
            return;
        }
        callback.frameTime = time;
        playCallbacks.offer(callback);
        player.onSeek((long) time);
    }

    public ResultCallback<VideoEngine> errorListener;

    /**
     * Seek-progress, seek-finish and init events are received but not acted on.
     */
    @Override
    public void onDecodeSeekTo(VideoDecoder2 decoder, float position) {

    }

    @Override
    public void onDecodeSeekFinish(VideoDecoder2 decoder, long position) {
    }

    @Override
    public void onDecodeInitFinish(VideoDecoder2 decoder) {

    }
}
