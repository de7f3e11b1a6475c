// Stand-in for the TopOn (AnyThink) ad SDK (not served): no fill.
package com.anythink.core.api;

import android.content.Context;

/** Start-up of the SDK: keeps the app id and key it is given; no ad network is reached. */
public final class ATSDK {
    private static String appId;
    private static String appKey;
    private static boolean networkLogDebug;
    private static String biddingTestDevice;

    private ATSDK() {
    }

    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static void init(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }

    public static void integrationChecking(Context context) {
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void setBiddingTestDevice(String deviceId) {
        biddingTestDevice = deviceId;
    }
}
