package com.cydalin.mid.bridge;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.AdjustInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine side of an adjust effect: the current value of each of its parameters.
 */
public class EffectClipBridge extends ClipBridge {
    private final Map<String, Double> mValues = new HashMap<>();

    public EffectClipBridge(Clip clip) {
        super(clip);
    }

    public EffectClipBridge(Clip clip, List<AdjustInfo> adjustInfos) {
        super(clip);
        setAdjustInfos(adjustInfos);
    }

    void setAdjustInfos(List<AdjustInfo> adjustInfos) {
        mValues.clear();
        if (adjustInfos == null) return;
        for (AdjustInfo info : adjustInfos) {
            if (info != null && info.propName != null) mValues.put(info.propName, info.value);
        }
    }

    /** The value of the parameter at the play position; 0 when the effect has none. */
    public double getCurrentAdjustKeyFrameValue(String key) {
        Double v = mValues.get(key);
        return v == null ? 0 : v;
    }
}
