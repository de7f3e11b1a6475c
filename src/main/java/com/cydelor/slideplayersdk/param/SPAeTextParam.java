/*
 * Keeps an AE text layer's settings as one map of mixed values. The static key sets tell a caller
 * whether a key holds a String, a float or an int. getParams returns the live map, not a copy.
 */
package com.cydelor.slideplayersdk.param;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Text settings of an AE text layer named name: string, float and int values by key.
 */
public class SPAeTextParam extends SPResParam {
    /**
     * A key in none of the three sets makes all three isValue checks return false.
     */
    private static final Set<String> STRING_KEYS = new HashSet<>(Arrays.asList("text", "font", "color"));
    private static final Set<String> FLOAT_KEYS = new HashSet<>(Arrays.asList("fontSize", "tracking", "leading"));
    private static final Set<String> INT_KEYS = new HashSet<>(Arrays.asList("justification", "maxLines"));

    public String name;
    public final Map<String, Object> params = new HashMap<>();

    public static boolean isValueString(String key) {
        return STRING_KEYS.contains(key);
    }

    public static boolean isValueFloat(String key) {
        return FLOAT_KEYS.contains(key);
    }

    public static boolean isValueInt(String key) {
        return INT_KEYS.contains(key);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public int getResType() {
        return 6;
    }
}
