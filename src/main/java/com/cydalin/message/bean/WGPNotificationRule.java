package com.cydalin.message.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A display rule of the message server: how many notifications of a pop type may show per period.
 */
public class WGPNotificationRule {
    @SerializedName("pop_type")
    private int popType;
    private int frequency;
    @SerializedName("show_frequency")
    private int showFrequency;

    public int getPopType() {
        return popType;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getShowFrequency() {
        return showFrequency;
    }
}
