// The Minovik mediation SDK (the project's own mediation): hears the revenue of each shown ad.
package com.minovik.sdk;

public interface MinovikAdRevenueListener {
    void onAdRevenuePaid(MinovikAd ad);
}
