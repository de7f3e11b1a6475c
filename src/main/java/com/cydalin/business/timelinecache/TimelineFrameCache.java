/*
 * Keeps a shared queue of frame timestamps that FrameExtractTask workers, running on the
 * VideoFramePool executor, consume for one source. queueFrames drops stopped workers, rebuilds the
 * query set from the requested timestamps that have no cached bitmap, adds them to the queue and
 * starts up to two workers. Each worker gets removeWorker as a callback, so the queue is cleared
 * when the last worker leaves. release stops and cancels every worker and clears both collections,
 * while retainWorkers keeps only workers whose canContinue accepts the given surface width.
 */
package com.cydalin.business.timelinecache;

import app.log.LogDispatcher;

import app.videocache.ErrorFrameCache;
import app.videocache.VideoFramePool;

import com.cydalin.mid.utils.ClipDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class manages a series of FrameExtractTask to
 * maintain the consumption of a shared Frame queue.
 */
public class TimelineFrameCache {
    public final String sourcePath;
    public final int frameSize;
    public final long duration;
    public final LinkedBlockingQueue<Long> frameQueue;
    /**
     * Built with a limit of 60, it holds the latest requested timestamps that had no cached
     * bitmap.
     */
    public final LimitSet<Long> lastQueryList;
    public final ArrayList<FrameExtractTask> workers;
    public final ErrorFrameCache decoder;

    public TimelineFrameCache(String sourcePath, int frameSize, long duration, ErrorFrameCache decoder) {
        this.sourcePath = sourcePath;
        this.frameSize = frameSize;
        this.duration = duration;
        this.lastQueryList = new LimitSet<>(60);
        this.frameQueue = new LinkedBlockingQueue<>();
        workers = new ArrayList<>();
        this.decoder = decoder;
    }

    /**
     * The size is checked before removal, so the queue is cleared only when the sole remaining
     * worker leaves, and no entries stay behind without a consumer.
     */
    private void removeWorker(FrameExtractTask worker) {
        if (workers.size() == 1) {
            frameQueue.clear();
        }
        workers.remove(worker);
        LogDispatcher.error("timelinecache", " remove videoFrameRunnable size == " + workers.size());
    }

    /**
     * Order matters here: stopped workers are pruned before the query set is rebuilt, and the
     * queue is filled before the number of workers is decided from its size.
     */
    public void queueFrames(List<Long> clipList) {
        removeFinishedWorkers();
        updateQueryList(clipList);
        if (lastQueryList.isEmpty()) {
            return;
        }
        LogDispatcher.debug("timelinecache", " addQueryFrameList mLastQueryList " + lastQueryList + " mPath " + sourcePath);
        try {
            for (Long frameUs : lastQueryList) {
                if (!frameQueue.contains(frameUs)) {
                    // The queue is capped at 10 by dropping its head entry first, so newer
                    // requests replace the oldest pending ones.
                    if (frameQueue.size() >= 10) {
                        frameQueue.remove();
                    }
                    frameQueue.put(frameUs);
                    LogDispatcher.debug("timelinecache", " putTask put frameUs " + frameUs + " sourcePath " + sourcePath);
                } else {
                    LogDispatcher.debug("timelinecache", " putTask 正在获取 无需添加" + frameUs + " sourcePath " + sourcePath);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        // One extra worker is wanted per five queued entries, capped at two. With 10 entries
        // forkTimes is 2, and the loop grows one worker to two. With 5 entries forkTimes is 1, so
        // only the first worker exists.
        int forkTimes = frameQueue.size() / 5;
        LogDispatcher.debug("timelinecache", " forkTimes " + forkTimes + ", mWorkerList.size == " + workers.size());
        if (workers.isEmpty()) {
            workers.add(createWorker());
        }
        if (forkTimes > 0
                && workers.size() < 2
                && workers.size() < forkTimes) {
            for (int i = 0; i < Math.min(forkTimes, 2) - workers.size(); i++) {
                workers.add(createWorker());
            }
        }
    }

    public void release() {
        if (!workers.isEmpty()) {
            // The list is walked backwards so index removals don't shift unvisited entries, and
            // the size check skips removal if the list shrank while stop() ran.
            for (int i = workers.size() - 1; i >= 0; i--) {
                FrameExtractTask worker = workers.get(i);
                worker.stop();
                if (workers.size() > i) {
                    workers.remove(i);
                }
                VideoFramePool.getInstance().cancelTask(worker);
            }
        }
        frameQueue.clear();
        lastQueryList.clear();
    }

    /**
     * Returns true if at least one worker survives the canContinue check.
     */
    public boolean retainWorkers(final int vSurfaceWidth) {
        if (workers.isEmpty()) {
            return false;
        }
        boolean retainNum = false;
        for (int i = workers.size() - 1; i >= 0; i--) {
            FrameExtractTask worker = workers.get(i);
            if (!worker.canContinue(vSurfaceWidth)) {
                worker.stop();
                workers.remove(i);
                continue;
            }
            retainNum = true;
        }
        return retainNum;
    }

    /**
     * If the old set shares no timestamp with frameList, removeAll returns false and the queue is
     * cleared. For example, old {1,2} and new {3} clears it, while new {2,3} keeps it. Null
     * entries and timestamps whose bitmap is already cached are left out.
     */
    public final synchronized void updateQueryList(List<Long> frameList) {
        if (frameList == null) {
            return;
        }
        boolean change = false;
        if (!lastQueryList.isEmpty()) {
            change = !lastQueryList.removeAll(frameList);
        }
        if (change) {
            LogDispatcher.error("timelinecache", "no same query, queue clean");
            frameQueue.clear();
        }
        lastQueryList.clear();
        for (Long frameUs : frameList) {
            if (frameUs == null) {
                continue;
            }
            if (ClipDataUtil.getBitmapFromCache(sourcePath, frameUs, false) != null) {
                LogDispatcher.error("timelinecache", "checkCurList has cache == " + frameUs);
                continue;
            }
            lastQueryList.add(frameUs);
        }
    }

    public void removeFinishedWorkers() {
        // These null checks let the method run safely even before the fields are set.
        if (workers == null || workers.isEmpty()) {
            if (frameQueue != null) {
                frameQueue.clear();
            }
            return;
        }
        for (int i = workers.size() - 1; i >= 0; i--) {
            FrameExtractTask worker = workers.get(i);
            if (worker.isRunning()) {
                continue;
            }
            workers.remove(i);
        }
        if (workers.isEmpty() && frameQueue != null) {
            frameQueue.clear();
        }
    }

    public final FrameExtractTask createWorker() {
        LogDispatcher.debug("timelinecache", " createNewWork " + Thread.currentThread().getName());
        FrameExtractTask worker = new FrameExtractTask(
            decoder, frameQueue, sourcePath, frameSize, duration, this::removeWorker);
        // The worker starts on the shared executor at once and reads the same frameQueue that this
        // class fills.
        VideoFramePool.getInstance().getExecutor().execute(worker);
        return worker;
    }

    /**
     * An empty worker list counts as finished.
     */
    public boolean allWorkersFinished() {
        for (FrameExtractTask worker : workers) {
            if (!worker.isFinished()) {
                return false;
            }
        }
        return true;
    }

    public boolean isQueueEmpty() {
        return frameQueue.isEmpty();
    }

}
