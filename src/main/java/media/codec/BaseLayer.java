/*
 * Records an MP4. prepare builds a MediaMuxer plus an H.264 video encoder and an AAC audio encoder
 * from an EncodeParam. feedFrame and feedAudioFrame push copies of the pixel and PCM buffers into
 * those encoders, and the encoders call back into this class with output formats, samples and end
 * of stream. The muxer can start only after every expected track has been added, so samples that
 * arrive earlier are copied into pendingSamples and written once the last format arrives. Each
 * stream is ended with endStream or flush, and finishIfDone then releases everything and reports
 * onStop and onFinish; muxLock guards the muxer, the track indexes and the pending list.
 */
package media.codec;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.codecsdk.base.param.EncodeParam;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import encode.AudioEncoder;
import encode.MediaEncoder;
import encode.VideoEncoder;
import errors.DecodeError2;
import errors.ErrorCodes;
import frame.buffer.ByteFrame;
import frame.buffer.Frame;
import frame.buffer.ImageFrame;

/**
 * An encode controller: takes video frames (YUV 4:2:0 pixel frames, encode type 2) and PCM audio
 * frames, encodes them to H.264 and AAC and writes them into an MP4 at encodeParam.savePath.
 * States: 0 idle, 1 prepared, 2 started, 3 paused, 4 stopped.
 */
public class BaseLayer implements MediaEncoder.EncoderListener {
    public final Context appContext;
    public EncodeParam encodeParam;
    public EncodeEventListener eventListener;
    public EncodeResultListener resultListener;
    /**
     * 2 means frames carry YUV pixels; 1 also lets texture frames pass isSupported.
     */
    public int mType = 2;
    public int mode;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean stopped;
    /**
     * 0 idle, 1 prepared, 2 started, 3 paused, 4 stopped. It is volatile so a write on one thread
     * is seen by the others.
     */
    public volatile int state;
    /**
     * The largest presentation time written so far, in ms, taken from each sample's µs time
     * divided by 1000.
     */
    public volatile long lastPts;

    public VideoEncoder videoEncoder;
    public AudioEncoder audioEncoder;
    public MediaMuxer muxer;
    /**
     * Stays -1 until the muxer returns a track index for that encoder's format; writeSample drops
     * samples while it is negative.
     */
    public int videoTrack = -1;
    public int audioTrack = -1;
    public boolean muxerStarted;
    /**
     * Set when frames of that kind are fed, or by startEncode. A stream that was never expected
     * holds back neither the muxer start nor the finish.
     */
    public boolean videoExpected;
    public boolean audioExpected;
    public boolean videoEnded;
    public boolean audioEnded;
    /**
     * Each entry is {encoder, copied BufferInfo, copied data}, kept until the muxer starts.
     */
    public final List<Object[]> pendingSamples = new ArrayList<>();
    public final Object muxLock = new Object();

