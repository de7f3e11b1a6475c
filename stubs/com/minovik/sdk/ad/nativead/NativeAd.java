// Stand-in for the Minovik mediation SDK (not served): its NativeAd entry; no network is reachable here, so a load never fills.
package com.minovik.sdk.ad.nativead;

import com.minovik.sdk.ad.NoFillPlacements;
import com.minovik.sdk.mediation.AdnAdInfo;

/** NativeAd placements: nothing is ever ready; a load reports no fill to the placement's listener. */
public final class NativeAd {
    private static final NoFillPlacements<NativeAdListener> PLACEMENTS =
            new NoFillPlacements<>((listener, id, error) -> listener.onNativeAdLoadFailed(id, error));

    private NativeAd() {
    }

    public static void setListener(String placementId, NativeAdListener listener) {
        PLACEMENTS.setListener(placementId, listener);
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void loadAd(String placementId) {
        PLACEMENTS.load(placementId);
    }

    /** The loaded ad's parts; null, as no ad is ever loaded. */
    public static AdnAdInfo getNativeAd(String placementId) {
        return null;
    }

    public static void registerNativeAdView(String placementId, NativeAdView adView, AdnAdInfo adInfo) {
    }

    public static void closeAd(String placementId) {
        PLACEMENTS.setListener(placementId, null);
    }
}
