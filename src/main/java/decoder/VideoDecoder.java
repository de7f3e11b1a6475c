/*
 * Drives frame-accurate video decoding on a dedicated renderer thread. open, seek, onSeek and
 * onLoopChanged build DecodeEvent objects and post them to the renderer obtained in the
 * constructor, and WeakHandler routes each one to handleDecodeMessage. That method repeatedly asks
 * ptsTracker how to reach the target pts, then seeks, flushes or calls findFrame on the native
 * decoder until a frame is found or the event's retry count runs out. It then hands the result to
 * handleOutput. Inherited flags link the threads: ended is false while an event runs, seeking
 * gates all work, and retryCount 6 marks teardown by onStart.
 */
package decoder;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.cydelor.codecsdk.ffmpeg.decode.FrameReceiver;

import java.lang.ref.WeakReference;

import app.util6.Logger;

import error.DecodeError;

import frame.buffer.ImageFrame;

import handler.FrameRenderer;
import handler.HandlerThreadPool;

import media.CachePathBuilder;
import media.MediaInfoUtils;
import media.ObjectLock;

import media.codec.VideoDecoder2;

import media.decode.DecodeStrategy;
import media.decode.PtsRange;

import media.event.DecodeEvent;

public class VideoDecoder extends VideoDecoder2 {

    private static final String TAG = "VideoDecoderFF2";

    public NativeDecoderHandle nativeDecoder;
    public ImageFrame frame;
    public FrameReceiver frameReceiver;

    // 初始化及循环时解码事件的重试间隔（毫秒）
    public int seekFrameRate = 30;
    // 其他情况下解码事件的重试间隔（毫秒）
    public int normalFrameRate = 20;
    /**
     * The resolved pts of the last seek that found a frame, or -1 for none. When the next event
     * resolves to the same pts, the native loop is skipped and the current frame is output again.
     */
    public long lastPrecisePts = -1;

    public VideoDecoder(Context context) {
        super(context);
        seekTo(1);
        initRenderer();
    }

    /**
     * Holds the decoder weakly so the renderer's callback does not keep it alive; messages that
     * arrive after the decoder is collected are dropped.
     */
    public static final class WeakHandler implements FrameRenderer.MessageCallback {
        public WeakReference<VideoDecoder> decoderRef;
        public WeakHandler(WeakReference<VideoDecoder> ref) {
            this.decoderRef = ref;
        }

        @Override
        public void onMessage(Message msg) {
            if (msg == null) {
                return;
            }
            VideoDecoder decoder = decoderRef.get();
            if (decoder != null) {
                VideoDecoder.dispatch(decoder, msg);
            }
        }
    }

    public static void dispatch(VideoDecoder decoder, Message msg) {
        decoder.handleDecodeMessage(msg);
    }


    @Override
    public boolean isHardwareDecoder() {
        return seeking;
    }

    @Override
    public void open(Uri uri) {
        // Video info is loaded first so initNativeDecoder asks the native decoder for its size
        // only when both width and height are still 0.
        MediaInfoUtils.loadVideoInfo(appContext, uri, videoInfo);
        initNativeDecoder(CachePathBuilder.getPathFromUri(appContext, uri));
        // Outside looping mode an INIT event decodes the first frame, trying up to 15 times at
        // seekFrameRate intervals; in looping mode the decoder is only marked started.
        if (!looping) {
            DecodeEvent decodeEvent = DecodeEvent.obtain();
            decodeEvent.type = DecodeEvent.TYPE_INIT;
            decodeEvent.pts = 0;
            // 解码第一帧，请求PTS为0
            decodeEvent.count = 15;
            decodeEvent.interval = seekFrameRate;
            sendEvent(decodeEvent);
        } else {
            started = true;
            retryCount = 1;
        }
    }

    @Override
    public void onSeek(long seekToPts) {
        // Ignored until initNativeDecoder has succeeded and after teardown; requests outside
        // 0..duration are also dropped.
        if (!seeking) {
            return;
        }

        if (seekToPts < 0 || seekToPts > videoInfo.duration) {
            return;
        }
        // The clamped pts is used only for the near-duplicate test, while the event carries the
        // unclamped request. With duration 5000 and a request of 4995, pts is 4990; if the last
        // pts was 4980 the difference of 10 ≤ 15 skips the seek.
        long pts = Math.min(seekToPts, videoInfo.duration - 10);

        if (Math.abs(pts - ptsTracker.getLastPts()) <= 15) {
            return;
        }

        Logger.logFormatted(TAG, "seekTo: " + pts);
        // Removes queued seek and wait events so only the newest request runs.
        clearPendingEvents();

        DecodeEvent decodeEvent = DecodeEvent.obtain();
        decodeEvent.type = DecodeEvent.TYPE_PRECISE_SEEK;
        decodeEvent.pts = seekToPts;
        decodeEvent.count = 30;
        decodeEvent.interval = 30;
        sendEvent(decodeEvent);
    }

