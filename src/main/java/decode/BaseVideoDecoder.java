/*
 * Seeks through a video frame by frame with a hardware decode controller, and runs all decoding on
 * its own handler thread. Callers call open, then seek or onSeek, and each request becomes a
 * DecodeMessage sent to that thread. There handleDecodeMessage maps the requested time to the
 * nearest pts. It then loops through SEEK, WAIT and IDLE strategies until a frame is dequeued or
 * the retry budget runs out. Found frames go to the subclass's renderFrame, and results go out
 * through handleOutput and dispatchEvent. The volatile flags available, status and lockCompute are
 * shared by the caller and decode threads; waitLastEvent polls lockCompute to make looping-mode
 * seeks synchronous.
 */
package decode;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Message;

import com.cydelor.codecsdk.base.bean.VideoInfo;

import java.lang.ref.WeakReference;

import media.codec.VideoDecoder2;
import error.DecodeError;
import errors.DecodeError2;
import event.DecodeMessage;
import frame.buffer.ImageFrame;
import config.DebugConfig;
import app.log2.Logger;
import media.ObjectLock;
import media.buffer.OutputBuffer;
import media.decode.DecodeStrategy;
import media.decode.PtsRange;
import handler.FrameRenderer;
import handler.HandlerThreadPool;

public abstract class BaseVideoDecoder extends VideoDecoder2 implements app.codec.decoder.VideoDecoder2.DecoderListener {

    /**
     * Used as the sleepMs of init and onSeek events. open replaces the starting 10 through
     * updateRetryCounts: 5 for an async controller, 0 otherwise.
     */
    public int retryCount2 = 10;
    /**
     * Sleep between idle retries for non-looping seek requests, following the same 5-or-0 rule as
     * retryCount2.
     */
    public int idleRetryCount = 10;
    /**
     * Passed to setPlaybackRange under the WAIT strategy: 50 for an async controller, 0 otherwise.
     */
    public int waitTimeoutMs = 150;
    public app.codec.decoder.VideoDecoder2 decodeController;
    /**
     * True only from a successful open until an error or teardown. seek and onSeek do nothing
     * while it is false, and the retry loop stops on its next pass once it turns false.
     */
    public volatile boolean available;
    /**
     * Set to 1 when the controller starts, 8 after a plain decode event and 6 once torn down. The
     * value 6 also ends waitLastEvent and makes onStart's teardown run once.
     */
    public volatile int status;
    /**
     * False while the decode thread is handling an event, true when it is idle.
     */
    public volatile boolean lockCompute = true;
    public SurfaceTextureWrapper surfaceWrapper;

    /**
     * hwType 6 gets MediaCodecDecoder. Any other type gets MediaCodecVideoDecoder on Lollipop and
     * newer, and MediaCodecDecoder below that.
     */
    public static VideoDecoder2 createDecoder(Context context, int hwType) {
        return hwType == 6
                ? new MediaCodecDecoder(context)
                : Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new MediaCodecVideoDecoder(context)
                : new MediaCodecDecoder(context);
    }

    public BaseVideoDecoder(Context context) {
        super(context);
        frameCount = 1;
        seekTo(1);
        // The handler thread must exist before any event is sent, because sendDecodeMessage and
        // clearDecodeMessages use renderer without a null check.
        initDecodeThread();
    }

    @Override
    public boolean isHardwareDecoder() {
        return available;
    }

    @Override
    public void open(Uri uri) {
        sourceUri = uri;
        decodeController = createDecodeController();
        // Must come after the controller is created, since it reads isAsync to choose the retry
        // and wait values.
        updateRetryCounts();
        decodeController.setDataSource(uri);
        videoInfo = (VideoInfo) decodeController.getMediaInfo();
        timeline.setPtsOffset(videoInfo.duration);
        onVideoInfoReady();

        // Media info and the timeline are filled before this check, so onVideoInfoReady runs even
        // when opening fails. On failure available stays false and no init event is sent.
        if (!decodeController.isOpened()) {
            handleError(DecodeError.OPEN_FAILED);
            return;
        }

        ptsTracker.setBufferedPts(decodeController.getBufferStats());
        timeline.setLimitSection(decodeController.getFeederStats());
        available = true;

        // In non-looping mode the controller is started on the decode thread through an init
        // event. In looping mode it is started right here on the calling thread.
        if (!looping) {
            DecodeMessage decodeEvent = DecodeMessage.obtain();
            decodeEvent.type = DecodeMessage.TYPE_INIT;
            decodeEvent.timeMs = 0;
            decodeEvent.retryCount = computeRetryCount(decodeEvent.type, 0);
            decodeEvent.sleepMs = retryCount2;
            sendDecodeMessage(decodeEvent);
        } else {
            decodeController.start();
            started = true;
            finished = true;
            status = 1;
        }
    }

