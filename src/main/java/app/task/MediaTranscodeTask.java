/*
 * Transcodes one source file into a new output file, optionally trimmed to a time range, cropped,
 * and drawn with a bitmap overlay. The constructor opens the selected tracks and settles frame
 * rate, output size, channels and sample rate, using source values wherever the config holds zero.
 * run() starts the encode controller on the video decoder's thread, routes decoded audio frames
 * straight into it, and asks the video decoder for frames at fixed timestamps. Each video frame is
 * drawn by a GL renderer and then handed to the encoder, either as a texture or as YUV bytes.
 * Encoder and decoder events are reposted to the listener on the main thread, and finish() tears
 * everything down in order.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.param.EncodeParam;

import app.codec2.CodecFactory;
import app.media.MediaConfig;
import app.render.Renderer;
import app.render.VideoRenderer;
import errors.DecodeError2;
import frame.buffer.ByteFrame;
import frame.buffer.ImageFrame;
import glrender.FilterPixelReader;
import app.log2.Logger;
import media.HardwareSupport;
import media.codec.AudioDecoder2;
import media.codec.BaseLayer;
import media.codec.VideoFrameExtractor;

import java.util.ArrayList;
import java.util.List;

/**
 * Transcoding can crop, transcode by bit rate, transcoding by resolution, and more.
 */
public final class MediaTranscodeTask extends ProgressTask {

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever codec thread
     * raised them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 配置.
     */
    private final MediaConfig config;
    /**
     * Mode passed to the encode controller.
     */
    private final int mode;
    /**
     * Set only by setTrackFlags from config.quality; they decide which decoders exist and whether
     * work is queued on the video thread.
     */
    private boolean hasAudio;
    private boolean hasVideo;
    /**
     * Frame rate.
     */
    private float frameRate;
    /**
     * Video width and height.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Audio sampling rate and number of channels.
     */
    private int audioSampleRate;
    private int audioChannels;
    /**
     * Filled in setupSources and left null for an unselected track; videoInfo drives frame
     * timestamps, rotation and total duration.
     */
    private VideoInfo videoInfo;
    private AudioInfo audioInfo;
    /**
     * Video drawing, writing
     */
    private Renderer renderer;
    /**
     * Created lazily in encodeFrame only for the YUV encode path, and released on the video thread
     * with the renderer.
     */
    private FilterPixelReader converter;
    /**
     * Reused output frame, allocated on the first encoded frame and reset to null after a failed
     * feed so it is rebuilt for the encode type then reported.
     */
    private ImageFrame videoFrame;
    /**
     * audio and video task
     */
    private AudioDecoder2 audioDecoder;
    private VideoFrameExtractor videoDecoder;
    /**
     * Stays null until the posted task in startEncoder runs; both audio and video frames are fed
     * to it.
     */
    private BaseLayer videoEncoder;

    /**
     * setupSources runs here, so the source is opened and its stream info read at construction,
     * before run().
     */
    public MediaTranscodeTask(Context context, int mode, MediaConfig config) {
        super(context);
        this.config = config;
        this.mode = mode;
        setupSources();
    }

    /**
     * The overlay is enabled only when both the bitmap and the preview crop area are set, and it
     * needs the renderer that setupRenderer creates just before calling this.
     */
    private void applyOverlay() {
        final Bitmap bitmap = config.videoConfig.bitmap;
        final RectF marginRect = config.videoConfig.previewCropArea;
        if (bitmap != null && marginRect != null) {
            renderer.setOverlay(bitmap, marginRect);
            renderer.setOverlayEnabled(true);
        }
    }

