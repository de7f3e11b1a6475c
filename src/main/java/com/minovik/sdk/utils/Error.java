// The Minovik mediation SDK (the project's own mediation): an initialisation error.
package com.minovik.sdk.utils;

/** An initialisation error: a MinovikError that also answers to the networks' names. */
public class Error extends MinovikError {

    public Error(int code, String message, int internalCode) {
        super(code, message, internalCode);
    }

    @Override
    public String toString() {
        return "Error{code=" + getCode() + ", message=" + getMessage() + ", internalCode=" + getInternalCode() + "}";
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
