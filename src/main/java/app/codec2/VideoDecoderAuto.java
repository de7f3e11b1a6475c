/*
 * Proxies video decoding to one inner VideoDecoder2 built by CodecFactory with the current mode.
 * Setters store each value on the proxy as well as forwarding it, so a replacement decoder can be
 * configured the same way. When the inner decoder reports an error in mode 1, the mode becomes 2
 * and seekPending is set; the next seek builds a new decoder, tears the old one down, then seeks
 * the new one. A single background thread reads pts info from the source file and pushes it in
 * through updatePtsInfo. onStart shuts that thread down and releases the inner decoder.
 */
package app.codec2;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import media.codec.VideoDecoder2;
import error.DecodeError;
import errors.DecodeError2;
import errors.ErrorCodes;
import frame.buffer.ImageFrame;
import app.log2.Logger;
import media.CachePathBuilder;
import media.PtsInfoReader;
import app.render.GlRunner;

/**
 * Description: VideoDecoderProxy
 */
public class VideoDecoderAuto extends VideoDecoder2 implements VideoDecoder2.DecodeCallback {

    public VideoDecoder2 currentDecoder;
    /**
     * Written from the inner decoder's error callback and read in seek, possibly on different
     * threads, hence volatile.
     */
    public volatile boolean seekPending = false;

    public int maxThreads = 6;
    public int mode;

