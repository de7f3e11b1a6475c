/*
 * Wraps a MediaCodec in asynchronous mode as a base for concrete encoders, which supply codec
 * setup, the input-filling step and a name. Producers call feedInput to place buffers on a
 * two-slot blocking queue; the codec's input callback drains it through fillInputBuffer on the
 * handler thread, and the output callback hands encoded data to the EncoderListener. started,
 * running, failed and flushing are shared between the caller's thread and the handler thread.
 * release() tears the pipeline down in order: flush, stop the thread, then stop and free the
 * codec.
 */
package encode;

import app.log.LogDispatcher;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import com.cydalin.core.av.exception.MediaCodecException;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MediaEncoder {
    public MediaFormat format;
    public final String mimeType;
    public final EncoderListener listener;
    public MediaCodec codec;
    public MediaCodec.Callback callback = new MediaCodec.Callback() {

        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            // After release() sets flushing, pending callbacks return without touching a codec
            // that is being flushed or freed.
            if (flushing) {
                return;
            }
            try {
                fillInputBuffer(codec, index);
            } catch (Exception e) {
                LogDispatcher.error(getEncoderName(), "onInputBufferAvailable: " + e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            try{
                if (flushing) {
                    return;
                }

                ByteBuffer buffer = MediaEncoder.this.codec.getOutputBuffer(index);
                // drop Config frames...
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }

                if (buffer != null && info.size > 0) {
                    // The buffer still belongs to the codec and is released right after this call
                    // returns, so a listener that keeps the data must copy it first, for example
                    // with copyBuffer and copyBufferInfo.
                    listener.onMediaEncoded(MediaEncoder.this, info, buffer);
                }

                MediaEncoder.this.codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    listener.onMediaEndOfStream(MediaEncoder.this);
                }
            }catch (Exception e){
                LogDispatcher.error(getEncoderName(), "onOutputBufferAvailable: " + e.getMessage());
                e.printStackTrace();
            }

        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            LogDispatcher.error("onError", e.getDiagnosticInfo());
            // failed is set before the listener is told, so isFailed() already returns true inside
            // its onError.
            failed = true;
            listener.onError(MediaEncoder.this, e);
        }

        @Override
        public void onOutputFormatChanged(final MediaCodec codec, final MediaFormat fmt) {
            LogDispatcher.debug("### onOutputFormatChanged", "format " + fmt);
            format = fmt;
            listener.onMediaOutputFormatChanged(MediaEncoder.this, fmt);
        }
    };
    public Handler handler;
    public HandlerThread handlerThread;
    /**
     * Capacity two: feedInput blocks once two buffers are waiting for the codec.
     */
    public final ArrayBlockingQueue<ByteBuffer> inputQueue = new ArrayBlockingQueue<>(2);
    public volatile boolean started = false;
    public AtomicBoolean running = new AtomicBoolean(false);
    public boolean failed = false;
    /**
     * Marked volatile because release() writes it on the caller's thread while callbacks read it
     * on the handler thread.
     */
    public volatile boolean flushing = false;

    public MediaEncoder(String mimeType, EncoderListener listener) {
        this.mimeType = mimeType;
        this.listener = listener;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    }

    public static MediaCodec.BufferInfo copyBufferInfo(final MediaCodec.BufferInfo src) {
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.presentationTimeUs = src.presentationTimeUs;
        info.flags = src.flags;
        info.size = src.size;
        info.offset = src.offset;
        return info;
    }

    public static ByteBuffer copyBuffer(final ByteBuffer src) {
        // The capacity is the source's remaining byte count, copying starts at the source's
        // position, and the source's position ends up at its limit.
        final ByteBuffer dst = ByteBuffer.allocateDirect(src.remaining());
        dst.put(src);
        dst.rewind();
        return dst;
    }

    public void stopEncoderIf(boolean doStopEncoder) throws MediaCodecException {
        if (started && codec != null && doStopEncoder) {
            startEncoder();
        }
    }

    public int feedInput(ByteBuffer audioBuffer, long presentationTimeUs) throws MediaCodecException {
        // Rejects input before start() and after release(), which sets codec to null;
        // stopEncoder() also clears started.
        if (!started || codec == null) {
            throw new MediaCodecException("Encoder is NOT started");
        }

        if (audioBuffer.remaining() > 0) {
            try {
                // The reference is queued without copying, so the caller must not reuse the buffer
                // until fillInputBuffer has consumed it.
                inputQueue.put(audioBuffer);
                return audioBuffer.remaining();
            } catch (InterruptedException e) {
                LogDispatcher.debug("error", e.toString());
                Thread.currentThread().interrupt();
                return 0;
            }
        } else {
            return 0;
        }
    }

    public abstract String getEncoderName();

    public abstract void fillInputBuffer(MediaCodec codec, int inputIndex);

    public boolean isFailed() {
        return failed;
    }

    public abstract void startEncoder() throws MediaCodecException;

    public void release() {
        // Cleanup HandlerThread first
        if (handlerThread != null && handlerThread.isAlive()) {
            if (codec != null) {
                // The flag is set before the flush so input and output callbacks arriving during
                // it are ignored.
                flushing = true;
                codec.flush(); // Flush the codec before releasing
            }
            // Quitting and joining the thread waits for any running callback to finish before the
            // codec is stopped and released below.
            handlerThread.quit();
            try {
                handlerThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        // Clean up the MediaCodec resources
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }

        // Drops buffers still waiting, which also frees space for a producer blocked in feedInput.
        inputQueue.clear();
    }

    public void stopEncoder() throws IllegalStateException {
        // Only the first call while started releases anything; later calls do nothing.
        if (started) {
            started = false;
            LogDispatcher.debug("AV-Encoder", (getEncoderName() + ": stopEncoder"));
            release();
        }
    }

    public interface EncoderListener {
        void onMediaOutputFormatChanged(MediaEncoder encoder, MediaFormat outputFormat);

        void onMediaEncoded(MediaEncoder encoder, MediaCodec.BufferInfo bufferInfo, ByteBuffer data);

        void onMediaEndOfStream(MediaEncoder encoder);

        void onError(MediaEncoder encoder, MediaCodec.CodecException codecException);
    }
}
