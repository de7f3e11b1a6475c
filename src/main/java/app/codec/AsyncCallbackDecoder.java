/*
 * Drives a pooled MediaCodec in asynchronous callback mode, with one renderer thread carrying
 * codec initialisation, posted start work and, on API 23 and up, the codec callbacks. On API 23
 * and up, prepare gets the codec on the caller's thread. Below API 23, prepare runs initCodec on
 * the renderer thread and blocks the caller on lock until callbackDone is set, then rethrows any
 * IOException. start registers MediaCallback, then configures and starts the codec. MediaCallback
 * forwards buffer indices and errors to the Callback2 held by BaseCodec.
 */
package app.codec;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Message;

import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;

import handler.FrameRenderer;
import handler.HandlerThreadPool;

import app.log2.Logger;

import media.ObjectLock;

import error.DecodeError;
import errors.DecodeError2;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class AsyncCallbackDecoder extends BaseCodec {
    private static final String TAG_CB = "AsyncMediaCodecImplCB";

    /**
     * Zero-length array used only as a monitor: prepare waits on it and the init runnable notifies
     * it.
     */
    public final byte[] lock = new byte[0];
    /**
     * Written by the renderer thread and read by the waiting caller, so it must be volatile; it is
     * reset to false before every pre-23 prepare.
     */
    public volatile boolean callbackDone = false;
    public final MediaCallback mediaCallback = new MediaCallback();
    /**
     * Single thread named decode-core-callback; both message kinds and the API 23+ codec callbacks
     * run on it in queue order.
     */
    public final FrameRenderer callbackHandler;

    public AsyncCallbackDecoder(Context context) {
        super(context);

        callbackHandler = HandlerThreadPool.getInstance().createRenderer("decode-core-callback");
        // The weak reference keeps the renderer from holding the decoder; once the decoder is
        // collected, incoming messages are dropped.
        callbackHandler.setMessageCallback(new CallbackHandler(new WeakReference<>(this)));
    }

    @Override
    public void onReset() {
        // Pending renderer messages are cleared first, then the codec goes back to the pool.
        callbackHandler.clearMessages();
        releaseCodec();
    }

    @Override
    public void prepare(MediaFormat format) throws IOException {
        this.inputFormat = format;
        String mime = this.inputFormat.getString(MediaFormat.KEY_MIME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initCodec(format);
        } else {
            // Must be cleared before the message is sent, or a flag left true by an earlier
            // prepare would end the wait at once.
            callbackDone = false;
            final MediaFormat finalFormat = format;
            // One-element array lets the anonymous runnable hand its IOException back to the
            // blocked caller.
            final IOException[] initError = new IOException[1];
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        initCodec(finalFormat);
                    } catch (IOException e) {
                        initError[0] = e;
                    }
                    // The flag is set before notifying, and the waiter tests it while holding
                    // lock, so a notify that lands before the wait starts is not lost.
                    callbackDone = true;
                    synchronized (lock) {
                        ObjectLock.notifyLock(lock);
                    }
                }
            };

            Message msg = callbackHandler.obtainMessage();
            msg.what = MSG_INIT_MEDIA_CODEC;
            msg.obj = runnable;
            callbackHandler.sendMessage(msg);

            synchronized (this.lock) {
                // Looping on the flag also absorbs spurious wakeups.
                while (!callbackDone) {
                    ObjectLock.waitLock(this.lock, 0);
                }
            }
            // Rethrowing here makes prepare fail on the caller's thread, as it does on API 23+.
            if (initError[0] != null) {
                throw initError[0];
            }
        }
    }

    @Override
    public void start() throws MediaCodecConfigException {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setCallback with a Handler exists only from API 23; older releases use the
                // overload without one.
                mediaCodec.setCallback(mediaCallback, callbackHandler.getHandler());
            } else {
                mediaCodec.setCallback(mediaCallback);
            }
            applySizeHints();
            // In asynchronous mode, setCallback has to come before configure. applySizeHints runs
            // just before, so configure sees the changed format.
            mediaCodec.configure(inputFormat, outputSurface, null, 0);
            mediaCodec.start();
        } catch (Exception e) {
            // Only the cause's toString survives; the original exception is not chained.
            throw new MediaCodecConfigException(e.toString());
        }
    }

    @Override
    public void post(Runnable runnable) {
        // dispatchMessage later starts the codec on the renderer thread, then runs this runnable.
        Message msg = callbackHandler.obtainMessage();
        msg.what = MSG_CODEC_START;
        msg.obj = runnable;
        callbackHandler.sendMessage(msg);
    }

    public class MediaCallback extends MediaCodec.Callback {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            if (callback != null) {
                callback.onInputBuffer(index);
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index,
                MediaCodec.BufferInfo info) {
            if (callback != null) {
                callback.onOutputBuffer(index, info);
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            // Errors whose text contains this literal code are dropped; every other error becomes
            // CODEC_ERROR, and only when a callback is set.
            if (callback != null && !e.toString().contains("0xffffffed")) {
                DecodeError2 error = DecodeError.CODEC_ERROR;
                callback.onError(error);
            }
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            // Only the field is updated; Callback2 is not told of the new format.
            outputFormat = format;
            Logger.info(TAG_CB, "async decode; format changed: " + format.toString());
        }
    }

    /**
     * Negative what values set these messages apart on this renderer's queue.
     */
    private final static int MSG_INIT_MEDIA_CODEC = -1000;
    private final static int MSG_CODEC_START = -1001;

    public static final class CallbackHandler implements FrameRenderer.MessageCallback {
        public WeakReference<AsyncCallbackDecoder> decoderRef;

        public CallbackHandler(WeakReference<AsyncCallbackDecoder> decoder) {
            decoderRef = decoder;
        }

        @Override
        public void onMessage(Message msg) {
            if (msg == null) {
                return;
            }

            AsyncCallbackDecoder decoder = decoderRef.get();
            if (decoder == null) {
                return;
            }

            AsyncCallbackDecoder.handleMessage(decoder, msg);
        }
    }

    public static void handleMessage(AsyncCallbackDecoder asyncCallbackDecoder, Message msg) {
        asyncCallbackDecoder.dispatchMessage(msg);
    }

    public final void dispatchMessage(Message msg) {
        int what = msg.what;
        // Two independent checks; a message with any other what value does nothing.
        if (what == MSG_INIT_MEDIA_CODEC) {
            Runnable runnable = (Runnable) msg.obj;
            if (runnable != null) {
                runnable.run();
            }
        }

        if (what == MSG_CODEC_START) {
            try {
                // If start or the runnable throws, the failure is reported as CODEC_ERROR rather
                // than propagated.
                mediaCodec.start();

                Runnable runnable = (Runnable) msg.obj;
                if (runnable != null) {
                    runnable.run();
                }
            } catch (Exception e) {
                if (callback != null) {
                    DecodeError2 error = DecodeError.CODEC_ERROR;
                    callback.onError(error);
                }
            }
        }
    }

    @Override
    public void stop2() {
        // Nothing
    }
}
