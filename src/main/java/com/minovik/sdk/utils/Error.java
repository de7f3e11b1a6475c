// The Minovik mediation SDK (the project's own mediation): an initialisation error.
package com.minovik.sdk.utils;

public class Error {
    private final int code;
    private final String message;
    private final int internalCode;

    public Error(int code, String message, int internalCode) {
        this.code = code;
        this.message = message;
        this.internalCode = internalCode;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getInternalCode() {
        return internalCode;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", message=" + message + ", internalCode=" + internalCode + "}";
    }

    /** The network's name for getCode. */
    public int getErrorCode() {
        return getCode();
    }

    /** The network's name for getMessage. */
    public String getErrorMessage() {
        return getMessage();
    }
}
