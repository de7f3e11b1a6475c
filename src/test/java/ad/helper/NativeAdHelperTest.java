/*
 * Checks that loadAdWithCallback reports exactly one onAdLoaded to its own listener when the
 * mediation rule serves one native ad for the placement.
 */
package ad.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.minovik.sdk.ad.MediationOnMainLooper;
import com.soldaza.phone.lite.ad.AdManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.DefaultAdListener;

/** The native ad helper tells the listener given with a load of that load's outcome. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdHelperTest {
    @Rule
    public MediationOnMainLooper mediation = new MediationOnMainLooper();

    @Test
    public void loadWithCallbackReportsTheLoadedAd() {
        Robolectric.buildActivity(Activity.class).setup(); // the screen the ads show over
        mediation.serveOneNativeAd(AdManager.NATIVE_PLACEMENT_ID, "Native ad title", "Native ad text", "Install");
        // A one-element array is used because the anonymous listener can capture only effectively
        // final locals, yet it must count.
        int[] loaded = new int[1];
        DefaultAdListener listener = new DefaultAdListener() {
            @Override
            public void onAdLoaded() {
                loaded[0]++;
            }
        };
        NativeAdHelper helper = new NativeAdHelper();
        helper.loadAdWithCallback(AdManager.NATIVE_PLACEMENT_ID, listener);
        // Delivers the load result, which arrives through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The count must be exactly 1, so a second report of the same load also fails the test.
        assertEquals("the load is reported to the caller", 1, loaded[0]);
        helper.closeAd(AdManager.NATIVE_PLACEMENT_ID);
    }
}
