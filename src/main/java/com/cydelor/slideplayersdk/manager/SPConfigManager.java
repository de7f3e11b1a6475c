package com.cydelor.slideplayersdk.manager;

import android.graphics.Point;

import java.util.Observable;

/**
 * Settings of a slide player: log level, whether it starts playing once prepared, sound, looping,
 * the output size and whether the watermark is drawn (preview) or saved (export). A setter tells
 * the observers the name of the setting that changed ("soundOff", "logLevel", "playVolume",
 * "audioMode", "showWatermark").
 */
public class SPConfigManager extends Observable {
    public int logLevel = 3;
    public boolean autoPlay = true;
    public boolean showWatermark = true;
    public boolean saveWatermark = true;
    public boolean soundOff;
    public float playVolume = 1f;
    public int audioMode;
    public boolean loop;
    public Point targetResolution = new Point(0, 0);

    public SPConfigManager() {
    }

    private void changed(String name) {
        setChanged();
        notifyObservers(name);
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        changed("logLevel");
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
        changed("showWatermark");
    }

    public boolean isSaveWatermark() {
        return saveWatermark;
    }

    public boolean isSoundOff() {
        return soundOff;
    }

    public float getPlayVolume() {
        return playVolume;
    }

    public int getAudioMode() {
        return audioMode;
    }

    public boolean isLoop() {
        return loop;
    }

    public Point getTargetResolution() {
        return targetResolution;
    }

    public void setTargetResolution(Point targetResolution) {
        this.targetResolution = targetResolution;
    }
}
