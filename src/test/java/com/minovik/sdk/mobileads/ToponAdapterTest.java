/*
 * Seeds ToponAdapter's private nativeAds map with an ATNative for "splash_unit" that returns one
 * served NativeAd (price 1.5) and a status built from it. An ATNativeListener for that unit, bound
 * to the same adapter, is then told the ad loaded. The splash callback records each ad and price
 * it gets, and the test expects exactly one call, with a NativeAdView and the price 1.5.
 */
package com.minovik.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.NativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.minovik.sdk.ad.nativead.NativeAdView;
import com.minovik.sdk.mediation.SplashAdCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A TopOn splash (served as a native ad) that loads reaches the splash callback as a loaded ad,
 * with its view and price. The network stand-in never fills, so its request here holds one ad.
 */
@RunWith(RobolectricTestRunner.class)
public class ToponAdapterTest {

    @Test
    @SuppressWarnings("unchecked")
    public void loadedSplashIsHandedToTheSplashCallback() throws Exception {
        ToponAdapter adapter = new ToponAdapter();
        // The ad info's 1.5 is the price the splash callback is expected to pass on.
        NativeAd served = new NativeAd(new CustomNativeAd("Splash title", "Splash text", "Open", null, null, null),
                new ATAdInfo("topon", 1.5));
        // nativeAds is private; reflection lets the test place the request the listener looks up
        // by unit id.
        Field requests = ToponAdapter.class.getDeclaredField("nativeAds");
        requests.setAccessible(true);
        ((Map<String, ATNative>) requests.get(adapter)).put("splash_unit", new ATNative(RuntimeEnvironment.getApplication(), "splash_unit", null) {
            @Override
            public NativeAd getNativeAd() {
                return served;
            }

            @Override
            public ATAdStatusInfo checkAdStatus() {
                // The status is built with true and the served ad's info.
                return new ATAdStatusInfo(true, served.getAdInfo());
            }
        });
        List<Object> loaded = new ArrayList<>();
        List<Double> prices = new ArrayList<>();
        // Only onSplashAdLoadSuccess is overridden; it collects each ad and price so the asserts
        // can count the calls.
        SplashAdCallback splash = new SplashAdCallback() {
            @Override
            public void onSplashAdLoadSuccess(Object ad, double price, boolean isWin, String bidId) {
                loaded.add(ad);
                prices.add(price);
            }
        };
        // adapter.new binds the inner listener to this adapter, so it finds the seeded request;
        // the second argument is null.
        adapter.new ATNativeListener("splash_unit", null, splash).onNativeAdLoaded();
        assertEquals("the splash load is reported once", 1, loaded.size());
        assertTrue("with its splash view", loaded.get(0) instanceof NativeAdView);
        assertEquals(List.of(1.5), prices);
    }
}
