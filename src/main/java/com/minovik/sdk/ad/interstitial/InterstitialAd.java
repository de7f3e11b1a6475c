// The Minovik SDK's interstitial entry (the project's own mediation): each call goes to the placement's InterstitialManager of MinovikManager.
package com.minovik.sdk.ad.interstitial;

import com.minovik.sdk.ad.MinovikSdk;

import ad.context.AdConfigInit;
import ad.context.MinovikManager;
import interstitial.InterstitialAdapter;
import interstitial.InterstitialManager;

/**
 * InterstitialAd placements: the listener is the placement's, a load runs the placement's
 * loader, an ad is ready while the placement's pool holds an unexpired one, it may be shown once
 * the placement's display interval has passed, and showing takes it out of the pool and shows it
 * through its adapter. Calls made before the ad configuration has built the placements wait for it.
 */
public final class InterstitialAd {
    private InterstitialAd() {
    }

    private static InterstitialManager manager(String placementId) {
        return AdConfigInit.initialized.get() ? MinovikManager.getInstance().getInterstitialManager(placementId) : null;
    }

    public static void setListener(String placementId, InterstitialAdListener listener) {
        MinovikSdk.whenPlacement(() -> manager(placementId), m -> m.setPlacementListener(listener));
    }

    public static boolean isReady(String placementId) {
        InterstitialManager manager = manager(placementId);
        return manager != null && !manager.isPoolEmpty();
    }

    public static void loadAd(String placementId) {
        MinovikSdk.whenPlacement(() -> manager(placementId), InterstitialManager::loadAds);
    }

    public static boolean canShow(String placementId) {
        InterstitialManager manager = manager(placementId);
        return manager != null && manager.canLoad() && isReady(placementId);
    }

    /** Only a ready ad is shown; its adapter tells the placement of its display and close. */
    public static void showAd(String placementId) {
        InterstitialManager manager = manager(placementId);
        if (manager == null || manager.isPoolEmpty()) {
            return;
        }
        InterstitialAdapter ad = manager.adPool.getAd();
        ad.adapter.showInterstitialAd(manager.getActivity(), ad.unitId, ad);
    }
}
