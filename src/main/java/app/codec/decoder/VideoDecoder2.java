/*
 * Shared base for both decoder variants. It owns the media source parser, the BufferEnqueuer that
 * fills codec input buffers from that parser, and the BufferDequeuer that collects decoded output
 * for callers. create picks the callback-driven AsyncVideoDecoder on Android N or later and
 * SyncVideoDecoder otherwise. Subclasses supply the codec and implement start, seekTo and release.
 * start returns false until setDataSource has prepared the source, and errors reach the listener
 * through notifyListener.
 */
package app.codec.decoder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;

import com.cydelor.codecsdk.base.bean.MediaInfo;

import app.codec.BaseCodec;
import codec.listener.ResultCallback;
import errors.DecodeError2;
import media.buffer.BufferDequeuer;
import media.buffer.BufferEnqueuer;
import media.buffer.OutputBuffer;
import media.decode.PtsRange;
import media.parser.MediaSourceParser;

public abstract class VideoDecoder2 {
    public interface DecoderListener extends ResultCallback<VideoDecoder2> {
    }

    public final MediaSourceParser mediaSource;
    public final BufferDequeuer frameBuffer;
    public final BufferEnqueuer frameFeeder;
    public final Context context;
    public DecoderListener listener;
    public BaseCodec codec;
    /**
     * It is volatile because subclasses write it on one thread and read it inside codec callbacks.
     */
    public volatile boolean stopped = false;

    /**
     * The number of decodeStep calls SyncVideoDecoder makes per refill.
     */
    public int batchSize = 5;
    public String mimeType = "video/";

    public VideoDecoder2(Context context, int mediaType) {
        // Keeps only the application context, so the decoder does not hold an Activity.
        this.context = context.getApplicationContext();
        this.mediaSource = new MediaSourceParser(this.context, mediaType);
        this.frameBuffer = new BufferDequeuer();
        this.frameFeeder = new BufferEnqueuer(mediaSource);
        // media type 1 decodes the audio track
        if (mediaType == 1) {
            mimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
        } else {
            // Any other media type passes the generic "video/" prefix to mediaSource.prepare.
            mimeType = "video/";
        }
    }

    public static VideoDecoder2 create(final Context context, int mediaType) {
        // Android N is API 24; older devices get the polling decoder.
        return createDecoder(context, mediaType, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
    }

    public static VideoDecoder2 createDecoder(final Context context,
                                              int mediaType,
                                              boolean async) {
        if (async) {
            return new AsyncVideoDecoder(context, mediaType);
        } else {
            return new SyncVideoDecoder(context, mediaType);
        }
    }

    public MediaInfo getMediaInfo() {
        return mediaSource.getMediaInfo();
    }

    public void setDataSource(Uri uri) {
        mediaSource.prepare(uri, mimeType);
        // A failed prepare leaves the decoder stopped, so start returns false.
        stopped = !mediaSource.isPrepared();
    }

    public void setListener(DecoderListener listener) {
        this.listener = listener;
    }

    public void notifyListener(DecodeError2 error) {
        // A local copy is taken so that a concurrent setListener(null) cannot clear it between the
        // check and the call.
        final ResultCallback<VideoDecoder2> listener = this.listener;
        if (null != listener) {
            listener.onError(this, error);
        }
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Each call wraps the texture in a new Surface.
        setSurface(new Surface(surfaceTexture));
    }

    public void setSurface(Surface surface) {
        codec.setSurface(surface);
    }

    public abstract void seekTo(long timestamp);

    public abstract boolean start();

    public boolean isOpened() {
        return mediaSource.isPrepared();
    }

    public boolean isAsync() {
        return false;
    }

    public boolean isEndOfStream() {
        return false; // for subclass override
    }

    /**
     * Input source is ended.
     *
     * @return {@code true} if input source ended, otherwise {@code false}.
     */
    public boolean isInputEnded() {
        return frameBuffer.isEndOfStream();
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isReady() {
        // Both the source and the codec must be ready; both seekTo variants return early
        // otherwise.
        return mediaSource.isPrepared() && codec.isCodecReady();
    }

    public void setMuted(boolean muted) {
        mediaSource.setSourceEnabled(muted);
    }

    public void setPlaybackRange(long start, long end) {
        // A non-positive end clears the buffer through the subclass's clearBuffer, so the sync
        // decoder also refills. Otherwise the buffer waits for start..end.
        if (end <= 0) {
            clearBuffer();
        } else {
            frameBuffer.waitBuffer(start, end);
        }
    }

    public void clearBuffer() {
        frameBuffer.clear();
    }

    public OutputBuffer dequeueFrame(long ptsRequest, int timeoutMs) {
        // SyncVideoDecoder overrides this to refill after taking a frame.
        return frameBuffer.removeBufferNear(ptsRequest, timeoutMs);
    }

    public PtsRange getBufferStats() {
        return frameBuffer.getPtsRange();
    }

    public PtsRange getFeederStats() {
        return frameFeeder.getPtsRange();
    }

    public abstract void release();

}
