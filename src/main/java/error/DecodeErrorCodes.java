package error;

/**
 * Decoder error values that are not failures of the decoder itself.
 */
public final class DecodeErrorCodes {
    /** The native decoder changed the frame size; listeners other than the error listener skip it. */
    public static final DecodeError ERROR_JNI_DECODE_RESIZE = new DecodeError(-2101, "jni decode resize");

    private DecodeErrorCodes() {
    }
}
