// The Minovik mediation SDK (the project's own mediation): the errors a network adapter reports.
package com.minovik.sdk.mediation;

/** Builds an adapter error whose message names the ad type, the adapter and the cause. */
public final class AdapterErrorBuilder {
    /**
     * These codes mark the stage at which an adapter failed; a network's own code, when given,
     * goes into the message text and never replaces one of these.
     */
    public static final int CODE_INIT = 1;
    public static final int CODE_LOAD_CHECK = 2;
    public static final int CODE_LOAD = 3;
    public static final int CODE_SHOW = 4;

    /**
     * Only the static builders below are meant to be used, so there are no instances.
     */
    private AdapterErrorBuilder() {
    }

    /**
     * The message reads, for example, with adType "Banner", stage "load", adapter "A" and message
     * "no fill": "Banner load error, adapter: A, no fill".
     */
    private static AdapterError build(int code, String stage, String adType, String adapter, String message) {
        return new AdapterError(code, adType + " " + stage + " error, adapter: " + adapter + ", " + message);
    }

    public static AdapterError buildInitError(String adType, String adapter, String message) {
        return build(CODE_INIT, "init", adType, adapter, message);
    }

    /**
     * With networkCode 3 and message "timeout", the cause becomes "code: 3, timeout", while the
     * error code stays CODE_INIT (1).
     */
    public static AdapterError buildInitError(String adType, String adapter, int networkCode, String message) {
        return build(CODE_INIT, "init", adType, adapter, "code: " + networkCode + ", " + message);
    }

    /**
     * Carries code 2 and the stage word "load check", which keeps it apart from a failed load
     * (code 3).
     */
    public static AdapterError buildLoadCheckError(String adType, String adapter, String message) {
        return build(CODE_LOAD_CHECK, "load check", adType, adapter, message);
    }

    public static AdapterError buildLoadError(String adType, String adapter, String message) {
        return build(CODE_LOAD, "load", adType, adapter, message);
    }

    public static AdapterError buildLoadError(String adType, String adapter, int networkCode, String message) {
        return build(CODE_LOAD, "load", adType, adapter, "code: " + networkCode + ", " + message);
    }

    public static AdapterError buildShowError(String adType, String adapter, String message) {
        return build(CODE_SHOW, "show", adType, adapter, message);
    }
}
