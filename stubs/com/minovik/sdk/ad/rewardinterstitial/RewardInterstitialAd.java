// Stand-in for the Minovik mediation SDK (not served): its RewardInterstitialAd entry; no network is reachable here, so a load fills only when a test has called serveOneAd.
package com.minovik.sdk.ad.rewardinterstitial;

import android.os.Handler;
import android.os.Looper;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.NoFillPlacements;
import com.minovik.sdk.ad.ServedAds;
import com.minovik.sdk.utils.CommonConstants;

/**
 * RewardInterstitialAd placements: a load reports no fill to the placement's listener, unless a
 * test's own call to {@link #serveOneAd} put one ad in stock for it; then that load fills, and the
 * ad, once shown, is watched to the end (displayed, rewarded, hidden), or closed before it (displayed,
 * hidden) when the test served it so, and is gone.
 */
public final class RewardInterstitialAd {
    private static final NoFillPlacements<RewardInterstitialAdListener> PLACEMENTS =
            new NoFillPlacements<>((listener, id, error) -> listener.onAdLoadFailed(id, error));
    private static final ServedAds SERVED = new ServedAds(CommonConstants.ADTYPE.AD_TYPE_REWARD_INTERSTITIAL_CN);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RewardInterstitialAd() {
    }

    /** A test's call: the next load of the placement is filled with one ad. */
    public static void serveOneAd(String placementId) {
        SERVED.stock(placementId);
    }

    /** A test's call: the next load is filled with one ad, which the user closes before its end. */
    public static void serveOneAdClosedEarly(String placementId) {
        SERVED.stock(placementId, false);
    }

    public static void setListener(String placementId, RewardInterstitialAdListener listener) {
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
            RewardInterstitialAdListener listener = PLACEMENTS.listener(placementId);
            if (listener != null) {
                listener.onAdLoaded(SERVED.ad(placementId));
            }
        });
    }

    /** Only a ready ad is shown; the user watches it to the end, or closes it before (no reward). */
    public static void showAd(String placementId) {
        if (!SERVED.take(placementId)) {
            return;
        }
        MAIN.post(() -> {
            RewardInterstitialAdListener listener = PLACEMENTS.listener(placementId);
            if (listener != null) {
                MinovikAd ad = SERVED.ad(placementId);
                listener.onAdDisplayed(ad);
                listener.onRewardedInterstitialStarted(ad);
                if (SERVED.watchedToTheEnd(placementId)) {
                    listener.onRewardedInterstitialCompleted(ad);
                    listener.onUserRewarded(ad);
                }
                listener.onAdHidden(ad);
            }
        });
    }
}
