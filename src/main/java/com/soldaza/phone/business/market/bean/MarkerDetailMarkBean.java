package com.soldaza.phone.business.market.bean;

/**
 * The corner mark of a market resource (hot, new ...) and the time it is shown, in ms.
 */
public class MarkerDetailMarkBean {

    private final String type;
    private final long startTime;
    private final long endTime;

    public MarkerDetailMarkBean(String type, long startTime, long endTime) {
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getType() {
        return type;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
