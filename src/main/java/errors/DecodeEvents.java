package errors;

/**
 * Events sent through the error channel that are not failures.
 */
public final class DecodeEvents {
    /** The encoder was switched from hardware to FFmpeg. */
    public static final DecodeError2 ENCODER_SHIFTED = new DecodeError2(1001, "encoder shifted");

    private DecodeEvents() {
    }
}
