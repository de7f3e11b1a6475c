/*
 * Checks that a medium-rect banner loaded through BannerAdHelper ends up as the first child of the
 * container set before showAd3. The child must be the very view the network served.
 */
package ad.helper;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.cydalin.ad.gx.GXAdManager;
import com.minovik.sdk.ad.MediationOnMainLooper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ad.context.MinovikManager;
import app.ads.banner.BiddingCallback;

/** The banner helper shows a loaded medium-rect placement's ad in the container given for it. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdHelperTest {
    @Rule
    public MediationOnMainLooper mediation = new MediationOnMainLooper();

    @Test
    public void loadedMediumRectIsShownInItsContainer() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get(); // the screen the ad shows on
        String id = GXAdManager.mediumRectPlacementId();
        View served = new View(screen);
        // Each ad unit the placement's banner manager bids with gets the same served view, so the
        // check holds whichever unit wins.
        for (BiddingCallback ad : MinovikManager.getInstance().getBannerManager(id).allAds) {
            PAGBannerAd.serveOneAd(ad.unitId, PAGBannerSize.BANNER_W_300_H_250, served); // the network has one ad
        }
        BannerAdHelper helper = new BannerAdHelper(0);
        helper.loadAd2(id);
        // Runs the queued main-looper tasks so the load callbacks arrive before the container is
        // set.
        shadowOf(Looper.getMainLooper()).idle();
        RelativeLayout container = new RelativeLayout(screen);
        helper.setMediumRectContainer(container);
        helper.showAd3(id, null);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame compares identity, so a copy or a wrapping view would fail.
        assertSame("the loaded ad in its container", served, container.getChildAt(0));
        // Closes the placement's ad at the end of the test.
        helper.closeAd2(id);
    }
}
