/*
 * Runs decoding in callback mode: the codec wrapper reports free input buffers and filled output
 * buffers through Callback2. Free input indices are posted as message 1000 to a pooled handler
 * thread, which fills them from frameFeeder while holding lock. Filled output buffers go straight
 * to frameBuffer on the callback thread. The started flag gates both callbacks: start sets it, and
 * seekTo clears it while flushing and sets it again through a runnable posted to the codec.
 * release tears down the codec and feeder, drops queued input messages and quits the handler
 * thread.
 */
package app.codec.decoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Message;

import app.log2.Logger;

import handler.FrameRenderer;
import handler.HandlerThreadPool;

import java.lang.ref.WeakReference;

import app.codec.BaseCodec;
import error.DecodeError;
import errors.DecodeError2;

public class AsyncVideoDecoder extends VideoDecoder2 implements BaseCodec.Callback2 {
    /**
     * Used only as a monitor. seekTo and handleInputBuffer both lock it, so feeding an input
     * buffer cannot overlap a flush.
     */
    public final byte[] lock = new byte[0];
    /**
     * It is volatile because it is written by start, seekTo and the posted runnable, and read
     * inside codec callbacks.
     */
    public volatile boolean started = false;
    public FrameRenderer messageQueue;

    public AsyncVideoDecoder(Context context, int mediaType) {
        super(context, mediaType);
        codec = BaseCodec.create(this.context, true);
        codec.setCallback(this);
        initMessageQueue();
    }

    public final void initMessageQueue() {
        messageQueue = HandlerThreadPool.getInstance().obtain("decode-BufferEnqueuer");
        // The callback holds the decoder through a weak reference, so the pooled thread does not
        // keep a released decoder reachable.
        messageQueue.setMessageCallback(new MessageHandler(new WeakReference<>(this)));
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean start() {
        if (!mediaSource.isPrepared()) {
            return false;
        }
        try {
            // started is set before the codec starts, so buffer callbacks that arrive at once are
            // not dropped as "not start".
            started = true;
            final MediaFormat format = mediaSource.getMediaFormat();
            codec.prepare(format);
            codec.start();
        } catch (Exception e) {
            // On failure the decoder is marked stopped, which makes start return false and makes
            // later input callbacks return early. The listener receives START_FAILED.
            stopped = true;
            notifyListener(DecodeError.START_FAILED);
        }
        return !stopped;
    }

    @Override
    public void onOutputBuffer(int inputIndex, MediaCodec.BufferInfo buffer_info) {
        if (codec.getCodec() == null) {
            return;
        }
        if (!started) {
            Logger.warn("VideoDecodeCoreMCAsync", "onOutputBufferAvailable, not start!");
            return;
        }
        handleOutputBuffer(inputIndex, buffer_info);
    }

    @Override
    public void onInputBuffer(int outputIndex) {
        // Only the input path checks stopped. Output still drains after release begins, as long as
        // the codec object exists.
        if (codec.getCodec() == null || stopped) {
            return;
        }
        if (!started) {
            Logger.warn("VideoDecodeCoreMCAsync", "onInputBufferAvailable, not start!");
            return;
        }
        // Feeding is moved to the handler thread instead of running on the codec callback thread.
        postInputBuffer(outputIndex);
    }

    @Override
    public void onError(DecodeError2 error) {
        notifyListener(error);
    }

    @Override
    public void release() {
        // stopped is set first, so input callbacks that arrive during teardown are ignored.
        stopped = true;
        codec.stop2();
        frameFeeder.stop();
        // Queued input indices are discarded before the thread quits, so none is handled against a
        // stopped codec.
        messageQueue.removeMessages(1000);
        messageQueue.quit();
        mediaSource.release();
        codec.onReset();
        frameBuffer.reset();
    }

    @Override
    public boolean isEndOfStream() {
        // This is true only once the end-of-stream flag is set and every decoded frame has been
        // taken. A null frameBuffer reads as not ended.
        return frameBuffer != null && frameBuffer.isEndOfStream() && frameBuffer.isEmpty();
    }

    @Override
    public void seekTo(long timestamp) {
        // The seek is skipped silently before the source and codec are ready, and for negative
        // targets.
        if (!isReady() || timestamp < 0) {
            return;
        }
        synchronized (lock) {
            try {
                // started is cleared first, so any callbacks that arrive during the flush return
                // early instead of feeding or queuing stale buffers.
                started = false;
                // Input indices queued before the flush would refer to buffers that the flush
                // invalidates.
                messageQueue.removeMessages(1000);
                codec.flushCodec();
                frameBuffer.flush();
                // Both ends of the range are set to the target; seekTo(5000) gives 5000..5000.
                frameBuffer.updatePtsRange(timestamp, timestamp);
                frameBuffer.setEndOfStream(false);
                frameFeeder.seek(timestamp);
                // started is turned back on by a runnable given to codec.post and not inline, so
                // callbacks stay ignored until that runnable runs.
                codec.post(new Runnable() {
                    @Override
                    public void run() {
                        started = true;
                    }
                });
            } catch (Exception e) {
                Logger.warn("VideoDecodeCoreMCAsync", "seekTo: " + e.toString());
            }
        }
    }

    // message 1000 carries the index of an input buffer to fill
    public final void postInputBuffer(int dequeueIndex) {
        Message msg = messageQueue.obtainMessage();
        msg.what = 1000;
        // arg1 carries the input buffer index to handleMessage.
        msg.arg1 = dequeueIndex;
        messageQueue.sendMessage(msg);
    }

    public final void handleInputBuffer(int dequeueIndex) {
        synchronized (lock) {
            try {
                frameFeeder.feedInput(codec.getCodec(), dequeueIndex);
            } catch (Exception e) {
                Logger.warn("VideoDecodeCoreMCAsync", "handleInputBuffer: " + e.toString());
            }
        }
    }

    public final void handleOutputBuffer(int outputIndex, MediaCodec.BufferInfo info) {
        try {
            frameBuffer.onOutputBuffer(codec.getCodec(), outputIndex, info);
        } catch (Exception e) {
            Logger.warn("VideoDecodeCoreMCAsync", "handleOutputBuffer: " + e.toString());
        }
    }

    public final void handleMessage(Message msg) {
        // Messages with any other code are ignored.
        if (msg.what == 1000) {
            final int dequeueIndex = msg.arg1;
            MediaCodec codec = this.codec.getCodec();
            // If the codec is already gone, for example after release, the index is dropped.
            if (codec == null) {
                return;
            }
            handleInputBuffer(dequeueIndex);
        }
    }

    /**
     * This bridges handler messages to the decoder. If the decoder has been collected, the message
     * is discarded.
     */
    public static final class MessageHandler implements FrameRenderer.MessageCallback {
        public WeakReference<AsyncVideoDecoder> owner;

        public MessageHandler(WeakReference<AsyncVideoDecoder> owner) {
            this.owner = owner;
        }

        @Override
        public void onMessage(Message msg) {
            if (msg == null) {
                return;
            }
            final AsyncVideoDecoder decoder = owner.get();
            if (null != decoder) {
                decoder.handleMessage(msg);
            }
        }
    }
}
