/*
 * Builds a PAGNativeAd that reports a price of 0.5 in its media extra info and records every price
 * passed to its loss method. The test reaches TikTokNativeManager's NativeAdListener constructor
 * by reflection and calls onAdLoaded with that ad, using a floor price of 1.0 and a null callback.
 * Exactly one loss report is expected, carrying 1.0, the floor, not the ad's own price.
 */
package com.minovik.sdk.mobileads;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener;
import com.minovik.sdk.mediation.NativeAdCallback;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A native bid under the floor: the network hears of its loss. The network stand-in's ads carry
 * no bid price, so the load listener is handed a bid of its own here.
 */
@RunWith(RobolectricTestRunner.class)
public class TikTokNativeManagerTest {

    @Test
    public void bidUnderTheFloorIsReportedLostToTheNetwork() throws Exception {
        List<Double> losses = new ArrayList<>();
        PAGNativeAd bid = new PAGNativeAd() {
            @Override
            public Map<String, Object> getMediaExtraInfo() {
                // 0.5 sits under the 1.0 floor passed to the listener below.
                return Map.of("price", "0.5");
            }

            @Override
            public void loss(Double price, String reason, String bidder) {
                // Each loss report adds its price, so the assert below also catches a second
                // report.
                losses.add(price);
            }

            @Override
            public PAGNativeAdData getNativeAdData() {
                // The ad data and view registration are left empty; only the price and the loss
                // report matter here.
                return null;
            }

            @Override
            public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                                   View dislikeView, PAGNativeAdInteractionListener listener) {
            }
        };
        // As an inner class, NativeAdListener takes the outer TikTokNativeManager as its first
        // constructor argument; getDeclaredConstructor with setAccessible reaches it despite its
        // access.
        Constructor<TikTokNativeManager.NativeAdListener> listener = TikTokNativeManager.NativeAdListener.class
                .getDeclaredConstructor(TikTokNativeManager.class, String.class, Map.class, NativeAdCallback.class);
        listener.setAccessible(true);
        // The manager singleton is the outer instance, the map's price 1.0 is the floor, and no
        // NativeAdCallback is given.
        listener.newInstance(TikTokNativeManager.getInstance(), "lite_native_pangle", Map.of("price", "1.0"), null).onAdLoaded(bid);
        assertEquals("the loss at the floor price", List.of(1.0), losses);
    }
}