    /**
     * Runs on the renderer thread, one event at a time.
     */
    public final void handleDecodeMessage(Message msg) {
        if (!seeking) {
            Logger.logError(TAG, "handleDecodeMessage flagDecodeExit true decode exit!!!");
            if (!started) {
                postEvent(TAG, 1, 0);
            }
            return;
        }
        // Marks an event as running so waitLastEvent keeps polling until the end of this method.
        ended = false;

        DecodeEvent event = (DecodeEvent) msg.obj;
        if (null == event) {
            ended = true;
            return;
        }

        if (event.type == DecodeEvent.TYPE_INIT) {
            Logger.logFormatted(TAG, "event, decoder init");
            started = true;
            finished = true;
            retryCount = 1;
        }

        // Reports the last decoded pts without decoding anything.
        if (event.type == DecodeEvent.TYPE_WAIT_LAST) {
            long time = System.currentTimeMillis() - event.timestamp;
            Logger.logError(TAG, "wait Last Event Finish async, cost: " + time + "ms");

            notifySeekFinish(ptsTracker.getLastPts());
            return;
        }

        final int count = event.count;
        final long seekToPts = event.pts;
        // The requested pts is mapped to the nearest pts on the timeline, and this resolved value
        // drives the strategy and the repeat check.
        final long pts = timeline.findNearestPts(seekToPts);
        final int interval = event.interval;
        boolean isFindBuffer = false;
        boolean shouldSeek = (event.type == DecodeEvent.TYPE_INIT ||
                event.type == DecodeEvent.TYPE_SEEK ||
                event.type == DecodeEvent.TYPE_PRECISE_SEEK);

        boolean repeatSeek  = (lastPrecisePts == pts);
        if (shouldSeek && !repeatSeek) {
            Logger.logInfo(TAG, "decode event, time: " + seekToPts);
            ptsTracker.updateKeyPts(seekToPts);

            // The longest wait is about count × interval ms: 30 × 30 = 900 ms for a precise seek,
            // 15 × 30 = 450 ms for INIT, and 10 × 20 = 200 ms for a non-looping seek. A hit breaks
            // out before the sleep.
            for (int i = 0; ; i++) {
                if (i >= count) {
                    Logger.logInfo(TAG, "not find buffer, precise pts: " + pts);
                    break;
                }
                // Teardown clears seeking, which ends the loop at the next pass.
                if (!seeking) {
                    break;
                }

                // The buffered range is read fresh on each pass because the native decoder keeps
                // filling it between sleeps.
                long left = nativeDecoder.getPtsLeft();
                long right = nativeDecoder.getPtsRight();
                ptsTracker.setBufferedPts(new PtsRange(left, right));
                int state = ptsTracker.decideStrategy(pts);
                if (state == DecodeStrategy.StrategyState.SEEK) {
                    long targetPts = ptsTracker.getTargetPts();

                    Logger.logFormatted(TAG, "decode strategy seek, precisePts: " + pts + ", keyPts: " + targetPts);
                    nativeDecoder.seek(targetPts + 5);
                    nativeDecoder.flush();

                }

                if (state == DecodeStrategy.StrategyState.WAIT) {
                    Logger.logFormatted(TAG, "decode strategy wait, targetTime: " + seekToPts + " left: " + left + " right: " + right);
                    nativeDecoder.flush();
                }

                if (state == DecodeStrategy.StrategyState.IDLE) {
                    Logger.logFormatted(TAG, " decode strategy idle, targetTime: " + seekToPts);
                    long ptsBackwardMargin = ptsTracker.getBackMargin();
                    boolean flag = nativeDecoder.findFrame(pts, ptsBackwardMargin);
                    if (flag) {
                        isFindBuffer = true;
                        Logger.logInfo(TAG, "decode find ! targetTime: " + seekToPts + ", precisePts: " + pts + ", retry count: " + i);
                        break;
                    }

                    Logger.logInfo(TAG, "decode not find , retry count: " + i);

                    // A miss flushes before the next pass.
                    nativeDecoder.flush();
                }

                ObjectLock.sleepQuietly(interval);
            }

            // Recorded only when a frame was found, so only then does the same pts next time take
            // the repeat path.
            lastPrecisePts = isFindBuffer ? pts : -1;
        }

        // Every event except INIT outputs something: null when no frame was found and it was not a
        // repeat, otherwise the current decoded frame.
        if (DecodeEvent.TYPE_INIT != event.type) {
            if (!isFindBuffer && !repeatSeek) {
                Logger.logInfo(TAG, "decode finally not find buffer!, targetTime: " + seekToPts);
                handleOutput(null);
            } else {
                handleOutput(decodeFrame());
            }
        }

        if (DecodeEvent.TYPE_INIT == event.type) {
            dispatchEvent(TAG, 1, 0);
        } else if (DecodeEvent.TYPE_PRECISE_SEEK == event.type){
            // Completion is reported only when a frame was actually output.
            if (isFindBuffer || repeatSeek) {
                dispatchEvent(TAG, 7, ptsTracker.getLastPts());
            }
        } else {
            retryCount = 8;
        }

        // Clearing the running state here is what releases a waitLastEvent caller.
        ended = true;
    }

