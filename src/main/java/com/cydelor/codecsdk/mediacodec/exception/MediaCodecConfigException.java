package com.cydelor.codecsdk.mediacodec.exception;

/** A MediaCodec could not be configured or started. */
public class MediaCodecConfigException extends Exception {
    public MediaCodecConfigException(String message) {
        super(message);
    }
}
