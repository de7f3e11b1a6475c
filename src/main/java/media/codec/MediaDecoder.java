package media.codec;

import java.nio.ByteBuffer;

/**
 * Demuxes a media file: reads its samples in order, one track at a time; times are in ms.
 */
public abstract class MediaDecoder {

    public abstract void setDataSource(String path);

    /** Duration in ms, -1 when unknown. */
    public abstract long getDuration();

    /** Reads the next sample into buffer at offset; its size, or -1 at the end. */
    public abstract int readSampleData(ByteBuffer buffer, int offset);

    /** The type of the sample last read: 1 audio, 2 video, 0 other. */
    public abstract int getTrackType();

    public abstract void seekTo(long ms);

    public abstract void destroy();
}
