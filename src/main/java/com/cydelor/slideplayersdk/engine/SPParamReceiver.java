package com.cydelor.slideplayersdk.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the video resources the slide engine reports for one layer (onVideoParam), as
 * LayerInfo entries of that layer.
 */
public final class SPParamReceiver {
    public int layerId = -1;
    public long layerHandle;
    public final List<LayerInfo> videoParams = new ArrayList<>();

    public SPParamReceiver() {
    }

    public void setLayerId(int layerId, long layerHandle) {
        this.layerId = layerId;
        this.layerHandle = layerHandle;
    }

    /** Called by the engine for each video of the layer; times in ms. */
    public void onVideoParam(String resId, String path, float startMs, float durationMs) {
        LayerInfo info = new LayerInfo(layerId, resId, 1);
        info.path = path;
        info.startTime = startMs;
        info.endTime = startMs + durationMs;
        videoParams.add(info);
    }

    public List<LayerInfo> getVideoParams() {
        return new ArrayList<>(videoParams);
    }

    public void reset() {
        layerId = -1;
        layerHandle = 0;
        videoParams.clear();
    }
}
