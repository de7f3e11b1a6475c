package com.cydelor.common.utils;

/**
 * String helpers of the media SDK.
 */
public final class StringUtil {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    private StringUtil() {
    }
}
