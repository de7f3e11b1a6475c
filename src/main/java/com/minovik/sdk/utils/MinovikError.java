// The Minovik mediation SDK (the project's own mediation): the error handed to ad listeners.
package com.minovik.sdk.utils;

import java.util.Map;

/** An ad error: a code and a message. */
public class MinovikError {
    /** No network returned an ad. */
    public static final int CODE_NO_FILL = 204;

    private final int code;
    private final String message;
    private final int internalCode;

    public MinovikError(int code, String message, int internalCode) {
        this.code = code;
        this.message = message;
        this.internalCode = internalCode;
    }

    /** One error for the failures of every instance of a placement, keyed by instance. */
    public MinovikError(Map<?, ? extends MinovikInternalError> loadErrors) {
        this(CODE_NO_FILL, loadErrors == null || loadErrors.isEmpty() ? "no fill" : loadErrors.values().toString(), 0);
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
        return "MinovikError{code=" + code + ", message=" + message + ", internalCode=" + internalCode + "}";
    }
}
