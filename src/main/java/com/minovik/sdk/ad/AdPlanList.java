// The Minovik mediation SDK (the project's own mediation): one plan (bidding, fallback, concurrent, sequential) of a placement's ads.
package com.minovik.sdk.ad;

import java.util.concurrent.CopyOnWriteArrayList;

public class AdPlanList<T> extends CopyOnWriteArrayList<T> {
    /** Adds the ad once. */
    public boolean addAd(T ad) {
        return !contains(ad) && add(ad);
    }
}
