// Stand-in for the Minovik mediation SDK (not served): one network instance's load error.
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
