package com.cydalin.message.bean;

/**
 * Log levels of the message center's logger; a lower level is more severe.
 */
public enum WGPLogLevel {
    ERROR(1),
    INFO(2),
    DEBUG(3);

    public final int level;

    WGPLogLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
