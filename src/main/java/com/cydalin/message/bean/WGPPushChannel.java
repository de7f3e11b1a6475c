package com.cydalin.message.bean;

/**
 * Push channels a token is bound with; value is the push_channel sent to the message server.
 */
public enum WGPPushChannel {
    FCM(1);

    public final int value;

    WGPPushChannel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
