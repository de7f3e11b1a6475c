// Stand-in for the Minovik mediation SDK (not served): its RewardInterstitialAd entry; no network is reachable here, so a load never fills.
package com.minovik.sdk.ad.rewardinterstitial;

import com.minovik.sdk.ad.NoFillPlacements;

/** RewardInterstitialAd placements: nothing is ever ready; a load reports no fill to the placement's listener. */
public final class RewardInterstitialAd {
    private static final NoFillPlacements<RewardInterstitialAdListener> PLACEMENTS =
            new NoFillPlacements<>((listener, id, error) -> listener.onAdLoadFailed(id, error));

    private RewardInterstitialAd() {
    }

    public static void setListener(String placementId, RewardInterstitialAdListener listener) {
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