    @Override
    public void onSeek(long pts) {
        if (!available) return;
        if (pts < 0 || pts > videoInfo.duration) return;
        // Keeps the target 10 ms short of the end: with duration 5000, a pts of 5000 seeks to
        // 4990.
        long seekPts = Math.min(pts, videoInfo.duration - 10);
        // At 30 fps the interval is 1000/30 = 33 ms, so any seek within 31 ms of the shown frame
        // is dropped. With no frame rate the threshold is 30 - 2 = 28.
        int threshold = getFrameIntervalMs(30) - 2;
        if (Math.abs(seekPts - ptsTracker.getLastPts()) <= threshold) return;
        Logger.info("VideoDecoderMC", "seekTo: " + seekPts);
        lastPts = pts;
        // Drops queued decode, seek and task events so that only the newest seek is processed.
        clearDecodeMessages();
        int retryCount = computeRetryCount(DecodeMessage.TYPE_SEEK, seekPts);
        DecodeMessage seekEvent = DecodeMessage.obtain();
        seekEvent.type = DecodeMessage.TYPE_SEEK;
        seekEvent.timeMs = seekPts;
        seekEvent.retryCount = retryCount;
        seekEvent.sleepMs = retryCount2;
        sendDecodeMessage(seekEvent);
    }

    public void initDecodeThread() {
        String threadName = "Decode-MediaCodec-" + hashCode();
        renderer = HandlerThreadPool.getInstance().obtain(threadName);
        // The callback holds the decoder weakly, so the pooled handler thread does not keep it
        // alive. Messages that arrive after the decoder is collected are ignored.
        renderer.setCallback(new DecodeHandlerCallback(
                new WeakReference<>(this)));
    }

    public app.codec.decoder.VideoDecoder2 createDecodeController() {
        app.codec.decoder.VideoDecoder2 controller = app.codec.decoder.VideoDecoder2.create(appContext, 2);
        // A surface texture is attached only if surfaceWrapper was set before open.
        if (surfaceWrapper != null) {
            controller.setSurfaceTexture(surfaceWrapper.surfaceTexture);
        }
        controller.setListener(this);
        controller.setMuted(autoPlay);
        return controller;
    }

    public final int getFrameIntervalMs(int defaultVal) {
        // For example, 25 fps gives 40. Missing info or a frame rate that is not positive returns
        // defaultVal.
        return videoInfo != null && videoInfo.frameRate > 0 ?
                (int) (1000.0F / videoInfo.frameRate) : defaultVal;
    }

