// Stand-in for the Pangle (PAG) ads SDK (not served): init succeeds, every load reports no fill unless a test's own call served one ad.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PAGRewardedAd extends PAGAd {
    /** Ad unit id to whether the user watches its served ad to the end. */
    private static final Map<String, Boolean> SERVED = new ConcurrentHashMap<>();

    /** A test's call: the next load of the unit is filled with one ad, watched to its end. */
    public static void serveOneAd(String adUnitId) {
        SERVED.put(adUnitId, true);
    }

    /** A test's call: the next load of the unit is filled with one ad, which the user closes before its end. */
    public static void serveOneAdClosedEarly(String adUnitId) {
        SERVED.put(adUnitId, false);
    }

    /** A test's call: the ads it served and no load took are withdrawn. */
    public static void withdrawServedAds() {
        SERVED.clear();
    }

    public static void loadAd(String adUnitId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        Boolean watchedToTheEnd = adUnitId == null ? null : SERVED.remove(adUnitId);
        if (watchedToTheEnd == null) {
            noFill(listener);
        } else if (listener != null) {
            listener.onAdLoaded(new ServedAd(watchedToTheEnd));
        }
    }

    public abstract void setAdInteractionListener(PAGRewardedAdInteractionListener listener);

    public abstract void show(Activity activity);

    /** The served ad: shown, it rewards the user when watched to its end, then is dismissed. */
    private static final class ServedAd extends PAGRewardedAd {
        private final boolean watchedToTheEnd;
        private PAGRewardedAdInteractionListener listener;

        ServedAd(boolean watchedToTheEnd) {
            this.watchedToTheEnd = watchedToTheEnd;
        }

        @Override
        public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void show(Activity activity) {
            if (listener == null) {
                return;
            }
            listener.onAdShowed();
            if (watchedToTheEnd) {
                listener.onUserEarnedReward(new PAGRewardItem());
            }
            listener.onAdDismissed();
        }
    }
}
