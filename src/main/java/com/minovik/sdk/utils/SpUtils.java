// The Minovik mediation SDK (the project's own mediation): what it keeps on the device (configuration, A/B group, install and show times).
package com.minovik.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovik.sdk.mediation.MediationUtil;

/**
 * Every value lives in one private SharedPreferences file, minovik_sdk. The getters return 0 or
 * null for a key never written, so a zero time means nothing was recorded.
 */
public final class SpUtils {
    private static final String FILE = "minovik_sdk";

    private SpUtils() {
    }

    /**
     * Looks the file up through MediationUtil's context on every call, so no method here may run
     * before that context is available.
     */
    private static SharedPreferences prefs() {
        return MediationUtil.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getAdConfig() {
        return prefs().getString("ad_config", null);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background. A read
     * right after sees the new value, but a crash before the write can lose it.
     */
    public static void putAdConfig(String json) {
        prefs().edit().putString("ad_config", json).apply();
    }

    public static String getAdAbTestInfo() {
        return prefs().getString("ad_ab_test_info", null);
    }

    public static void putAdAbTestInfo(String info) {
        prefs().edit().putString("ad_ab_test_info", info).apply();
    }

    public static long getAdFirstInstall() {
        return prefs().getLong("ad_first_install", 0L);
    }

    public static void putAdFirstInstall(long time) {
        prefs().edit().putLong("ad_first_install", time).apply();
    }

    public static void putRequestTime(long time) {
        prefs().edit().putLong("ad_request_time", time).apply();
    }

    /**
     * Show times are kept per placement by appending its id to the key: placement p1 uses
     * interstitial_show_p1, and a null id gives interstitial_show_null.
     */
    public static long getInterstitialShowTime(String placementId) {
        return prefs().getLong("interstitial_show_" + placementId, 0L);
    }

    public static void putInterstitialShowTime(String placementId, long time) {
        prefs().edit().putLong("interstitial_show_" + placementId, time).apply();
    }

    public static long getRewardInterstitialShowTime(String placementId) {
        return prefs().getLong("reward_interstitial_show_" + placementId, 0L);
    }

    public static void putRewardInterstitialShowTime(String placementId, long time) {
        prefs().edit().putLong("reward_interstitial_show_" + placementId, time).apply();
    }

    public static long getSplashShowTime(String placementId) {
        return prefs().getLong("splash_show_" + placementId, 0L);
    }

    public static void putSplashShowTime(String placementId, long time) {
        prefs().edit().putLong("splash_show_" + placementId, time).apply();
    }
}
