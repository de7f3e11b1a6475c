// The Minovik SDK's rewarded-interstitial entry (the project's own mediation): each call goes to the placement's RvInterstitialManager of MinovikManager.
package com.minovik.sdk.ad.rewardinterstitial;

import com.minovik.sdk.ad.MinovikSdk;

import ad.context.AdConfigInit;
import ad.context.MinovikManager;
import rewardedinterstitial.RvInterstitialInstance;
import rewardedinterstitial.RvInterstitialManager;

/**
 * RewardInterstitialAd placements: the listener is the placement's, a load runs the placement's
 * loader (its networks through their adapters; one that never answers ends in the waterfall's group
 * timeout, and the placement reports no fill), an ad is ready while the placement's pool holds an
 * unexpired one, and showing takes that ad out of the pool and shows it through its adapter.
 * Calls made before the ad configuration has built the placements wait for it.
 */
public final class RewardInterstitialAd {
    private RewardInterstitialAd() {
    }

    private static RvInterstitialManager manager(String placementId) {
        return AdConfigInit.initialized.get() ? MinovikManager.getInstance().getRvInterstitialManager(placementId) : null;
    }

    public static void setListener(String placementId, RewardInterstitialAdListener listener) {
        MinovikSdk.whenPlacement(() -> manager(placementId), m -> m.setPlacementListener(listener));
    }

    public static boolean isReady(String placementId) {
        RvInterstitialManager manager = manager(placementId);
        return manager != null && !manager.isPoolEmpty();
    }

    public static void loadAd(String placementId) {
        MinovikSdk.whenPlacement(() -> manager(placementId), RvInterstitialManager::loadAds);
    }

    /** Only a ready ad is shown; its adapter tells the placement of its display, reward and close. */
    public static void showAd(String placementId) {
        RvInterstitialManager manager = manager(placementId);
        if (manager == null || manager.isPoolEmpty()) {
            return;
        }
        RvInterstitialInstance ad = manager.adPool.getAd();
        ad.adapter.showRewardedInterstitial(manager.getActivity(), ad.unitId, ad);
    }
}
