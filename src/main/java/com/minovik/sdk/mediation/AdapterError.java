// The Minovik mediation SDK (the project's own mediation): a network adapter's error.
package com.minovik.sdk.mediation;

public class AdapterError {
    private final int code;
    private final String message;

    public AdapterError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdapterError{code=" + code + ", message=" + message + "}";
    }
}
