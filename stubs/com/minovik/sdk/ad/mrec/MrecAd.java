// Stand-in for the Minovik mediation SDK (not served): its MrecAd entry; no network is reachable here, so a load fills only when a test has called serveOneAd.
package com.minovik.sdk.ad.mrec;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.minovik.sdk.ad.NoFillPlacements;
import com.minovik.sdk.ad.ServedAds;
import com.minovik.sdk.utils.CommonConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * MrecAd placements: a load reports no fill to the placement's listener, unless a test's own call
 * to {@link #serveOneAd} put an ad (its view) in stock for it; then that load fills, and the ad is
 * the placement's until it is closed. Handing out its view counts as its impression.
 */
public final class MrecAd {
    private static final NoFillPlacements<MrecAdListener> PLACEMENTS =
            new NoFillPlacements<>((listener, id, error) -> listener.onMrecAdLoadFailed(id, error));
    private static final ServedAds SERVED = new ServedAds(CommonConstants.ADTYPE.AD_TYPE_BANNER_CN);
    private static final Map<String, View> STOCK = new HashMap<>();
    private static final Map<String, View> LOADED = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MrecAd() {
    }

    /** A test's call: the next load of the placement is filled with this ad view. */
    public static synchronized void serveOneAd(String placementId, View adView) {
        STOCK.put(placementId, adView);
        SERVED.stock(placementId);
    }

    public static void setListener(String placementId, MrecAdListener listener) {
        PLACEMENTS.setListener(placementId, listener);
    }

    public static boolean isReady(String placementId) {
        return SERVED.isReady(placementId);
    }

    public static void loadAd(String placementId) {
        synchronized (MrecAd.class) {
            if (!SERVED.fill(placementId)) {
                PLACEMENTS.load(placementId);
                return;
            }
            LOADED.put(placementId, STOCK.remove(placementId));
        }
        MAIN.post(() -> {
            MrecAdListener listener = PLACEMENTS.listener(placementId);
            if (listener != null) {
                listener.onMrecAdLoaded(SERVED.ad(placementId));
            }
        });
    }

    public static void setAutoUpdate(String placementId, boolean autoUpdate) {
    }

    /** The loaded ad's view; null when none is loaded. */
    public static View getMrecAd(String placementId) {
        View view;
        synchronized (MrecAd.class) {
            view = isReady(placementId) ? LOADED.get(placementId) : null;
        }
        if (view != null) {
            MAIN.post(() -> {
                MrecAdListener listener = PLACEMENTS.listener(placementId);
                if (listener != null) {
                    listener.onMrecAdImpression(SERVED.ad(placementId));
                }
            });
        }
        return view;
    }

    public static synchronized void closeAd(String placementId) {
        PLACEMENTS.setListener(placementId, null);
        SERVED.take(placementId);
        LOADED.remove(placementId);
    }
}
