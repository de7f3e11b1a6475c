package com.cydalin.core.av.exception;

/** An encoder was used in a state it cannot work in. */
public class MediaCodecException extends Exception {
    public MediaCodecException(String message) {
        super(message);
    }
}