    /**
     * Runs at most one PtsFinderTask at a time; the thread name carries this proxy's hash code.
     * onStart shuts it down and nulls it.
     */
    public ExecutorService findPtsExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "FindPts-thread-" + VideoDecoderAuto.this.hashCode());
        }
    });

    public VideoDecoderAuto(Context context) {
        this(context, 1);
    }

    public VideoDecoderAuto(Context context, int mode) {
        super(context);
        this.mode = mode;
        // On API 19 or lower the requested mode is replaced by 2, so the hardware-to-software
        // shift never fires there.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            this.mode = 2;
        }
    }

    @Override
    public boolean isHardwareDecoder() {
        // Reports whether an inner decoder exists and decodes in a hardware mode (1 or 3); after a
        // shift to software, mode 2, it is false.
        if (currentDecoder != null) {
            return mode != 2;
        }
        return false;
    }

    @Override
    public void open(Uri uri) {
        // sourceUri must be set first because createDecoder opens the inner decoder with it and
        // postFindPtsTask resolves the file path from it.
        sourceUri = uri;
        createDecoder();
        postFindPtsTask();
    }

    @Override
    public void onSeek(long timeStamp) {
        if (currentDecoder != null) {
            currentDecoder.onSeek(timeStamp);
        }
    }

    @Override
    public void setLooping(boolean enable) {
        // createDecoder reads speed, looping, rotation, pts info and the listener fields when
        // building a replacement, so each setter calls super as well as forwarding to the current
        // inner decoder.
        super.setLooping(enable);
        if (currentDecoder != null) {
            currentDecoder.setLooping(enable);
        }
    }

    @Override
    public void setSpeed(int speed) {
        super.setSpeed(speed);
        if (currentDecoder != null) {
            currentDecoder.setSpeed(speed);
        }
    }

    @Override
    public void onSpeedChanged(int speed) {
        if (currentDecoder != null) {
            currentDecoder.onSpeedChanged(speed);
        }
    }

    @Override
    public void setDataListener(FrameOutputListener listener) {
        super.setDataListener(listener);
        if (currentDecoder != null) {
            currentDecoder.setDataListener(listener);
        }
    }

    @Override
    public void updatePtsInfo(VideoPtsInfo ptsInfo) {
        super.updatePtsInfo(ptsInfo);
        if (currentDecoder != null) {
            currentDecoder.updatePtsInfo(ptsInfo);
        }
    }

    @Override
    public void setOutputListener(GlRunner listener) {
        super.setOutputListener(listener);
        if (currentDecoder != null) {
            currentDecoder.setOutputListener(listener);
        }
    }

    @Override
    public void setRotation(int rotation) {
        super.setRotation(rotation);
        if (currentDecoder != null) {
            currentDecoder.setRotation(rotation);
        }
    }

    @Override
    public void seekTo(int position) {
        super.seekTo(position);
        if (currentDecoder != null) {
            currentDecoder.seekTo(position);
        }
    }

    public final void postFindPtsTask() {
        String filePath = CachePathBuilder.getFilePath(appContext, sourceUri);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // The search is skipped when the source has no cached file path, when the timeline already
        // has valid pts, or after onStart has released the executor.
        if (timeline.hasValidPts()) {
            return;
        }
        if (findPtsExecutor == null) {
            return;
        }
        // The task holds only a weak reference, so a queued or running search does not keep a
        // discarded proxy alive.
        findPtsExecutor.execute(new PtsFinderTask(new WeakReference<>(this), filePath));
    }

    public final VideoDecoder2 createDecoder() {
        // retryCount is reset to 1 only for the first decoder; rebuilds during a shift keep the
        // current value.
        if (currentDecoder == null) {
            retryCount = 1;
        }
        // On failure the error is reported through this proxy's own onDecodeError, and
        // currentDecoder is left untouched here.
        final VideoDecoder2 decoder = CodecFactory.createVideoDecoder(appContext, mode, maxThreads);
        if (decoder == null) {
            onDecodeError(VideoDecoderAuto.this, ErrorCodes.CREATE_DECODER_ERROR);
            return null;
        }
        currentDecoder = decoder;
        // All state is copied onto the new decoder before open, so it starts with the same speed,
        // looping, rotation, pts info and listeners as the proxy.
        decoder.setSpeed(speed);
        decoder.seekTo(ptsTracker.getMode());
        decoder.setLooping(looping);
        decoder.setRotation(rotation);
        decoder.updatePtsInfo(timeline.getInfo());
        decoder.setOutputListener(outputListener);
        decoder.setDataListener(dataListener);
        decoder.setDecodeCallback(this);
        // Only mode 1 errors cause a shift; in modes 2 and 3 the error is passed to decodeListener
        // unchanged. During a shift, a failing decoder whose retry count is 0 triggers seek(0) at
        // once, and because seekPending is already true that seek rebuilds the decoder.
        decoder.setDecodeListener(new DecodeErrorListener() {
            @Override
            public void onError(VideoDecoder2 decoder2, DecodeError2 error) {
                //硬解失败时切到软解，在下一次seek时重建解码器
                if (mode == 1) {
                    mode = 2;
                    seekPending = true;
                    if (decodeListener != null) {
                        DecodeError2 shiftError = DecodeError.DECODER_SHIFTED;
                        decodeListener.onError(VideoDecoderAuto.this, shiftError);
                        Logger.e("VideoDecoderAuto", "shift decode codec策略：预览，硬解失败，转软解");
                    }
                    if (decoder2 != null && decoder2.getRetryCount() == 0) {
                        VideoDecoderAuto.this.seek(0L);
                    }
                } else if (decodeListener != null) {
                    decodeListener.onError(VideoDecoderAuto.this, error);
                }
            }
        });
        decoder.setAutoPlay(autoPlay);
        decoder.setSurfaceTexture(frameRenderer);
        decoder.open(sourceUri);
        return decoder;
    }

    @Override
    public void onDecodeError(VideoDecoder2 decoder, DecodeError2 error) {
        Logger.info("VideoDecoderAuto", "onDecodeError: " + error.msg);
        if (decoder.getFrameCount() != 1) {
            handleError(error);
        }
    }

    @Override
    public void onDecodeInitFinish(VideoDecoder2 decoder) {
        dispatchEvent("VideoDecoderAuto", 1, 0);
    }

    @Override
    public void onDecodeSeekTo(VideoDecoder2 decoder, float timeStamp) {
        dispatchEvent("VideoDecoderAuto", 7, (long) timeStamp);
    }

    @Override
    public void onDecodeSeekFinish(VideoDecoder2 decoder, long timeStamp) {
        if (decodeCallback != null) {
            // The inner decoder, not the proxy, is passed as the source of the seek-finish
            // callback.
            decodeCallback.onDecodeSeekFinish(decoder, timeStamp);
        }
    }

    @Override
    public void seek(long timeUs) {
        // Without a pending shift, a seek goes straight to the current decoder.
        if (!seekPending) {
            if (currentDecoder != null) {
                currentDecoder.seek(timeUs);
            }
            return;
        }
        // The flag is cleared before rebuilding so a seek made during the rebuild is not treated
        // as a second shift. The old retry count is kept only for the log line below. If
        // createDecoder returns null, currentDecoder ends up null and later forwarded calls do
        // nothing.
        seekPending = false;
        final VideoDecoder2 oldDecoder = currentDecoder;
        int retryCount = 0;
        if (oldDecoder != null) {
            retryCount = oldDecoder.getRetryCount();
        }
        currentDecoder = createDecoder();
        if (oldDecoder != null) {
            // The old decoder's listeners and callback are cleared after its stop and start calls,
            // so it cannot deliver frames or errors to the proxy's consumers once replaced.
            Runnable destroyTask = new Runnable() {
                @Override
                public void run() {
                    oldDecoder.onStop();
                    long startTime = System.currentTimeMillis();
                    oldDecoder.onStart();
                    long costTime = System.currentTimeMillis() - startTime;
                    oldDecoder.setDataListener(null);
                    oldDecoder.setDecodeListener(null);
                    oldDecoder.setDecodeCallback(null);
                    oldDecoder.setOutputListener(null);
                    Logger.e("VideoDecoderAuto", "shift decode codec策略：销毁硬解码器,costTime: " + costTime);
                }
            };
            // When an output listener exists, the teardown is queued through its post method;
            // without one it runs inline on the seeking thread.
            if (outputListener != null) {
                outputListener.post(destroyTask);
            } else {
                destroyTask.run();
            }
        }

        long startSeek = System.currentTimeMillis();
        Logger.e("VideoDecoderAuto", "shift decode 开始seek到 ,time: " + timeUs);
        if (currentDecoder != null) {
            currentDecoder.seek(timeUs);
        }
        Logger.e("VideoDecoderAuto", "策略 shift decode seek cost time: " + (System.currentTimeMillis() - startSeek));
        Logger.e("VideoDecoderAuto", "shift decode last status: " + retryCount);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        if (currentDecoder != null) {
            currentDecoder.onPrepare();
        }
    }

    /**
     * 释放查找pts的线程和内部解码器
     */
    @Override
    public void onStart() {
        if (findPtsExecutor != null) {
            findPtsExecutor.shutdown();
            findPtsExecutor = null;
        }
        if (currentDecoder != null) {
            currentDecoder.onStart();
            currentDecoder = null;
        }
        outputListener = null;
        // After this, postFindPtsTask returns early because the executor is null, and the proxy
        // reports a retry count of 5.
        retryCount = 5;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (currentDecoder != null) {
            currentDecoder.onStop();
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        if (currentDecoder != null) {
            currentDecoder.onRelease();
        }
    }

    @Override
    public void onLoopChanged(boolean enable) {
        if (currentDecoder != null) {
            currentDecoder.onLoopChanged(enable);
        }
    }

    @Override
    public ImageFrame decodeFrame() {
        if (currentDecoder != null) {
            return currentDecoder.decodeFrame();
        }
        return null;
    }

    @Override
    public boolean isFinished() {
        if (currentDecoder != null) {
            return currentDecoder.isFinished();
        }
        return false;
    }

    @Override
    public boolean isStarted() {
        if (currentDecoder != null) {
            return currentDecoder.isStarted();
        }
        return false;
    }

    @Override
    public boolean isSeeking() {
        if (currentDecoder != null) {
            return currentDecoder.isSeeking();
        }
        return false;
    }

    @Override
    public int getRetryCount() {
        // Returns the proxy's own counter, not the inner decoder's.
        return retryCount;
    }

    @Override
    public VideoInfo getVideoInfo() {
        if (currentDecoder != null) {
            return currentDecoder.getVideoInfo();
        }
        // Without an inner decoder, the proxy's own stored info is returned.
        return super.getVideoInfo();
    }

    public static final class PtsFinderTask implements Runnable {

        public WeakReference<VideoDecoderAuto> decoderRef;
        public String filePath;

        public PtsFinderTask(WeakReference<VideoDecoderAuto> decoder, String path) {
            decoderRef = decoder;
            filePath = path;
        }

        @Override
        public void run() {
            // Runs on the finder thread, so updatePtsInfo is called from that thread. A null read
            // or an already collected proxy discards the result without further effect.
            VideoPtsInfo ptsInfo = PtsInfoReader.read(filePath);
            if (ptsInfo != null) {
                VideoDecoderAuto decoder = decoderRef != null ? decoderRef.get() : null;
                if (decoder != null) {
                    decoder.updatePtsInfo(ptsInfo);
                }
            }
        }
    }

}
