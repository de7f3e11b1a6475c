/*
 * Turns the native decoder's audio output into byte frames of whatever length the caller asks for.
 * load creates the native handle and receiver, copies stream details into audioInfo, creates a
 * queue of capacity 100 and starts decoding. Each readFrame call moves at most one native frame
 * into the queue, as a copy, after dropping odd sizes. getAudioFrame drains the queue through
 * fillBuffer, which splits or joins queued chunks to fill the requested length exactly and keeps
 * any surplus in remainData for the next call. seekTo empties both the queue and remainData, and
 * release runs its teardown only once.
 */
package decoder;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.ffmpeg.decode.FrameReceiver;

import app.util6.Logger;

import error.DecodeError;

import frame.buffer.ByteFrame;

import media.CachePathBuilder;

import media.codec.AudioDecoder2;

import util.queue.BoundedBlockingQueue;
import util.queue.CancellableBlockingQueue;

public class AudioDecoder extends AudioDecoder2 {

    private static final String TAG = "AudioDecoderFF2";

    /**
     * Created in initDecoder and kept even when loadRes fails, so release still destroys it.
     */
    public NativeDecoderHandle decoder;
    public FrameReceiver frameReceiver;
    /**
     * Set only by release and read by fillBuffer; volatile so a release on another thread is seen
     * by a reader blocked in the fill path.
     */
    public volatile boolean released = false;
    /**
     * One shared frame that obtainFrame resizes and getAudioFrame returns, so each call overwrites
     * the data the previous caller got.
     */
    public ByteFrame frame = new ByteFrame();
    /**
     * Null until load succeeds; holds private copies of the accepted native frames in decode
     * order.
     */
    public CancellableBlockingQueue<byte[]> frameQueue;
    /**
     * Tail of a queued chunk that did not fit into the last requested frame; fillBuffer uses it
     * before taking anything new, and null means none.
     */
    public byte[] remainData;

    public AudioDecoder(Context context) {
        super(context);
    }

    /**
     * 丢掉大小不是1024或1152整数倍的片段
     * @param length 帧数据的大小
     * @return 是否应丢弃该帧
     */
    public final boolean shouldDiscard(int length) {
        // A 4096-byte chunk (4 × 1024) or 2304-byte chunk (2 × 1152) is kept; a 1000-byte chunk
        // matches neither and is dropped.
        if (length % 1024 == 0 || length % 1152 == 0) {
            return false;
        }
        Logger.logDebug(TAG, "discard audio data size: " + length);
        return true;
    }

