/*
 * Wraps one decoded output slot of a MediaCodec, holding its index, its BufferInfo and a pts in
 * milliseconds as BufferDequeuer builds it, so the frame can be read as an Image and then handed
 * back through release.
 */
package media.buffer;

import android.media.Image;
import android.media.MediaCodec;

import app.log2.Logger;

public final class OutputBuffer {
    public long pts;
    public int bufferIndex;
    public MediaCodec codec; // 解码器
    public MediaCodec.BufferInfo info;

    public OutputBuffer(MediaCodec codec, int bufferIndex, long pts, MediaCodec.BufferInfo info) {
        this.codec = codec;
        this.bufferIndex = bufferIndex;
        this.pts = pts;
        this.info = info;
    }

    public long getPts() {
        return pts;
    }

    public Image getOutputImage() {
        if (codec == null) {
            return null;
        }
        return codec.getOutputImage(bufferIndex);
    }

    /**
     * Exceptions from the codec, such as from one already stopped, are logged and swallowed, so
     * callers can release without checking codec state.
     */
    public void release(boolean render) {
        if (codec != null) {
            try {
                codec.releaseOutputBuffer(bufferIndex, render);
            } catch (Exception e) {
                Logger.i("OutputBufferMC", "BufferDequeuerMC: " + e.toString());
            }
        }
    }

    @Override
    public String toString() {
        return "OutputBufferMC{" +
            "pts=" + pts +
            ", bufferIndex=" + bufferIndex +
            ", size=" + info.size +
            '}';
    }
}
