/*
 * Decodes with a pooled MediaCodec in synchronous mode, polling it from two renderer threads.
 * start configures and starts the codec, clears both done flags and posts one message to each
 * thread. Each message then runs a loop on that thread: it dequeues with a 1000 µs timeout, hands
 * ready indices to Callback2 and sleeps 5 ms when nothing is ready. The loops hold their threads
 * until stop2 sets the flags. Both handlers reach the decoder through weak references.
 */
package app.codec;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Message;

import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;

import handler.FrameRenderer;
import handler.HandlerThreadPool;

import app.log2.Logger;

import media.ObjectLock;

import java.io.IOException;
import java.lang.ref.WeakReference;

@Deprecated
public class AsyncCodecDecoder extends BaseCodec {
    private static final String TAG = "AsyncMediaCodecImpl";

    public final FrameRenderer inputHandler;
    public final FrameRenderer outputHandler;
    /**
     * Volatile so the polling loops on other threads see the writes made by stop2 and start.
     */
    public volatile boolean inputDone = false;
    public volatile boolean outputDone = false;

    public AsyncCodecDecoder(Context context) {
        super(context);

        inputHandler = HandlerThreadPool.getInstance().createRenderer("decode-core-inputBuffer");
        // Both renderers get their own HandlerCallback; the message's what value decides which
        // loop runs.
        inputHandler.setMessageCallback(new HandlerCallback(new WeakReference<>(this)));

        outputHandler = HandlerThreadPool.getInstance().createRenderer("decode-core-outputBuffer");
        outputHandler.setMessageCallback(new HandlerCallback(new WeakReference<>(this)));
    }

    @Override
    public void onReset() {
        // The done flags are left alone, so the polling loops keep running until stop2 is called.
        releaseCodec();
    }

    @Override
    public void prepare(MediaFormat format) throws IOException {
        this.inputFormat = format;
        String mime = this.inputFormat.getString(MediaFormat.KEY_MIME);
        initCodec(inputFormat);
    }

    @Override
    public void start() throws MediaCodecConfigException {
        try {
            applySizeHints();
            mediaCodec.configure(inputFormat, outputSurface, null, 0);
            mediaCodec.start();
        } catch (Exception e) {
            throw new MediaCodecConfigException(e.toString());
        }

        // Cleared only after a successful start, so a decoder stopped by stop2 can be started
        // again; if configure fails, no loops are scheduled.
        inputDone = false;
        outputDone = false;
        scheduleLoops();
    }

    @Override
    public void post(Runnable runnable) {
        // Runs the runnable at once on the caller's thread.
        if (runnable != null) {
            runnable.run();
        }
    }

    public static final class HandlerCallback implements FrameRenderer.MessageCallback {
        public WeakReference<AsyncCodecDecoder> decoderRef;

        public HandlerCallback(WeakReference<AsyncCodecDecoder> decoder) {
            decoderRef = decoder;
        }

        @Override
        public void onMessage(Message msg) {
            if (msg == null) {
                return;
            }

            AsyncCodecDecoder decoder = decoderRef.get();
            if (decoder == null) {
                return;
            }

            AsyncCodecDecoder.handleMessage(decoder, msg);
        }
    }

    public static void handleMessage(AsyncCodecDecoder asyncCodecDecoder, Message msg) {
        asyncCodecDecoder.dispatchMessage(msg);
    }

    @Override
    public void stop2() {
        // Setting the flags is what ends the loops; each loop occupies its thread, so a queued
        // message could not interrupt it.
        inputDone = true;
        outputDone = true;
        inputHandler.clearMessages();
    }

    private static final int MSG_PUMP_CODEC_INPUT = -2000;
    private static final int MSG_PUMP_CODEC_OUTPUT = -3000;

    public final void scheduleLoops() {
        // One message per thread is enough, because each handler runs a loop that lasts until its
        // flag is set.
        inputHandler.sendEmptyMessage(MSG_PUMP_CODEC_INPUT);
        outputHandler.sendEmptyMessage(MSG_PUMP_CODEC_OUTPUT);
    }

    public final void dispatchMessage(Message message) {
        int what = message.what;
        if (what == MSG_PUMP_CODEC_INPUT) {
            pumpInputBuffers();
        }

        if (what == MSG_PUMP_CODEC_OUTPUT) {
            pumpOutputBuffers();
        }
    }

    public void notifyInputAvailable(int inputBufferIndex) {
        if (callback != null) {
            callback.onInputBuffer(inputBufferIndex);
        }
    }

    public void notifyOutputAvailable(int outputBufferIndex, MediaCodec.BufferInfo bufferInfo) {
        if (callback != null) {
            callback.onOutputBuffer(outputBufferIndex, bufferInfo);
        }
    }

    public final void pumpInputBuffers() {
        while (!inputDone) {
            try {
                // The timeout is in microseconds, so each call waits at most 1 ms; a negative
                // index means no buffer is free yet.
                int inputBufferIndex = mediaCodec.dequeueInputBuffer(1000);
                boolean hasInBuffer = (inputBufferIndex >= 0);
                Logger.debug(TAG, "inputBufferIndex: " + inputBufferIndex);
                if (hasInBuffer) {
                    // The Callback2 owns the index from here on and must queue it back to the
                    // codec.
                    notifyInputAvailable(inputBufferIndex);
                } else {
                    ObjectLock.sleep(5); // 无buffer
                }
            } catch (Exception e) {
                // Errors are logged and the loop backs off before continuing, so it ends only when
                // inputDone is set.
                Logger.error(TAG, e.toString());
                try {
                    ObjectLock.sleep(5);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public final void pumpOutputBuffers() {
        while (!outputDone) {
            try {
                // A fresh BufferInfo per iteration, so the callback may keep the one it receives.
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                boolean hasOutBuffer = false;
                int outputBufferIndex = mediaCodec.dequeueOutputBuffer(info, 1000);
                // Only the three INFO constants count as no buffer; any other value is passed on
                // as a buffer index.
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    Logger.warn(TAG, "no output from decoder available");
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Logger.warn(TAG, "decoder output buffers changed");
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Synchronous mode has no format callback, so the new format is read from the
                    // codec here.
                    outputFormat = mediaCodec.getOutputFormat();
                    Logger.warn(TAG, "decoder output format changed: " + outputFormat);
                } else {
                    hasOutBuffer = true;
                }
                Logger.debug(TAG, "outputBufferIndex: " + outputBufferIndex);
                if (hasOutBuffer) {
                    notifyOutputAvailable(outputBufferIndex, info);
                } else {
                    ObjectLock.sleep(5); // 无buffer
                }
            } catch (Exception e) {
                Logger.error(TAG, e.toString());
                ObjectLock.sleep(5);
            }
        }
    }
}
