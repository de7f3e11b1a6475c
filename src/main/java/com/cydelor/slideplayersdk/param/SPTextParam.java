package com.cydelor.slideplayersdk.param;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Dynamic text settings for the index-th text of a layer. String keys carry text, float keys
 * numbers; any other key carries a PointF (boxSize, center).
 */
public class SPTextParam extends SPResParam {
    private static final Set<String> STRING_KEYS = new HashSet<>(Arrays.asList(
            "text", "fontPath", "fontName", "color", "strokeColor", "shadowColor", "align"));
    private static final Set<String> FLOAT_KEYS = new HashSet<>(Arrays.asList(
            "startMS", "durationMS", "fontSize", "alpha", "lineSpacing", "letterSpacing", "strokeWidth"));

    public int index;
    public final Map<String, Object> params = new HashMap<>();

    public static boolean isValueString(String key) {
        return STRING_KEYS.contains(key);
    }

    public static boolean isValueFloat(String key) {
        return FLOAT_KEYS.contains(key);
    }

    /** Numbers for float keys are stored as Float. */
    public SPTextParam put(String key, Object value) {
        if (isValueFloat(key) && value instanceof Number) {
            value = ((Number) value).floatValue();
        }
        params.put(key, value);
        return this;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public int getResType() {
        return 5;
    }
}
