/*
 * Wraps an encoder from CodecFactory and forwards its callbacks to a single EncodeListener. The
 * instance registers itself as both event and result listener in initEncoder. The control methods
 * pass straight through to that encoder. setEncodeParam must run before the encoder stops, because
 * onStop reads the save path from the stored parameters. cancel sets a flag that stops the
 * saved-file report for this instance.
 */
package com.cydelor.slideplayersdk.engine;

import android.content.Context;

import media.codec.BaseLayer;
import com.cydelor.codecsdk.base.param.EncodeParam;
import app.codec2.CodecFactory;
import frame.buffer.Frame;
import errors.DecodeError2;

public final class EncodeEngine
        implements BaseLayer.EncodeResultListener, BaseLayer.EncodeEventListener {

    public BaseLayer encoder;
    public final Context appContext;

    public EncodeParam encodeParam;
    public EncodeListener listener;
    /**
     * Set only by cancel and cleared nowhere in this class. Once an instance is cancelled, it
     * never reports a saved file again.
     */
    public boolean cancelled = false;

    public EncodeEngine(Context context, int type) {
        appContext = context.getApplicationContext();
        initEncoder(type);
    }

    /**
     * Replaces the current encoder and attaches this instance to the new one, so callbacks from it
     * reach the same listener.
     */
    public final void initEncoder(int workType) {
        encoder = CodecFactory.createAutoEncodeController(appContext, workType);
        encoder.setEventListener(this);
        encoder.setResultListener(this);
    }

    /**
     * Each callback checks the listener for null, so events that arrive before setListener are
     * dropped.
     */
    @Override
    public void onStart(BaseLayer controller) {
        if (listener != null) {
            listener.onSaveComplete(this);
        }
    }

    @Override
    public void onControllerFailed(BaseLayer controller, DecodeError2 error) {
        if (listener != null) {
            listener.onStateChange(this, error.code);
        }
    }

    @Override
    public void onProgress(BaseLayer controller, long ptsTime) {
        // The long timestamp is widened to the listener's float progress parameter.
        if (listener != null) {
            listener.onProgress(this, ptsTime);
        }
    }

    @Override
    public void onStop(BaseLayer controller) {
        // Reports the path only when not cancelled; encodeParam must be set by then, or reading
        // savePath fails.
        if (listener != null && !cancelled) {
            listener.onFileSaved(this, encodeParam.savePath);
        }
    }

    @Override
    public void onFinish(BaseLayer controller) {
        if (listener != null) {
            listener.onEncodeFinish(this);
        }
    }

    @Override
    public void onError(BaseLayer controller, DecodeError2 error) {
        if (listener != null) {
            // Passes the error's code and message through unchanged.
            listener.onError(this, error.code, error.message);
        }
    }

    /**
     * The parameters are kept here as well as passed to the encoder, because onStop needs savePath
     * later.
     */
    public void setEncodeParam(EncodeParam encodeParam) {
        this.encodeParam = encodeParam;
        encoder.setEncodeParam(encodeParam);
    }

    public void setListener(EncodeListener listener) {
        this.listener = listener;
    }

    public boolean isSupported(Frame frame) {
        return encoder.isSupported(frame);
    }

    public void cancel() {
        // The flag is set before the encoder is told to cancel, so a stop callback raised while
        // cancelling already sees it.
        cancelled = true;
        if (encoder != null) {
            encoder.cancel();
        }
    }

    public void pauseEncode() {
        if (encoder != null) {
            encoder.pause();
        }
    }

    public int getState() {
        return encoder.getState();
    }

    public void startEncode() {
        encoder.start();
    }

    public void flush() {
        encoder.flush();
    }

    public void stopEncode() {
        encoder.stop();
    }

    public void release() {
        encoder.release();
    }

    /**
     * Callbacks for encoding events; each one passes this engine as the first argument.
     */
    public interface EncodeListener {
        void onStateChange(EncodeEngine controller, int state);

        void onProgress(EncodeEngine controller, float progress);

        void onError(EncodeEngine controller, int err, String errMsg);

        void onSaveComplete(EncodeEngine controller);

        void onEncodeFinish(EncodeEngine controller);

        void onFileSaved(EncodeEngine controller, String filePath);
    }
}
