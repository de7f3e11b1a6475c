package com.soldaza.phone.ui.edit.clip.speed;

import com.cydalin.mid.media.MediaClip;

import java.util.Map;
import java.util.TreeMap;

/**
 * Speed-curve helpers of the editor.
 */
public class EditorSpeedHelper {
    /**
     * The speed of the clip's curve where it is split: the clip ran from start to splitEnd and now
     * ends at end. The curve is interpolated linearly between its points; a clip without a curve
     * gives its plain speed.
     */
    public static double getSplitPointSpeed(MediaClip clip, long end, long start, long splitEnd) {
        TreeMap<Double, Double> curve = clip.getSpeedList();
        if (curve == null || curve.isEmpty()) return clip.getSpeedFloat();
        double total = splitEnd - start + 1;
        double p = total <= 0 ? 0 : (end + 1 - start) / total;
        p = Math.max(0, Math.min(1, p));
        Map.Entry<Double, Double> lo = curve.floorEntry(p);
        Map.Entry<Double, Double> hi = curve.ceilingEntry(p);
        if (lo == null) return hi.getValue();
        if (hi == null || hi.getKey().equals(lo.getKey())) return lo.getValue();
        double f = (p - lo.getKey()) / (hi.getKey() - lo.getKey());
        return lo.getValue() + (hi.getValue() - lo.getValue()) * f;
    }
}
