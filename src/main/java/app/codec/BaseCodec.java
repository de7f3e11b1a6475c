/*
 * Shared base for the decoder variants. It holds the formats, the surface, the pooled codec and
 * the Callback2 listener, and chooses which subclass to build. In the subclasses, prepare gets a
 * codec from CodecManager through initCodec, and start applies size hints, configures the codec
 * and starts it. onReset hands the codec back through releaseCodec.
 */
package app.codec;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;

import codec.pool.CodecKey;
import codec.pool.CodecManager;
import codec.pool.PooledCodec;

import app.log2.Logger;

import media.HardwareSupport;

import errors.DecodeError2;

import java.io.IOException;

public abstract class BaseCodec {
    protected final static String TAG = "BufferAvailableCallback";

    public MediaFormat inputFormat;
    public MediaFormat outputFormat;
    public Surface outputSurface;

    public Context context;

    public MediaCodec mediaCodec;
    public PooledCodec codecAdapter;
    public Callback2 callback;

    /**
     * The implementation receives the indices of ready input and output buffers and acts on them
     * through getCodec(); decode failures arrive as DecodeError2.
     */
    public interface Callback2 {
        void onInputBuffer(int inputBufferIndex);

        void onOutputBuffer(int outputBufferIndex, MediaCodec.BufferInfo bufferInfo);

        void onError(DecodeError2 decodeError2);
    }

    public BaseCodec(Context context) {
        // Keeps the application context, so a decoder never holds an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only supportAsync on API 21+ yields the callback decoder. For example, supportAsync true on
     * API 19 falls through to the polling AsyncCodecDecoder, as does any false value.
     */
    public static BaseCodec create(Context context, boolean supportAsync) {
        if (supportAsync) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                return new AsyncCallbackDecoder(context);
            }
            return new AsyncCodecDecoder(context);
        }
        return new AsyncCodecDecoder(context);
    }

    public static BaseCodec createFallback(Context context) {
        return new SyncDecoder(context);
    }

    /**
     * Changes inputFormat in place, so it must run before configure. Width and height become
     * 300x300 only when the hardware check asks for it, and the frame rate is always set to 1.
     */
    public void applySizeHints() {
        if (HardwareSupport.needsSmallSize(context)) {
            inputFormat.setInteger(MediaFormat.KEY_WIDTH, 300);
            inputFormat.setInteger(MediaFormat.KEY_HEIGHT, 300);
        }
        inputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 1);
    }

    public void initCodec(MediaFormat format) throws IOException {
        // The pool key is built with zeros and only the MIME type set. A null from the pool is
        // turned into an IOException, so mediaCodec is left unchanged on failure.
        CodecKey codecKey = new CodecKey(0, 0);
        codecKey.setMimeType(format.getString(MediaFormat.KEY_MIME));
        codecAdapter = CodecManager.getInstance().getCodec(codecKey);
        if (codecAdapter == null) {
            throw new IOException("codec can't find");
        }
        mediaCodec = codecAdapter.getCodec();
    }

    public void flushCodec() {
        if (mediaCodec != null) {
            try {
                mediaCodec.flush();
            } catch (Exception e) {
                Logger.info(TAG, "flush exception: " + e.getMessage());
            }
        }
    }

    public MediaCodec getCodec() {
        return mediaCodec;
    }

    public boolean isCodecReady() {
        return mediaCodec != null;
    }

    public void releaseCodec() {
        if (codecAdapter != null) {
            Logger.warn(TAG, "release: " + codecAdapter.getStatus());
            try {
                // When the status is -2, the codec is neither reset nor returned.
                if (codecAdapter.getStatus() != -2) {
                    // MediaCodec.reset exists from API 21; older releases stop the codec instead
                    // before returning it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        long ts = System.currentTimeMillis();
                        codecAdapter.getCodec().reset();
                        Logger.warn(TAG, "codec reset cost : " + (System.currentTimeMillis() - ts));
                    } else {
                        codecAdapter.getCodec().stop();
                    }
                    CodecManager.getInstance().returnCodec(codecAdapter);
                }
            } catch (Exception e) {
                // If reset, stop or the return throws, the codec is released through the manager
                // rather than pooled.
                Logger.error(TAG, "mediaCodecAdapter return to pool fail: " + e.toString());
                CodecManager.getInstance().releaseCodec(codecAdapter);
            }
        }
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public void setSurface(Surface surface) {
        outputSurface = surface;
    }

    public abstract void stop2();

    public abstract void onReset();

    public abstract void prepare(MediaFormat format) throws IOException;
    public abstract void start() throws MediaCodecConfigException;
    /**
     * By default post drops the runnable; subclasses decide on which thread it runs.
     */
    public void post(Runnable runnable) {
    }
}
