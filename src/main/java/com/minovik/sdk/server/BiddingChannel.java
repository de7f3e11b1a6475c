// The Minovik mediation SDK (the project's own mediation): a bidding network of a placement.
package com.minovik.sdk.server;

public class BiddingChannel {
    private int adPlatformId;
    private double ecpm;
    private String adAppId;
    private String adUnitId;

    public int getAdPlatformId() {
        return adPlatformId;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getAdAppId() {
        return adAppId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
