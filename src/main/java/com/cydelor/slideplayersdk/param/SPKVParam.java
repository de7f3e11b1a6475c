/*
 * Carries free-form layer settings in one final map that callers fill in place, under resource
 * type 7.
 */
package com.cydelor.slideplayersdk.param;

import java.util.HashMap;
import java.util.Map;

/** Key-value settings for a layer. */
public class SPKVParam extends SPResParam {
    public final Map<String, Object> values = new HashMap<>();

    @Override
    public int getResType() {
        return 7;
    }
}
