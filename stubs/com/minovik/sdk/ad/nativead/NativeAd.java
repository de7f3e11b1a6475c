// Stand-in for the Minovik mediation SDK (not served): its NativeAd entry; no network is reachable here, so a load fills only when a test has called serveOneAd.
package com.minovik.sdk.ad.nativead;

import android.os.Handler;
import android.os.Looper;

import com.minovik.sdk.ad.NoFillPlacements;
import com.minovik.sdk.ad.ServedAds;
import com.minovik.sdk.mediation.AdnAdInfo;
import com.minovik.sdk.utils.CommonConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * NativeAd placements: a load reports no fill to the placement's listener, unless a test's own call
 * to {@link #serveOneAd} put an ad (its texts) in stock for it; then that load fills, and the ad is
 * the placement's until it is closed. A registered ad view counts as its impression.
 */
public final class NativeAd {
    private static final NoFillPlacements<NativeAdListener> PLACEMENTS =
            new NoFillPlacements<>((listener, id, error) -> listener.onNativeAdLoadFailed(id, error));
    private static final ServedAds SERVED = new ServedAds(CommonConstants.ADTYPE.AD_TYPE_NATIVE_CN);
    private static final Map<String, AdnAdInfo> STOCK = new HashMap<>();
    private static final Map<String, AdnAdInfo> LOADED = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NativeAd() {
    }

    /** A test's call: the next load of the placement is filled with this ad. */
    public static synchronized void serveOneAd(String placementId, AdnAdInfo ad) {
        STOCK.put(placementId, ad);
        SERVED.stock(placementId);
    }

    public static void setListener(String placementId, NativeAdListener listener) {
        PLACEMENTS.setListener(placementId, listener);
    }

    public static boolean isReady(String placementId) {
        return SERVED.isReady(placementId);
    }

    public static void loadAd(String placementId) {
        synchronized (NativeAd.class) {
            if (!SERVED.fill(placementId)) {
                PLACEMENTS.load(placementId);
                return;
            }
            LOADED.put(placementId, STOCK.remove(placementId));
        }
        MAIN.post(() -> {
            NativeAdListener listener = PLACEMENTS.listener(placementId);
            if (listener != null) {
                listener.onNativeAdLoaded(SERVED.ad(placementId));
            }
        });
    }

    /** The loaded ad's parts; null when none is loaded. */
    public static synchronized AdnAdInfo getNativeAd(String placementId) {
        return isReady(placementId) ? LOADED.get(placementId) : null;
    }

    public static void registerNativeAdView(String placementId, NativeAdView adView, AdnAdInfo adInfo) {
        NativeAdListener listener = PLACEMENTS.listener(placementId);
        if (listener != null && isReady(placementId)) {
            listener.onNativeAdImpression(SERVED.ad(placementId));
        }
    }

    public static synchronized void closeAd(String placementId) {
        PLACEMENTS.setListener(placementId, null);
        SERVED.take(placementId);
        LOADED.remove(placementId);
    }
}