    public void handleDecodeMessage(Message msg) {
        Logger.info("VideoDecoderMC", "handleDecodeMessage receive message, what: " + msg.what);
        // Once the controller has stopped, every event is dropped without touching lockCompute. If
        // the decoder never started, code 1 is posted instead.
        if (decodeController.isStopped()) {
            Logger.notice("VideoDecoderMC", "handleDecodeMessage flagDecodeExit true decode exit!!!");
            if (!started) {
                postEvent("VideoDecoderMC", 1, 0);
            }
            return;
        }
        // Marks the thread busy. The null-event, not-started and normal completion paths set it
        // back to true.
        lockCompute = false;

        // Only when DebugConfig reports debug does an error message disable the decoder and report
        // DECODE_FAILED.
        if (DebugConfig.isDebug() && msg.what == DecodeMessage.TYPE_ERROR) {
            available = false;
            lockCompute = true;
            handleError(DecodeError.DECODE_FAILED);
            return;
        }

        DecodeMessage decodeEvent = (DecodeMessage) msg.obj;
        if (decodeEvent == null) {
            lockCompute = true; // if event is null, must unlock
            return;
        }

        // The init event starts the controller here, then goes on as a normal decode at its timeMs
        // of 0.
        if (decodeEvent.type == DecodeMessage.TYPE_INIT) {
            Logger.notice("VideoDecoderMC", "event, decoder init");
            if (decodeController != null) {
                decodeController.start();
                started = true;
                finished = true;
                status = 1;
            }
        }

        if (!started) {
            lockCompute = true;
            return;
        }

        long startTime = System.currentTimeMillis();
        int action = decodeEvent.type;
        // A task event runs its Runnable on this thread and returns. onLoopChanged relies on this
        // to run code after every earlier queued event.
        if (action == DecodeMessage.TYPE_TASK) {
            Object command = decodeEvent.task;
            if (command instanceof Runnable) {
                ((Runnable) command).run();
            }
            return;
        }
        int retry2 = decodeEvent.retryCount;
        long requestMs = decodeEvent.timeMs;
        long pts = timeline.findNearestPts(requestMs);
        int sleepTime = decodeEvent.sleepMs;
        // If the ready frame already has the target pts, decoding is skipped and that frame is
        // reused below.
        boolean skipDecode = getLastPts() == pts;
        boolean needDecode =
                (action == DecodeMessage.TYPE_INIT || action == DecodeMessage.TYPE_DECODE
                        || action == DecodeMessage.TYPE_SEEK) && !skipDecode;
        OutputBuffer outputFrame = null;
        if (needDecode) {
            Logger.debug("VideoDecoderMC", "decode event, time: " + requestMs);
            ptsTracker.updateKeyPts(requestMs);
            ptsTracker.decideStrategy(pts);

            // try a few times to find frame
            for (int retryCount = 0; ; retryCount++) {
                // Each pass decides the strategy again and may move from SEEK to WAIT to IDLE
                // within one pass. Only IDLE tries to dequeue, so at most retry2 passes are made.
                if (retryCount >= retry2) {
                    Logger.debug("VideoDecoderMC", "not find buffer, precise pts: " + pts);
                    break;
                }
                if (!available) {
                    break;
                }
                // decode loop
                int strategy = ptsTracker.decideStrategy(pts);
                if (strategy == DecodeStrategy.StrategyState.SEEK) {
                    long seekPts = ptsTracker.getTargetPts();
                    Logger.info("VideoDecoderMC", "decode strategy seek, precisePts: " + pts + ", keyPts: " + seekPts
                            + " left: " + decodeController.getBufferStats().getStart()
                            + "  right: " + decodeController.getBufferStats().getEnd());
                    // Seeks the controller to the key pts plus 5 ms, then decides again so that a
                    // WAIT or IDLE result can act in the same pass.
                    decodeController.seekTo(seekPts + 5);
                    strategy = ptsTracker.decideStrategy(pts);
                }

                if (strategy == DecodeStrategy.StrategyState.WAIT) {
                    Logger.info("VideoDecoderMC", "decode strategy wait, targetTime: " + requestMs
                            + " left: " + decodeController.getBufferStats().getStart()
                            + "  right: " + decodeController.getBufferStats().getEnd());
                    // Asks the controller to play from backMargin ms before the target, bounded by
                    // waitTimeoutMs.
                    decodeController.setPlaybackRange(pts - ptsTracker.getBackMargin(), waitTimeoutMs);
                    strategy = ptsTracker.decideStrategy(pts);
                }

                if (strategy == DecodeStrategy.StrategyState.IDLE) {
                    Logger.info("VideoDecoderMC", "decode strategy idle, targetTime: " + requestMs
                            + " left: " + decodeController.getBufferStats().getStart()
                            + "  right: " + decodeController.getBufferStats().getEnd());
                    int backMargin = ptsTracker.getBackMargin();
                    // Dequeues up to twice in this pass. If both fail, the controller buffer is
                    // cleared and the thread sleeps sleepTime ms before the next pass.
                    outputFrame = decodeController.dequeueFrame(pts, backMargin);
                    if (outputFrame == null) {
                        outputFrame = decodeController.dequeueFrame(pts, backMargin);
                    }
                    if (outputFrame != null) {
                        Logger.debug("VideoDecoderMC", "decode find ! targetTime: "
                                + requestMs + ", precisePts: " + pts + ", retry count: " + retryCount);
                        break;
                    }
                    Logger.debug("VideoDecoderMC", "decode not find , retry count: " + retryCount);
                    decodeController.clearBuffer();
                    ObjectLock.sleep(sleepTime);
                }
            }
        }

        // Init events produce no output here; they are rendered below without calling the
        // listener.
        if (action != DecodeMessage.TYPE_INIT) {
            if (outputFrame != null) {
                Logger.info("VideoDecoderMC", "mc decode one frame cost :" + (System.currentTimeMillis() - startTime)
                        + " pts: " + outputFrame.getPts());
                renderFrame(outputFrame, true);
            } else if (skipDecode) {
                Logger.debug("VideoDecoderMC", "decode exist, no need decode!, targetTime: " + requestMs);
                ImageFrame existImage = decodeFrame();
                handleOutput(existImage);
            } else {
                // -100 means there is no ready frame. Otherwise the tracker's key pts is reset to
                // the frame still shown, and null goes to handleOutput to report the miss.
                long readyPts = getLastPts();
                if (readyPts != -100) {
                    ptsTracker.updateKeyPts(readyPts);
                }
                Logger.debug("VideoDecoderMC", "decode finally not find buffer!, targetTime: " + requestMs);
                handleOutput(null);
            }
        }

        // Completion: init dispatches code 1 after a silent render. A seek dispatches code 7 with
        // the shown pts only if a frame was found or reused. Any other event sets status 8.
        if (action == DecodeMessage.TYPE_INIT) {
            if (outputFrame != null) {
                renderFrame(outputFrame, false);
            }
            dispatchEvent("VideoDecoderMC", 1, 0);
        } else if (action == DecodeMessage.TYPE_SEEK) {
            if (outputFrame != null || skipDecode) {
                dispatchEvent("VideoDecoderMC", 7, ptsTracker.getLastPts());
            }
        } else {
            status = 8;
        }
        lockCompute = true;
    }

