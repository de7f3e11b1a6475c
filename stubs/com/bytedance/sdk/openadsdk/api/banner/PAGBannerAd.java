// Stand-in for the Pangle (PAG) ads SDK (not served): init succeeds, every load reports no fill unless a test's own call served one ad of the size the load asks for.
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;

import com.bytedance.sdk.openadsdk.api.PAGAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PAGBannerAd extends PAGAd {
    /** Ad unit id to the view of the ad served for its next load. */
    private static final Map<String, View> SERVED = new ConcurrentHashMap<>();
    /** Ad unit id to the size of the ad served for it. */
    private static final Map<String, PAGBannerSize> SERVED_SIZES = new ConcurrentHashMap<>();

    /** A test's call: the next load of the unit that asks for this size is filled with one ad showing this view. */
    public static void serveOneAd(String adUnitId, PAGBannerSize size, View bannerView) {
        SERVED.put(adUnitId, bannerView);
        SERVED_SIZES.put(adUnitId, size);
    }

    /** A test's call: the ads it served and no load took are withdrawn. */
    public static void withdrawServedAds() {
        SERVED.clear();
        SERVED_SIZES.clear();
    }

    public static void loadAd(String adUnitId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        // the network has no ad of another size than the one served
        boolean sizeServed = adUnitId != null && request != null && request.size == SERVED_SIZES.get(adUnitId);
        View view = sizeServed ? SERVED.remove(adUnitId) : null;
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
