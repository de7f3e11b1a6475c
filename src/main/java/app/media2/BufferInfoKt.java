package app.media2;

import android.media.MediaCodec;

import kotlin.jvm.internal.Intrinsics;

public final class BufferInfoKt {
    /**
     * Flag bit 4 is MediaCodec.BUFFER_FLAG_END_OF_STREAM; other flag bits set alongside it do not
     * change the result.
     */
    public static final boolean isEndOfStream(MediaCodec.BufferInfo bufferInfo) {
        Intrinsics.checkNotNullParameter(bufferInfo, "<this>");
        return (bufferInfo.flags & 4) != 0;
    }
}
