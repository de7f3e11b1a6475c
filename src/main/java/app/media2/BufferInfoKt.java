package app.media2;

import android.media.MediaCodec;

import kotlin.jvm.internal.Intrinsics;

public final class BufferInfoKt {
    /**
     * Other flag bits set alongside MediaCodec.BUFFER_FLAG_END_OF_STREAM do not change the result.
     */
    public static final boolean isEndOfStream(MediaCodec.BufferInfo bufferInfo) {
        Intrinsics.checkNotNullParameter(bufferInfo, "<this>");
        return (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
    }
}
