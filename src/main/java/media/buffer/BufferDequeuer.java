/*
 * Collects a MediaCodec's decoded output buffers in arrival order and keeps a millisecond pts
 * range of what is queued. onOutputBuffer turns each codec callback into an OutputBuffer, then
 * queues it or releases it at once, and it tracks end of stream and the last pts. Consumers take
 * frames with dequeue, removeBufferNear or waitBuffer. List changes happen under the shared lock,
 * and each change that recomputes the range does so through updatePts.
 */
package media.buffer;

import android.media.MediaCodec;

import app.sync.Lockable;
import app.sync.SpinLock;
import app.log2.Logger;
import media.ObjectLock;
import media.decode.PtsRange;

import java.util.ArrayList;

public final class BufferDequeuer {

    public volatile boolean endOfStream = false;
    public volatile long lastPts = -1;
    public final PtsRange ptsRange = new PtsRange();
    public Lockable lock = new SpinLock();

    /**
     * Index 0 is the oldest buffer and the last entry is the newest; every access in this class
     * happens while lock is held.
     */
    public final ArrayList<OutputBuffer> buffers = new ArrayList<>(1000);

    public void updatePtsRange(long start, long end) {
        try {
            lock.lock();
            ptsRange.set(start, end);
            Logger.v("BufferDequeuerMC", "Buffer updatePts: " + ptsRange.toString());
        } finally {
            lock.unlock();
        }
    }

    public PtsRange getPtsRange() {
        return ptsRange;
    }

    /**
     * 解码输出消息
     */
    public void onOutputBuffer(MediaCodec decoder, int bufferIndex, MediaCodec.BufferInfo info) {
        final String TAG = "BufferDequeuerMC";

        Logger.v(TAG, "out buffer index: " + bufferIndex + " ,size: " + info.size);
        // Integer division turns microseconds into milliseconds, e.g. 33366 us gives pts 33.
        long pts = info.presentationTimeUs / 1000;
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            Logger.d(TAG, "decoder output EOS");
            endOfStream = true;
        } else {
            endOfStream = false;
            lastPts = pts;
        }
        Logger.v(TAG, "queueOutputBuffer, decodeTime: " + pts);
        OutputBuffer av = new OutputBuffer(decoder, bufferIndex, pts, info);
        // Empty buffers, including a bare EOS buffer, are not queued and their index is
        // released back to the codec here.
        if (info.size > 0) {
            enqueue(av);
        } else {
            av.release(false);
        }
    }

    /**
     * Appends at the tail without sorting, so the range start and end come from the first and last
     * arrivals, not from the smallest and largest pts.
     */
    public void enqueue(OutputBuffer buffer) {
        try {
            lock.lock();
            buffers.add(buffer);
            Logger.v("BufferDequeuerMC", "size: " + buffers.size());
            updatePts();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes the oldest buffer, or returns null when empty; the caller then owns its codec index
     * and releases it, as waitBuffer does.
     */
    public OutputBuffer dequeue() {
        try {
            lock.lock();
            if (buffers.isEmpty()) {
                return null;
            }
            OutputBuffer buffer = buffers.remove(0);
            updatePts();
            return buffer;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 移除目标附近一帧
     */
    public OutputBuffer removeBufferNear(long targetPts, int range) {
        try {
            lock.lock();
            // Scans from the oldest and takes the first buffer within |range| of targetPts, so the
            // sign of range is ignored: target 100 with range -5 matches 96. The range is
            // refreshed even when nothing is removed.
            int index = -1;
            int count = buffers.size();
            for (int i = 0; i < count; i++) {
                OutputBuffer buffer = buffers.get(i);
                long offset = Math.abs(targetPts - buffer.getPts());
                if (offset <= Math.abs(range)) {
                    index = i;
                    break;
                }
            }
            OutputBuffer result = null;
            if (index >= 0) {
                result = buffers.remove(index);
                Logger.d("BufferDequeuerMC", "remove buffer: " + result.toString());
            }
            updatePts();
            return result;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Every call in this class comes from a locked section. With buffers queued, the range spans
     * the first to the last pts; once empty, it collapses to lastPts only after end of stream, and
     * otherwise it keeps its old value.
     */
    public final void updatePts() {
        if (buffers.isEmpty()) {
            if (endOfStream) {
                ptsRange.set(lastPts, lastPts);
            }
            Logger.v("BufferDequeuerMC", "Buffer empty, pts: " + ptsRange.toString() + ", EOS: " + endOfStream);
        } else {
            int size = buffers.size();
            long start = buffers.get(0).getPts();
            long end = buffers.get(size - 1).getPts();
            ptsRange.set(start, end);
            Logger.v("BufferDequeuerMC", "Buffer pts: " + ptsRange.toString());
        }
    }

    /**
     * Drops the entries without releasing their codec indices and leaves ptsRange unchanged; clear
     * releases each buffer and refreshes the range.
     */
    public void flush() {
        try {
            Logger.d("BufferDequeuerMC", "Buffer flush");
            lock.lock();
            buffers.clear();
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        try {
            lock.lock();
            for (OutputBuffer buffer : buffers) {
                buffer.release(false);
            }
            Logger.d("BufferDequeuerMC", "Buffer clear");
            buffers.clear();
            updatePts();
        } finally {
            lock.unlock();
        }
    }

    public void reset() {
        flush();
    }

    public int size() {
        try {
            lock.lock();
            return buffers.size();
        } finally {
            lock.unlock();
        }
    }

    public boolean isEmpty() {
        try {
            lock.lock();
            return buffers.isEmpty();
        } finally {
            lock.unlock();
        }
    }

    public void setEndOfStream(boolean endOfStream) {
        this.endOfStream = endOfStream;
    }

    public boolean isEndOfStream() {
        return endOfStream;
    }

    /**
     * Each pass drops and releases the oldest buffer while the newest queued pts is below
     * targetPts: with 10, 20, 30 and target 40, all three go, then it waits for new output or EOS.
     * It stops at a frame at or past the target, at an empty queue after EOS, or once time reaches
     * waitCount, so waitCount 3 allows at most three sleeps.
     */
    public void waitBuffer(long targetPts, long waitCount) {
        long maxWaitCount = waitCount;
        long time = 0;
        boolean end = false;
        while (!end) {
            long bufferEnd = ptsRange.getEnd();
            if (isEmpty()) {
                end = endOfStream;
            } else {
                if (bufferEnd < targetPts) {
                    OutputBuffer oldBuffer = dequeue();
                    if (oldBuffer != null) {
                        oldBuffer.release(false);
                    }
                } else {
                    end = true;
                }
            }
            end = end || time >= maxWaitCount;
            if (end) {
                Logger.v("BufferDequeuerMC", "waitBuffer cost time: " + time + ", EOS: " + endOfStream + ", empty: " + isEmpty());
                break;
            }
            time++;
            ObjectLock.sleep(1);
        }
    }

}
