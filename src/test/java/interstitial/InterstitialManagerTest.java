package interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.interstitial.InterstitialAdListener;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.CustomAdsAdapter;
import com.minovik.sdk.mediation.InterstitialAdCallback;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.utils.MinovikError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import io.reactivex.schedulers.Schedulers;

/**
 * Mediation core: an interstitial placement loads; the network's load callback puts the ad in
 * the placement's pool and the app's listener hears of it once; its impression reaches the
 * listener and starts the display interval. An ad whose network fails to start while its floor
 * price is being set is reported to its loader as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

    static final class Recorder implements InterstitialAdListener {
        int loaded;
        int failed;
        int displayed;

        @Override public void onAdLoaded(MinovikAd ad) { loaded++; }
        @Override public void onAdLoadFailed(String placementId, MinovikError error) { failed++; }
        @Override public void onAdDisplayed(MinovikAd ad) { displayed++; }
        @Override public void onAdDisplayFailed(MinovikAd ad, MinovikError error) { }
        @Override public void onAdClicked(MinovikAd ad) { }
        @Override public void onAdHidden(MinovikAd ad) { }
    }

    private static InterstitialAdapter instance(InterstitialManager manager, String unit, double price) {
        InterstitialAdapter ad = new InterstitialAdapter();
        ad.manager = manager;
        ad.bidAds = manager;
        ad.pool = manager;
        ad.placementId = manager.placement.getId();
        ad.unitId = unit;
        ad.bidPrice = price;
        return ad;
    }

    @Test
    public void loadedAdReachesTheListenerAndAFullPoolKeepsTheBetterBid() {
        Placement placement = new Gson().fromJson(
                "{\"id\":\"inter_home\",\"t\":\"\u63d2\u5c4f\u5e7f\u544a\",\"inventory\":1,\"displayInterval\":30}", Placement.class);
        InterstitialManager manager = new InterstitialManager(placement);
        Recorder listener = new Recorder();
        manager.setPlacementListener(listener);
        manager.loadAds();

        InterstitialAdapter first = instance(manager, "unit-a", 2.0);
        first.onInterstitialAdLoadSuccess(2.0, false, "pangle");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.loaded);
        assertSame(first, manager.adPool.currentAd());

        // A lower bid finds the pool full and is turned away; the listener is not told again.
        InterstitialAdapter lower = instance(manager, "unit-b", 1.0);
        lower.onInterstitialAdLoadSuccess(1.0, false, "inmobi");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, manager.adPool.size());
        assertSame(first, manager.adPool.currentAd());
        assertEquals(1, listener.loaded);
        assertEquals(0, listener.failed);

        // Showing it: the impression reaches the listener, and the interval holds the next show back.
        assertTrue(manager.canLoad());
        first.onInterstitialAdShowSuccess();
        assertEquals(1, listener.displayed);
        assertFalse(manager.canLoad());
    }

    @Test
    public void failedInitOfAFloorPriceRequestEndsThatAdsLoad() {
        Placement placement = new Gson().fromJson("{\"id\":\"inter_floor\",\"inventory\":1}", Placement.class);
        InterstitialManager manager = new InterstitialManager(placement);
        manager.scheduler = Schedulers.trampoline(); // the placement's steps run in the call
        InterstitialAdapter ad = instance(manager, "unit-c", 1.0);
        ad.adapter = new CustomAdsAdapter() {
            @Override
            public int getAdNetworkId() {
                return 5;
            }

            @Override
            public void initInterstitialAd(Activity activity, Map<String, Object> extras, InterstitialAdCallback callback) {
                callback.onInterstitialAdInitFailed(new AdapterError(1, "network not reached"));
            }
        };
        manager.fallbackAds.add(ad);
        manager.adLoader.parallelLoader.load("request-1"); // sets its floor price, which first inits the network
        assertTrue("the preset-floor loader hears that the ad failed",
                manager.adLoader.parallelLoader.finishedAds.contains(ad));
    }
}
