package com.cydalin.core.av.exception;

/** No codec on the device handles the format. */
public class UnsupportedMediaCodecException extends Exception {
    public UnsupportedMediaCodecException(String message) {
        super(message);
    }
}
