package frame.buffer;

/**
 * A decoded frame as the encoder and decoders hand it on: its presentation time, its kind
 * (1 video, 2 audio) and whether it holds data to use.
 */
public interface Frame {

    int TYPE_VIDEO = 1;
    int TYPE_AUDIO = 2;

    long getTimestamp();

    boolean isEnabled();

    /** The kind of the frame; a picture unless the class says otherwise. */
    default int getType() {
        return TYPE_VIDEO;
    }
}
