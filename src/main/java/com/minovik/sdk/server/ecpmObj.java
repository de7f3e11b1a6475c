// The Minovik mediation SDK (the project's own mediation): one ad unit of a network with its price.
package com.minovik.sdk.server;

public class ecpmObj {
    private int adType;
    private double ecpm;
    private String adUnitId;
    private int ifConcurrency;

    public int getAdType() {
        return adType;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** 1: loaded together with the others; 0: in turn. */
    public int getIfConcurrency() {
        return ifConcurrency;
    }
}
