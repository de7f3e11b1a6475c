// Stand-in for the Minovik mediation SDK (not served): its RewardAd entry; no network is reachable here, so a load fills only when a test has called serveOneAd.
package com.minovik.sdk.ad.reward;

import android.os.Handler;
import android.os.Looper;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.NoFillPlacements;
import com.minovik.sdk.ad.ServedAds;
import com.minovik.sdk.utils.CommonConstants;

/**
 * RewardAd placements: a load reports no fill to the placement's listener, unless a test's own
 * call to {@link #serveOneAd} put one ad in stock for it; then that load fills, and the ad, once
 * shown, is watched to the end (displayed, rewarded, hidden), or closed before it (displayed,
 * hidden) when the test served it so, and is gone.
 */
public final class RewardAd {
    private static final NoFillPlacements<RewardAdListener> PLACEMENTS =
            new NoFillPlacements<>((listener, id, error) -> listener.onAdLoadFailed(id, error));
    private static final ServedAds SERVED = new ServedAds(CommonConstants.ADTYPE.AD_TYPE_REWARD_VIDEO_CN);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RewardAd() {
    }

    /** A test's call: the next load of the placement is filled with one ad. */
    public static void serveOneAd(String placementId) {
        SERVED.stock(placementId);
    }

    /** A test's call: the next load is filled with one ad, which the user closes before its end. */
    public static void serveOneAdClosedEarly(String placementId) {
        SERVED.stock(placementId, false);
    }

    public static void setListener(String placementId, RewardAdListener listener) {
        PLACEMENTS.setListener(placementId, listener);
    }

    public static boolean isReady(String placementId) {
        return SERVED.isReady(placementId);
    }

    public static void loadAd(String placementId) {
        if (!SERVED.fill(placementId)) {
            PLACEMENTS.load(placementId);
            return;
        }
        MAIN.post(() -> {
            RewardAdListener listener = PLACEMENTS.listener(placementId);
            if (listener != null) {
                listener.onAdLoaded(SERVED.ad(placementId));
            }
        });
    }

    public static boolean canShow(String placementId) {
        return isReady(placementId);
    }

    /** Only a ready ad is shown; the user watches it to the end, or closes it before (no reward). */
    public static void showAd(String placementId) {
        if (!SERVED.take(placementId)) {
            return;
        }
        MAIN.post(() -> {
            RewardAdListener listener = PLACEMENTS.listener(placementId);
            if (listener != null) {
                MinovikAd ad = SERVED.ad(placementId);
                listener.onAdDisplayed(ad);
                listener.onRewardedVideoStarted(ad);
                if (SERVED.watchedToTheEnd(placementId)) {
                    listener.onRewardedVideoCompleted(ad);
                    listener.onUserRewarded(ad);
                }
                listener.onAdHidden(ad);
            }
        });
    }
}
