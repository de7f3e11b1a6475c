package com.cydelor.codecsdk.mediacodec.exception;

/** A MediaCodec failed while encoding. */
public class MediaCodecEncodeException extends Exception {
    public MediaCodecEncodeException(String message) {
        super(message);
    }
}