    /**
     * Each post method checks the listener inside the posted runnable, so the listener's value at
     * run time is what counts.
     */
    private void postCancel() {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    private void postError(DecodeError2 e) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onError(e);
            }
        });
    }

    private void postComplete() {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onComplete();
            }
        });
    }

    private void postProgress(long progress) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onProgress(progress);
            }
        });
    }

    private void postStart() {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onStart();
            }
        });
    }

    /**
     * Initialize task info and task pipes.
     */
    private void setupSources() {
        final String srcPath = config.sourcePath;
        // Must come first, because both blocks below test the track flags it sets.
        setTrackFlags(config.quality);

        // video task
        if (hasVideo) {
            // 视频解码器
            if (HardwareSupport.isSupported()) {
                videoDecoder = CodecFactory.createVideoRecorder(context, 2, 3);
            } else {
                videoDecoder = CodecFactory.createDefaultVideoRecorder(context, 6);
            }
            videoDecoder.setSource(Uri.parse(srcPath));
            videoInfo = videoDecoder.getVideoInfo();
            // 如果没有指定帧率就用源视频帧率
            frameRate = config.videoConfig.frameRate == 0.0f ? Math.round(videoInfo.frameRate) : config.videoConfig.frameRate;
            // Output width and height come only from the config, never from the source stream.
            readVideoSize();
        }

        if (hasAudio) {
            audioDecoder = CodecFactory.createDefaultEncoder(context);
            audioDecoder.setSource(Uri.parse(srcPath));
            audioInfo = audioDecoder.getAudioInfo();
            // Zero in the config keeps the source value, e.g. channels 0 on a stereo source gives
            // 2.
            audioChannels = config.audioConfig.channels == 0 ? audioInfo.channels : config.audioConfig.channels;
            audioSampleRate = config.audioConfig.sampleRate == 0 ? audioInfo.sampleRate : config.audioConfig.sampleRate;
        }
    }

    private void startEncoder(MediaConfig config) {
        // Built on the calling thread from fields already set by setupSources, before the task is
        // queued.
        EncodeParam param = buildEncodeParam(config);
        //在video线程里跑
        runOnVideoThread(() -> {
            // Without video, runOnVideoThread runs this inline, so the encoder exists as soon as
            // startEncoder returns.
            videoEncoder = CodecFactory.createAutoEncodeController(context, mode);
            videoEncoder.setResultListener(new BaseLayer.EncodeResultListener() {

                @Override
                public void onStart(BaseLayer encoder) {
                    MediaTranscodeTask.this.postStart();
                }

                @Override
                public void onStop(BaseLayer encoder) {
                    MediaTranscodeTask.this.postCancel();
                }

                @Override
                public void onFinish(BaseLayer encoder) {
                    MediaTranscodeTask.this.postComplete();
                }

                @Override
                public void onProgress(BaseLayer encoder, long progress) {
                    MediaTranscodeTask.this.postProgress(progress);
                }

                @Override
                public void onControllerFailed(BaseLayer encoder, DecodeError2 error) {
                    MediaTranscodeTask.this.postError(error);
                }
            });

            videoEncoder.setEventListener((encoder, error) -> { });
            videoEncoder.start(param);
            // Only the video path calls startEncode; an audio-only task relies on start(param)
            // alone.
            if (hasVideo) {
                videoEncoder.startEncode();
            }
        });
    }

    /**
     * With video, the runnable is queued on the video decoder's thread, where the GL work happens;
     * if the decoder is null it is dropped. Without video it runs synchronously on the caller.
     */
    private void runOnVideoThread(Runnable runnable) {
        if (hasVideo) {
            if (videoDecoder != null) {
                videoDecoder.onTaskPosted(runnable);
            }
        } else {
            runnable.run();
        }
    }

    /**
     * The renderer and converter are released on the video thread because they hold GL objects;
     * the encoder is only paused here and released later in finish.
     */
    private void releaseResources() {
        //在video线程里release gl相关的资源
        runOnVideoThread(() -> {
            if (renderer != null) {
                renderer.release();
            }
            if (converter != null) {
                converter.release();
            }
            if (videoEncoder != null) {
                videoEncoder.pause();
            }
        });
    }

    /**
     * Draws the frame into the renderer's texture, which encodeFrame then reads.
     */
    private void pushFrame(ImageFrame frame) {
        if (renderer != null) {
            renderer.render(frame);
        }
    }

    private void startAudioTask() {
        if (audioDecoder == null) {
            return;
        }

        audioDecoder.setStateListener(new AudioDecoder2.StateListener() {
        });

        audioDecoder.setSessionListener(new AudioDecoder2.AudioSessionListener() {
            @Override
            public void onAudioFrame(AudioDecoder2 audio, ByteFrame frame) {
                // A paused frame marks the end of audio, so the encoder is flushed instead of fed.
                if (!frame.isPaused()) {
                    videoEncoder.feedAudioFrame(frame);
                } else {
                    videoEncoder.flush();
                }
            }

        });

        // Queued after the encoder-creation task from startEncoder, on the same thread.
        runOnVideoThread(() -> audioDecoder.setRange(config.startTimeMs, config.endTimeMs));
    }

    private void startVideoTask() {
        videoDecoder.setFrameListener(new VideoFrameExtractor.FrameListener() {
            @Override
            public void onFrame(VideoFrameExtractor videoFrameExtractor, ImageFrame frame) {
                // Null frames are logged and skipped without feeding the encoder.
                if (frame == null) {
                    Logger.w("MediaTranscodeTask", "transcode video frame is null");
                } else {
                    // Rendering must come before encoding, since encodeFrame reads the texture
                    // this fills.
                    MediaTranscodeTask.this.pushFrame(frame);
                    MediaTranscodeTask.this.encodeFrame(frame);
                }
            }
        });

        videoDecoder.setErrorCallback(new VideoFrameExtractor.ErrorCallback() {
            @Override
            public void onError(VideoFrameExtractor videoFrameExtractor, DecodeError2 error) {
                MediaTranscodeTask.this.postError(error);
            }
        });
        // The renderer must exist before extraction starts so pushFrame has a target.
        setupRenderer();
        final long[] frames = computeFrameTimes();
        videoDecoder.extractFrames(frames);
    }

    @Override
    public void cancel() {
        // Stops the encoder and releases the decoders at once; GL objects are freed only through
        // finish.
        super.cancel();
        if (videoEncoder != null) {
            videoEncoder.cancel();
        }
        if (audioDecoder != null) {
            audioDecoder.release();
        }
        if (videoDecoder != null) {
            videoDecoder.release();
        }
    }

    private long[] computeFrameTimes() {
        // The step is the frame spacing in ms, e.g. about 33.3 at 30 fps, so a 1000 ms source
        // gives 30 candidate times; with a 100–200 ms range only those inside are kept, and the
        // loop stops at the first time past the end. A zero frame rate makes the step infinite and
        // the array empty.
        float step = 1000f / frameRate;
        int size = (int) (videoInfo.duration / step);
        List<Long> frames = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            long time = (long) (i * step);
            if (config.startTimeMs <= time && config.endTimeMs >= time) {
                frames.add(time);
            }
            if (time > config.endTimeMs) {
                break;
            }
        }
        long[] results = new long[frames.size()];
        for (int i = 0; i < frames.size(); i++) {
            results[i] = frames.get(i);
        }
        return results;
    }

    @Override
    public void run() {
        // A task cancelled before it runs starts nothing.
        if (cancelled) {
            return;
        }
        // start encoder
        startEncoder(config);
        if (hasAudio) {
            startAudioTask();
        }
        if (hasVideo) {
            startVideoTask();
        }
    }

    /**
     * Parses the set of audio and video tracks to read.
     */
    private void setTrackFlags(int flag) {
        // 3 selects both tracks, 1 audio only, 2 video only; any other value leaves both false, so
        // no decoder is created and run starts only the encoder.
        if (flag == 3 || flag == 1) {
            hasAudio = true;
        }
        if (flag == 3 || flag == 2) {
            hasVideo = true;
        }
    }

    private EncodeParam buildEncodeParam(MediaConfig config) {
        EncodeParam encodeParam = new EncodeParam();
        encodeParam.video.bitrate = config.videoConfig.bitrate;
        encodeParam.video.width = videoWidth;
        encodeParam.video.height = videoHeight;
        encodeParam.video.frameRate = frameRate;
        encodeParam.savePath = config.outputPath;
        // Audio fields stay zero when audio is not selected.
        encodeParam.audio.channels = audioChannels;
        encodeParam.audio.sampleRate = audioSampleRate;
        encodeParam.audio.bitrate = config.audioConfig.bitrate;

        return encodeParam;
    }

    public void finish() {
        long timeStamp = System.currentTimeMillis();
        // Order: cancel the encoder and release the decoders, queue GL release, stop and drop the
        // decoders, then release the encoder, logging elapsed ms between steps.
        cancel();
        releaseResources();
        if (audioDecoder != null) {
            audioDecoder.stop();
            audioDecoder = null;
        }
        long audioReleasedTime = System.currentTimeMillis();
        Logger.i("MediaTranscodeTask", "transcode cost1 : " + (audioReleasedTime - timeStamp));
        long videoReleaseStart = System.currentTimeMillis();
        Logger.i("MediaTranscodeTask", "transcode cost2 : " + (videoReleaseStart - audioReleasedTime));
        if (videoDecoder != null) {
            videoDecoder.stop();
            videoDecoder = null;
        }
        Logger.i("MediaTranscodeTask", "transcode cost3 : " + (System.currentTimeMillis() - videoReleaseStart));
        if (videoEncoder != null) {
            videoEncoder.release();
            videoEncoder = null;
        }
        Logger.i("MediaTranscodeTask", "transcode cost3 : " + (System.currentTimeMillis() - videoReleaseStart));
    }

    private void encodeFrame(ImageFrame frame) {
        // Type 1 hands the encoder the renderer's texture id with no pixel copy; type 2 reads the
        // texture back as YUV bytes.
        if (videoEncoder.getEncodeType() == 1) {
            if (videoFrame == null) {
                videoFrame = new ImageFrame(frame.getWidth(), frame.getHeight(), 2);
            }
            int textureId = renderer.getTextureId();
            videoFrame.setTextureId(textureId);
        } else if (videoEncoder.getEncodeType() == 2) {
            if (videoFrame == null) {
                // Sizes are rounded down to a multiple of 16, e.g. 1080 becomes 1072.
                videoFrame = new ImageFrame(videoWidth / 16 * 16, videoHeight / 16 * 16, ImageFrame.FORMAT_YUV420);
            }
            if (converter == null) {
                converter = new FilterPixelReader();
            }
            int textureId = renderer.getTextureId();
            byte[] yuvData = converter.renderAndRead(textureId, videoFrame.getWidth(), videoFrame.getHeight());
            videoFrame.setPixels(yuvData);
        }
        if (videoFrame != null) {
            // On a rejected frame, videoFrame is dropped so it is reallocated for whatever type
            // getEncodeType then returns, the video decoder is prepared again, and audio is
            // paused.
            if (!videoEncoder.feedFrame(videoFrame)) {
                //硬编码失败时需要：编码器内部会自动切换到软编码，一切需要从零开
                // 需要重置一下所有的解码器跟编码器
                Logger.e("MediaTranscodeTask", "硬编码失败了，编码器内部会自动切换到软编码，一切需要从零开");
                videoFrame = null;
                videoDecoder.prepare();
                if (audioDecoder != null) {
                    audioDecoder.pause();
                }
            } else {
                // A paused frame marks the last video frame, so the stream is ended after it is
                // accepted.
                if (frame.isPaused()) {
                    videoEncoder.endStream();
                }
            }
        }
    }

    /**
     * Builds the texture transform for crop area, vertical flip and video rotation.
     */
    private float[] computeMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        RectF rect = config.videoConfig.cropArea;
        // The crop rect is in 0..1 units with top measured downward; x and y move its center to
        // clip space and 1/w, 1/h enlarge it to fill the output. E.g. left 0, width 0.5 gives x =
        // -0.5 and a scale of 2.
        if (rect != null) {
            float w = rect.width();
            float h = rect.height();
            float x = 2.0f * (rect.left + w / 2.0f) - 1;
            float y = 1.0f - 2.0f * (rect.top + h / 2.0f);
            Matrix.scaleM(matrix, 0, 1 / w, 1 / h, 1);
            Matrix.translateM(matrix, 0, -x, -y, 0);
        }
        // 上下翻转
        Matrix.scaleM(matrix, 0, 1, -1, 1);
        // 视频本身方向选择
        Matrix.rotateM(matrix, 0, videoInfo.rotation, 0, 0, 1);
        return matrix;
    }

    public long getTotalDuration() {
        long duration = 0;
        // Each present track adds its own duration capped at the cut length, e.g. a 0–5000 ms cut
        // of a 10000 ms file with both tracks gives 10000.
        final long cutDuration = config.endTimeMs - config.startTimeMs;
        if (videoInfo != null) {
            duration += cutDuration < videoInfo.duration ? cutDuration : videoInfo.duration;
        }
        if (audioInfo != null) {
            duration += cutDuration < audioInfo.duration ? cutDuration : audioInfo.duration;
        }
        return duration;
    }

    private void readVideoSize() {
        videoWidth = config.videoConfig.width;
        videoHeight = config.videoConfig.height;
    }

    private void setupRenderer() {
        // A new renderer gets the crop/flip/rotation matrix and the configured output size before
        // the overlay is applied.
        renderer = new VideoRenderer();
        renderer.setMatrix(computeMatrix());
        renderer.setSize(videoWidth, videoHeight);
        applyOverlay();
    }

}
