// Stand-in for the Minovik mediation SDK (not served): hears the revenue of each shown ad.
package com.minovik.sdk;

public interface MinovikAdRevenueListener {
    void onAdRevenuePaid(MinovikAd ad);
}
