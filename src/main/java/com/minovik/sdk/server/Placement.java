// The Minovik mediation SDK (the project's own mediation): one placement of the ad configuration (read from the configuration JSON).
package com.minovik.sdk.server;

import java.util.List;

/** An ad slot: its id, type name, group, stock size, display interval and networks. */
public class Placement {
    private String id;
    private String t;
    private int groupType;
    private int inventory;
    private int displayInterval;
    private int maxConcurrent;
    private List<Channel> channelList;
    private BiddingChannel inmobiBidding;
    private BiddingChannel inmobiBiddingNative;
    private BiddingChannel pangleBidding;
    private BiddingChannel pangleBiddingNative;
    private BiddingChannel heliumBidding;
    private BiddingChannel maxBidding;
    private BiddingChannel mintegralBidding;

    public String getId() {
        return id;
    }

    /** The ad type name of the slot. */
    public String getT() {
        return t;
    }

    public int getGroupType() {
        return groupType;
    }

    /** How many loaded ads the slot keeps. */
    public int getInventory() {
        return inventory;
    }

    /** Seconds between two shows. */
    public int getDisplayInterval() {
        return displayInterval;
    }

    /** How many sequential ads load at once. */
    public int getMaxConcurrent() {
        return maxConcurrent;
    }

    public List<Channel> getChannelList() {
        return channelList;
    }

    public BiddingChannel getInmobiBidding() {
        return inmobiBidding;
    }

    public BiddingChannel getInmobiBiddingNative() {
        return inmobiBiddingNative;
    }

    public BiddingChannel getPangleBidding() {
        return pangleBidding;
    }

    public BiddingChannel getPangleBiddingNative() {
        return pangleBiddingNative;
    }

    public BiddingChannel getHeliumBidding() {
        return heliumBidding;
    }

    public BiddingChannel getMaxBidding() {
        return maxBidding;
    }

    public BiddingChannel getMintegralBidding() {
        return mintegralBidding;
    }

    @Override
    public String toString() {
        return "Placement{id=" + id + ", t=" + t + ", groupType=" + groupType + ", inventory=" + inventory + "}";
    }
}
