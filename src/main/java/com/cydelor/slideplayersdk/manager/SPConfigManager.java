package com.cydelor.slideplayersdk.manager;

/**
 * Settings of a slide player: log level, whether it starts playing once prepared, and whether
 * the watermark is drawn.
 */
public class SPConfigManager {
    public int logLevel = 3;
    public boolean autoPlay = true;
    public boolean showWatermark = true;

    public SPConfigManager() {
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isShowWatermark() {
        return showWatermark;
    }

    public void setShowWatermark(boolean showWatermark) {
        this.showWatermark = showWatermark;
    }
}
