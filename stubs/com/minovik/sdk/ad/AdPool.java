// Stand-in for the Minovik mediation SDK (not served): the pool of loaded ads of a placement.
package com.minovik.sdk.ad;

import java.util.concurrent.CopyOnWriteArrayList;

/** Loaded ads, best first, holding at most adCount of them; ads may be removed while it is iterated. */
public class AdPool<T> extends CopyOnWriteArrayList<T> {
    private int adCount = 1;

    public void setAdCount(int adCount) {
        this.adCount = Math.max(1, adCount);
    }

    public boolean isFull() {
        return size() >= adCount;
    }

    /** The ad shown next, or null. */
    public T currentAd() {
        return isEmpty() ? null : get(0);
    }

    public T getAd() {
        return currentAd();
    }
}
