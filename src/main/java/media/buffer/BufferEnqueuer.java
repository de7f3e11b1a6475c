/*
 * Feeds compressed samples from a MediaSourceParser into a MediaCodec input buffer each time
 * feedInput gets a free index, and records the first queued sample time and the end-of-input time
 * in a millisecond ptsRange. After stop, later input indices are left unqueued.
 */
package media.buffer;

import android.media.MediaCodec;
import android.os.Build;

import app.log2.Logger;
import media.decode.PtsRange;
import media.parser.MediaSourceParser;

import java.nio.ByteBuffer;

/**
 * @Description 解码输入
 */
public final class BufferEnqueuer {

    public volatile boolean stopped = false;
    public final MediaSourceParser extractor;
    public final PtsRange ptsRange = new PtsRange();

    public BufferEnqueuer(MediaSourceParser extractor) {
        this.extractor = extractor;
    }

    public void stop() {
        stopped = true;
    }

    public void seek(long usec) {
        extractor.seekTo(usec);
        Logger.d("BufferEnqueuerMC", "target seek time: " + usec + ", seekTo sample time: " + extractor.getDuration() / 1000);
    }

    public PtsRange getPtsRange() {
        return ptsRange;
    }

    public void feedInput(MediaCodec decoder, int bufferIndex) {
        if (bufferIndex < 0 || decoder == null) {
            return;
        }
        if (stopped) {
            return;
        }
        Logger.d("BufferEnqueuerMC", "input buffer index: " + bufferIndex);
        ByteBuffer buffer;
        // getInputBuffer exists from Lollipop on; older releases only expose the buffer array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buffer = decoder.getInputBuffer(bufferIndex);
        } else {
            buffer = decoder.getInputBuffers()[bufferIndex];
        }
        if (buffer == null) {
            return;
        }
        int chunkSize = extractor.readSample(buffer, 0);
        long sampleTime = extractor.getDuration();
        Logger.d("BufferEnqueuerMC", "decode sample time: " + sampleTime);
        // A negative read is treated as end of input: an empty buffer flagged END_OF_STREAM is
        // queued and the range end is set, e.g. a sampleTime of 5000000 gives 5000.
        if (chunkSize < 0) {
            decoder.queueInputBuffer(bufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            Logger.d("BufferEnqueuerMC", "decode input EOS");
            ptsRange.setEnd(sampleTime / 1000);
        } else {
            decoder.queueInputBuffer(
                bufferIndex,
                0,
                chunkSize,
                extractor.getDuration(),
                0 /*flags*/
            );
            advance();
            // Only the first queued sample, while start is still negative, sets both ends of the
            // range; later samples leave it unchanged.
            if (ptsRange.getStart() < 0) {
                ptsRange.setStart(sampleTime / 1000);
                ptsRange.setEnd(sampleTime / 1000);
            }
        }
    }

    public final void advance() {
        extractor.reset();
    }

}
