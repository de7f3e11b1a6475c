/*
 * Extracts decoded video frames at requested timestamps in one of two ways. When looping is set,
 * extractFrame decodes one frame on the caller's thread. Otherwise extractFrames posts
 * decodeFrames to a GlRenderThread, which runs the whole batch there and hands each frame to
 * frameListener. setSource replaces the decoder with one from createDecoder, opens the Uri, reads
 * videoInfo and, when looping is off, starts the render thread; start() tears down the render
 * thread, the frame converter and the decoder. The paused flag marks a session in progress and
 * makes setSource refuse until decodeFrames or extractFrame clears it.
 */
package app.codec2;

import android.content.Context;
import android.net.Uri;

import codec.listener.DecodeListenerAdapter;

import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;

import frame.buffer.ImageFrame;

import app.render.FrameCapture;

import app.log2.Logger;

import media.codec.VideoDecoder2;
import media.codec.VideoFrameExtractor;

import render.gl.GlRenderThread;

import errors.DecodeError2;

public class VideoFrameReaderAuto extends VideoFrameExtractor {

    /**
     * Built by createDecoder inside setSource; it is null before the first setSource and again
     * after start().
     */
    public VideoDecoder2 decoder;
    public int decodeMode = 1;

    public GlRenderThread renderThread;
    /**
     * Created on the first texture frame that needs reading back when maxThreads is 3, released in
     * onResume and dropped in start().
     */
    public FrameCapture frameConverter;

    /**
     * Delegates with decodeMode 1, the same value the field defaults to.
     */
    public VideoFrameReaderAuto(Context context, int maxThreads) {
        this(context, 1, maxThreads);
    }

    public VideoFrameReaderAuto(Context context, int decodeMode, int maxThreads) {
        super(context, maxThreads);
        this.decodeMode = decodeMode;
    }

    private void handleDecodeError(DecodeError2 error) {
        postError(error);
    }

    /**
     * Configures the new decoder from inherited state: maxThreads as its thread count, the current
     * ptsInfo and the step value as its seek position. Of the two listeners, the error listener
     * only logs; only the decode callback routes errors to postError through handleDecodeError.
     */
    public final VideoDecoder2 createDecoder() {
        VideoDecoderAuto result = new VideoDecoderAuto(appContext, decodeMode);
        result.threadCount = maxThreads;
        result.setLooping(true);
        result.setRotation(0);
        result.updatePtsInfo(ptsInfo);
        result.seekTo(step);
        result.setSpeed(5);
        result.setDecodeListener(new VideoDecoder2.DecodeErrorListener() {
            @Override
            public void onError(VideoDecoder2 mp, DecodeError2 error) {
                Logger.warn("VideoFrameReaderAuto",
                        "reader auto decoder error info, code: " + error.code + ", msg: " + error.message);
            }
        });
        result.setDecodeCallback(new DecodeListenerAdapter() {
            @Override
            public void onDecodeError(VideoDecoder2 decoder, DecodeError2 error) {
                handleDecodeError(error);
            }
        });
        return result;
    }

    public final void startRenderThread() {
        renderThread = new GlRenderThread();
        renderThread.start();
    }

    /**
     * Runs on the render thread and visits requestedTimes in order. For each time it seeks,
     * decodes, removes that time from frameTimes and passes the frame to frameListener. It stops
     * early and clears frameTimes once the reader is released or the decoder needs a refresh.
     * Afterwards it clears paused so that setSource is accepted again.
     */
    public final void decodeFrames() {
        if (decoder == null) {
            return;
        }
        // The count is read once, so a restart triggered by cancelled walks the same number of
        // entries.
        int frameCount = requestedTimes.size();
        onPause();
        for (int i = 0; i < frameCount; ++i) {
            if (released || decoder.needsRefresh()) {
                frameTimes.clear();
                break;
            }
            renderThread.prepareRender();
            if (seeking) {
                // While seeking, this blocks until another thread signals the render gate through
                // resume, releaseEgl or stopAndJoin.
                renderThread.waitForRender();
            }
            // prepare() sets cancelled when not looping; this refills frameTimes and restarts at
            // index 0. For example, with three times and a cancel seen at i=2, index 0 is decoded
            // next and all three frames are delivered again.
            if (cancelled) {
                Logger.info("VideoFrameReaderAuto", "release cost video start rewind");
                frameTimes.clear();
                frameTimes.addAll(requestedTimes);
                cancelled = false;
                i = 0;
            }
            long time = requestedTimes.get(i);
            decoder.seek(time);
            decoder.onRelease();
            ImageFrame frame = decoder.decodeFrame();
            if (frame != null && maxThreads == 3 && frame.isTextureFormat()) {
                // Both dimensions are rounded down to multiples of 8, so a 1078x606 video is read
                // back as 1072x600.
                int width = videoInfo.width / 8 * 8;
                int height = videoInfo.height / 8 * 8;
                if (frameConverter == null) {
                    frameConverter = new FrameCapture();
                }
                byte[] pixels = frameConverter.readBytes(frame.getTextureId(), width, height);
                ImageFrame oldFrame = frame;
                frame = new ImageFrame(width, height, ImageFrame.FORMAT_YUV420);
                frame.setTimestamp(oldFrame.getTimestamp());
                frame.setRotation(oldFrame.getRotation());
                frame.setPixels(pixels);
                frame.setEnabled(true);
            }
            // Removal is by the boxed value, so frameTimes becomes empty only when the last
            // outstanding requested time has been handled.
            frameTimes.remove(Long.valueOf(time));
            if (frame != null) {
                // Which means this frame is the last frame.
                frame.setPaused(frameTimes.isEmpty());
            }
            // A null frame is still delivered, so listeners see failed decodes too.
            if (frameListener != null) {
                frameListener.onData(this, frame);
            }
        }
        onResume();
        decoder.onStart();
        paused = false;
    }

