// The Minovik mediation SDK (the project's own mediation): its small helpers.
package com.minovik.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

public final class Utils {
    /** Packages of the networks' own full-screen ad activities. */
    private static final String[] AD_ACTIVITY_PACKAGES = {"com.anythink.", "com.bytedance.", "com.inmobi.", "com.pangle."};

    private Utils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isActivityAvailable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Whether the activity is a network's full-screen ad. */
    public static boolean isAdActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        String name = activity.getClass().getName();
        for (String prefix : AD_ACTIVITY_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Orders keys[low..high] by the level of the ad type each key names (LEVEL_1_MAX first);
     * keys of no known type or level go last.
     */
    public static void quickSort(String[] keys, int low, int high, Map<String, ?> managers,
                                 Map<CommonConstants.ADTYPE, CommonConstants.ADTYPELEVEL> levels) {
        if (keys == null || low >= high) {
            return;
        }
        Comparator<String> byLevel = Comparator.comparingInt(key -> {
            CommonConstants.ADTYPE type = CommonConstants.ADTYPE.fromTypeName(key);
            CommonConstants.ADTYPELEVEL level = type == null || levels == null ? null : levels.get(type);
            return level == null ? Integer.MAX_VALUE : level.ordinal();
        });
        Arrays.sort(keys, low, high + 1, byLevel);
    }
}
