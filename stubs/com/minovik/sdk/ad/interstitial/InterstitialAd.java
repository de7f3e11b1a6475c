// Stand-in for the Minovik mediation SDK (not served): its InterstitialAd entry; no network is reachable here, so a load never fills.
package com.minovik.sdk.ad.interstitial;

import com.minovik.sdk.ad.NoFillPlacements;

/** InterstitialAd placements: nothing is ever ready; a load reports no fill to the placement's listener. */
public final class InterstitialAd {
    private static final NoFillPlacements<InterstitialAdListener> PLACEMENTS =
            new NoFillPlacements<>((listener, id, error) -> listener.onAdLoadFailed(id, error));

    private InterstitialAd() {
    }

    public static void setListener(String placementId, InterstitialAdListener listener) {
        PLACEMENTS.setListener(placementId, listener);
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void loadAd(String placementId) {
        PLACEMENTS.load(placementId);
    }

    public static boolean canShow(String placementId) {
        return isReady(placementId);
    }

    /** Only a ready ad is shown; none is ever ready here. */
    public static void showAd(String placementId) {
    }
}
