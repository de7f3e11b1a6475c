// Stand-in for the Minovik mediation SDK (not served): its RewardAd entry; no network is reachable here, so a load fills only when a test has called serveOneAd.
package com.minovik.sdk.ad.reward;

import android.os.Handler;
import android.os.Looper;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.NoFillPlacements;
import com.minovik.sdk.utils.CommonConstants;

import java.util.HashSet;
import java.util.Set;

/**
 * RewardAd placements: a load reports no fill to the placement's listener, unless a test's own
 * call to {@link #serveOneAd} put one ad in stock for it; then that load fills, and the ad, once
 * shown, is watched to the end (displayed, rewarded, hidden) and is gone.
 */
public final class RewardAd {
    private static final NoFillPlacements<RewardAdListener> PLACEMENTS =
            new NoFillPlacements<>((listener, id, error) -> listener.onAdLoadFailed(id, error));
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> STOCKED = new HashSet<>();
    private static final Set<String> READY = new HashSet<>();

    private RewardAd() {
    }

    /** A test's call: the next load of the placement is filled with one ad. */
    public static synchronized void serveOneAd(String placementId) {
        STOCKED.add(placementId);
    }

    public static void setListener(String placementId, RewardAdListener listener) {
        PLACEMENTS.setListener(placementId, listener);
    }

    public static synchronized boolean isReady(String placementId) {
        return READY.contains(placementId);
    }

    public static void loadAd(String placementId) {
        synchronized (RewardAd.class) {
            if (!STOCKED.remove(placementId)) {
                PLACEMENTS.load(placementId);
                return;
            }
            READY.add(placementId);
        }
        MAIN.post(() -> {
            RewardAdListener listener = PLACEMENTS.listener(placementId);
            if (listener != null) {
                listener.onAdLoaded(new ServedAd(placementId));
            }
        });
    }

    public static boolean canShow(String placementId) {
        return isReady(placementId);
    }

    /** Only a ready ad is shown; the user watches it to the end. */
    public static void showAd(String placementId) {
        synchronized (RewardAd.class) {
            if (!READY.remove(placementId)) {
                return;
            }
        }
        MAIN.post(() -> {
            RewardAdListener listener = PLACEMENTS.listener(placementId);
            if (listener != null) {
                MinovikAd ad = new ServedAd(placementId);
                listener.onAdDisplayed(ad);
                listener.onRewardedVideoStarted(ad);
                listener.onRewardedVideoCompleted(ad);
                listener.onUserRewarded(ad);
                listener.onAdHidden(ad);
            }
        });
    }

    private static final class ServedAd implements MinovikAd {
        private final String placementId;

        ServedAd(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public CommonConstants.ADTYPE getAdType() {
            return CommonConstants.ADTYPE.AD_TYPE_REWARD_VIDEO_CN;
        }

        @Override
        public String getAdUnitId() {
            return placementId;
        }

        @Override
        public double getEcpm() {
            return 0;
        }

        @Override
        public String getNetworkName() {
            return "stand-in";
        }

        @Override
        public String getPlacement() {
            return placementId;
        }

        @Override
        public double getRevenue() {
            return 0;
        }

        @Override
        public String getCreativeId() {
            return null;
        }

        @Override
        public String getNetworkPlacement() {
            return placementId;
        }

        @Override
        public String getAdValue(String key) {
            return null;
        }

        @Override
        public String getAdValue(String key, String subKey) {
            return null;
        }
    }
}
