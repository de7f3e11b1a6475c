// The Minovik SDK's native-ad entry (the project's own mediation): each call goes to the placement's NativeAdManager of MinovikManager.
package com.minovik.sdk.ad.nativead;

import com.minovik.sdk.ad.MinovikSdk;
import com.minovik.sdk.mediation.AdnAdInfo;

import ad.context.AdConfigInit;
import ad.context.MinovikManager;
import nativead.ExpiryPolicy;
import nativead.NativeAdManager;

/**
 * NativeAd placements: the listener is the placement's, a load runs the placement's loader (its
 * networks through their adapters), an ad is ready while the placement's pool holds an unexpired
 * one, and registering the caller's ad view shows that ad through its adapter (which reports the
 * impression). Calls made before the ad configuration has built the placements wait for it.
 */
public final class NativeAd {
    private NativeAd() {
    }

    private static NativeAdManager manager(String placementId) {
        return AdConfigInit.initialized.get() ? MinovikManager.getInstance().getNativeManager(placementId) : null;
    }

    public static void setListener(String placementId, NativeAdListener listener) {
        MinovikSdk.whenPlacement(() -> manager(placementId), m -> m.setPlacementListener(listener));
    }

    public static boolean isReady(String placementId) {
        NativeAdManager manager = manager(placementId);
        return manager != null && !manager.isPoolEmpty();
    }

    public static void loadAd(String placementId) {
        MinovikSdk.whenPlacement(() -> manager(placementId), NativeAdManager::loadAds);
    }

    /** The parts of the ad shown next; null when none is ready. */
    public static AdnAdInfo getNativeAd(String placementId) {
        NativeAdManager manager = manager(placementId);
        ExpiryPolicy ad = manager == null || manager.isPoolEmpty() ? null : manager.adPool.currentAd();
        return ad == null ? null : ad.adnAdInfo;
    }

    /** The ready ad is taken from the pool and registered with the caller's view, which the caller places. */
    public static void registerNativeAdView(String placementId, NativeAdView adView, AdnAdInfo adInfo) {
        NativeAdManager manager = manager(placementId);
        if (manager != null && !manager.isPoolEmpty()) {
            manager.displayAd(adView, null);
        }
    }

    /** The placement's listener goes and its shown ad is released. */
    public static void closeAd(String placementId) {
        NativeAdManager manager = manager(placementId);
        if (manager == null) {
            return;
        }
        manager.setPlacementListener(null);
        if (manager.expiryPolicy != null) {
            manager.expiryPolicy.setPayload(placementId);
            manager.expiryPolicy = null;
        }
    }
}
