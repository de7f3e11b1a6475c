// Stand-in for the Minovik mediation SDK (not served): its SplashAd entry; no network is reachable here, so a load never fills.
package com.minovik.sdk.ad.splash;

import com.minovik.sdk.ad.NoFillPlacements;

/** SplashAd placements: nothing is ever ready; a load reports no fill to the placement's listener. */
public final class SplashAd {
    private static final NoFillPlacements<SplashAdListener> PLACEMENTS =
            new NoFillPlacements<>((listener, id, error) -> listener.onSplashAdFailed(id, error));

    private SplashAd() {
    }

    public static void setSplashAdListener(String placementId, SplashAdListener listener) {
        PLACEMENTS.setListener(placementId, listener);
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void loadAd(String placementId) {
        PLACEMENTS.load(placementId);
    }

    /** Only a ready ad is shown; none is ever ready here. */
    public static void showAd(String placementId) {
    }
}
