// Stand-in for the Minovik mediation SDK (not served): its MrecAd entry; no network is reachable here, so a load never fills.
package com.minovik.sdk.ad.mrec;

import com.minovik.sdk.ad.NoFillPlacements;
import android.view.View;

/** MrecAd placements: nothing is ever ready; a load reports no fill to the placement's listener. */
public final class MrecAd {
    private static final NoFillPlacements<MrecAdListener> PLACEMENTS =
            new NoFillPlacements<>((listener, id, error) -> listener.onMrecAdLoadFailed(id, error));

    private MrecAd() {
    }

    public static void setListener(String placementId, MrecAdListener listener) {
        PLACEMENTS.setListener(placementId, listener);
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void loadAd(String placementId) {
        PLACEMENTS.load(placementId);
    }

    public static void setAutoUpdate(String placementId, boolean autoUpdate) {
    }

    /** The ad's view; null, as no ad is ever loaded. */
    public static View getMrecAd(String placementId) {
        return null;
    }

    public static void closeAd(String placementId) {
        PLACEMENTS.setListener(placementId, null);
    }
}
