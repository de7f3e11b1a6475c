/*
 * Fixed decoder error values, each with a negative code and its text. what holds the same number
 * as the inherited code, so callers can read either. Codes near -1000 concern the codec path;
 * codes near -2000 concern FFmpeg initialisation.
 */
package error;

import errors.DecodeError2;

/**
 * The decoders' own errors; what is the same value as code.
 */
public class DecodeError extends DecodeError2 {
    public static final DecodeError OPEN_FAILED = new DecodeError(-1001, "open source failed");
    public static final DecodeError START_FAILED = new DecodeError(-1002, "start decoder failed");
    public static final DecodeError DECODE_FAILED = new DecodeError(-1003, "decode failed");
    public static final DecodeError CODEC_ERROR = new DecodeError(-1004, "media codec error");
    public static final DecodeError DECODER_SHIFTED = new DecodeError(-1005, "decoder shifted to software");
    public static final DecodeError SHIFT_TO_SOFT = new DecodeError(-1006, "shift to soft decoder");
    public static final DecodeError ffmpegVideoDecodeInit = new DecodeError(-2001, "ffmpeg video decoder init failed");
    public static final DecodeError ffmpegAudioDecodeInit = new DecodeError(-2002, "ffmpeg audio decoder init failed");

    public int what;

    public DecodeError(int what, String message) {
        super(what, message);
        // Set once here. A later change to code does not update what, and the reverse.
        this.what = what;
    }
}