    /**
     * Teardown order is render thread first, then converter, then decoder. Each reference is
     * nulled so that a later setSource or extractFrames starts from nothing.
     */
    @Override
    public void start() {
        release();
        paused = false;
        seeking = false;
        if (renderThread != null) {
            renderThread.resume();
            renderThread.shutdown();
            renderThread = null;
        }
        if (frameConverter != null) {
            frameConverter.releaseReader();
            frameConverter = null;
        }
        if (decoder != null) {
            decoder.onStart();
            decoder = null;
        }
    }

    @Override
    public void onPause() {
        if (renderThread != null) {
            renderThread.prepareRender();
        }
        if (decoder != null) {
            decoder.onPrepare();
        }
    }

    @Override
    public void onResume() {
        if (renderThread != null) {
            renderThread.prepareRender();
        }
        if (decoder != null) {
            decoder.onStop();
        }
        if (frameConverter != null) {
            frameConverter.release();
        }
    }

    /**
     * A second call while paused is still set is refused and logged. The old render thread is shut
     * down before the new decoder is created. requestedTimes is cleared only after
     * computeFrameTimes, and a render thread is started only for non-looping use.
     */
    @Override
    public void setSource(Uri uri) {
        if (paused) {
            Logger.e("VideoFrameReaderAuto", "can not re-start when decoding");
            return;
        }
        released = false;
        paused = true;
        if (renderThread != null) {
            renderThread.resume();
            renderThread.shutdown();
            renderThread = null;
        }
        if (decoder != null) {
            decoder.onStart();
        }
        decoder = createDecoder();
        decoder.open(uri);
        videoInfo = decoder.getVideoInfo();
        computeFrameTimes();
        requestedTimes.clear();
        if (!looping) {
            startRenderThread();
        }
    }

    /**
     * Tasks are silently dropped when there is no render thread.
     */
    @Override
    public void onTaskPosted(Runnable task) {
        if (renderThread != null) {
            renderThread.postEvent(task);
        }
    }

    /**
     * Returns without doing anything in looping mode, with no decoder or render thread, or when
     * the decoder needs a refresh. The batch is queued behind any events already posted to the
     * render thread.
     */
    @Override
    public void extractFrames(long[] times) {
        if (looping || decoder == null || renderThread == null) {
            return;
        }
        if (decoder.needsRefresh()) {
            return;
        }
        setFrameTimes(times);
        renderThread.postEvent(new Runnable() {
            @Override
            public void run() {
                decodeFrames();
            }
        });
    }

    @Override
    public ImageFrame extractFrame(long time) {
        // Returns null unless looping is set, a decoder exists, it needs no refresh and the reader
        // is not released.
        if (!looping || decoder == null || decoder.needsRefresh() || released) {
            return null;
        }
        decoder.seek(time);
        decoder.onRelease();
        ImageFrame frame = decoder.decodeFrame();
        if (frame != null && maxThreads == 3 && frame.isTextureFormat()) {
            int width = videoInfo.width / 8 * 8;
            int height = videoInfo.height / 8 * 8;
            if (frameConverter == null) {
                frameConverter = new FrameCapture();
            }
            byte[] pixels = frameConverter.readBytes(frame.getTextureId(), width, height);
            ImageFrame oldFrame = frame;
            frame = new ImageFrame(width, height, ImageFrame.FORMAT_YUV420);
            frame.setTimestamp(oldFrame.getTimestamp());
            frame.setRotation(oldFrame.getRotation());
            frame.setPixels(pixels);
            frame.setEnabled(true);
        }
        // If the reader was released or the decoder went stale during the decode, paused is
        // cleared so that setSource can run again.
        if (decoder.needsRefresh() || released) {
            paused = false;
        }
        return frame;
    }

    @Override
    public void prepare() {
        if (decoder != null) {
            paused = true;
            decoder.onLoopChanged(true);
            decoder.onSeek(0L);
            decoder.onLoopChanged(false);
            if (!looping) {
                cancelled = true;
            }
        }
    }

    @Override
    public void onStepChanged(int step) {
        if (decoder != null) {
            decoder.onSpeedChanged(step);
        }
    }

    @Override
    public void setPtsInfo(VideoPtsInfo ptsInfo) {
        super.setPtsInfo(ptsInfo);
        if (decoder != null) {
            decoder.updatePtsInfo(ptsInfo);
        }
    }

}
