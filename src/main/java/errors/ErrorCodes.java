package errors;

/**
 * Codec errors, and which of them an encoder may recover from by falling back to software.
 */
public final class ErrorCodes {
    public static final DecodeError2 PARAM_ERROR = new DecodeError2(-3001, "param error");
    public static final DecodeError2 CREATE_DECODER_ERROR = new DecodeError2(-3002, "create decoder error");
    public static final DecodeError2 ENCODER_CONFIG_ERROR = new DecodeError2(-3101, "encoder config error");
    public static final DecodeError2 ENCODER_START_ERROR = new DecodeError2(-3102, "encoder start error");
    public static final DecodeError2 ENCODE_ERROR = new DecodeError2(-3103, "encode error");
    public static final DecodeError2 MUXER_ERROR = new DecodeError2(-3104, "muxer error");

    /**
     * Hardware encoder failures (config, start, encode) can fall back; parameter and muxer errors
     * cannot.
     */
    public static boolean canFallback(int code) {
        return code == ENCODER_CONFIG_ERROR.code || code == ENCODER_START_ERROR.code
                || code == ENCODE_ERROR.code;
    }

    private ErrorCodes() {
    }
}