    public BaseLayer(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    public void setResultListener(EncodeResultListener listener) {
        this.resultListener = listener;
    }

    public void setEventListener(EncodeEventListener listener) {
        this.eventListener = listener;
    }

    public void setEncodeParam(EncodeParam param) {
        this.encodeParam = param;
    }

    public EncodeParam getEncodeParam() {
        return encodeParam;
    }

    /** 1: frames carry a texture; 2: frames carry YUV pixels. */
    public int getEncodeType() {
        return mType;
    }

    public int getMode() {
        return mode;
    }

    public int getState() {
        return state;
    }

    /** The time (ms) of the last encoded sample. */
    public long getPts() {
        return lastPts;
    }

    public boolean isReady() {
        return state == 1 || state == 2;
    }

    /** Whether frames of this kind can be fed: pixel frames for video, any audio frame. */
    public boolean isSupported(Frame frame) {
        if (frame instanceof ImageFrame) {
            return !((ImageFrame) frame).isTextureFormat() || mType == 1;
        }
        return frame instanceof ByteFrame;
    }

    /** Opens the output file and the encoders. */
    public void prepare(EncodeParam param) {
        // Releases any earlier encoders and muxer first, so preparing again does not leave them
        // open.
        releaseCodecs();
        encodeParam = param;
        stopped = false;
        videoTrack = -1;
        audioTrack = -1;
        videoEnded = false;
        audioEnded = false;
        pendingSamples.clear();
        try {
            muxer = new MediaMuxer(param.savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // A video encoder is made only when both dimensions are positive; otherwise
            // videoEncoder stays null and the recording is audio only.
            if (param.video.width > 0 && param.video.height > 0) {
                videoEncoder = new VideoEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, this);
                videoEncoder.setWidth(param.video.width).setHeight(param.video.height);
                // The frame rate is rounded and kept at least 1, e.g. 29.97 becomes 30 and 0.4
                // becomes 1.
                videoEncoder.setFrameRate(Math.max(1, Math.round(param.video.frameRate)));
                if (param.video.bitrate > 0) {
                    videoEncoder.setBitrate(param.video.bitrate);
                }
                videoEncoder.setBitrateMode(param.video.bitrateMode);
                // The encoder is set to semi-planar YUV 4:2:0 input, so the pixel arrays fed later
                // must use that layout.
                videoEncoder.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                videoEncoder.prepare();
            }
            if (param.audio.sampleRate > 0 && param.audio.channels > 0) {
                audioEncoder = new AudioEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, this);
                audioEncoder.setSampleRate(param.audio.sampleRate);
                audioEncoder.setChannelCount(param.audio.channels);
                audioEncoder.setBitRate(param.audio.bitrate);
                audioEncoder.start();
            }
            state = 1;
        } catch (Exception e) {
            releaseCodecs();
            state = 0;
            fail(ErrorCodes.ENCODER_CONFIG_ERROR);
        }
    }

    public void start(EncodeParam param) {
        // Prepares afresh with param, then moves to started through start().
        prepare(param);
        start();
    }

    public void start() {
        // An idle controller that already has parameters prepares itself first. From prepared or
        // paused it moves to started and reports onStart, so a second start while running does
        // nothing.
        if (state == 0 && encodeParam != null) {
            prepare(encodeParam);
        }
        if (state == 1 || state == 3) {
            state = 2;
            notifyStart();
        }
    }

    /** Video frames will follow: the file waits for the video track before it is written. */
    public void startEncode() {
        // Marks video as expected only when there is a video encoder, so the muxer waits for the
        // video track even if the audio format arrives first.
        videoExpected = videoEncoder != null;
    }

    /** Feeds one frame; false when it could not be taken. */
    public boolean feedFrame(Frame frame) {
        // Frames are refused after stopping and in any state but started, so frames that arrive
        // while paused are dropped, not queued.
        if (stopped || state != 2) {
            return false;
        }
        if (frame instanceof ByteFrame) {
            // Audio frames return true here even when feedAudioFrame ignores them.
            feedAudioFrame((ByteFrame) frame);
            return true;
        }
        if (!(frame instanceof ImageFrame) || videoEncoder == null || videoEncoder.isFailed()) {
            return false;
        }
        ImageFrame image = (ImageFrame) frame;
        byte[] pixels = image.getPixels();
        if (pixels == null) {
            return false;
        }
        // Feeding video marks it expected, so the muxer will not start before the video track is
        // added.
        videoExpected = true;
        try {
            // The pixels are cloned so the caller may reuse its array. The ms timestamp times 1000
            // gives µs, e.g. 40 ms becomes 40000.
            videoEncoder.feedInput(ByteBuffer.wrap(pixels.clone()), image.getTimestamp() * 1000);
            return true;
        } catch (Exception e) {
            fail(ErrorCodes.ENCODE_ERROR);
            return false;
        }
    }

