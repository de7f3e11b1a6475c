/*
 * Decodes by polling the codec on the caller's thread instead of using callbacks. Each decodeStep
 * tries to fill one input buffer from frameFeeder and to move one output buffer into frameBuffer,
 * waiting up to 2000 µs for each. decodeFrames repeats decodeStep, and start primes five steps.
 * dequeueFrame, clearBuffer and seekTo trigger another batch only when frameBuffer is empty, so
 * decoding happens on demand. The twentieth caught failure stops the decoder and reports
 * DECODE_FAILED.
 */
package app.codec.decoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import app.log2.Logger;

import media.ObjectLock;
import media.buffer.OutputBuffer;

import app.codec.BaseCodec;
import error.DecodeError;

public class SyncVideoDecoder extends VideoDecoder2 {
    public MediaFormat outputFormat;
    /**
     * Counts failed batches over the decoder's lifetime; it is never reset, not even by a seek.
     */
    public int errorCount = 0;

    public SyncVideoDecoder(Context context, int mediaType) {
        super(context, mediaType);
        codec = BaseCodec.createFallback(context);
    }

    @Override
    public boolean start() {
        if (!mediaSource.isPrepared()) {
            return false;
        }
        try {
            final MediaFormat format = mediaSource.getMediaFormat();
            codec.prepare(format);
            codec.start();
            // Runs five steps before the first dequeue, so some frames are already buffered.
            decodeFrames(5);
        } catch (Exception e) {
            stopped = true;
            notifyListener(DecodeError.START_FAILED);
        }
        return !stopped;
    }

    @Override
    public void clearBuffer() {
        super.clearBuffer();
        // After a clear the buffer is empty, so this always decodes a new batch.
        refillBuffer();
    }

    @Override
    public void release() {
        stopped = true;
        codec.stop2();
        frameFeeder.stop();
        mediaSource.release();
        codec.onReset();
        frameBuffer.reset();
    }

    @Override
    public OutputBuffer dequeueFrame(long ptsRequest, int timeoutMs) {
        // Takes the frame nearest the requested pts, waiting up to timeoutMs, and then decodes
        // more if that emptied the buffer.
        final OutputBuffer outputBuffer = frameBuffer.removeBufferNear(ptsRequest, timeoutMs);
        refillBuffer();
        return outputBuffer;
    }

    @Override
    public boolean isEndOfStream() {
        return isInputEnded() && frameBuffer.isEmpty();
    }

    @Override
    public void seekTo(long ptsRequest) {
        if (!isReady() || ptsRequest < 0) {
            return;
        }
        try {
            codec.flushCodec();
            frameBuffer.flush();
            frameBuffer.updatePtsRange(ptsRequest, ptsRequest);
            frameBuffer.setEndOfStream(false);
            frameFeeder.seek(ptsRequest);
            // Decodes synchronously from the new position before returning, so the next dequeue
            // finds frames.
            refillBuffer();
        } catch (Exception e) {
            Logger.warn("VideoDecodeCoreMCSync", "seekTo: " + e.toString());
        }
    }

    public final void refillBuffer() {
        // Decoding runs only when nothing is cached; with even one frame left, no work is done.
        if (frameBuffer.size() <= 0) {
            decodeFrames(batchSize);
        }
    }

    public final void decodeFrames(int batchSize) {
        // The first exception ends the whole batch, and the remaining steps are skipped.
        try {
            for (int i = 0; i < batchSize; i++) {
                // Checked on each step, so a release during a batch stops it early.
                if (stopped) {
                    return;
                }
                decodeStep();
            }
            Logger.debug("VideoDecodeCoreMCSync", "decodeFrame finish, count: " + batchSize + ", cached size: " + frameBuffer.size());
        } catch (Exception e) {
            Logger.warn("VideoDecodeCoreMCSync", e.toString());
            // The == test means the listener is notified exactly once, on the 20th failed batch;
            // later failures only log.
            if ((++errorCount) == 20) {
                stopped = true;
                notifyListener(DecodeError.DECODE_FAILED);
            }
        }
    }

    public final void decodeStep() {
        MediaCodec codec = this.codec.getCodec();
        // Each dequeue waits at most 2000 µs, which is 2 ms.
        int timeoutUs = 2000;
        // Feed input data & get input result
        int inputIndex = codec.dequeueInputBuffer(timeoutUs);
        // A negative index means no input buffer was free, so this step only tries output.
        if (inputIndex >= 0) {
            frameFeeder.feedInput(codec, inputIndex);
        } else {
            Logger.debug("VideoDecodeCoreMCSync", "input buffer not available " + inputIndex);
        }
        // Enqueue output result
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
        // The INFO codes are negative status values and not buffer indices. Only the final branch
        // receives a real index.
        if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            Logger.info("VideoDecodeCoreMCSync", "no output from decoder available");
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            Logger.info("VideoDecodeCoreMCSync", "decoder output buffers changed");
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            outputFormat = codec.getOutputFormat();
            Logger.info("VideoDecodeCoreMCSync", "decoder output format changed: " + outputFormat);
        } else {
            frameBuffer.onOutputBuffer(codec, outputIndex, bufferInfo);
        }
        // Wait if necessary
        if (outputIndex < 0 && !frameBuffer.isEndOfStream() && frameBuffer.isEmpty()) {
            ObjectLock.sleep(4L);
        }
    }
}
