package com.soldaza.phone.ui.edit.clip.speed;

import com.soldaza.R;

import java.util.TreeMap;

/**
 * The curve-speed presets. A preset's speed maps the position in the clip (0 to 1) to the speed
 * there; NONE has no curve. The name is what MediaClip.presetCurveSpeed stores.
 */
public enum PresetCurveSpeed {
    NONE(R.drawable.ic_speed_curve_normal, R.string.normal_speed, null),
    CUSTOMIZE(R.drawable.ic_speed_curve_normal, R.string.variable_speed, new double[]{0, 1, 0.25, 1, 0.5, 1, 0.75, 1, 1, 1}),
    HIGH_LIGHT(R.drawable.ic_speed_curve_normal, R.string.variable_speed, new double[]{0, 1, 0.35, 1, 0.5, 0.3, 0.65, 1, 1, 1}),
    MONTAGE(R.drawable.ic_speed_curve_normal, R.string.variable_speed, new double[]{0, 1, 0.3, 3, 0.5, 0.5, 0.7, 3, 1, 1}),
    JUMP(R.drawable.ic_speed_curve_normal, R.string.variable_speed, new double[]{0, 0.5, 0.4, 0.5, 0.5, 4, 0.6, 0.5, 1, 0.5}),
    IN(R.drawable.ic_speed_curve_normal, R.string.variable_speed, new double[]{0, 3, 0.5, 1, 1, 0.5}),
    OUT(R.drawable.ic_speed_curve_normal, R.string.variable_speed, new double[]{0, 0.5, 0.5, 1, 1, 3});

    public final int iconDrawableRes;
    public final int showNameStringRes;
    public final TreeMap<Double, Double> speed;

    PresetCurveSpeed(int iconDrawableRes, int showNameStringRes, double[] points) {
        this.iconDrawableRes = iconDrawableRes;
        this.showNameStringRes = showNameStringRes;
        if (points == null) {
            this.speed = null;
        } else {
            this.speed = new TreeMap<>();
            for (int i = 0; i + 1 < points.length; i += 2) {
                speed.put(points[i], points[i + 1]);
            }
        }
    }

    /** A fresh copy of the preset curve, or null for NONE. */
    @SuppressWarnings("unchecked")
    public TreeMap<Double, Double> copySpeed() {
        return speed == null ? null : (TreeMap<Double, Double>) speed.clone();
    }
}
