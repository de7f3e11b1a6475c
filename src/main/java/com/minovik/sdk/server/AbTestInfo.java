// The Minovik mediation SDK (the project's own mediation): the A/B test group the configuration server put this device in.
package com.minovik.sdk.server;

public class AbTestInfo {
    private String distributionType;

    public String getDistributionType() {
        return distributionType;
    }
}
