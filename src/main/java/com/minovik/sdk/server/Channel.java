// The Minovik mediation SDK (the project's own mediation): a network of a placement with its price entries.
package com.minovik.sdk.server;

import java.util.List;

public class Channel {
    private int adPlatformId;
    private String platformAppId;
    private List<ecpmObj> ecpmInfoList;

    public int getAdPlatformId() {
        return adPlatformId;
    }

    public String getPlatformAppId() {
        return platformAppId;
    }

    public List<ecpmObj> getEcpmInfoList() {
        return ecpmInfoList;
    }
}