    /**
     * Does nothing before load; if put throws, the trace is printed and the chunk is lost.
     */
    public final void putToQueue(byte[] data) {
        if (frameQueue != null) {
            try {
                frameQueue.put(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues an independent copy, so later writes into source do not change what the reader takes.
     */
    public final void offerCopy(byte[] source) {
        byte[] data = new byte[source.length];
        System.arraycopy(source, 0, data, 0, source.length);
        Logger.logWarning(TAG, "pool put data: " + source.length + " " +queueSize());
        putToQueue(data);
    }

    public final int queueSize() {
        return frameQueue != null ? frameQueue.size() : 0;
    }


    /**
     * Returns null if take throws, which also covers a null queue because the NullPointerException
     * is caught; fillBuffer treats null as failure.
     */
    public final byte[] takeFromQueue() {
        try {
            return frameQueue.take();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean readFrame() {
        // False when there is no decoder or the native side has no frame to hand over.
        boolean result = decoder != null && decoder.dequeueFrame();
        if (result) {
            byte[] currFrontBuffer = frameReceiver.getCurrentFrontBuffer();
            Logger.logFormatted(TAG, "mAudioFrameReceiver: " + decoder.getCurrentPos() + " " + hashCode());
            // A dropped frame still returns true, so the caller goes on reading rather than
            // treating it as the end.
            if (shouldDiscard(currFrontBuffer.length)) {
                return true;
            }
            offerCopy(currFrontBuffer);
        }
        return result;
    }

    @Override
    public void release() {
        // The flag is set before any teardown, so a repeat call returns at once and fillBuffer
        // refuses further reads.
        if (released) {
            return;
        }
        released = true;
        if (frameQueue != null) {
            frameQueue.cancelWaiting();
        }
        if (decoder != null) {
            decoder.destroy();
        }
        if (frameReceiver != null) {
            frameReceiver.destroy();
        }
    }

    @Override
    public  void clearQueue() {
        Logger.logFormatted(TAG, "audio decoder destroyQueue : ");
        // Only cancels waiting on the queue; the queued chunks are left in place, and
        // clearFrameQueue is what removes them.
        if (frameQueue != null) {
            frameQueue.cancelWaiting();
        }
    }

    @Override
    public ByteFrame getAudioFrame(int length) {
        // Returns null when fillBuffer cannot fill the whole frame, for example after release or
        // when a take yields null.
        ByteFrame frame = obtainFrame(length);
        if (!fillBuffer(frame.data)) {
            return null;
        }

        boolean flagEnd = decoder != null && decoder.isEnd();
        boolean queueEmpty = isQueueEmpty();
        Logger.logWarning(TAG, "getAudioFrame: " + flagEnd + " " + frameQueue.isEmpty());

        // End is flagged only when the native decoder reports end and no queued chunk is left.
        if (flagEnd && queueEmpty) {
            frame.setEnd(true);
        } else {
            frame.setEnd(false);
        }

        return frame;
    }

    @Override
    public boolean isPlaybackEnd() {
        // Before load, isQueueEmpty returns false, so playback never reads as ended before a queue
        // exists.
        return decoder != null && decoder.isEnd() && isQueueEmpty();
    }

    @Override
    public void load(Uri uri) {
        Logger.logFormatted(TAG, "LOAD LOAD");
        // On failure the error is reported and frameQueue stays null, so getAudioFrame keeps
        // returning null.
        if (!initDecoder(uri)) {
            handleError(DecodeError.ffmpegAudioDecodeInit);
            return;
        }

        applyMediaInfo(uri);
        // The queue is created before startDecode so that readFrame has somewhere to put frames
        // once decoding runs.
        frameQueue = new BoundedBlockingQueue<>(100);
        decoder.startDecode();
        decoder.getChannelCount();
        dispatchEvent(TAG, 1, 0);
    }

    @Override
    public void seekTo(long pos) {
        if (decoder != null) {
            // Seeks and flushes the native side, then drops queued chunks and the leftover so no
            // audio from before the seek is returned.
            decoder.seek(pos);
            decoder.flush();
            clearFrameQueue();
            remainData = null;
            clearQueue();
        }
    }

    public final void clearFrameQueue() {
        if (frameQueue != null) {
            frameQueue.clear();
        }
    }

    /**
     * Returns true only when dst is completely filled. It returns false when the decoder is
     * released or a take yields null partway, and bytes already taken in that call are then lost.
     * Example with dst 4096 and no leftover: chunks of 2304 and 2304 arrive. The first fills
     * dst[0..2304). The merge length reaches 4608, so the first 1792 bytes of the second chunk
     * complete dst and its last 512 become remainData.
     */
    public final boolean fillBuffer(byte[] dst) {
        if (released) {
            return false;
        }

        int dstLen = dst.length;
        if (remainData == null) {
            byte[] tmp = takeFromQueue();
            if (tmp == null) {
                return false;
            }
            Logger.logWarning(TAG, "pool get data: " + dst.length + " size: " + queueSize() + " take length: " + tmp.length);
            // Exact fit: the whole chunk is used and no leftover is kept.
            if (dstLen == tmp.length) {
                System.arraycopy(tmp, 0, dst, 0, dst.length);
                Logger.logFormatted(TAG, "pool get dstLen == data.length 直接取走");
            } else if ( dstLen < tmp.length ) { //tmp.length > dst.length
                System.arraycopy(tmp, 0, dst, 0, dst.length);
                remainData = new byte[tmp.length - dst.length];
                System.arraycopy(tmp, dst.length, remainData, 0, remainData.length);
                Logger.logFormatted(TAG, "pool get dstLen < data.length remainSize: " + remainData.length);
            } else {
                Logger.logFormatted(TAG, "pool get dstLen > data.length ");
                int currPos = 0;
                System.arraycopy(tmp, 0, dst, currPos, tmp.length);
                currPos += tmp.length;
                int totalSize = tmp.length;
                int loopCounts = 0;
                // In this loop currPos and totalSize stay equal, both counting the bytes already
                // written to dst.
                while (true) {
                    loopCounts++;
                    tmp = takeFromQueue();
                    if (tmp == null) {
                        return false;
                    }
                    int mergeLen = totalSize + tmp.length;
                    // This chunk completes dst: only dstLen − currPos of its bytes go to dst, and
                    // the surplus tail is kept.
                    if (mergeLen >= dstLen) {
                        //remain
                        int remainLen = mergeLen - dstLen;
                        if (remainLen > 0) {
                            remainData = new byte[remainLen];
                            System.arraycopy(tmp, tmp.length - remainLen, remainData, 0, remainLen);
                        }
                        Logger.logFormatted(TAG, "pool get dstLen > data.length loop counts:  " + loopCounts + " remainLen: " + remainLen);
                        System.arraycopy(tmp, 0, dst, currPos, dstLen - currPos);
                        return true;
                    }
                    System.arraycopy(tmp, 0, dst, currPos, tmp.length);
                    currPos += tmp.length;
                    totalSize += tmp.length;
                }
            }
        } else {
            // Leftover path: an exact leftover is consumed, a shorter one is topped up from the
            // queue, and a longer one is cut without touching the queue.
            if (remainData.length == dstLen) {
                Logger.logFormatted(TAG, "pool get  has remainData mRemainData.length == dstLen:  " + remainData.length);
                System.arraycopy(remainData, 0, dst, 0, remainData.length);
                remainData = null;
            } else if (remainData.length < dstLen) {
                System.arraycopy(remainData, 0, dst, 0, remainData.length);
                int currPos = remainData.length;
                int totalSize = remainData.length;
                int loopCounts = 0;
                while (true) {
                    byte[] tmp =  takeFromQueue();
                    if (tmp == null) {
                        return false;
                    }
                    loopCounts++;
                    int mergeLen = totalSize + tmp.length;
                    if (mergeLen >= dstLen) {
                        //remain
                        int remainLen = mergeLen - dstLen;
                        if (remainLen > 0) {
                            // When remainLen is 0, remainData is cleared so the leftover just used
                            // is not served again.
                            remainData = null;
                            remainData = new byte[remainLen];
                            System.arraycopy(tmp, tmp.length - remainLen, remainData, 0, remainLen);
                            Logger.logFormatted(TAG, "pool get dstLen > data.length loop counts:  " + loopCounts + " remainLen: " + remainData.length);
                        } else {
                            remainData = null;
                        }
                        System.arraycopy(tmp, 0, dst, currPos, dstLen - currPos);
                        return true;
                    }
                    System.arraycopy(tmp, 0, dst, currPos, tmp.length);
                    currPos += tmp.length;
                    totalSize += tmp.length;
                }

            } else {
                // e.g. leftover 8192 for dst 4096: dst takes the front 4096 and the back 4096 stay
                // as the new leftover.
                System.arraycopy(remainData, 0, dst, 0, dstLen);
                byte[] tmp = new byte[remainData.length - dstLen];
                System.arraycopy(remainData, dstLen, tmp, 0, tmp.length);
                remainData = tmp;
            }
        }
        return true;
    }

    /**
     * Registers the receiver before loadRes; the result is whatever loadRes reports, true only for
     * a native return of 0.
     */
    public final boolean initDecoder(Uri uri) {
        String path = CachePathBuilder.getPathFromUri(this.appContext, uri);

        decoder = new NativeDecoderHandle(appContext, 1);
        frameReceiver = new FrameReceiver();
        decoder.registerFrameUploader(frameReceiver);

        return decoder.loadRes(path);
    }

    /**
     * Keeps the array while the requested length stays the same; any other length gets a new
     * zeroed array. The frame is marked valid whatever its contents.
     */
    public final ByteFrame obtainFrame(int minLength) {
        if ( frame.data == null) {
            frame.data = new byte[minLength];
        }
        if (frame.data.length != minLength) {
            frame.data = new byte[minLength];
        }
        frame.setValid(true);
        return frame;
    }

    /**
     * Needs a loaded decoder; with no native handle every getter yields 0.
     */
    public final void applyMediaInfo(Uri uri) {
        audioInfo.path = CachePathBuilder.getPathFromUri(this.appContext, uri);
        audioInfo.duration = decoder.getAudioDuration();
        audioInfo.channels = decoder.getChannelCount();
        audioInfo.sampleRate = decoder.getSampleRate();
        audioInfo.bitrate = decoder.getBitRate();
    }

    /**
     * Returns false when no queue exists, which keeps the end checks from firing before load.
     */
    public final boolean isQueueEmpty() {
        return frameQueue != null ? frameQueue.isEmpty() : false;
    }
}
