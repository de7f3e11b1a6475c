// The Minovik mediation SDK (the project's own mediation): the pool of loaded ads of a placement.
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

    /** Takes the ad shown next out of the pool; null when empty. */
    public synchronized T getAd() {
        return isEmpty() ? null : remove(0);
    }

    /** Adds the ad in bid order (its compareTo, best first); a full pool drops its last ad. */
    @SuppressWarnings("unchecked")
    public synchronized boolean addAd(T ad) {
        int i = 0;
        while (i < size() && ad instanceof Comparable && ((Comparable<Object>) ad).compareTo(get(i)) >= 0) {
            i++;
        }
        add(i, ad);
        while (size() > adCount) {
            remove(size() - 1);
        }
        return true;
    }
}
