// Stand-in for the Pangle (PAG) ads SDK (not served): init succeeds, every load reports no fill unless a test's own call served one ad.
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;

import com.bytedance.sdk.openadsdk.api.PAGAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PAGBannerAd extends PAGAd {
    /** Ad unit id to the view of the ad served for its next load. */
    private static final Map<String, View> SERVED = new ConcurrentHashMap<>();

    /** A test's call: the next load of the unit is filled with one ad showing this view. */
    public static void serveOneAd(String adUnitId, View bannerView) {
        SERVED.put(adUnitId, bannerView);
    }

    /** A test's call: the ads it served and no load took are withdrawn. */
    public static void withdrawServedAds() {
        SERVED.clear();
    }

    public static void loadAd(String adUnitId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        View view = adUnitId == null ? null : SERVED.remove(adUnitId);
        if (view == null) {
            noFill(listener);
        } else if (listener != null) {
            listener.onAdLoaded(new ServedAd(view));
        }
    }

    public abstract View getBannerView();

    public abstract void destroy();

    /** The served ad: its view, released at its destroy. */
    private static final class ServedAd extends PAGBannerAd {
        private View view;

        ServedAd(View view) {
            this.view = view;
        }

        @Override
        public View getBannerView() {
            return view;
        }

        @Override
        public void destroy() {
            view = null;
        }
    }
}