    @Override
    public void onError(app.codec.decoder.VideoDecoder2 p, DecodeError2 detail) {
        // Clearing available stops a running retry loop on its next pass and makes later seek
        // requests do nothing.
        available = false;
        handleError(detail);
    }

    public abstract void renderFrame(OutputBuffer frame, boolean callListener);

    public final void updateRetryCounts() {
        // For example, an async controller gets 5, 5 and 50 ms, while a synchronous one gets zero
        // sleeps and a zero wait timeout.
        if (decodeController.isAsync()) {
            retryCount2 = 5;
            idleRetryCount = 5;
            waitTimeoutMs = 50;
        } else {
            retryCount2 = 0;
            idleRetryCount = 0;
            waitTimeoutMs = 0;
        }
    }

    /**
     * Retry budget per event. In mode 2 it is 20, or 50 when looping or for a seek. Otherwise init
     * keeps 10, decode gets 3 (50 when looping), and a seek scales with the key-frame section
     * around pts, or gets 50 if that section is invalid.
     */
    public int computeRetryCount(int eventType, long pts) {
        int retryCount = 10;
        if (ptsTracker.getMode() == 2) {
            retryCount = 20;
            if (looping || eventType == DecodeMessage.TYPE_SEEK) {
                retryCount = 50;
            }
        } else {
            if (eventType == DecodeMessage.TYPE_INIT) {
                // to prepare decoder init
            } else if (eventType == DecodeMessage.TYPE_DECODE) {
                retryCount = !looping ? 3 : 50;
            } else if (eventType == DecodeMessage.TYPE_SEEK) {
                PtsRange range = timeline.findKeyPtsSection(pts);
                if (range.isValid()) {
                    // 15 retries per second of the range
                    float duration = range.getEnd() - range.getStart();
                    // 15 retries per second of section, clamped to 10..50. A 2000 ms section gives
                    // 30; 500 ms gives 7, raised to 10; 5000 ms gives 75, cut to 50.
                    retryCount = (int) ((duration / 1000.0f) * 15f);
                    Logger.info("VideoDecoderMC", "retryCount: " + retryCount);
                    retryCount = Math.max(Math.min(50, retryCount), 10);
                } else {
                    retryCount = 50;
                }
            }
        }
        Logger.info("VideoDecoderMC", "final retryCount: " + retryCount);
        return retryCount;
    }

    public void clearDecodeMessages() {
        // Init events are not removed, so a queued init still runs.
        renderer.removeMessages(DecodeMessage.TYPE_DECODE);
        renderer.removeMessages(DecodeMessage.TYPE_SEEK);
        renderer.removeMessages(DecodeMessage.TYPE_TASK);
    }

    @Override
    public void seek(long targetTime) {
        // paused is set by onLoopChanged(true), so requests made in that window are dropped.
        if (paused || !available) {
            Logger.warn("VideoDecoderMC", "decodeVideo return, isSeeking: "
                    + paused + ", mStatus: " + status);
            return;
        }
        int retryCount = computeRetryCount(DecodeMessage.TYPE_DECODE, targetTime);
        if (looping) {
            // Clearing lockCompute before sending means waitLastEvent cannot return before the
            // decode thread picks the event up. An argument of -1 waits with no time limit.
            lockCompute = false;
            DecodeMessage event = DecodeMessage.obtain();
            event.type = DecodeMessage.TYPE_DECODE;
            event.timeMs = targetTime;
            event.retryCount = retryCount;
            event.sleepMs = 30;
            sendDecodeMessage(event);
            waitLastEvent(-1);
        } else {
            // Non-looping requests replace any queued ones and return at once.
            clearDecodeMessages();
            DecodeMessage event = DecodeMessage.obtain();
            event.type = DecodeMessage.TYPE_DECODE;
            event.timeMs = targetTime;
            event.sleepMs = idleRetryCount;
            event.retryCount = retryCount;
            sendDecodeMessage(event);
        }
    }

