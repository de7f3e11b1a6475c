package com.cydalin.business.timelinecache;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.log.LogDispatcher;
import app.videocache.ErrorFrameCache;

import com.cydalin.mid.utils.ClipDataUtil;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * One worker of a {@link TimelineFrameCache}: takes frame times (us) from the shared queue, decodes
 * each at the thumbnail size and puts it in the clip frame cache, until the queue is empty or it is
 * stopped. A failed frame goes back to the queue until its source gives up on it. Its end is told
 * on the thread that made it (the cache's, which alone walks and changes the cache's workers).
 */
public class FrameExtractTask implements Runnable {

    public interface OnFinishListener {
        void onFinish(FrameExtractTask task);
    }

    public final ErrorFrameCache source;
    public final LinkedBlockingQueue<Long> frameQueue;
    public final String sourcePath;
    public final int frameSize;
    public final long duration;
    public final OnFinishListener onFinish;
    public volatile boolean stopped;
    public volatile boolean finished;
    public volatile long lastActiveTime = SystemClock.uptimeMillis();
    private final Handler owner = new Handler(Looper.myLooper());

    public FrameExtractTask(ErrorFrameCache source, LinkedBlockingQueue<Long> frameQueue, String sourcePath,
                            int frameSize, long duration, OnFinishListener onFinish) {
        this.source = source;
        this.frameQueue = frameQueue;
        this.sourcePath = sourcePath;
        this.frameSize = frameSize;
        this.duration = duration;
        this.onFinish = onFinish;
    }

    @Override
    public void run() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(sourcePath);
            Long frameUs;
            while (!stopped && (frameUs = frameQueue.poll()) != null) {
                lastActiveTime = SystemClock.uptimeMillis();
                if (ClipDataUtil.getBitmapFromCache(sourcePath, frameUs, false) != null) {
                    continue;
                }
                Bitmap frame = retriever.getFrameAtTime(frameUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame != null && frameSize > 0 && frame.getWidth() > 0) {
                    int height = Math.max(1, frame.getHeight() * frameSize / frame.getWidth());
                    frame = Bitmap.createScaledBitmap(frame, frameSize, height, true);
                }
                if (frame != null) {
                    ClipDataUtil.putBitmapFromCache(frame, sourcePath, frameUs);
                    source.recordSuccessFrame(frameUs);
                } else if (!source.addErrorFrame(frameUs)) {
                    frameQueue.offer(frameUs);
                }
            }
        } catch (Exception e) {
            LogDispatcher.error("timelinecache", "extract failed " + sourcePath + ": " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
            finished = true;
            if (onFinish != null) {
                owner.post(() -> onFinish.onFinish(this));
            }
        }
    }

    public void stop() {
        stopped = true;
    }

    public boolean isRunning() {
        return !finished && !stopped;
    }

    public boolean isFinished() {
        return finished;
    }

    /** False once the worker is done or has made no progress for more than idleSeconds. */
    public boolean canContinue(int idleSeconds) {
        return isRunning() && SystemClock.uptimeMillis() - lastActiveTime <= idleSeconds * 1000L;
    }
}
