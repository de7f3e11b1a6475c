// The Minovik SDK's MREC entry (the project's own mediation): each call goes to the placement's MrecManager of MinovikManager.
package com.minovik.sdk.ad.mrec;

import android.view.View;

import com.minovik.sdk.ad.MinovikSdk;

import ad.context.AdConfigInit;
import ad.context.MinovikManager;
import app.mrec.MrecManager;

/**
 * MrecAd placements: the listener is the placement's, a load runs the placement's loader (its
 * networks through their adapters), an ad is ready while the placement's pool holds an unexpired
 * one, and its view is taken from the pool (the shown MREC then refreshes itself while auto update
 * is on). Calls made before the ad configuration has built the placements wait for it.
 */
public final class MrecAd {
    private MrecAd() {
    }

    private static MrecManager manager(String placementId) {
        return AdConfigInit.initialized.get() ? MinovikManager.getInstance().getMrecManager(placementId) : null;
    }

    public static void setListener(String placementId, MrecAdListener listener) {
        MinovikSdk.whenPlacement(() -> manager(placementId), m -> m.setPlacementListener(listener));
    }

    public static boolean isReady(String placementId) {
        MrecManager manager = manager(placementId);
        return manager != null && !manager.isPoolEmpty();
    }

    public static void loadAd(String placementId) {
        MinovikSdk.whenPlacement(() -> manager(placementId), MrecManager::loadAds);
    }

    /** Whether the MREC shown now refreshes itself. */
    public static void setAutoUpdate(String placementId, boolean autoUpdate) {
        MinovikSdk.whenInitialized(() -> {
            MrecManager manager = manager(placementId);
            if (manager != null && manager.adFormatHelper != null) {
                manager.adFormatHelper.setAutoUpdate(manager.getActivity(), autoUpdate);
            }
        });
    }

    /** The view of the pooled ad, which becomes the shown MREC; null (and a new load) when none is ready. */
    public static View getMrecAd(String placementId) {
        MrecManager manager = manager(placementId);
        return manager == null ? null : manager.getMrecView();
    }

    /** The placement's listener goes and its shown MREC is released. */
    public static void closeAd(String placementId) {
        MrecManager manager = manager(placementId);
        if (manager == null) {
            return;
        }
        manager.setPlacementListener(null);
        if (manager.adFormatHelper != null) {
            manager.adFormatHelper.destroyAd(placementId);
            manager.adFormatHelper = null;
        }
    }
}