    public void feedAudioFrame(ByteFrame frame) {
        // End-marked frames are skipped here; the audio stream is ended by flush instead.
        if (stopped || audioEncoder == null || frame.data == null || frame.isEnd()) {
            return;
        }
        audioExpected = true;
        try {
            audioEncoder.feedInput(ByteBuffer.wrap(frame.data.clone()), frame.getTimestamp() * 1000);
        } catch (Exception e) {
            fail(ErrorCodes.ENCODE_ERROR);
        }
    }

    /** Ends the audio stream. */
    public void flush() {
        // When audio was fed, this only clears the encoder's running flag, and audioEnded is left
        // to onMediaEndOfStream. With no audio, the stream counts as ended at once.
        if (audioEncoder != null && audioExpected) {
            audioEncoder.running.set(false);
        } else {
            audioEnded = true;
            finishIfDone();
        }
    }

    /** Ends the video stream. */
    public void endStream() {
        if (videoEncoder != null && videoExpected) {
            try {
                // If startEncoder throws, video is counted as ended so it does not hold back the
                // finish.
                videoEncoder.startEncoder();
            } catch (Exception e) {
                videoEnded = true;
            }
            videoEncoder.running.set(false);
        } else {
            videoEnded = true;
        }
        // Checked on both branches, since audio may already be done.
        finishIfDone();
    }

    public void pause() {
        if (state == 2) {
            state = 3;
        }
    }

    public void resume() {
        if (state == 3) {
            state = 2;
        }
    }

    public void stop() {
        // Ends video first, then audio. The file is finished only through finishIfDone, once both
        // have ended.
        endStream();
        flush();
    }

