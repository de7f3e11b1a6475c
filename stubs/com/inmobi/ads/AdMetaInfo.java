// Stand-in for the InMobi ads SDK (not served): no fill.
package com.inmobi.ads;

/** The bid of a fetched ad. */
public class AdMetaInfo {
    private final double bid;

    public AdMetaInfo(double bid) {
        this.bid = bid;
    }

    public double getBid() {
        return bid;
    }
}
