// The Minovik SDK's banner entry (the project's own mediation): each call goes to the placement's BannerManager of MinovikManager.
package com.minovik.sdk.ad.banner;

import android.view.View;

import com.minovik.sdk.ad.MinovikSdk;

import ad.context.AdConfigInit;
import ad.context.MinovikManager;
import app.ads.banner.BannerManager;

/**
 * BannerAd placements: the listener is the placement's, a load runs the placement's loader, an ad
 * is ready while the placement's pool holds an unexpired one, and its view is taken from the pool
 * (the shown banner then refreshes itself while auto update is on). Calls made before the ad
 * configuration has built the placements wait for it.
 */
public final class BannerAd {
    private BannerAd() {
    }

    private static BannerManager manager(String placementId) {
        return AdConfigInit.initialized.get() ? MinovikManager.getInstance().getBannerManager(placementId) : null;
    }

    public static void setListener(String placementId, BannerAdListener listener) {
        MinovikSdk.whenPlacement(() -> manager(placementId), m -> m.setPlacementListener(listener));
    }

    public static boolean isReady(String placementId) {
        BannerManager manager = manager(placementId);
        return manager != null && !manager.isPoolEmpty();
    }

    public static void loadAd(String placementId) {
        MinovikSdk.whenPlacement(() -> manager(placementId), BannerManager::loadAds);
    }

    /** Whether the banner shown now refreshes itself. */
    public static void setAutoUpdate(String placementId, boolean autoUpdate) {
        MinovikSdk.whenInitialized(() -> {
            BannerManager manager = manager(placementId);
            if (manager != null && manager.loadCallback != null) {
                manager.loadCallback.setAutoUpdate(manager.getActivity(), autoUpdate);
            }
        });
    }

    /** The view of the pooled ad, which becomes the shown banner; null (and a new load) when none is ready. */
    public static View getBannerAd(String placementId) {
        BannerManager manager = manager(placementId);
        return manager == null ? null : manager.pollAdView();
    }

    /** The placement's listener goes and its shown banner is released. */
    public static void closeAd(String placementId) {
        BannerManager manager = manager(placementId);
        if (manager == null) {
            return;
        }
        manager.setPlacementListener(null);
        if (manager.loadCallback != null) {
            manager.loadCallback.setPayload(placementId);
            manager.loadCallback = null;
        }
    }

    public static void setAdSize(String placementId, AdSize adSize) {
        MinovikSdk.whenInitialized(() -> MinovikManager.getInstance().applyBannerSize(placementId, adSize, 0));
    }
}
