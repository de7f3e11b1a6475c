// Stand-in for the TopOn (AnyThink) ad SDK (not served): no fill.
package com.anythink.core.api;

/** The network and eCPM of a loaded ad. */
public class ATAdInfo {
    private final String adNetworkType;
    private final double ecpm;

    public ATAdInfo(String adNetworkType, double ecpm) {
        this.adNetworkType = adNetworkType;
        this.ecpm = ecpm;
    }

    public String getAdNetworkType() {
        return adNetworkType;
    }

    public double getEcpm() {
        return ecpm;
    }
}
