// Stand-in for the TopOn (AnyThink) ad SDK (not served): no fill.
package com.anythink.core.api;

/** Whether an ad is cached and ready, and the top one's info. */
public class ATAdStatusInfo {
    private final boolean ready;
    private final ATAdInfo topAdInfo;

    public ATAdStatusInfo(boolean ready, ATAdInfo topAdInfo) {
        this.ready = ready;
        this.topAdInfo = topAdInfo;
    }

    /** Nothing is ever cached here. */
    public static ATAdStatusInfo notReady() {
        return new ATAdStatusInfo(false, null);
    }

    public boolean isReady() {
        return ready;
    }

    public ATAdInfo getATTopAdInfo() {
        return topAdInfo;
    }
}
