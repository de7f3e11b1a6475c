// Stand-in for the Minovik mediation SDK (not served): its BannerAd entry; no network is reachable here, so a load never fills.
package com.minovik.sdk.ad.banner;

import com.minovik.sdk.ad.NoFillPlacements;
import android.view.View;

/** BannerAd placements: nothing is ever ready; a load reports no fill to the placement's listener. */
public final class BannerAd {
    private static final NoFillPlacements<BannerAdListener> PLACEMENTS =
            new NoFillPlacements<>((listener, id, error) -> listener.onBannerAdLoadFailed(id, error));

    private BannerAd() {
    }

    public static void setListener(String placementId, BannerAdListener listener) {
        PLACEMENTS.setListener(placementId, listener);
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void loadAd(String placementId) {
        PLACEMENTS.load(placementId);
    }

    public static void setAutoUpdate(String placementId, boolean autoUpdate) {
    }

    /** The ad's view; null, as no ad is ever loaded. */
    public static View getBannerAd(String placementId) {
        return null;
    }

    public static void closeAd(String placementId) {
        PLACEMENTS.setListener(placementId, null);
    }

    public static void setAdSize(String placementId, AdSize adSize) {
    }
}
