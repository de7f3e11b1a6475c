// Stand-in for the Pangle (PAG) ads SDK (not served): init succeeds, every load reports no fill unless a test's own call served one ad.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.PAGAd;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PAGNativeAd extends PAGAd {
    /** Ad unit id to the texts of the ad served for its next load. */
    private static final Map<String, ServedAd> SERVED = new ConcurrentHashMap<>();

    /** A test's call: the next load of the unit is filled with one ad of these texts (its media view made in the context). */
    public static void serveOneAd(Context context, String adUnitId, String title, String description, String buttonText) {
        SERVED.put(adUnitId, new ServedAd(new FrameLayout(context), title, description, buttonText));
    }

    /** A test's call: the ads it served and no load took are withdrawn. */
    public static void withdrawServedAds() {
        SERVED.clear();
    }

    public static void loadAd(String adUnitId, PAGNativeRequest request, PAGNativeAdLoadListener listener) {
        ServedAd ad = adUnitId == null ? null : SERVED.remove(adUnitId);
        if (ad == null) {
            noFill(listener);
        } else if (listener != null) {
            listener.onAdLoaded(ad);
        }
    }

    public abstract PAGNativeAdData getNativeAdData();

    public abstract void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                                    View dislikeView, PAGNativeAdInteractionListener listener);

    /** The served ad: its registered view shows it at once. */
    private static final class ServedAd extends PAGNativeAd implements PAGNativeAdData {
        private final FrameLayout mediaView;
        private final String title;
        private final String description;
        private final String buttonText;

        ServedAd(FrameLayout mediaView, String title, String description, String buttonText) {
            this.mediaView = mediaView;
            this.title = title;
            this.description = description;
            this.buttonText = buttonText;
        }

        @Override
        public PAGNativeAdData getNativeAdData() {
            return this;
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                               View dislikeView, PAGNativeAdInteractionListener listener) {
            if (listener != null) {
                listener.onAdShowed();
            }
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String getButtonText() {
            return buttonText;
        }

        @Override
        public PAGImageItem getIcon() {
            return null;
        }

        @Override
        public FrameLayout getMediaView() {
            return mediaView;
        }
    }
}
