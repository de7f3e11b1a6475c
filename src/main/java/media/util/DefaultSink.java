/*
 * Single shared AudioDecoder2.Sink instance that declares no members of its own.
 */
package media.util;

import media.codec.AudioDecoder2;

public final class DefaultSink implements AudioDecoder2.Sink {
    public static final DefaultSink INSTANCE = new DefaultSink();
}
