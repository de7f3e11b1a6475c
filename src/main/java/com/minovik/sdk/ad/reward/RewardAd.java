// The Minovik SDK's rewarded-video entry (the project's own mediation): each call goes to the placement's RewardedManager of MinovikManager.
package com.minovik.sdk.ad.reward;

import com.minovik.sdk.ad.MinovikSdk;

import ad.context.AdConfigInit;
import ad.context.MinovikManager;
import rewarded.RewardedInstance;
import rewarded.RewardedManager;

/**
 * RewardAd placements: the listener is the placement's, a load runs the placement's loader
 * (its networks through their adapters), an ad is ready while the placement's pool holds an
 * unexpired one, and showing takes that ad out of the pool and shows it through its adapter.
 * Calls made before the ad configuration has built the placements wait for it.
 */
public final class RewardAd {
    private RewardAd() {
    }

    private static RewardedManager manager(String placementId) {
        return AdConfigInit.initialized.get() ? MinovikManager.getInstance().getRewardedManager(placementId) : null;
    }

    public static void setListener(String placementId, RewardAdListener listener) {
        MinovikSdk.whenPlacement(() -> manager(placementId), m -> m.setPlacementListener(listener));
    }

    public static boolean isReady(String placementId) {
        RewardedManager manager = manager(placementId);
        return manager != null && !manager.isPoolEmpty();
    }

    public static void loadAd(String placementId) {
        MinovikSdk.whenPlacement(() -> manager(placementId), RewardedManager::loadAds);
    }

    public static boolean canShow(String placementId) {
        RewardedManager manager = manager(placementId);
        return manager != null && manager.canLoad() && isReady(placementId);
    }

    /** Only a ready ad is shown; its adapter tells the placement of its display, reward and close. */
    public static void showAd(String placementId) {
        RewardedManager manager = manager(placementId);
        if (manager == null || manager.isPoolEmpty()) {
            return;
        }
        RewardedInstance ad = manager.adPool.getAd();
        ad.adapter.showRewardedVideo(manager.getActivity(), ad.unitId, ad);
    }
}