    public final void initNativeDecoder(String path) {
        // With an empty path seeking stays false, so every later event is ignored.
        if (TextUtils.isEmpty(path)) {
            Logger.logError(TAG, "video res path is null! init Native engine error");
            return;
        }

        frameReceiver = new FrameReceiver();

        nativeDecoder = new NativeDecoderHandle(appContext, 2);
        nativeDecoder.registerFrameUploader(frameReceiver);
        nativeDecoder.setFrameCacheCount(speed);
        nativeDecoder.setThreadCount(threadCount);
        final boolean ret = nativeDecoder.loadRes(path);

        if (!ret) {
            handleError(DecodeError.ffmpegVideoDecodeInit);
            return;
        }
        // Native values are used only when MediaInfoUtils gave no size; after this, a zero width
        // or height is still an init error.
        if (videoInfo.width == 0 && videoInfo.height == 0) {
            videoInfo.width = nativeDecoder.getWidth();
            videoInfo.height = nativeDecoder.getHeight();
            videoInfo.frameRate = nativeDecoder.getFrameRate();
            videoInfo.duration = nativeDecoder.getVideoDuration();
            videoInfo.bitrate = nativeDecoder.getBitRate();
        }
        if (videoInfo.width == 0 || videoInfo.height == 0) {
            handleError(DecodeError.ffmpegVideoDecodeInit);
            return;
        }

        // Width is rounded down to a multiple of 4 for the NV21 frame, e.g. 1918 becomes 1916.
        int ww = videoInfo.width / 4 * 4;
        int hh = videoInfo.height;
        frameReceiver.initNv21Frame(ww, hh);
        int errorCode = nativeDecoder.startDecode();
        if (errorCode < 0) { // 解码失败处理
            handleError(DecodeError.ffmpegVideoDecodeInit);
            return;
        }
        videoInfo.bitrate = nativeDecoder.getBitRate();
        timeline.setPtsOffset(videoInfo.duration);
        // Set last, so decoding events run only after every init step has succeeded.
        seeking = true;
    }

    public void initRenderer() {
        // The hash code makes the tag unique per instance.
        String tag = "Decode-FFmpeg-" + hashCode();
        renderer = HandlerThreadPool.getInstance().obtainRenderer(tag);
        WeakReference<VideoDecoder> weak = new WeakReference<>(this);
        renderer.setCallback(new WeakHandler(weak));
    }

    /**
     * INIT events are not removed, so a first-frame decode still runs.
     */
    public void clearPendingEvents() {
        renderer.removeMessages(DecodeEvent.TYPE_SEEK);
        renderer.removeMessages(DecodeEvent.TYPE_PRECISE_SEEK);
        renderer.removeMessages(DecodeEvent.TYPE_WAIT_LAST);
    }

    public void sendEvent(DecodeEvent decodeEvent) {
        Message msg = Message.obtain();
        msg.obj = decodeEvent;
        // The event type doubles as the message code so clearPendingEvents can remove events by
        // type.
        msg.what = decodeEvent.type;
        renderer.sendMessage(msg);
    }

    public final void updateFrameBuffer() {
        if (frameReceiver == null) {
            return;
        }

        // Created once at the receiver's size on first use, then reused for every later frame.
        if (frame == null) {
            frame = new ImageFrame(frameReceiver.getWidth(), frameReceiver.getHeight());
            frame.setRotation(videoInfo.rotation);
        }

        // The frame is overwritten only when the receiver holds a buffer; otherwise the previous
        // contents stay.
        if (frameReceiver != null && frameReceiver.hasBuffer()) {
            frame.setPixels(frameReceiver.getCurrentFrontBuffer());
            frame.setTimestamp(nativeDecoder.getCurrentPos());
            frame.setDisplayRotation(nativeDecoder.getColorSpace());
            frame.setValid(true);
        }
    }