    public void sendDecodeMessage(DecodeMessage decodeMessage) {
        Message msg = Message.obtain();
        msg.obj = decodeMessage;
        // what mirrors the event type so that clearDecodeMessages can remove queued events by
        // type.
        msg.what = decodeMessage.type;
        renderer.sendMessage(msg);
    }

    @Override
    public void onStart() {
        Logger.warn("VideoDecoderMC", "lifecycle-operation-destroy, self: " + hashCode());
        // Wakes any thread blocked in onLoopChanged's wait before teardown begins.
        synchronized (lock) {
            ObjectLock.notifyLock(lock);
        }
        // Status 6 makes the teardown below run only once; later calls only repeat the wake-up.
        if (status == 6) {
            return;
        }
        started = false;
        available = false;
        status = 6;
        clearDecodeMessages();
        lockCompute = true;
        if (renderer != null) {
            renderer.quit();
        }

        if (decodeController != null) {
            decodeController.release();
        }

        releaseBuffers();
        releaseListeners();
        outputListener = null;
    }

    public void waitLastEvent(int maxValue) {
        // waits until the running decode event finishes, the decoder is destroyed, EOS is reached or maxValue ms pass
        if (lockCompute) {
            return;
        }
        // Polls about every 1 ms, and t counts polls, so maxValue is only an approximate limit in
        // ms. A maxValue of 0 or less never times out.
        long t = 0;
        boolean isWait = !lockCompute;
        while (isWait) {
            if (status == 6) {
                Logger.info("VideoDecoderMC", "wait decodeEnd Destroyed");
                break;
            }
            if (decodeController.isEndOfStream()) {
                Logger.info("VideoDecoderMC", " Decode EOS");
                break;
            }
            isWait = !lockCompute;

            ObjectLock.sleep(1L);
            t += 1;
            if (maxValue > 0 && t >= maxValue) {
                isWait = false;
            }
        }
        Logger.notice("VideoDecoderMC", "wait Last Event Finish sync, cost: " + t + "ms");
    }

    @Override
    public void onLoopChanged(boolean looping) {
        if (!available) return;
        Logger.verbose("VideoDecoderMC", "hold seek: " + looping);
        // While paused, seek ignores requests.
        if (looping) {
            paused = true;
        } else {
            long startTime = System.currentTimeMillis();
            // Runs on the decode thread after every event queued before it.
            Runnable waitFinish = new Runnable() {
                @Override
                public void run() {
                    if (rotation == 0) {
                        synchronized (lock) {
                            ObjectLock.notifyLock(lock);
                        }
                    } else {
                        // In the non-blocking path, seek finish is reported only if the shown pts
                        // still matches the last onSeek target.
                        if (ptsTracker.getLastPts() != lastPts) {
                            return;
                        }
                        Logger.notice("VideoDecoderMC", "wait Last Event Finish, cost: " + (System.currentTimeMillis() - startTime) + "ms");
                        notifySeekFinish(ptsTracker.getLastPts());
                    }
                }
            };
            DecodeMessage event = DecodeMessage.obtain();
            event.type = DecodeMessage.TYPE_TASK;
            event.task = waitFinish;
            if (rotation == 0) {
                // The event is sent while this thread holds lock, so the runnable's own
                // synchronized block cannot notify before this thread reaches waitLock. The caller
                // then waits up to 1000 ms and reports seek finish itself.
                synchronized (lock) {
                    sendDecodeMessage(event);
                    ObjectLock.waitLock(lock, 1000L);
                }
                Logger.notice("VideoDecoderMC", "wait Last Event Finish, cost: " + (System.currentTimeMillis() - startTime) + "ms");
                notifySeekFinish(ptsTracker.getLastPts());
            } else {
                sendDecodeMessage(event);
            }
            paused = false;
        }
    }

    @Override
    public boolean needsRefresh() {
        return decodeController != null && decodeController.isInputEnded();
    }

    @Override
    public boolean isStarted() {
        return decodeController != null && decodeController.isReady() && started;
    }

    public static final class DecodeHandlerCallback implements FrameRenderer.MessageCallback {

        public WeakReference<BaseVideoDecoder> decoderRef;

        public DecodeHandlerCallback(WeakReference<BaseVideoDecoder> decoder) {
            this.decoderRef = decoder;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            BaseVideoDecoder decoder = decoderRef.get();
            if (decoder != null) {
                decoder.handleDecodeMessage(msg);
            }
        }

    }

}
