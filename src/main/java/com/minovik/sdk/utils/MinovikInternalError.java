// The Minovik mediation SDK (the project's own mediation): one network instance's load error.
package com.minovik.sdk.utils;

public class MinovikInternalError {
    public final int code;
    public final String message;
    public final int internalCode;

    public MinovikInternalError(int code, String message, int internalCode) {
        this.code = code;
        this.message = message;
        this.internalCode = internalCode;
    }

    @Override
    public String toString() {
        return code + ":" + message;
    }
}