    /** Stops at once and reports onStop; the file is left unfinished. */
    public void cancel() {
        // stopped is checked and set under the lock, so a second cancel returns without releasing
        // or reporting again.
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
        }
        releaseCodecs();
        state = 4;
        notifyStop();
    }

    public void destroy() {
        // Unlike cancel, this reports nothing to the listener.
        stopped = true;
        releaseCodecs();
        state = 4;
    }

    public void release() {
        destroy();
        // The listeners are cleared after stopping, so later callbacks find them null and notify
        // no one.
        resultListener = null;
        eventListener = null;
    }

    private void releaseCodecs() {
        if (videoEncoder != null) {
            videoEncoder.release();
            videoEncoder = null;
        }
        if (audioEncoder != null) {
            audioEncoder.release();
            audioEncoder = null;
        }
        synchronized (muxLock) {
            if (muxer != null) {
                try {
                    // MediaMuxer.stop throws if the muxer never started. Any error here is
                    // swallowed so teardown still finishes, which leaves a partial file.
                    if (muxerStarted) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (Exception ignored) {
                    // an unfinished file
                }
                muxer = null;
                muxerStarted = false;
            }
        }
    }

    private void fail(DecodeError2 error) {
        if (resultListener != null) {
            resultListener.onControllerFailed(this, error);
        }
    }

    @Override
    public void onMediaOutputFormatChanged(MediaEncoder encoder, MediaFormat outputFormat) {
        synchronized (muxLock) {
            // After teardown the muxer is null, so late format callbacks are ignored.
            if (muxer == null) {
                return;
            }
            if (encoder == videoEncoder) {
                videoTrack = muxer.addTrack(outputFormat);
            } else if (encoder == audioEncoder) {
                audioTrack = muxer.addTrack(outputFormat);
            }
            // A track is ready when it has no encoder, has been added, or was never expected. For
            // example, in an audio-only run whose video encoder got no frames, the audio format
            // alone starts the muxer.
            boolean videoReady = videoEncoder == null || videoTrack >= 0 || !videoExpected;
            boolean audioReady = audioEncoder == null || audioTrack >= 0 || !audioExpected;
            // The muxer starts once, and the queued samples are written in arrival order before
            // any newer sample.
            if (videoReady && audioReady && !muxerStarted) {
                muxer.start();
                muxerStarted = true;
                for (Object[] s : pendingSamples) {
                    writeSample((MediaEncoder) s[0], (MediaCodec.BufferInfo) s[1], (ByteBuffer) s[2]);
                }
                pendingSamples.clear();
            }
        }
    }

    @Override
    public void onMediaEncoded(MediaEncoder encoder, MediaCodec.BufferInfo bufferInfo, ByteBuffer data) {
        synchronized (muxLock) {
            if (muxer == null) {
                return;
            }
            // Before the muxer starts, the BufferInfo and data are copied, so the queued sample
            // does not depend on the encoder's buffer after this callback.
            if (!muxerStarted) {
                MediaCodec.BufferInfo info = MediaEncoder.copyBufferInfo(bufferInfo);
                // the copy holds the sample's bytes from its start
                info.offset = 0;
                pendingSamples.add(new Object[]{encoder, info, MediaEncoder.copyBuffer(data)});
                return;
            }
            writeSample(encoder, bufferInfo, data);
        }
        // Reported outside the lock, with the largest time written so far rather than this
        // sample's time. Queued samples report no progress.
        notifyProgress(lastPts);
    }

    private void writeSample(MediaEncoder encoder, MediaCodec.BufferInfo info, ByteBuffer data) {
        // Samples from any encoder other than the video one go to the audio track.
        int track = encoder == videoEncoder ? videoTrack : audioTrack;
        if (track < 0) {
            return;
        }
        muxer.writeSampleData(track, data, info);
        // For example, 1500000 µs gives 1500 ms. Taking the max keeps lastPts from going backwards
        // when audio and video interleave.
        lastPts = Math.max(lastPts, info.presentationTimeUs / 1000);
    }

    @Override
    public void onMediaEndOfStream(MediaEncoder encoder) {
        if (encoder == videoEncoder) {
            videoEnded = true;
        } else if (encoder == audioEncoder) {
            audioEnded = true;
        }
        finishIfDone();
    }

    private synchronized void finishIfDone() {
        // A stream is done when it has ended, has no encoder, or was never expected.
        boolean videoDone = videoEnded || videoEncoder == null || !videoExpected;
        boolean audioDone = audioEnded || audioEncoder == null || !audioExpected;
        // Returns while a stream is still running or once stopped is set. So after cancel or
        // destroy there is no onFinish, and since stopped is set next, the finish runs at most
        // once.
        if (!videoDone || !audioDone || state == 4 || stopped) {
            return;
        }
        stopped = true;
        releaseCodecs();
        state = 4;
        notifyStop();
        notifyFinish();
    }

    @Override
    public void onError(MediaEncoder encoder, MediaCodec.CodecException codecException) {
        // Codec errors are reported as ENCODE_ERROR; nothing is released here.
        fail(ErrorCodes.ENCODE_ERROR);
    }

    public void notifyStart() {
        if (resultListener != null) {
            resultListener.onStart(this);
        }
    }

    public void notifyStop() {
        if (resultListener != null) {
            resultListener.onStop(this);
        }
    }

    public void notifyProgress(long pts) {
        if (resultListener != null) {
            resultListener.onProgress(this, pts);
        }
    }

    public void notifyFinish() {
        if (resultListener != null) {
            resultListener.onFinish(this);
        }
    }

    /**
     * The progress of an encode: started, stopped (the file is written or given up), finished,
     * progress in ms, and a failure of the encoder.
     */
    public interface EncodeResultListener {
        void onStart(BaseLayer encoder);

        void onStop(BaseLayer encoder);

        void onFinish(BaseLayer encoder);

        void onProgress(BaseLayer encoder, long progress);

        void onControllerFailed(BaseLayer encoder, DecodeError2 error);
    }

    /** Events that are not results, such as a switch to the software encoder. */
    public interface EncodeEventListener {
        void onError(BaseLayer encoder, DecodeError2 error);
    }
}
