/*
 * Sets up a hardware H.264 encoder whose input is a Surface that a renderer draws into, and runs a
 * background thread that pulls its output only to learn the output format. init must run first: it
 * builds the codec and the input surface and starts the thread. The format goes to the
 * TrackInfoListener and failures go to the ErrorListener as codes, so listeners should be set
 * before init. release sets the shared volatile flag, waits briefly for the thread, then stops and
 * frees the codec and the surface.
 */
package encoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.cydelor.codecsdk.base.param.EncodeParam;

import errors.DecodeError2;
import errors.ErrorCodes;

/**
 * An H.264 encoder fed through its input Surface. Once the codec reports its output format, the
 * TrackInfoListener receives it; failures go to the ErrorListener.
 */
public class VideoEncoder {
    public final Context appContext;
    public MediaCodec codec;
    public Surface inputSurface;
    public TrackInfoListener trackInfoListener;
    public ErrorListener errorListener;
    public Thread drainThread;
    public volatile boolean released;

    public VideoEncoder(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static VideoEncoder create(Context context) {
        return new VideoEncoder(context);
    }

    public void setTrackInfoListener(TrackInfoListener listener) {
        this.trackInfoListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /** Configures and starts the encoder for param's video size, rate and bit rate. */
    public boolean init(EncodeParam param) {
        try {
            // Drops an odd pixel from each side so the encoder gets even sizes, e.g. 1081 becomes
            // 1080.
            int width = param.video.width / 2 * 2;
            int height = param.video.height / 2 * 2;
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // With no bit rate given, this falls back to width*height*4 bits per second: 1280x720
            // gives 3,686,400.
            format.setInteger(MediaFormat.KEY_BIT_RATE, param.video.bitrate > 0 ? param.video.bitrate : width * height * 4);
            // Rounds the frame rate, keeping at least 1: 29.97 gives 30, 0.2 gives 1.
            format.setInteger(MediaFormat.KEY_FRAME_RATE, Math.max(1, Math.round(param.video.frameRate)));
            // Requests a key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec allows createInputSurface only after configure and before start.
            inputSurface = codec.createInputSurface();
            codec.start();
            drainThread = new Thread(this::drain, "video-format-probe");
            drainThread.start();
            return true;
        } catch (Exception e) {
            notifyError(ErrorCodes.ENCODER_CONFIG_ERROR);
            return false;
        }
    }

    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!released) {
            try {
                // Waits at most 10 ms per call, so a release is noticed within about that time.
                int index = codec.dequeueOutputBuffer(info, 10000);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (trackInfoListener != null) {
                        trackInfoListener.onTrackInfo(this, new TrackFormat(codec.getOutputFormat()));
                    }
                } else if (index >= 0) {
                    // Encoded frames are discarded. Each buffer is handed straight back so the
                    // encoder does not stall.
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                }
            } catch (Exception e) {
                // Once release has begun, a codec exception caused by stopping is expected and is
                // not reported.
                if (!released) {
                    notifyError(ErrorCodes.ENCODE_ERROR);
                }
                return;
            }
        }
    }

    private void notifyError(DecodeError2 error) {
        if (errorListener != null) {
            errorListener.onError(this, error);
        }
    }

    public void release() {
        released = true;
        if (drainThread != null) {
            try {
                // Waits up to 500 ms so the drain loop exits before the codec it polls is stopped.
                drainThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (codec != null) {
            try {
                // stop throws when the codec never started, e.g. when init failed after configure.
                // release still runs after it.
                codec.stop();
            } catch (Exception ignored) {
                // not started
            }
            codec.release();
            codec = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    /** The encoder's output format. */
    public static final class TrackFormat {
        public final MediaFormat mMediaFormat;

        public TrackFormat(MediaFormat format) {
            this.mMediaFormat = format;
        }
    }

    public interface TrackInfoListener {
        void onTrackInfo(VideoEncoder encoder, TrackFormat info);
    }

    public interface ErrorListener {
        void onError(VideoEncoder encoder, DecodeError2 error);
    }
}
