// The Minovik SDK's splash entry (the project's own mediation): each call goes to the placement's SplashManager of MinovikManager.
package com.minovik.sdk.ad.splash;

import com.minovik.sdk.ad.MinovikSdk;

import ad.context.AdConfigInit;
import ad.context.MinovikManager;
import splash.SplashInstance;
import splash.SplashManager;

/**
 * SplashAd placements: the listener is the placement's, a load runs the placement's loader, an ad
 * is ready while the placement's pool holds an unexpired one, and showing takes it out of the pool
 * and shows it through its adapter over the top activity. Calls made before the ad configuration
 * has built the placements wait for it.
 */
public final class SplashAd {
    private SplashAd() {
    }

    private static SplashManager manager(String placementId) {
        return AdConfigInit.initialized.get() ? MinovikManager.getInstance().getSplashManager(placementId) : null;
    }

    public static void setSplashAdListener(String placementId, SplashAdListener listener) {
        MinovikSdk.whenPlacement(() -> manager(placementId), m -> m.setPlacementListener(listener));
    }

    public static boolean isReady(String placementId) {
        SplashManager manager = manager(placementId);
        return manager != null && !manager.isPoolEmpty();
    }

    public static void loadAd(String placementId) {
        MinovikSdk.whenPlacement(() -> manager(placementId), SplashManager::loadAds);
    }

    /** Only a ready ad is shown; its adapter tells the placement of its display and dismissal. */
    public static void showAd(String placementId) {
        SplashManager manager = manager(placementId);
        if (manager == null || manager.isPoolEmpty()) {
            return;
        }
        SplashInstance ad = manager.adPool.getAd();
        ad.adapter.showSplashAd(manager.getActivity(), ad.unitId, null, ad);
    }
}