    /**
     * 等待上一个解码事件处理完成
     * @param timeout 超时时间: 毫秒，小于等于0表示不限时
     */
    public void waitLastEvent(int timeout) {
        // Polls ended about once per millisecond. It stops when ended is set, when retryCount
        // becomes 6 on teardown, or after timeout iterations; sleep can overrun, so real time can
        // exceed timeout.
        if (ended) {
            return;
        }

        boolean shouldWait = !ended;
        long frameTimeMs = 0;
        while (shouldWait) {
            if (retryCount == 6) {
                Logger.logFormatted(TAG, "wait decodeEnd Destroyed");
                break;
            }
            shouldWait = !ended;
            ObjectLock.sleepQuietly(1);
            frameTimeMs++;

            if (timeout > 0 && frameTimeMs >= timeout) {
                shouldWait = false;
            }
        }
        Logger.logError(TAG, "wait Last Event Finish sync, cost: " + frameTimeMs + "ms");

    }

    @Override
    public void seek(long timeus) {
        // paused is set by onLoopChanged(true), so seeks are dropped while held.
        if (paused || !seeking) {
            Logger.logDebug(TAG, "decodeVideo return, isSeeking: " + paused + ", mStatus: " + retryCount);
            return;
        }

        if (looping) {
            // ended is cleared before posting so waitLastEvent cannot return before the renderer
            // picks the event up.
            ended = false;
            DecodeEvent decodeEvent = DecodeEvent.obtain();
            decodeEvent.type = DecodeEvent.TYPE_SEEK;
            decodeEvent.pts = timeus;
            decodeEvent.count = 50;
            decodeEvent.interval = seekFrameRate;
            sendEvent(decodeEvent);
            // The looping path blocks the caller until the 50-try event finishes.
            waitLastEvent(-1);
        } else {
            // The non-looping path replaces pending events and returns at once.
            clearPendingEvents();
            DecodeEvent decodeEvent = DecodeEvent.obtain();
            decodeEvent.type = DecodeEvent.TYPE_SEEK;
            decodeEvent.pts = timeus;
            decodeEvent.interval = normalFrameRate;
            decodeEvent.count = 10;
            sendEvent(decodeEvent);
        }
    }

    @Override
    public void onStart() {
        // Tears the decoder down and runs only once, guarded by retryCount 6.
        Logger.logDebug(TAG, "lifecycle-operation-destroy, self: " + this.hashCode());

        if (retryCount == 6) {
            return;
        }
        started = false;
        // Clearing seeking first makes a running event loop exit at its next check.
        seeking = false;
        retryCount = 6;
        // 解码器被销毁，不再拥有触发任何解码的Event
        clearPendingEvents();
        // Releases any waitLastEvent caller before the blocking renderer quit.
        ended = true;

        if (nativeDecoder != null) {
            nativeDecoder.flush();
        }

        if (renderer != null) {
            // Waits for an event still running, so the native decoder is not destroyed under it.
            renderer.quit(500);
        }

        if (nativeDecoder != null) {
            // Native objects are destroyed only after the renderer has stopped or timed out.
            nativeDecoder.destroy();
        }

        if (frameReceiver != null) {
            frameReceiver.destroy();
        }
        releaseListeners();
        releaseBuffers();
        outputListener = null;
    }

    @Override
    public ImageFrame decodeFrame() {
        // Returns null until init succeeds or when no buffer is ready; otherwise it returns the
        // shared frame reused across calls.
        if (!seeking || frameReceiver == null || !frameReceiver.hasBuffer()) {
            return null;
        }
        updateFrameBuffer();
        return frame;
    }

    @Override
    public void onLoopChanged(boolean isLoop) {
        // Before init or after teardown, loop changes are ignored.
        if (!seeking) {
            return;
        }

        Logger.logWarning(TAG, "hold seek: " + isLoop);
        if (isLoop) {
            // Holding makes seek drop requests until the loop is released.
            paused = true;
        } else {
            // Rotation 0 waits here and reports the pts read after waiting. Otherwise a WAIT_LAST
            // event reports the pts on the renderer thread.
            if (rotation == 0) {
                waitLastEvent(-1);
                long validPts = ptsTracker.getLastPts();
                notifySeekFinish(validPts);
            } else {
                DecodeEvent decodeEvent = DecodeEvent.obtain();
                decodeEvent.type = DecodeEvent.TYPE_WAIT_LAST;
                decodeEvent.timestamp = System.currentTimeMillis();
                sendEvent(decodeEvent);
            }
            // The hold is lifted only after the wait or after the WAIT_LAST event is queued.
            paused = false;
        }
    }

}
